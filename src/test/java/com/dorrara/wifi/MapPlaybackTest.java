/*
 * Robolectric tests of the map playback screen opened from the Wi-Fi file list, on a
 * w360dp-h4000dp screen. The first test downloads the GPS movie and opens it. It then checks that
 * the map holds one 20-point track and that the car marker starts on the first point, follows the
 * playing second, and jumps to point 12 when that point is tapped. The second test writes a plain
 * TS file on the camera's card and downloads it together with the locked movie. For each file it
 * expects the no-GPS toast and an empty map, and it taps the map anyway. Taps are placed by
 * converting a GPS point into map pixels.
 */
package com.dorrara.wifi;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import com.dorrara.AppRun;
import com.dorrara.activitys.MapVideoActivity;
import com.dorrara.activitys.WifiFileListActivity;
import com.tortetec.example.R;
import com.tortetec.gps.NVTKitGPS;
import com.tortetec.map.NvtMapKit;
import com.tortetec.map.NvtPolyLines;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.dorrara.wifi.WifiFiles.GPS_MOVIE;
import static com.dorrara.wifi.WifiFiles.LOCKED_MOVIE;
import static com.dorrara.wifi.WifiFiles.MOVIES;
import static com.dorrara.wifi.WifiFiles.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J34: a downloaded video plays next to its GPS track; the car follows the video, a tap on the track seeks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MapPlaybackTest {

    @Test
    public void downloadedVideoPlaysAlongItsTrackAndTapSeeks() throws Exception {
        WifiFileListActivity list = WifiFiles.openFileList();
        // The download target in the local movie folder; the player must later receive this path
        // as its url extra.
        File local = new File(Util.local_movie_path, GPS_MOVIE);
        WifiFiles.select(list, MOVIES, GPS_MOVIE);
        WifiFiles.download(list, local);
        MapVideoActivity player = open(list, GPS_MOVIE, local);

        NvtMapKit.MapView map = NvtMapKit.getMapView();
        // Allows up to 15 seconds for the track to appear as a single polyline.
        assertTrue(AppRun.waitUntil(() -> map.lines.size() == 1, 15000));
        NvtPolyLines track = map.lines.get(0);
        assertEquals(20, track.size());
        NvtMapKit.Marker car = map.markers.get(0);
        assertEquals(track.get(0).lat, car.lat, 1e-9);

        AppRun.idleFor(3000);
        // The time text is read from index 3, the seconds of an mm:ss text, so 00:02 gives 2; the
        // car must then sit on the track point for that second.
        int second = Integer.parseInt(WifiFiles.text(player, R.id.textView_time).substring(3));
        assertTrue(second >= 2);
        assertEquals(track.get(second).lat, car.lat, 1e-9);

        tap(map, track.get(12));
        // A short idle lets the tap's seek take effect before the car's position is read.
        AppRun.idleFor(100);
        assertEquals(track.get(12).lat, car.lat, 1e-9);
        assertEquals(track.get(12).lng, car.lng, 1e-9);
    }

    @Test
    public void videoWithoutGpsShowsTheTip() throws Exception {
        AppRun.standins();
        File plain = new File(AppRun.camera.cardFolder(), "CARDV/MOVIE/2024_0317_080000_F.TS");
        WifiFileListActivity list;
        try {
            // 50 blocks of 188 zero bytes (the MPEG-TS packet size) make a TS file that carries no
            // GPS data.
            Files.write(plain.toPath(), new byte[188 * 50]);
            list = WifiFiles.openFileList();
            WifiFiles.select(list, MOVIES, plain.getName(), LOCKED_MOVIE);
            WifiFiles.download(list, new File(Util.local_movie_path, plain.getName()),
                    new File(Util.local_movie_path, LOCKED_MOVIE));
        } finally {
            // The file is deleted once downloaded, so the shared card keeps the contents the other
            // tests expect.
            plain.delete();
        }
        for (String name : new String[]{plain.getName(), LOCKED_MOVIE}) {
            // The toast count is taken before opening, so only a toast shown for this file
            // satisfies the wait.
            int toasts = ShadowToast.shownToastCount();
            MapVideoActivity player = open(list, name, new File(Util.local_movie_path, name));
            assertTrue(name, AppRun.waitUntil(() -> ShadowToast.shownToastCount() > toasts, 15000));
            assertEquals(player.getString(R.string.tip_fail_get_gps), ShadowToast.getTextOfLatestToast());
            assertTrue(NvtMapKit.getMapView().lines.isEmpty());
            // A tap on a map without a track must be handled without failing.
            tap(NvtMapKit.getMapView(), new NVTKitGPS(true, 22.256428, 114.198106));
            // Each player is finished before the next file is opened.
            player.finish();
        }
    }

    /** Taps a movie row; the platform then hands the video view its surface. */
    private static MapVideoActivity open(WifiFileListActivity list, String name, File local) {
        WifiFiles.playable(local.getPath(), 20000);
        row(list, MOVIES, name).performClick();
        MapVideoActivity player = AppRun.next(list);
        assertEquals(local.getPath(), player.getIntent().getStringExtra("url"));
        TextureView video = player.findViewById(R.id.mVideoView);
        // No surface is created for the TextureView here, so the listener is called directly with
        // a 360x200 texture.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 200);
        return player;
    }

    /** Taps the map where it shows the point (the map is a Web-Mercator view centred on centerLat/centerLng). */
    private static void tap(NvtMapKit.MapView map, NVTKitGPS point) {
        // World width in pixels at this zoom: 256 doubled per zoom level, times density. For
        // example, zoom 15 at density 2 gives 256*32768*2 = 16,777,216.
        double world = 256.0 * Math.pow(2, map.zoom) * map.getResources().getDisplayMetrics().density;
        // The x offset from the view's centre is the longitude difference as a fraction of 360
        // degrees of world width.
        float x = (float) (map.getWidth() / 2.0 + (point.lng - map.centerLng) / 360.0 * world);
        // Mercator fractions grow southward, so a point north of the centre gets a smaller y.
        float y = (float) (map.getHeight() / 2.0 + (mercator(point.lat) - mercator(map.centerLat)) * world);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Mercator y as a fraction of world height: latitude 0 gives sin 0, log 1 = 0, so 0.5, and
     * northern latitudes give less.
     */
    private static double mercator(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
