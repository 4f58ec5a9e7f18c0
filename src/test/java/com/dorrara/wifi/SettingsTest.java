/*
 * Robolectric tests of the Wi-Fi settings screen against the tests' camera, opened either from the
 * live view or directly through Cameras.settings. The integer constants are command codes read
 * back with camera.setting or passed to setBroken. Each change is made through a row's switch or
 * choice dialog and is then awaited on the camera, in a toast or in the row's detail. Tests that
 * change values call reset in finally. Tests that alter the camera's behaviour (a broken status
 * request, no G-sensor) undo it in finally.
 */
package com.dorrara.wifi;

import android.app.Dialog;
import android.widget.EditText;

import com.dorrara.AppRun;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.activitys.WifiSettingsActivity;
import com.dorrara.network.wifimodels.DeviceSerivce;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.tortetec.example.R;
import com.tortetec.nvtkit.NVTKitModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J31: the camera's settings screen, its rules and the mended slips S2, S3, S4, S6. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each code is the key under which the camera stores one setting's number.
     */
    private static final int AUDIO = 2007;
    private static final int MOVIE_SIZE = 2002;
    private static final int CYCLIC_REC = 2003;
    private static final int VIDEO_OUTPUT = 2010;
    private static final int GSENSOR = 2011;
    private static final int PARK_GSENSOR = 8005;
    /**
     * The status request that unansweredStatusKeepsTheValuesShown makes the camera fail.
     */
    private static final int STATUS_MAP = 3014;

    @Test
    public void settingsFromLiveViewShowAndChangeTheCameraValues() throws Exception {
        ActivityController<WifiActivity> live = Cameras.liveView();
        WifiActivity wifi = live.get();
        ActivityController<WifiSettingsActivity> controller = null;
        try {
            AppRun.idleFor(0);
            // The settings button first asks for confirmation. After confirming, a started
            // activity and a stopped recording are both expected.
            assertTrue(wifi.findViewById(R.id.btSetting).performClick());
            Cameras.click(ShadowDialog.getLatestDialog(), wifi.getString(R.string.action_confirm));
            assertTrue(AppRun.waitUntil(() -> Shadows.shadowOf(wifi).peekNextStartedActivity() != null, 5000));
            assertFalse(Cameras.camera.isRecording());
            // Built from the intent the live view started, so its extras reach the settings
            // screen.
            controller = Robolectric.buildActivity(WifiSettingsActivity.class,
                    Shadows.shadowOf(wifi).getNextStartedActivity()).setup();
            Cameras.awaitLoaded();
            WifiSettingsActivity settings = controller.get();

            // Each detail is the second text line of a row, so these check what the screen shows
            // for the camera's current values.
            assertEquals("DVR-STANDIN-V1.0.3", Cameras.detail(settings, R.string.setting_version));
            assertEquals("1080FHD 1920x1080", Cameras.detail(settings, R.string.setting_resolution));
            assertEquals("3 min", Cameras.detail(settings, R.string.setting_circle));
            assertEquals("Medium", Cameras.detail(settings, R.string.setting_lock_gsensor));
            assertEquals("Low", Cameras.detail(settings, R.string.setting_park_gsonsor));
            assertEquals("1080P30", Cameras.detail(settings, R.string.setting_video_solution));
            QMUICommonListItemView audio = Cameras.row(settings, R.string.record_switch);
            assertTrue(audio.getSwitch().isChecked());

            // Turning the switch off must store 0 on the camera and then show the success toast.
            audio.getSwitch().performClick();
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(AUDIO) == 0, 5000));
            assertTrue(AppRun.waitUntil(() -> settings.getString(R.string.tip_setting_success)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            Cameras.row(settings, R.string.time_water).getSwitch().performClick();
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(2008) == 0, 5000));
            Cameras.row(settings, "WDR").getSwitch().performClick();
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(2004) == 0, 5000));

            // Entries are picked by text, and the camera stores a number: 5 min becomes 2, and
            // High becomes 3 for the G-sensor but 2 for parking, so the two lists differ.
            Cameras.choose(settings, R.string.setting_circle, "5 min");
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(CYCLIC_REC) == 2, 5000));
            Cameras.choose(settings, R.string.setting_lock_gsensor, "High");
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(GSENSOR) == 3, 5000));
            Cameras.choose(settings, R.string.setting_park_gsonsor, "High");
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(PARK_GSENSOR) == 2, 5000));
            // The parking detail is awaited as well, since the row must show the new value.
            assertTrue(AppRun.waitUntil(() -> "High".equals(Cameras.detail(settings, R.string.setting_park_gsonsor)),
                    5000));

            // With the saved count taken first, pausing and stopping the screen must make the
            // camera save exactly once.
            int saved = Cameras.camera.savedSettings();
            controller.pause().stop();
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.savedSettings() == saved + 1, 5000));
            // Destroyed and nulled here, so finally does not close the same controller a second
            // time.
            controller.destroy();
            controller = null;
        } finally {
            if (controller != null) {
                Cameras.close(controller);
            }
            // The live view is closed after settings, then reset runs.
            Cameras.close(live);
            reset();
        }
    }

    @Test
    public void formatEmptiesTheCardAfterConfirmation() throws Exception {
        ActivityController<WifiSettingsActivity> controller = Cameras.settings();
        WifiSettingsActivity settings = controller.get();
        try {
            // The card must hold files before formatting, or the final emptiness check would prove
            // nothing.
            assertFalse(Cameras.camera.files().isEmpty());
            assertTrue(Cameras.row(settings, R.string.setting_format).performClick());
            assertTrue(Cameras.dialogTexts().contains(settings.getString(R.string.tip_sure_to_format)));
            // Cancel is tried first, and the card must keep its files.
            Cameras.click(ShadowDialog.getLatestDialog(), settings.getString(R.string.action_cancel));
            assertFalse(Cameras.camera.files().isEmpty());

            assertTrue(Cameras.row(settings, R.string.setting_format).performClick());
            Cameras.click(ShadowDialog.getLatestDialog(), settings.getString(R.string.action_confirm));
            assertTrue(AppRun.waitUntil(() -> settings.getString(R.string.tip_format_seccessed)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(Cameras.camera.files().isEmpty());
        } finally {
            Cameras.close(controller);
        }
    }

    @Test
    public void factoryResetRestoresTheCameraDefaults() throws Exception {
        ActivityController<WifiSettingsActivity> controller = Cameras.settings();
        WifiSettingsActivity settings = controller.get();
        try {
            // Setting Off (0) first makes the reset's return to 2 observable.
            Cameras.choose(settings, R.string.setting_lock_gsensor, "Off");
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(GSENSOR) == 0, 5000));
            // No dialog is answered here: the click alone must lead the camera back to 2.
            assertTrue(Cameras.row(settings, R.string.setting_reset).performClick());
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(GSENSOR) == 2, 5000));
            assertTrue(AppRun.waitUntil(() -> settings.getString(R.string.tip_setting_success)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            Cameras.close(controller);
        }
    }

    @Test
    public void wifiPasswordMustBe8To20LettersDigitsOrUnderscores() throws Exception {
        ActivityController<WifiSettingsActivity> controller = Cameras.settings();
        WifiSettingsActivity settings = controller.get();
        try {
            String before = Cameras.camera.wifiPassword();
            assertTrue(Cameras.row(settings, R.string.setting_wifi).performClick());
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText input = findEditText(dialog);
            String confirm = settings.getString(R.string.action_confirm);

            // An empty input must give the prompt to enter a new password.
            Cameras.click(dialog, confirm);
            assertEquals(settings.getString(R.string.tip_pleast_input_newpassword), ShadowToast.getTextOfLatestToast());
            // The rejected cases are 7 characters, 21 characters, one with a space and one with a
            // hyphen; each must toast the rule and keep the dialog open.
            for (String wrong : new String[]{"abc1234", "abcdefghij0123456789x", "pass word1", "pass-word1"}) {
                ShadowToast.reset();
                input.setText(wrong);
                Cameras.click(dialog, confirm);
                // The wrong value is the assertion message, so a failure names the case.
                assertEquals(wrong, settings.getString(R.string.device_setting_set_wifi_pwd_tip),
                        ShadowToast.getTextOfLatestToast());
                assertTrue(dialog.isShowing());
            }
            assertEquals(before, Cameras.camera.wifiPassword());

            // new_pass_80 has 11 letters, digits and underscores, within the 8 to 20 range.
            input.setText("new_pass_80");
            Cameras.click(dialog, confirm);
            assertTrue(AppRun.waitUntil(() -> "new_pass_80".equals(Cameras.camera.wifiPassword()), 5000));
            assertTrue(AppRun.waitUntil(() -> settings.getString(R.string.tip_need_reconnect_wifi)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            Cameras.close(controller);
            // Reset runs after close, as in the other tests that change values.
            reset();
        }
    }

    /** S2: the video output is sent with its own index list, longer here than the parking G-sensor's. */
    @Test
    public void videoOutputIsSentWithItsOwnIndexes() throws Exception {
        ActivityController<WifiSettingsActivity> controller = Cameras.settings();
        WifiSettingsActivity settings = controller.get();
        try {
            Cameras.choose(settings, R.string.setting_video_solution, "720P60");
            assertTrue(AppRun.waitUntil(() -> settings.getString(R.string.tip_setting_success)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            // 720P60 must be stored as 3 under VIDEO_OUTPUT and shown back in the row.
            assertEquals(3, (int) Cameras.camera.setting(VIDEO_OUTPUT));
            assertEquals("720P60", Cameras.detail(settings, R.string.setting_video_solution));
        } finally {
            Cameras.close(controller);
            reset();
        }
    }

    /** S3: the camera's video resolution is looked up in its own list, longer here than the loop-recording one. */
    @Test
    public void currentVideoResolutionIsReadFromItsOwnList() throws Exception {
        ActivityController<WifiSettingsActivity> controller = Cameras.settings();
        try {
            // VGA must be stored as 4. The screen is then closed and reopened, so the detail is
            // read again from the camera.
            Cameras.choose(controller.get(), R.string.setting_resolution, "VGA 640x480");
            assertTrue(AppRun.waitUntil(() -> Cameras.camera.setting(MOVIE_SIZE) == 4, 5000));
            Cameras.close(controller);

            controller = Cameras.settings();
            assertEquals("VGA 640x480", Cameras.detail(controller.get(), R.string.setting_resolution));
        } finally {
            Cameras.close(controller);
            reset();
        }
    }

    /** S4: a camera that does not answer its status keeps showing the values read before. */
    @Test
    public void unansweredStatusKeepsTheValuesShown() throws Exception {
        // Opening and closing once first lets the app read values while the status request still
        // works.
        Cameras.close(Cameras.settings());
        Cameras.camera.setBroken(STATUS_MAP, true);
        ActivityController<WifiSettingsActivity> controller = null;
        try {
            // Opened again, now with the status request failing.
            controller = Cameras.settings();
            WifiSettingsActivity settings = controller.get();
            assertEquals("DVR-STANDIN-V1.0.3", Cameras.detail(settings, R.string.setting_version));
            assertEquals("Medium", Cameras.detail(settings, R.string.setting_lock_gsensor));
        } finally {
            Cameras.camera.setBroken(STATUS_MAP, false);
            if (controller != null) {
                Cameras.close(controller);
            }
        }
    }

    /** S6: a camera without a G-sensor leaves its row empty, and tapping it does nothing. */
    @Test
    public void cameraWithoutGSensorLeavesItsRowEmpty() throws Exception {
        Cameras.standins();
        // Clears the device state so that no G-sensor value from earlier tests can show.
        freshDeviceState();
        Cameras.camera.setGSensor(false);
        ActivityController<WifiSettingsActivity> controller = null;
        try {
            controller = Cameras.settings();
            WifiSettingsActivity settings = controller.get();
            assertEquals("DVR-STANDIN-V1.0.3", Cameras.detail(settings, R.string.setting_version));
            assertEquals("", Cameras.detail(settings, R.string.setting_lock_gsensor));
            Dialog last = ShadowDialog.getLatestDialog();
            assertTrue(Cameras.row(settings, R.string.setting_lock_gsensor).performClick());
            // The latest dialog being the same object as before the tap means no choice dialog
            // opened.
            assertTrue(last == ShadowDialog.getLatestDialog());
        } finally {
            Cameras.camera.setGSensor(true);
            if (controller != null) {
                Cameras.close(controller);
            }
        }
    }

    /** Puts the tests' camera back to its defaults through its own reset command. */
    private static void reset() throws Exception {
        Cameras.standins();
        // Sent between standins and the property reset, so the command reaches the tests' camera
        // and not the shared one.
        NVTKitModel.devSysReset();
        System.setProperty("camera.host", AppRun.camera.host());
    }

    /** A fresh app process: the device state holder not yet created. */
    private static void freshDeviceState() throws Exception {
        // Reflection sets the private static field to null.
        Field instance = DeviceSerivce.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static EditText findEditText(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree holds none.
     */
    private static EditText find(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
