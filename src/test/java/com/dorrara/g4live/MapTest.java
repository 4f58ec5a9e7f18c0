/*
 * Drives the live view's map through login and camera connection under Robolectric. It checks that
 * the car marker follows the position the cloud reports, and that the find-car button hands
 * navigation to an installed map app. Position polling runs on RxJava's computation scheduler,
 * which the first test swaps for a TestScheduler so that five-second ticks fire only when advanced
 * by hand. The after-hook undoes that swap, turns the cloud back on and closes the shared G4Path
 * state, so the next test starts from a normal setup.
 */
package com.dorrara.g4live;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.g4module.VideoMapFragment;
import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.tortetec.map.NvtMapKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18: the car on the live view's map, centring on it, and navigation handed to a map app. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @After
    public void closeApp() {
        // The first test switches the cloud off partway through; restoring it here keeps a failed
        // assertion in that window from leaving later tests with no cloud.
        AppRun.cloud.setAvailable(true);
        // Drops the scheduler handler so later tests get the real computation scheduler again
        // instead of a clock nobody advances.
        RxJavaPlugins.reset();
        G4Path.close();
    }

    @Test
    public void carMarkerFollowsTheLastPositionEveryFiveSeconds() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Installed before login and connect, so any interval created on the computation scheduler
        // there uses this clock and does not tick on its own.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        G4Path path = new G4Path().account();
        AppRun.cloud.setPosition(path.imei, 22.5, 113.9);
        MainActivity main = path.loginToMain();
        VideoMapFragment live = G4Path.connect(main);
        // The first poll both places the marker and centres the map on it, as the next assertion
        // checks.
        assertTrue("car placed", AppRun.waitUntil(() -> car() != null && car().lat == 22.5 && car().lng == 113.9, 10000));
        assertEquals(22.5, NvtMapKit.getMapView().centerLat, 0);

        AppRun.cloud.setPosition(path.imei, 22.51, 113.92);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertTrue("car moved", AppRun.waitUntil(() -> car().lat == 22.51 && car().lng == 113.92, 10000));
        // Exactly one marker after the update means the car marker is moved in place rather than a
        // second one being added.
        assertEquals(1, NvtMapKit.getMapView().markers.size());
        // Polling moves the marker but leaves the map centre where it was.
        assertEquals(22.5, NvtMapKit.getMapView().centerLat, 0);

        live.getView().findViewById(R.id.gotomine).performClick();
        // The tolerances (0.01 and 0.02) only require the centre to be near the car's latest
        // position of 22.51, 113.92.
        assertEquals(22.51, NvtMapKit.getMapView().centerLat, 0.01);
        assertEquals(113.92, NvtMapKit.getMapView().centerLng, 0.02);

        // One tick runs while the cloud refuses requests. The two-second wait on a condition that
        // is never true is a plain pause that lets that failed poll finish. The last assertion
        // then proves that polling keeps going after an error.
        AppRun.cloud.setAvailable(false);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        AppRun.waitUntil(() -> false, 2000);
        AppRun.cloud.setAvailable(true);
        AppRun.cloud.setPosition(path.imei, 22.52, 113.94);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertTrue("car moves after a failed poll", AppRun.waitUntil(() -> car().lat == 22.52, 10000));
    }

    @Test
    public void navigationGoesToTheChosenMapApp() throws Exception {
        G4Path path = new G4Path().account();
        AppRun.cloud.setPosition(path.imei, 22.5, 113.9);
        MainActivity main = path.loginToMain();
        View live = G4Path.connect(main).getView();
        assertTrue(AppRun.waitUntil(() -> car() != null, 10000));

        // No map app is installed yet, so the tap only shows a toast and starts nothing.
        live.findViewById(R.id.findCarView).performClick();
        assertEquals("no google map", ShadowToast.getTextOfLatestToast());
        install("com.google.android.apps.maps");
        idle();
        live.findViewById(R.id.findCarView).performClick();
        // With exactly one map app installed, the tap starts it directly with no chooser. The URI
        // carries the car's latitude and longitude in that order.
        Intent google = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("google.navigation:q=22.5,113.9", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());

        // From here the tap opens a chooser dialog. The first option picked names an app that is
        // not installed, so it gives only a toast, and the tap is repeated to reach the installed
        // one.
        new DataKeeper(main, "stored").put("launguage_index", "1");
        install("com.baidu.BaiduMap");
        idle();
        live.findViewById(R.id.findCarView).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        AppRun.click(choice.getWindow().getDecorView(), "高德地图");
        assertEquals("没有高德地图", ShadowToast.getTextOfLatestToast());
        idle();
        live.findViewById(R.id.findCarView).performClick();
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "百度地图");
        Intent baidu = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        String uri = baidu.getDataString();
        assertTrue(uri, uri.startsWith("baidumap://map/direction?destination=name:"));
        // The pattern accepts extra digits after 22.5 and 113.9, so the check holds even if the
        // coordinates sent with coord_type=bd09ll differ from the raw ones in later decimals.
        assertTrue(uri, uri.matches(".*latlng:22\\.5\\d*,113\\.9\\d*&coord_type=bd09ll.*"));
    }

    /**
     * Returns null while the map view does not exist or has no markers yet, so waitUntil can poll
     * it safely before the first position arrives.
     */
    private static NvtMapKit.Marker car() {
        NvtMapKit.MapView map = NvtMapKit.getMapView();
        return map == null || map.markers.isEmpty() ? null : map.markers.get(0);
    }

    /**
     * Registers a bare PackageInfo with Robolectric's package manager, so the app's lookup for
     * that package name finds it.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * A 50 ms pause on a condition that never holds, giving queued work time to run before the
     * next tap.
     */
    private static void idle() {
        AppRun.waitUntil(() -> false, 50);
    }


}
