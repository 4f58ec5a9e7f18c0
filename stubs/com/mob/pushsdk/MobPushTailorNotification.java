// Stand-in for MobPush's hook that builds the Notification shown for a push message.
package com.mob.pushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class MobPushTailorNotification {
    public abstract Notification getNotification(Context context, NotificationManager manager, MobPushNotifyMessage message);
}
