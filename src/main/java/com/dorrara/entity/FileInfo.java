package com.dorrara.entity;

import java.io.Serializable;

/**
 * A file of the Wi-Fi camera or of the local album: url is empty for local files, whose path is
 * in fpath.
 */
public class FileInfo implements Serializable {
    private String url;
    private String name;
    private String fpath;
    private String time;
    private String size;
    public boolean selected;
    public boolean isDownloading;
    public int downloadProgress;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
