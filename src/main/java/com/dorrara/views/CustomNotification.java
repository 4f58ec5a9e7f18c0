/*
 * Builds the system notification shown for a MobPush message in place of the SDK's default one. A
 * null message yields null; otherwise a tap intent opening MainActivity is made, a channel is
 * registered on Android O and later, and the builder gets title, text and time, the
 * sound/vibration/light defaults chosen from the message flags, and an expanded style picked by
 * the message's style code. The manager passed in is only used to register the channel.
 */
package com.dorrara.views;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushTailorNotification;
import com.tortetec.example.R;
import com.dorrara.activitys.g4module.MainActivity;

public class CustomNotification extends MobPushTailorNotification {

    private static final String CHANNELNAME = "Channel";

    private static final String CHANNELID = "mobpush_notify";

    @Override
    public Notification getNotification(Context context, NotificationManager manager, MobPushNotifyMessage message) {
        PendingIntent pendingIntent;
        if(message == null)return null;

        Intent intent = new Intent(context, MainActivity.class);
        // The fixed request code and FLAG_UPDATE_CURRENT make every notification from this class
        // share one PendingIntent that launches MainActivity.
        pendingIntent = PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From Android O a notification needs a channel; re-creating an existing channel leaves
        // its stored importance and light settings as they are, so edits here reach only new
        // installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNELID, CHANNELNAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);

            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(MobSDK.getContext(),CHANNELID);
        } else {
            builder = new Notification.Builder(MobSDK.getContext());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_launcher);
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        final String title = message.getTitle();
        final String content = message.getContent();
        // Only the collapsed title falls back to the app name; the ticker and the expanded-style
        // titles below still receive the raw title.
        if (TextUtils.isEmpty(title)) {
            builder.setContentTitle("" + context.getString(R.string.app_name));
        } else {
            builder.setContentTitle(title);
        }
        builder.setContentText(content);
        builder.setTicker(title);
        // Notification time is in milliseconds since the epoch, so the message timestamp must use
        // that unit.
        builder.setWhen(message.getTimestamp());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.BLACK);
        }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        // 控制声音、震动、呼吸灯
        final boolean voice = message.isVoice();
        final boolean shake = message.isShake();
        final boolean light = message.isLight();
        // The three-flag case must be tested first, because each pair test below would also match
        // it; for example voice and light without shake gives DEFAULT_LIGHTS | DEFAULT_SOUND.
        if (voice && shake && light) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else if (voice && shake) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        } else if (voice && light) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        } else if (shake && light) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        } else if (voice) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (shake) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            // With neither sound nor vibration requested, both are cleared explicitly, and lights
            // get either the default or are switched off.
            builder.setSound(null);
            builder.setVibrate(null);
            if (light) {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            } else {
                // Colour 0 with zero on and off times turns the LED off.
                builder.setLights(0, 0, 0);
            }
        }

        // 展示样式
        int style = message.getStyle();
        String styleContent = message.getStyleContent();
        String[] inboxStyleContent = message.getInboxStyleContent();
        // Expanded styles exist from API 16; style 1 is long text, 3 is a line list and 2 is a
        // picture, and any other code leaves the plain layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (style == 1) {// 长文本样式
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.setBigContentTitle(title).bigText(styleContent);
                builder.setStyle(bigTextStyle);
            } else if (style == 3) {// 列表样式
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                if (inboxStyleContent != null && inboxStyleContent.length > 0) {
                    for (final String inboxStr : inboxStyleContent) {
                        // Null lines become empty strings so the remaining lines keep their
                        // positions.
                        inboxStyle.addLine(inboxStr != null ? inboxStr : "");
                    }
                }
                builder.setStyle(inboxStyle);
            } else if (style == 2) {// 大图样式
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                // styleContent is used as a local file path here; if decoding fails the style is
                // still set, but with no picture or title.
                Bitmap bitmap = BitmapFactory.decodeFile(styleContent);
                if (bitmap != null) {
                    bigPictureStyle.setBigContentTitle(title).bigPicture(bitmap);
                }
                builder.setStyle(bigPictureStyle);
            }
        }

        // build() exists from API 16; older releases use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }
}
