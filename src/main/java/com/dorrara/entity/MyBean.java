/*
 * One header-labelled section of the camera's file list, holding ItemBean rows. getList returns
 * the internal list itself, so callers fill it in place. Each row pairs display strings with the
 * SAEvent that names the file on the camera's card, plus UI flags for lock, selection and download
 * progress.
 */
package com.dorrara.entity;

import com.dorrara.network.g4models.entity.SAEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One day section of the camera's photo or video list.
 */
public class MyBean {
    private String header;
    /**
     * Starts empty, so it is never null. The header stays null until setHeader is called.
     */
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
        private String content;
        private String filename;
        private String filesize;
        /**
         * This is the 144-byte card record. Keeping it lets a row be handed straight to a
         * DownloadExeReq, which takes an SAEvent to name the file.
         */
        private SAEvent saEvent;
        private boolean locked;
        /**
         * The selection state in the list, false by default.
         */
        private boolean checked;
        private boolean downloading;
        /**
         * Downloaded kilobytes.
         */
        private int downloadingProgress;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFilesize() {
            return filesize;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        public SAEvent getSaEvent() {
            return saEvent;
        }

        public void setSaEvent(SAEvent saEvent) {
            this.saEvent = saEvent;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }

        public int getDownloadingProgress() {
            return downloadingProgress;
        }

        /**
         * The value uses the same unit as SAEvent.fileSize (KB). A percentage is therefore
         * progress * 100 / fileSize; for example, 512 * 100 / 2048 = 25.
         */
        public void setDownloadingProgress(int downloadingProgress) {
            this.downloadingProgress = downloadingProgress;
        }
    }
}
