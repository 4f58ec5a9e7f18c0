package com.dorrara.wifi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.HomeActivity;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.activitys.WifiSettingsActivity;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.tortetec.example.R;
import com.tortetec.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import standin.WifiCamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The way from the app's Wi-Fi home to the camera's screens, and look-ups in them. */
class Cameras {
    /** These tests' own camera: what they record, shoot and change stays off the camera the other tests share. */
    static WifiCamera camera;
    private static final int CMD_TIME = 3006;
    private static int timeSetsBefore;

    /** Starts the stand-ins and points the app at these tests' camera (closing a screen points it back). */
    static void standins() throws IOException {
        AppRun.standins();
        if (camera == null) {
            camera = WifiCamera.start();
        }
        System.setProperty("camera.host", camera.host());
    }

    /** Boots the Wi-Fi home with the phone on the camera's Wi-Fi and the privacy text agreed. */
    static HomeActivity startHome() throws Exception {
        standins();
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // as in a fresh app: no live-view link kept from a camera of an earlier test
        Util.movie_url = null;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + camera.host() + "/live/movie.ts"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            click(dialog, "同意");
        }
        return home;
    }

    /** Taps the home's connect button and waits for the screen or dialog it leads to. */
    static void tapConnect(HomeActivity home) {
        timeSetsBefore = camera.answered(CMD_TIME);
        Dialog before = ShadowDialog.getLatestDialog();
        AppRun.idleFor(0);
        assertTrue(home.findViewById(R.id.wifi_btn).performClick());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("no answer to connect", AppRun.waitUntil(() -> !loading.isShowing()
                || Shadows.shadowOf(home).peekNextStartedActivity() != null, 8000));
        assertTrue("connect not tapped", loading != before);
    }

    /** Connects from the home and opens the live-view screen once recording shows. */
    static ActivityController<WifiActivity> connect(HomeActivity home) {
        tapConnect(home);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("live view not started", intent);
        ActivityController<WifiActivity> controller = Robolectric.buildActivity(WifiActivity.class, intent).setup();
        return controller;
    }

    /** Boots to the live view and waits until its start-up with the camera is done. */
    static ActivityController<WifiActivity> liveView() throws Exception {
        ActivityController<WifiActivity> controller = connect(startHome());
        assertTrue("start-up not done", AppRun.waitUntil(() -> startedUp(controller.get()), 8000));
        return controller;
    }

    /**
     * The live view's start-up (mode, recording, card and status check, clock) is done: the camera's
     * time was set since the last connect and, with a card, the record time shows.
     */
    static boolean startedUp(WifiActivity wifi) {
        return camera.answered(CMD_TIME) > timeSetsBefore && (!camera.isCardPresent()
                || wifi.findViewById(R.id.record_time).getVisibility() == View.VISIBLE);
    }

    /**
     * Closes a screen (the live view's heartbeat and player stop with it) and runs what its last
     * clicks posted, so that the debounced buttons of the next test take their clicks.
     */
    static void close(ActivityController<? extends Activity> controller) {
        AppRun.idleFor(0);
        controller.pause().stop().destroy();
        AppRun.idleFor(0);
        System.setProperty("camera.host", AppRun.camera.host());
    }

    /** Opens the settings screen the way the live view does and waits until it has loaded. */
    static ActivityController<WifiSettingsActivity> settings() throws IOException {
        standins();
        ActivityController<WifiSettingsActivity> controller = Robolectric.buildActivity(WifiSettingsActivity.class)
                .setup();
        awaitLoaded();
        return controller;
    }

    static void awaitLoaded() {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("settings not loaded", AppRun.waitUntil(() -> !loading.isShowing(), 8000));
    }

    /** The settings row with this title. */
    static QMUICommonListItemView row(Activity activity, int title) {
        return row(activity, activity.getString(title));
    }

    static QMUICommonListItemView row(Activity activity, String title) {
        View text = AppRun.find(activity.getWindow().getDecorView(), title);
        assertNotNull("no row " + title, text);
        View view = text;
        while (!(view instanceof QMUICommonListItemView)) {
            view = (View) view.getParent();
        }
        return (QMUICommonListItemView) view;
    }

    /** The value a settings row shows, "" when none. */
    static String detail(Activity activity, int title) {
        String[] lines = AppRun.texts(row(activity, title)).split("\n");
        return lines.length > 1 && !lines[1].equals("\u203A") ? lines[1] : "";
    }

    /** Taps a row and picks an entry of the choice dialog it opens. */
    static void choose(Activity activity, int title, String entry) {
        assertTrue(row(activity, title).performClick());
        click(ShadowDialog.getLatestDialog(), entry);
    }

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppRun.texts(dialog.getWindow().getDecorView()) : "";
    }

    static void click(Dialog dialog, String text) {
        AppRun.click(dialog.getWindow().getDecorView(), text);
    }

}
