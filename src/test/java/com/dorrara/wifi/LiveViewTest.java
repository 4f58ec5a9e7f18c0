/*
 * Robolectric tests of the live-view screen. Each test boots the screen through Cameras.liveView
 * and closes it in finally. Buttons are pressed through the local click helper, which first runs
 * pending main-looper work. Results are polled with AppRun.waitUntil against the camera's state
 * and the screen's views and toasts. Tests that change the camera before booting (no card, single
 * lens) restore it in finally, because the other tests expect a card and two lenses.
 */
package com.dorrara.wifi;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrara.AppRun;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.network.wifimodels.DeviceSerivce;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J30: record on/off, photo, switch view, full screen and camera events on the live view. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Test
    public void recordButtonStopsAndRestartsRecording() throws Exception {
        ActivityController<WifiActivity> controller = Cameras.liveView();
        WifiActivity wifi = controller.get();
        try {
            View recordTime = wifi.findViewById(R.id.record_time);
            // The first tap must stop recording on the camera and hide the record time; the second
            // tap must bring both back.
            click(wifi, R.id.btRecord);
            assertTrue(AppRun.waitUntil(() -> !Cameras.camera.isRecording()
                    && recordTime.getVisibility() != View.VISIBLE, 5000));
            click(wifi, R.id.btRecord);
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.isRecording()
                    && recordTime.getVisibility() == View.VISIBLE, 5000));
        } finally {
            Cameras.close(controller);
        }
    }

    @Test
    public void photoIsTakenAndViewSwitched() throws Exception {
        ActivityController<WifiActivity> controller = Cameras.liveView();
        WifiActivity wifi = controller.get();
        try {
            // The file count is taken first, so the check is relative to what earlier tests left
            // on the camera.
            int files = Cameras.camera.files().size();
            click(wifi, R.id.btPhoto);
            assertTrue(AppRun.waitUntil(() -> wifi.getString(R.string.tip_success)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            // One photo tap is expected to add exactly two files to the camera's list.
            assertEquals(files + 2, Cameras.camera.files().size());

            View switchView = wifi.findViewById(R.id.btSwitch);
            // The switch button is awaited until visible before it is tapped.
            assertTrue(AppRun.waitUntil(() -> switchView.getVisibility() == View.VISIBLE, 5000));
            click(wifi, R.id.btSwitch);
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.pipStyle() == 1, 5000));
        } finally {
            Cameras.close(controller);
        }
    }

    @Test
    public void zoomButtonTogglesFullScreen() throws Exception {
        ActivityController<WifiActivity> controller = Cameras.liveView();
        WifiActivity wifi = controller.get();
        try {
            View zoom = wifi.findViewById(R.id.video_zoom);
            View topBar = wifi.findViewById(R.id.topbar);
            // The zoom button starts invisible, and a tap on the video frame reveals it.
            assertEquals(View.INVISIBLE, zoom.getVisibility());
            click(wifi, R.id.video_surface_frame);
            assertEquals(View.VISIBLE, zoom.getVisibility());
            View video = wifi.findViewById(R.id.video_surface_frame);
            click(wifi, R.id.video_zoom);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wifi.getRequestedOrientation());
            assertEquals(View.GONE, topBar.getVisibility());
            // The landscape configuration is delivered by hand, because the requested orientation
            // alone does not change the configuration here; in landscape the video must then fill
            // its parent's height.
            controller.configurationChange(orientation(wifi, Configuration.ORIENTATION_LANDSCAPE));
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);

            // In full screen, back must return to portrait and show the top bar again rather than
            // finish the activity, as isFinishing confirms below.
            wifi.onBackPressed();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, wifi.getRequestedOrientation());
            assertEquals(View.VISIBLE, topBar.getVisibility());
            controller.configurationChange(orientation(wifi, Configuration.ORIENTATION_PORTRAIT));
            // The portrait height is compared in pixels: 200dp converted through the screen
            // density.
            assertEquals(QMUIDisplayHelper.dp2px(wifi, 200), video.getLayoutParams().height);
            assertFalse(wifi.isFinishing());
        } finally {
            Cameras.close(controller);
        }
    }

    @Test
    public void cameraEventsUpdateTheScreen() throws Exception {
        ActivityController<WifiActivity> controller = Cameras.liveView();
        WifiActivity wifi = controller.get();
        try {
            // The camera's record-button presses are sent only after at least one event client is
            // connected.
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.eventClients() > 0, 5000));
            Button record = wifi.findViewById(R.id.btRecord);
            View recordTime = wifi.findViewById(R.id.record_time);
            // A press on the camera's own button stops recording: the app button's label turns to
            // recording_yes, the timer hides and the DeviceSerivce flag is false.
            Cameras.camera.pressRecordButton();
            assertTrue(AppRun.waitUntil(() -> wifi.getString(R.string.recording_yes).contentEquals(record.getText())
                    && recordTime.getVisibility() != View.VISIBLE, 5000));
            assertFalse(DeviceSerivce.getInstance().isRecording);
            Cameras.camera.pressRecordButton();
            assertTrue(AppRun.waitUntil(() -> wifi.getString(R.string.recording_no).contentEquals(record.getText())
                    && recordTime.getVisibility() == View.VISIBLE, 5000));

            // Removing the card must clear isRecAble, a photo tap is then refused with the no-card
            // toast, and re-inserting the card must set the flag again.
            Cameras.camera.setCardPresent(false);
            assertTrue(AppRun.waitUntil(() -> !DeviceSerivce.getInstance().isRecAble, 5000));
            click(wifi, R.id.btPhoto);
            assertEquals(wifi.getString(R.string.tip_no_sdcard), ShadowToast.getTextOfLatestToast());
            Cameras.camera.setCardPresent(true);
            assertTrue(AppRun.waitUntil(() -> DeviceSerivce.getInstance().isRecAble, 5000));

            // a lost link ("-1001") is told before leaving; the leaving itself (navigateUpTo) is not
            // carried out under Robolectric
            Cameras.camera.pushEvent("-1001");
            assertTrue(AppRun.waitUntil(() -> "WIFI ERROR NEED RESTART".equals(ShadowToast.getTextOfLatestToast()),
                    5000));
        } finally {
            // The card is restored here as well, in case an assertion fails while it is out.
            Cameras.camera.setCardPresent(true);
            Cameras.close(controller);
        }
    }

    @Test
    public void withoutCardRecordAndPhotoAreRefused() throws Exception {
        // standins creates the tests' camera when it is missing, so it must run before the card is
        // taken out.
        Cameras.standins();
        Cameras.camera.setCardPresent(false);
        // Stays null if liveView fails, so finally closes only a screen that was actually built.
        ActivityController<WifiActivity> controller = null;
        try {
            controller = Cameras.liveView();
            WifiActivity wifi = controller.get();
            click(wifi, R.id.btRecord);
            assertEquals(wifi.getString(R.string.tip_no_sdcard), ShadowToast.getTextOfLatestToast());
            // Toasts are cleared so that the photo check cannot pass on the toast left by the
            // record tap.
            ShadowToast.reset();
            click(wifi, R.id.btPhoto);
            assertEquals(wifi.getString(R.string.tip_no_sdcard), ShadowToast.getTextOfLatestToast());
            assertFalse(Cameras.camera.isRecording());
            assertEquals(View.INVISIBLE, wifi.findViewById(R.id.record_time).getVisibility());
        } finally {
            Cameras.camera.setCardPresent(true);
            if (controller != null) {
                Cameras.close(controller);
            }
        }
    }

    @Test
    public void singleLensCameraHidesTheSwitchButton() throws Exception {
        Cameras.standins();
        Cameras.camera.setDualLens(false);
        ActivityController<WifiActivity> controller = null;
        try {
            controller = Cameras.liveView();
            View switchView = controller.get().findViewById(R.id.btSwitch);
            // The button is expected to be INVISIBLE rather than GONE.
            assertTrue(AppRun.waitUntil(() -> switchView.getVisibility() == View.INVISIBLE, 5000));
        } finally {
            // Dual lens is restored for the tests that switch views.
            Cameras.camera.setDualLens(true);
            if (controller != null) {
                Cameras.close(controller);
            }
        }
    }

    private static Configuration orientation(WifiActivity wifi, int orientation) {
        // The current configuration is copied so that only the orientation differs in the change
        // handed to the controller.
        Configuration config = new Configuration(wifi.getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }

    private static void click(WifiActivity wifi, int id) {
        // Pending main-looper work runs first, so tasks posted by earlier clicks finish;
        // performClick returns true only when a click listener handled the click.
        AppRun.idleFor(0);
        assertTrue(wifi.findViewById(id).performClick());
    }
}
