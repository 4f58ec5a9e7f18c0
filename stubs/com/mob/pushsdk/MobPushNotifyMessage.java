// Stand-in for MobPush's notification message: title, text, time, sound/vibrate/light flags and display style.
package com.mob.pushsdk;

import java.util.Arrays;

public class MobPushNotifyMessage {

    private String title;
    private String content;
    private long timestamp = System.currentTimeMillis();
    private boolean voice;
    private boolean shake;
    private boolean light;
    private int style;
    private String styleContent;
    private String[] inboxStyleContent;

    public MobPushNotifyMessage() {
    }

    public MobPushNotifyMessage(String title, String content) {
        this.title = title;
        this.content = content;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public void setStyleContent(String styleContent) {
        this.styleContent = styleContent;
    }

    public String[] getInboxStyleContent() {
        return inboxStyleContent;
    }

    public void setInboxStyleContent(String[] inboxStyleContent) {
        this.inboxStyleContent = inboxStyleContent;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{title=" + title + ", content=" + content + ", timestamp=" + timestamp
                + ", voice=" + voice + ", shake=" + shake + ", light=" + light + ", style=" + style
                + ", styleContent=" + styleContent + ", inboxStyleContent=" + Arrays.toString(inboxStyleContent) + "}";
    }
}
