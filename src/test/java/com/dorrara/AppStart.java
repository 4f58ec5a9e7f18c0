/*
 * Boots WelcomeActivity under Robolectric, or HomeActivity when the start system property is
 * "home", and follows the activities it starts over five rounds. Each round runs one simulated
 * second of the main looper, then 300 ms of real time so that background threads can post back,
 * and moves on if the current screen started a new one. The screen reached last has its visible
 * texts printed, along with those of a dialog that is still showing, and its decor view drawn into
 * a PNG.
 */
package com.dorrara;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrara.activitys.HomeActivity;
import com.dorrara.activitys.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): boots the app from its launcher activity under Robolectric with
 * the stand-ins running, follows the screens it opens, prints the one it reaches and writes a PNG
 * of it. -Dstart=home starts the Wi-Fi home instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRun.standins();
        AppRun.grantPermissions();
        Class<? extends Activity> launcher = "home".equals(System.getProperty("start"))
                ? HomeActivity.class : WelcomeActivity.class;
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        for (int i = 0; i < 5; i++) {
            AppRun.idleFor(1000);
            // The condition () -> false never holds, so this keeps running the looper for the full
            // 300 ms of wall-clock time.
            AppRun.waitUntil(() -> false, 300);
            Activity next = AppRun.next(activity);
            if (next != null) {
                activity = next;
            }
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== Screen: " + activity.getClass().getName());
        System.out.print(AppRun.texts(decor));
        // The latest dialog may belong to an earlier screen or may already be dismissed, so it is
        // printed only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog:");
            System.out.print(AppRun.texts(dialog.getWindow().getDecorView()));
        }
        // A decor view that was never laid out has zero size, and Bitmap.createBitmap rejects a
        // width or height of zero.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // This is a relative path, so it resolves against the working directory; the target
            // folder must already exist or FileOutputStream throws.
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== PNG: " + png.getAbsolutePath());
        }
    }
}
