/*
 * Tests the 4G camera's photo list against a simulated camera, reached through Camera's connect
 * and open helpers. The list is checked line by line against the card files: day titles with rows
 * under them, front and back tabs, and lock icons. Downloads are followed by file length and by
 * adapter change notifications, and the tests cover a download that outlives a tab change and a
 * tab picked while the list is still loading. The tall screen qualifier lets every row of the
 * small test card be laid out at once.
 */
package com.dorrara.g4files;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.G4DevicePhotoActivity;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.G4Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: the camera's photo list, grouped by day, with downloads over their own channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class G4PhotoListTest {

    /**
     * Camera keeps opened screens in a static list and the TutkClient connection is a shared
     * instance, so each test closes both.
     */
    @After
    public void tearDown() {
        Camera.disconnect();
    }

    @Test
    public void listsPhotosByDayAndDownloadsOneThenOpensIt() throws Exception {
        G4Camera camera = Camera.connect("860000070101");
        G4DevicePhotoActivity screen = Camera.open(G4DevicePhotoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waiting for a child row means the camera has answered and the first rows are laid out.
        assertTrue(AppRun.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000));

        // Card files sort by their timestamp names, so index 0 is yesterday's photo, 1 is today's
        // and 2 is the one the back tab shows.
        File[] card = Camera.cardFiles(camera, "Photo/");
        File yesterday = card[0];
        File today = card[1];
        File back = card[2];
        File locked = Camera.cardFiles(camera, "Photo/RO/")[0];
        // The front tab lists today's section first, with the locked photo from the RO folder
        // above today's plain one, then yesterday's section. Each row carries the size the list
        // shows.
        assertEquals(Camera.day(today) + "\n" + Camera.rowText(locked, "72K") + Camera.rowText(today, "56K")
                + Camera.day(yesterday) + "\n" + Camera.rowText(yesterday, "64K"), AppRun.texts(list));
        // Switching to the back tab replaces the list with its single photo, and switching back
        // restores the front list before the row is looked up.
        Camera.click(screen, R.id.cktv_back);
        assertEquals(Camera.day(back) + "\n" + Camera.rowText(back, "48K"), AppRun.texts(list));
        Camera.click(screen, R.id.cktv_front);

        View row = Camera.row(list, yesterday.getName());
        // Change notifications are recorded only from here on, so all of them come from this
        // download.
        List<Integer> changed = Camera.changes(list);
        row.performClick();
        assertEquals("Preparing download…", ShadowToast.getTextOfLatestToast());
        File local = new File(G4DevicePhotoActivity.FilePath, yesterday.getName());
        // The download is done when the local copy matches the card file's length and the adapter
        // has reported at least one change. Every reported position must be the clicked row's
        // position.
        assertTrue(AppRun.waitUntil(() -> local.length() == yesterday.length() && !changed.isEmpty(), 10000));
        for (int position : changed) {
            assertEquals(list.getChildAdapterPosition(row), position);
        }

        // Clicking a row whose file is already local opens it in a viewer through the file
        // provider with read permission.
        row.performClick();
        Intent view = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("com.tortetec.example.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void lockedPhotoShowsTheLockAndDownloadsAfterAnotherIntoItsRoFolder() throws Exception {
        G4Camera camera = Camera.connect("860000070102");
        G4DevicePhotoActivity screen = Camera.open(G4DevicePhotoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 10000));
        File locked = Camera.cardFiles(camera, "Photo/RO/")[0];
        File plain = Camera.cardFiles(camera, "Photo/")[1];
        View row = Camera.row(list, locked.getName());
        // Only the locked photo's row shows the lock icon; a plain row keeps it invisible rather
        // than gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.isLocked).getVisibility());
        assertEquals(View.INVISIBLE, Camera.row(list, plain.getName()).findViewById(R.id.isLocked).getVisibility());

        // The plain photo is downloaded first, so the locked one is a second download on the same
        // screen, and its copy goes into an RO subfolder.
        Camera.row(list, plain.getName()).performClick();
        File first = new File(G4DevicePhotoActivity.FilePath, plain.getName());
        assertTrue(AppRun.waitUntil(() -> first.length() == plain.length(), 10000));
        row.performClick();
        File local = new File(G4DevicePhotoActivity.FilePath, "RO/" + locked.getName());
        assertTrue(AppRun.waitUntil(() -> local.length() == locked.length(), 10000));
    }

    @Test
    public void offlineCameraEndsTheLoading() throws Exception {
        // With the camera offline, the loading dialog must still end up dismissed.
        Camera.connect("860000070105").setOnline(false);
        Camera.open(G4DevicePhotoActivity.class);
        assertTrue(AppRun.waitUntil(Camera::loadingDone, 10000));
    }

    @Test
    public void downloadKeepsToItsPhotoWhenTheTabChanges() throws Exception {
        G4Camera camera = Camera.connect("860000070104");
        G4DevicePhotoActivity screen = Camera.open(G4DevicePhotoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 10000));
        File yesterday = Camera.cardFiles(camera, "Photo/")[0];
        Camera.row(list, yesterday.getName()).performClick();
        // The tab switch comes straight after the click, while the download runs, without the idle
        // that Camera.click adds.
        screen.findViewById(R.id.cktv_back).performClick();
        File local = new File(G4DevicePhotoActivity.FilePath, yesterday.getName());
        assertTrue(AppRun.waitUntil(() -> local.length() == yesterday.length(), 10000));
        Camera.click(screen, R.id.cktv_front);
        // Back on the front tab, the finished row must hide its progress bar.
        assertTrue(AppRun.waitUntil(() -> Camera.row(list, yesterday.getName()).findViewById(R.id.download_progress_bar).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void backTabChosenWhileTheListLoadsGetsTheBackList() throws Exception {
        G4Camera camera = Camera.connect("860000070103");
        G4DevicePhotoActivity screen;
        // Holding the camera keeps its answer back until the user has left the loading and picked a tab.
        synchronized (camera) {
            screen = Camera.open(G4DevicePhotoActivity.class);
            // The loading dialog is cancelled so the back tab can be chosen while the answer is
            // still held.
            ShadowDialog.getLatestDialog().cancel();
            Camera.click(screen, R.id.cktv_back);
        }
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        File back = Camera.cardFiles(camera, "Photo/")[2];
        // Once the lock is released, only the back list may show, even though the front list was
        // requested first.
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 10000));
        assertEquals(Camera.day(back) + "\n" + Camera.rowText(back, "48K"), AppRun.texts(list));
    }
}
