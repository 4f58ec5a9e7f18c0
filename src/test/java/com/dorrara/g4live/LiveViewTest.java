/*
 * Runs the live view of a freshly bound camera, reached through G4Path.connect. Recorder decoders
 * are registered on ShadowMediaCodec for AVC video and AAC audio, so the test sees each input unit
 * the app queues and the format it configures. One test drives the surface callbacks by hand and
 * checks the first video and audio units and the audio format. It then leaves the view and checks
 * that playback, the decoder threads and the frame flow all stop. The other tests check leaving
 * before the video shows and full-screen mode, and every test ends with G4Path.close.
 */
package com.dorrara.g4live;

import android.content.pm.ActivityInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.MyApplication;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.g4module.VideoMapFragment;
import com.tortetec.example.R;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.TutkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * J17: live video and audio from the camera into the decoders, and full screen. Robolectric's
 * MediaCodec does not decode; the decoders here record what the app feeds them.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /** A decoder that keeps the access units and the format it is given. */
    static class Recorder implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * process runs on codec threads while the test reads from its own thread. The list is
         * therefore synchronized and the format volatile.
         */
        final List<byte[]> units = Collections.synchronizedList(new ArrayList<byte[]>());
        volatile MediaFormat format;

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // Copies only the bytes between position and limit, so each call stores exactly one
            // queued unit.
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            units.add(unit);
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.format = format;
        }
    }

    @After
    public void closeApp() {
        G4Path.close();
    }

    @Test
    public void liveVideoAndAudioPlayUntilTheViewIsLeft() throws Exception {
        Recorder video = new Recorder();
        Recorder audio = new Recorder();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(204800, 0, video));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1024, 0, audio));
        MainActivity main = new G4Path().account().loginToMain();
        VideoMapFragment live = G4Path.connect(main);
        View view = live.getView();
        ShadowSurfaceView.FakeSurfaceHolder holder = surface(view);
        // The test calls surfaceCreated on every callback the app registered itself, giving the
        // decoders a surface to start on.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        view.findViewById(R.id.surface_image).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.surface_image).getVisibility());

        assertTrue("video reaches the decoder", AppRun.waitUntil(() -> video.units.size() >= 5, 15000));
        byte[] first = video.units.get(0);
        assertArrayEquals("first unit starts with the SPS", new byte[]{0, 0, 0, 1, 0x67}, java.util.Arrays.copyOf(first, 5));
        assertTrue("audio reaches its decoder", AppRun.waitUntil(() -> audio.units.size() >= 3, 15000));
        // csd-0 comes from the format the app configured the audio decoder with, and only its
        // first two bytes are checked.
        ByteBuffer csd = audio.format.getByteBuffer("csd-0");
        assertArrayEquals(new byte[]{0x12, (byte) 0x88}, new byte[]{csd.get(0), csd.get(1)});
        assertNotEquals("ADTS header stripped", (byte) 0xFF, audio.units.get(0)[0]);

        view.findViewById(R.id.device_stop).performClick();
        // This gives the stop about 200 ms of real time to act before the surface is destroyed.
        AppRun.waitUntil(() -> false, 200);
        // The callbacks are iterated over a copy, so a callback that unregisters during
        // surfaceDestroyed cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(AppRun.waitUntil(() -> G4Path.videoMap(main) == null, 5000));
        // singleThreadExecutor runs tasks one at a time in order. Waiting up to 10 s for an empty
        // task therefore means earlier queued playback work has finished, and a longer wait throws
        // TimeoutException.
        Future<?> played = ((MyApplication) main.getApplication()).singleThreadExecutor.submit(() -> { });
        played.get(10, TimeUnit.SECONDS);
        assertFalse(TutkClient.getInstance().isPlaying());
        assertTrue("decoder threads end", AppRun.waitUntil(() -> decoderThreads() == 0, 5000));
        // A snapshot taken after the decoder threads have ended, compared again 500 ms later,
        // shows that no unit arrived after leaving.
        int fed = video.units.size();
        AppRun.waitUntil(() -> false, 500);
        assertEquals("no frames after leaving", fed, video.units.size());
    }

    @Test
    public void leavingBeforeTheVideoShowsClosesTheLink() throws Exception {
        MainActivity main = new G4Path().account().loginToMain();
        G4Path.connect(main).getView().findViewById(R.id.device_stop).performClick();
        assertTrue(AppRun.waitUntil(() -> G4Path.videoMap(main) == null, 5000));
        ((MyApplication) main.getApplication()).connectThreadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // This check runs only after the connect executor has drained, so it sees the state after
        // any disconnect already queued there.
        assertEquals("link closed", IOTCAPIs.IOTC_ER_NoERROR, IOTCAPIs.IOTC_Initialize2(0));
    }

    @Test
    public void fullScreenHidesTheMapAndBackLeavesIt() throws Exception {
        MainActivity main = new G4Path().account().loginToMain();
        VideoMapFragment live = G4Path.connect(main);
        View view = live.getView();
        view.findViewById(R.id.device_all_screen).performClick();
        assertTrue(main.isAllScreen);
        assertEquals(View.GONE, view.findViewById(R.id.layout_map).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabs_rg).getVisibility());
        // Full screen must set isAllScreen, hide both the map and the tab bar, and request
        // landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        // Back must undo all four full-screen effects without closing the live view. The 100 ms
        // pause lets posted UI work run.
        main.onBackPressed();
        AppRun.waitUntil(() -> false, 100);
        assertFalse(main.isAllScreen);
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_map).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs_rg).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue("still on the live view", G4Path.videoMap(main) != null);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surface(View view) {
        SurfaceView surfaceView = view.findViewById(R.id.surfaceview);
        // getFakeSurfaceHolder returns the holder the app registered its callbacks on, which the
        // test then drives by hand.
        return ((ShadowSurfaceView) Shadows.shadowOf(surfaceView)).getFakeSurfaceHolder();
    }

    private static int decoderThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts live threads whose class is nested in TutkDecoder. Threads running a plain
            // Runnable have the class Thread, so they are not counted.
            if (t.isAlive() && t.getClass().getName().startsWith("com.tutk.TutkDecoder$")) {
                n++;
            }
        }
        return n;
    }
}
