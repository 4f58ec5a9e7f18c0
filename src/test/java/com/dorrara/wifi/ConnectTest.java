/*
 * Robolectric tests of the connect step from the Wi-Fi home, driven through the Cameras helpers.
 * The first test boots the home, gives the camera an IMEI pair and the shadowed Wi-Fi connection
 * an SSID, and connects. It then checks the state the live view's start-up leaves: recording on,
 * mode 1, the camera clock set, live video playing, and the IMEI, language and SSID stored. The
 * second test points the camera host property at a port nothing listens on. It expects a dialog
 * offering to join the camera's Wi-Fi instead of a started live view.
 */
package com.dorrara.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.dorrara.AppRun;
import com.dorrara.activitys.HomeActivity;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.network.wifimodels.DeviceSerivce;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;
import com.tortetec.nvtkit.NVTKitModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J29: connect to the Wi-Fi camera from the Wi-Fi home; an unreachable camera. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectOpensLiveViewThatSetsUpTheCameraAndRecords() throws Exception {
        HomeActivity home = Cameras.startHome();
        // Set before connecting, so that the start-up can read the IMEI later awaited under
        // saveImei.
        Cameras.camera.setImei("861000080001", "460000080001");
        WifiManager wm = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID goes on the shadowed connection info before connect and is later expected under
        // wifisave.
        Shadows.shadowOf(wm.getConnectionInfo()).setSSID("CARDV-8001");
        ActivityController<WifiActivity> controller = Cameras.connect(home);
        WifiActivity wifi = controller.get();
        try {
            // the status map carries no key 2016 (S5): the start-up must still end in the timer
            assertTrue(AppRun.waitUntil(() -> Cameras.startedUp(wifi), 8000));
            assertTrue(Cameras.camera.isRecording());
            assertTrue(DeviceSerivce.getInstance().isRecAble);
            assertEquals(1, Cameras.camera.mode());
            // Math.abs on the whole-second difference accepts a camera clock up to four seconds
            // ahead of or behind now.
            assertTrue(Math.abs(Duration.between(LocalDateTime.now(), Cameras.camera.clock()).getSeconds()) < 5);
            assertTrue(NVTKitModel.videoQryisPlaying());
            assertTrue(AppRun.waitUntil(() -> "861000080001".equals(SPUtils.get(wifi, "saveImei", "")), 5000));
            assertEquals("en_US", Cameras.camera.appLanguage());
            assertEquals("CARDV-8001", SPUtils.get(wifi, "wifisave", ""));

            TextView recordTime = wifi.findViewById(R.id.record_time);
            // Each poll advances the main looper by a second so the record timer can tick; any
            // text other than 00:00 proves it runs.
            assertTrue(AppRun.waitUntil(() -> {
                AppRun.idleFor(1000);
                return !"00:00".equals(recordTime.getText().toString());
            }, 5000));
        } finally {
            // Closing in finally also runs on a failed assertion, so the next test starts without
            // this screen's heartbeat or player.
            Cameras.close(controller);
        }
    }

    @Test
    public void unreachableCameraAsksToJoinItsWifi() throws Exception {
        HomeActivity home = Cameras.startHome();
        int closedPort;
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket at
        // once, leaving a known port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("camera.host", "127.0.0.1:" + closedPort);
        try {
            Cameras.tapConnect(home);
        } finally {
            // Restored in finally, so a failing tapConnect still leaves the host property on the
            // shared camera.
            System.setProperty("camera.host", AppRun.camera.host());
        }
        // No live view may be started when the camera cannot be reached.
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());
        assertTrue(Cameras.dialogTexts().contains(home.getString(R.string.connect_dvr_tip)));
        Cameras.click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), home.getString(R.string.connect_dvr));
        Intent picker = Shadows.shadowOf(home).getNextStartedActivity();
        // Confirming the dialog must open the system Wi-Fi network picker.
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
    }
}
