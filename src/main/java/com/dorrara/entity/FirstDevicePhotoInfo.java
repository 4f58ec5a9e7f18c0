/*
 * Groups one date with its photo entries. The list starts empty, never null, and getList returns
 * the live list, so callers add to it directly.
 */
package com.dorrara.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One date of the camera's photos.
 */
public class FirstDevicePhotoInfo {
    private String date;
    private List<DevicePhotoInfo> list = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public List<DevicePhotoInfo> getList() {
        return list;
    }
}
