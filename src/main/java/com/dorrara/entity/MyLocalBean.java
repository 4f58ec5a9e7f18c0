/*
 * The local-album counterpart of MyBean: a header with rows of file name, device path and checked
 * flag. The list starts empty, and getList returns it live for in-place filling.
 */
package com.dorrara.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One day section of the local album.
 */
public class MyLocalBean {
    private String header;
    private List<ItemBean> list = new ArrayList<>();

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public List<ItemBean> getList() {
        return list;
    }

    public static class ItemBean {
        private String name;
        /**
         * The file's location on the device, kept separate from the name that is shown.
         */
        private String path;
        private boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * The selection flag, false until set.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
