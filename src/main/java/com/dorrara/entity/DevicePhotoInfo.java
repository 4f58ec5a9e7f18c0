package com.dorrara.entity;

/**
 * A photo of the camera with its date.
 */
public class DevicePhotoInfo {
    private String date;

    public String getDate() {
        return date;
    }
}
