/*
 * Checks the camera's video list screen against the files on a G4Camera's card. Each test connects
 * a camera, opens G4DeviceVideoActivity and waits up to 10 s for the RecyclerView to gain
 * children. It then compares row text, taps and the bytes written under
 * G4DeviceVideoActivity.FilePath with the card files that Camera.cardFiles returns. The camera is
 * disconnected after every test.
 */
package com.dorrara.g4files;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.G4DeviceVideoActivity;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.G4Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J23: the camera's video list, grouped by day, with downloads and the incomplete-file choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class G4VideoListTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, pass or fail, so a test that fails mid-way still
        // disconnects its camera.
        Camera.disconnect();
    }

    @Test
    public void listsVideosByDayAndDownloadsOneThenOpensIt() throws Exception {
        G4Camera camera = Camera.connect("860000070201");
        G4DeviceVideoActivity screen = Camera.open(G4DeviceVideoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 10000));

        File[] card = Camera.cardFiles(camera, "Movie/");
        File locked = Camera.cardFiles(camera, "Movie/RO/")[0];
        // The expected text has two day groups. The first is card[2]'s day, holding the file from
        // Movie/RO/ before card[2]. The second is card[0]'s day, holding card[1] before card[0].
        // So the RO file must share card[2]'s day, and card[3] must not appear in this view.
        assertEquals(Camera.day(card[2]) + "\n" + Camera.rowText(locked, "2M") + Camera.rowText(card[2], "1M")
                + Camera.day(card[0]) + "\n" + Camera.rowText(card[1], "1M") + Camera.rowText(card[0], "1M"),
                AppRun.texts(list));
        Camera.click(screen, R.id.cktv_back);
        // Switching to cktv_back must leave card[3] as the only row under its own day. Switching
        // back to cktv_front before the next step keeps the row lookups below in the front list.
        assertEquals(Camera.day(card[3]) + "\n" + Camera.rowText(card[3], "1M"), AppRun.texts(list));
        Camera.click(screen, R.id.cktv_front);

        View row = Camera.row(list, card[1].getName());
        // The change positions are collected before the click. Each one is later required to equal
        // the tapped row's adapter position, so the download refreshes that row alone.
        List<Integer> changed = Camera.changes(list);
        row.performClick();
        assertEquals("Preparing download…", ShadowToast.getTextOfLatestToast());
        File local = new File(G4DeviceVideoActivity.FilePath, card[1].getName());
        // This waits for both the full length and at least one change. Without the second
        // condition, the loop below could pass on an empty list.
        assertTrue(AppRun.waitUntil(() -> local.length() == card[1].length() && !changed.isEmpty(), 10000));
        for (int position : changed) {
            assertEquals(list.getChildAdapterPosition(row), position);
        }
        // Equal lengths alone would not prove a correct copy, so the bytes are compared too.
        assertTrue(Arrays.equals(Files.readAllBytes(card[1].toPath()), Files.readAllBytes(local.toPath())));

        // The local copy is now complete, so a second tap must open it in a viewer, through a
        // content URI from the app's FileProvider authority, and not start another download.
        row.performClick();
        Intent view = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("com.tortetec.example.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void incompleteLocalCopyOpensOrDownloadsAgain() throws Exception {
        G4Camera camera = Camera.connect("860000070202");
        File video = Camera.cardFiles(camera, "Movie/")[2];
        File local = new File(G4DeviceVideoActivity.FilePath, video.getName());
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            // This writes only the first 300 * 1024 = 307200 bytes of the card video. The card
            // file must hold at least that many, or write throws IndexOutOfBoundsException.
            out.write(Files.readAllBytes(video.toPath()), 0, 300 * 1024);
        }
        G4DeviceVideoActivity screen = Camera.open(G4DeviceVideoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 10000));
        View row = Camera.row(list, video.getName());

        row.performClick();
        assertTrue(AppRun.texts(Camera.dialogView()).contains("This file is incomplete. Open it anyway, or tap OK to download it again."));
        // Choosing "Open anyway" starts the viewer and leaves the partial file untouched, still
        // 307200 bytes.
        Camera.click(Camera.dialogView(), "Open anyway");
        assertEquals("video/*", Shadows.shadowOf(screen).getNextStartedActivity().getType());
        assertEquals(300 * 1024, local.length());

        row.performClick();
        // Choosing "OK" instead must download the file again until its length matches the card
        // file, and must start no viewer.
        Camera.click(Camera.dialogView(), "OK");
        assertTrue(AppRun.waitUntil(() -> local.length() == video.length(), 10000));
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineCameraEndsTheLoading() throws Exception {
        // The camera goes offline before the screen opens. The test only requires
        // Camera.loadingDone to turn true within 10 s.
        Camera.connect("860000070203").setOnline(false);
        Camera.open(G4DeviceVideoActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
    }
}
