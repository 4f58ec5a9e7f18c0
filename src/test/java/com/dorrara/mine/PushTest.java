/*
 * Two push messages go through MobPush.deliverNotify, and the test then checks the shadowed
 * NotificationManager. Both messages must be posted. The first keeps its own title and text. The
 * second has a null title and must fall back to the app name. Firing the first notification's
 * content intent must then start MainActivity, which the test reads from the application's shadow.
 */
package com.dorrara.mine;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrara.activitys.g4module.MainActivity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** J28: a pushed notification message is shown, and its tap opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void notificationsAreShownAndOpenTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MobPush.deliverNotify(new MobPushNotifyMessage("Parking alarm", "Vibration detected"));
        // The null title exercises the fallback checked below, where this notification's title
        // must equal R.string.app_name.
        MobPush.deliverNotify(new MobPushNotifyMessage(null, "Untitled"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, Shadows.shadowOf(manager).size());
        // Notifications are fetched by id, and the test expects ids 1 and 2 to follow delivery
        // order.
        Notification first = Shadows.shadowOf(manager).getNotification(1);
        assertEquals("Parking alarm", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vibration detected", first.extras.getString(Notification.EXTRA_TEXT));
        Notification second = Shadows.shadowOf(manager).getNotification(2);
        assertEquals(app.getString(R.string.app_name), second.extras.getString(Notification.EXTRA_TITLE));

        // Under Robolectric, sending the PendingIntent records the activity start instead of
        // performing it.
        first.contentIntent.send();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
