/*
 * A mutable holder for one message-centre entry, filled through setters. The read flag starts
 * false on a new instance until setHasRead changes it.
 */
package com.dorrara.entity;

/**
 * A message of the message centre.
 */
public class CenterMessage {
    /**
     * The time is kept as the text it was set with; nothing here parses it.
     */
    private String time;
    private String msgid;
    private String title;
    private String content;
    /**
     * Defaults to false, so a newly built message counts as unread.
     */
    private boolean hasRead;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
