/*
 * Serializable value object carrying a result code together with a section and position pair.
 */
package com.dorrara.entity;

import java.io.Serializable;

public class DownloadMessageWrap implements Serializable {
    public int ret;
    public int section;
    public int position;

    public DownloadMessageWrap(int ret, int section, int position) {
        this.ret = ret;
        this.section = section;
        this.position = position;
    }
}
