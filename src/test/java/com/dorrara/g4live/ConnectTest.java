/*
 * Exercises the 4G connect button on a camera's page in the DVR tab, through G4Path. Each test
 * creates a fresh account with a bound camera and sets the cloud's device state. It then logs in
 * and waits for the page to show the matching status before tapping. The outcomes checked are the
 * wake countdown dialog, toasts, and whether G4Path.videoMap finds a live view. Some tests swap
 * the Rx computation scheduler for a TestScheduler and drive it with tick. The teardown resets the
 * Rx plugins and closes the camera link, so neither carries into the next test.
 */
package com.dorrara.g4live;

import android.app.Dialog;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.DVRDeviceFragment;
import com.dorrara.activitys.g4module.MainActivity;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.G4Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J16: connecting to a camera over 4G from its page, waking it first when it sleeps. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @After
    public void closeApp() {
        RxJavaPlugins.reset();
        G4Path.close();
    }

    @Test
    public void sleepingCameraIsWokenAndItsLiveViewOpens() throws Exception {
        G4Path path = new G4Path().account();
        // The state set here must lead the page to device_status_accoff, which devicePage waits up
        // to 10 s to see.
        AppRun.cloud.setDeviceState(path.imei, "1");
        MainActivity main = path.loginToMain();
        DVRDeviceFragment page = G4Path.devicePage(main, R.string.device_status_accoff);
        page.getView().findViewById(R.id.bt_4g_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The countdown text is digits followed by S, such as "25S". trim in dialogText lets the
        // regex match the whole text.
        assertTrue("countdown shown", AppRun.waitUntil(() -> dialogText(dialog).matches("\\d+S"), 5000));
        // This test keeps the real scheduler, so it waits up to 30 s of real time for the boot
        // wait to end.
        assertTrue("live view after the boot", AppRun.waitUntil(() -> G4Path.videoMap(main) != null, 30000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineCameraIsRefused() throws Exception {
        G4Path path = new G4Path().account();
        AppRun.cloud.setDeviceState(path.imei, "0");
        MainActivity main = path.loginToMain();
        DVRDeviceFragment page = G4Path.devicePage(main, R.string.device_status_unonline);
        // The latest dialog is captured before the tap. assertSame then proves the tap opened no
        // new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.bt_4g_connect).performClick();
        assertEquals(main.getString(R.string.tip_status_offline), ShadowToast.getTextOfLatestToast());
        assertSame("no connecting dialog", before, ShadowDialog.getLatestDialog());
        assertNull(G4Path.videoMap(main));
    }

    @Test
    public void wakeGivesUpWhenTheCameraDoesNotBoot() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler returns this TestScheduler. Rx timers
        // therefore move only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        G4Path path = new G4Path().account();
        MainActivity main = wakeSleepingCamera(path, clock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The state stays as it was when the wake began, so each poll still sees the camera
        // asleep. The wait must give up within 40 simulated seconds.
        AppRun.cloud.setDeviceState(path.imei, "1");
        String fail = main.getString(R.string.tip_status_connect_fail);
        assertTrue("gives up", tick(clock, () -> fail.equals(ShadowToast.getTextOfLatestToast()), 40));
        assertFalse(dialog.isShowing());
        assertNull(G4Path.videoMap(main));
    }

    @Test
    public void bootTimeRefusedEndsTheWaitOnce() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        G4Path path = new G4Path().account();
        MainActivity main = wakeSleepingCamera(path, clock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unbinding the camera on the cloud makes the next poll fail. The fail toast must follow
        // within 10 simulated seconds.
        path.unbind();
        String fail = main.getString(R.string.tip_status_connect_fail);
        assertTrue("fails", tick(clock, () -> fail.equals(ShadowToast.getTextOfLatestToast()), 10));
        // The toast count is taken after the first failure. Another 30 simulated seconds plus
        // about one real second must add none, which shows the wait stopped after failing once.
        int toasts = ShadowToast.shownToastCount();
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        // A condition that is never true makes waitUntil a plain pause of about one real second.
        // This lets background work that the clock advance triggered run.
        AppRun.waitUntil(() -> false, 1000);
        assertEquals("no more polls and toasts", toasts, ShadowToast.shownToastCount());
        assertFalse(dialog.isShowing());
        assertNull(G4Path.videoMap(main));
    }

    @Test
    public void cancelledWaitConnectsNothing() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        MainActivity main = wakeSleepingCamera(new G4Path().account(), clock);
        ShadowDialog.getLatestDialog().cancel();
        // After the cancel, a real pause of about 6 s and then 10 simulated seconds pass. tick
        // returns false only if no live view ever appears.
        AppRun.waitUntil(() -> false, 6000);
        assertFalse("no live view after the cancel", tick(clock, () -> G4Path.videoMap(main) != null, 10));
    }

    @Test
    public void unreachableCameraFailsToConnect() throws Exception {
        G4Path path = new G4Path().account();
        // Only the camera link is made unreachable. The cloud still reports the camera online, so
        // the page must reach device_status_online before the tap.
        G4Camera.forUid(path.uid()).setOnline(false);
        MainActivity main = path.loginToMain();
        DVRDeviceFragment page = G4Path.devicePage(main, R.string.device_status_online);
        page.getView().findViewById(R.id.bt_4g_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String fail = main.getString(R.string.tip_status_connect_fail);
        // There is no TestScheduler here, so the failure is awaited for up to 20 s of real time.
        assertTrue(AppRun.waitUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(dialog.isShowing());
        assertNull(G4Path.videoMap(main));
    }

    /** Opens the sleeping camera's page, taps 4G connect and waits for the wake countdown. */
    private static MainActivity wakeSleepingCamera(G4Path path, TestScheduler clock) {
        AppRun.cloud.setDeviceState(path.imei, "1");
        MainActivity main = path.loginToMain();
        DVRDeviceFragment page = G4Path.devicePage(main, R.string.device_status_accoff);
        page.getView().findViewById(R.id.bt_4g_connect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("countdown shown", tick(clock, () -> dialogText(dialog).matches("\\d+S"), 10));
        return main;
    }

    /** Moves the Rx clock a second at a time until the condition holds. */
    private static boolean tick(TestScheduler clock, java.util.function.BooleanSupplier condition, int seconds) {
        // Each round first polls in real time for up to 300 ms, so work triggered by the previous
        // advance can finish on its threads, then moves the clock one second. With seconds = 10,
        // there are at most 10 advances and about 10 × 0.3 + 1 = 4 s of real time before the final
        // check.
        for (int i = 0; i < seconds; i++) {
            if (AppRun.waitUntil(condition, 300)) {
                return true;
            }
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
        }
        // One last real-time poll, after the final advance, catches work that this advance
        // triggered.
        return AppRun.waitUntil(condition, 1000);
    }

    private static String dialogText(Dialog dialog) {
        // The text of every view in the dialog's decor view is joined by AppRun.texts. trim drops
        // surrounding whitespace, so callers can match the whole string.
        return AppRun.texts(dialog.getWindow().getDecorView()).trim();
    }
}
