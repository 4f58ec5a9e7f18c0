// Stand-in for MobPush's notification message: title, text, time, sound/vibrate/light flags and display style.
package com.mob.pushsdk;

import java.util.Arrays;

public class MobPushNotifyMessage {

    private final String title;
    private final String content;
    private final long timestamp = System.currentTimeMillis();
    /**
     * No setters exist in this stub, so voice, shake and light stay false, style stays 0 and both
     * style contents stay null, unlike the SDK's message.
     */
    private boolean voice;
    private boolean shake;
    private boolean light;
    private int style;
    private String styleContent;
    private String[] inboxStyleContent;

    public MobPushNotifyMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isVoice() {
        return voice;
    }

    public boolean isShake() {
        return shake;
    }

    public boolean isLight() {
        return light;
    }

    public int getStyle() {
        return style;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public String[] getInboxStyleContent() {
        return inboxStyleContent;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{title=" + title + ", content=" + content + ", timestamp=" + timestamp
                + ", voice=" + voice + ", shake=" + shake + ", light=" + light + ", style=" + style
                + ", styleContent=" + styleContent + ", inboxStyleContent=" + Arrays.toString(inboxStyleContent) + "}";
    }
}
