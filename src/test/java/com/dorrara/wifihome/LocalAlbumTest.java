/*
 * Robolectric tests of the home's Local tab, which lists files from Util.local_movie_path and
 * Util.local_photo_path. Each test writes empty files of set sizes with a fixed modification time,
 * starts the home through Home.start and switches tabs by clicking their text. Tapping a row
 * starts MapVideoActivity or PlayPictureActivity. A long press opens an action bar in a
 * PopupWindow, found through the application shadow, and its Delete and Share act on the
 * selection, with sharing through FileProvider content URIs.
 */
package com.dorrara.wifihome;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;

import com.dorrara.AppRun;
import com.dorrara.activitys.HomeActivity;
import com.dorrara.activitys.MapVideoActivity;
import com.dorrara.activitys.PlayPictureActivity;
import com.dorrara.entity.FileInfo;
import com.tortetec.example.R;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J36: the local album tab of the Wi-Fi home: list, open, select, delete, share. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    private static final String MOVIE = "2024_0315_101500F.MP4";
    private static final String PHOTO_F = "2024_0315_101530F.JPG";
    private static final String PHOTO_R = "2024_0315_101530R.JPG";

    /**
     * setLength gives a file of exactly size bytes without writing any content, which is enough
     * for the size column. The modification time is fixed to 2024-03-15 10:15:00 in the system
     * zone, so the listed date matches whatever zone the machine uses.
     */
    private static File put(String folder, String name, long size) throws Exception {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(LocalDateTime.of(2024, 3, 15, 10, 15, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return file;
    }

    /** Puts a movie and two photos in the album folders and opens the home's local tab. */
    private static HomeActivity openAlbum() throws Exception {
        // Called before put, which writes into the album folders.
        Util.checkLocalFolder();
        // 3 MiB plus 5 bytes is listed as 3M and 300 KiB as 300KB, as checked below.
        put(Util.local_movie_path, MOVIE, 3 * 1024 * 1024 + 5);
        put(Util.local_photo_path, PHOTO_F, 300 * 1024);
        put(Util.local_photo_path, PHOTO_R, 200 * 1024);
        HomeActivity home = Home.start().get();
        AppRun.click(home.findViewById(R.id.tabs_rg), "Local");
        AppRun.idleFor(100);
        return home;
    }

    /** The app's own content URI for an album file (no raw file URI leaves the app). */
    private static Uri shared(HomeActivity home, String folder, String name) {
        // The authority must match the app's provider; the tests compare these URIs with the ones
        // in the share intent.
        return FileProvider.getUriForFile(home, "com.tortetec.example.fileprovider", new File(folder, name));
    }

    private static View decor(HomeActivity home) {
        return home.getWindow().getDecorView();
    }

    private static View actionBar() {
        // The action bar is the latest PopupWindow the application shadow recorded; asserting that
        // it is showing avoids acting on one already dismissed.
        PopupWindow bar = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        return bar.getContentView();
    }

    @Test
    public void albumListsTheFilesWithDateAndSizeAndOpensThem() throws Exception {
        HomeActivity home = openAlbum();
        View movie = AppRun.clickable(decor(home), MOVIE);
        // The row's texts are name, date and size, each followed by a newline; 3*1024*1024+5 bytes
        // shows as 3M, with the extra bytes dropped.
        assertEquals(MOVIE + "\n2024/03/15 10:15:00\n3M\n", AppRun.texts(movie));
        // PHOTO_F's name says 10:15:30 but the row shows 10:15:00, the time put sets, so the
        // listed date comes from the modification time, not from the name.
        assertEquals(PHOTO_F + "\n2024/03/15 10:15:00\n300KB\n", AppRun.texts(AppRun.clickable(decor(home), PHOTO_F)));

        movie.performClick();
        Intent play = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MapVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the full path, built from the movie folder, a slash and the name.
        assertEquals(Util.local_movie_path + "/" + MOVIE, play.getStringExtra("url"));
        assertEquals(MOVIE, play.getStringExtra("name"));

        AppRun.click(decor(home), "Photos");
        AppRun.idleFor(100);
        AppRun.click(decor(home), PHOTO_R);
        Intent show = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(PlayPictureActivity.class.getName(), show.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<FileInfo> pictures = (ArrayList<FileInfo>) show.getSerializableExtra("picList");
        assertEquals(2, pictures.size());
        // position indexes picList, so it must point at the tapped PHOTO_R among the two photos.
        assertEquals(PHOTO_R, pictures.get(show.getIntExtra("position", -1)).getName());
    }

    @Test
    public void deleteRemovesTheSelectedFilesOnlyAfterConfirmation() throws Exception {
        HomeActivity home = openAlbum();
        // The long press starts select mode with the movie selected and brings up the action bar.
        assertTrue(AppRun.clickable(decor(home), MOVIE).performLongClick());
        AppRun.click(actionBar(), "Delete");
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(ask).contains(home.getString(R.string.tip_sure_to_delect)));
        // Cancelling keeps the file, and the action bar stays showing so Delete can be pressed
        // again.
        AppRun.click(ask, "Cancel");
        assertTrue(new File(Util.local_movie_path, MOVIE).exists());

        AppRun.click(actionBar(), "Delete");
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        AppRun.idleFor(100);
        assertFalse(new File(Util.local_movie_path, MOVIE).exists());
        // The row goes with the file, while the unselected photos stay on disk and in the list.
        assertNull(AppRun.clickable(decor(home), MOVIE));
        assertTrue(new File(Util.local_photo_path, PHOTO_F).exists());
        assertTrue(new File(Util.local_photo_path, PHOTO_R).exists());
        assertNotNull(AppRun.clickable(decor(home), PHOTO_F));
    }

    @Test
    public void aPhotoFolderThatCannotBeListedLeavesItsTabEmptyForShareAndDelete() throws Exception {
        Util.checkLocalFolder();
        put(Util.local_movie_path, MOVIE, 1024);
        File photos = new File(Util.local_photo_path);
        // Empties the photo folder and replaces it with a plain file of the same name;
        // File.listFiles returns null for a non-directory, so listing photos fails.
        for (File f : photos.listFiles()) {
            f.delete();
        }
        assertTrue(photos.delete() && photos.createNewFile());
        try {
            HomeActivity home = Home.start().get();
            AppRun.click(home.findViewById(R.id.tabs_rg), "Local");
            AppRun.idleFor(100);
            // Select mode starts in the Videos tab, then the empty Photos tab is shown, where
            // Share must start nothing.
            assertTrue(AppRun.clickable(decor(home), MOVIE).performLongClick());
            AppRun.click(decor(home), "Photos");
            AppRun.idleFor(100);
            AppRun.click(actionBar(), "Share");
            assertNull(Shadows.shadowOf(home).getNextStartedActivity());

            // Delete must still work in the movie tab even though the photo folder is broken.
            AppRun.click(decor(home), "Videos");
            AppRun.idleFor(100);
            assertTrue(AppRun.clickable(decor(home), MOVIE).performLongClick());
            AppRun.click(actionBar(), "Delete");
            AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
            AppRun.idleFor(100);
            assertFalse(new File(Util.local_movie_path, MOVIE).exists());
        } finally {
            // Turns the plain file back into the photo directory.
            photos.delete();
            photos.mkdirs();
        }
    }

    @Test
    public void shareSendsTheSelectionThroughTheShareSheetAndNothingWhenNoneIsSelected() throws Exception {
        HomeActivity home = openAlbum();
        AppRun.click(decor(home), "Photos");
        AppRun.idleFor(100);
        assertTrue(AppRun.clickable(decor(home), PHOTO_F).performLongClick());
        // Select all covers both photos, so one multi-item send carrying both FileProvider URIs is
        // expected; the URIs are compared as sets, so their order does not matter.
        AppRun.click(actionBar(), "Select all");
        AppRun.click(actionBar(), "Share");
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        ArrayList<Uri> photos = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(new HashSet<>(Arrays.asList(shared(home, Util.local_photo_path, PHOTO_F),
                shared(home, Util.local_photo_path, PHOTO_R))), new HashSet<>(photos));
        // Read permission on the URIs is granted so the receiving app can open them.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AppRun.click(decor(home), "Videos");
        AppRun.idleFor(100);
        assertTrue(AppRun.clickable(decor(home), MOVIE).performLongClick());
        AppRun.click(actionBar(), "Share");
        send = Shadows.shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(shared(home, Util.local_movie_path, MOVIE), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AppRun.idleFor(100);
        assertTrue(AppRun.clickable(decor(home), MOVIE).performLongClick());
        AppRun.click(actionBar(), "Select all");
        // After deselecting everything the selection is empty: Share starts no activity and the
        // action bar closes.
        AppRun.click(actionBar(), "Deselect all");
        AppRun.click(actionBar(), "Share");
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
