package com.dorrara.network.g4models.entity;

import java.io.Serializable;
import java.nio.charset.Charset;

import struct.StructClass;
import struct.StructField;

/**
 * One file on the camera's card, 144 bytes: size in KB 4, path 128 (NUL-padded), TimeDay 8, event
 * type 1 (19 video, 20 photo), status 1 and 2 reserved bytes.
 */
@StructClass
public class SAEvent implements Serializable {
    @StructField(order = 0)
    public int fileSize;
    @StructField(order = 1)
    public byte[] filename = new byte[128];
    @StructField(order = 2)
    public TimeDay stTime = new TimeDay();
    @StructField(order = 3)
    public byte event;
    @StructField(order = 4)
    public byte status;
    @StructField(order = 5)
    public byte[] reserved = new byte[2];

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public byte[] getFilename() {
        return filename;
    }

    public TimeDay getStTime() {
        return stTime;
    }

    /**
     * The path up to the first NUL, e.g. "CARDV/Movie/2020_0405_224848_046.TS".
     */
    public String getStringFilename() {
        int length = 0;
        while (length < filename.length && filename[length] != 0) {
            length++;
        }
        return new String(filename, 0, length, Charset.forName("UTF-8"));
    }

    public String getPhotoFilename() {
        return getStringFilename();
    }
}
