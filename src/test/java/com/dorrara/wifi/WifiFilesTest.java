/*
 * Robolectric tests of the camera file list reached from the live view; each test starts through
 * WifiFiles.openFileList and then acts on rows by file name. They check how movies and photos
 * split over the two tabs, that a download resumes from a partial temp file and moves finished
 * files into the movie folder, that a file which vanished from the card is skipped, that a
 * download cut off by the screen stopping stays unfinished, and that delete keeps locked files.
 * Tests that add card files copy them with WifiFiles.copyOnCard and remove them in finally blocks.
 */
package com.dorrara.wifi;

import android.app.Instrumentation;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dorrara.AppRun;
import com.dorrara.activitys.WifiFileListActivity;
import com.tortetec.example.R;
import com.tortetec.util.Util;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.dorrara.wifi.WifiFiles.GPS_MOVIE;
import static com.dorrara.wifi.WifiFiles.LOCKED_MOVIE;
import static com.dorrara.wifi.WifiFiles.MOVIES;
import static com.dorrara.wifi.WifiFiles.PHOTOS;
import static com.dorrara.wifi.WifiFiles.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J32: the camera's file list from the live view's file button; download and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class WifiFilesTest {
    /**
     * A card photo, used to check that it appears only in the photo tab and that its checkbox is
     * hidden once select mode ends.
     */
    private static final String PHOTO = "2024_0315_101530_F.JPG";

    @Test
    public void fileButtonListsMoviesAndPhotosWithThumbnails() throws Exception {
        WifiFileListActivity list = WifiFiles.openFileList();
        // Opening the list must switch the camera to mode 2 and stop its recording.
        assertEquals(2, AppRun.camera.mode());
        assertFalse(AppRun.camera.isRecording());

        View movie = row(list, MOVIES, GPS_MOVIE);
        // The shown time follows the file name: 2024_0315_101500 becomes 2024/03/15 10:15:00.
        assertEquals("2024/03/15 10:15:00", WifiFiles.text(movie, R.id.time));
        assertEquals(View.GONE, movie.findViewById(R.id.isLocked).getVisibility());
        assertEquals(View.VISIBLE, row(list, MOVIES, LOCKED_MOVIE).findViewById(R.id.isLocked).getVisibility());
        // A JPG is listed in the photo tab and absent from the movie tab.
        assertNull(row(list, MOVIES, PHOTO));
        assertNotNull(row(list, PHOTOS, PHOTO));

        ImageView thumbnail = movie.findViewById(R.id.thumbnail);
        // A null drawable and the placeholder resource both count as not yet loaded.
        assertTrue("thumbnail loaded from the camera", AppRun.waitUntil(() -> {
            Drawable d = thumbnail.getDrawable();
            return d != null && Shadows.shadowOf(d).getCreatedFromResId() != R.drawable.placeholder;
        }, 15000));
    }

    @Test
    public void downloadResumesPartialFileAndMovesFinishedFiles() throws Exception {
        WifiFileListActivity list = WifiFiles.openFileList();
        String other = "2024_0315_101500_R.TS";
        // The temp file holds the first 5000 bytes of the card movie, so a correct resume must
        // append the rest and produce bytes equal to the whole card file.
        byte[] card = Files.readAllBytes(WifiFiles.onCard(GPS_MOVIE).toPath());
        File partial = new File(Util.local_temp_path, GPS_MOVIE);
        Files.write(partial.toPath(), Arrays.copyOf(card, 5000));

        // other has no partial file, so it is fetched whole; selecting two rows shows the action
        // container.
        WifiFiles.select(list, MOVIES, GPS_MOVIE, other);
        assertEquals(View.VISIBLE, list.findViewById(R.id.container).getVisibility());
        File done = new File(Util.local_movie_path, GPS_MOVIE);
        WifiFiles.download(list, done, new File(Util.local_movie_path, other));

        assertArrayEquals(card, Files.readAllBytes(done.toPath()));
        assertArrayEquals(Files.readAllBytes(WifiFiles.onCard(other).toPath()),
                Files.readAllBytes(new File(Util.local_movie_path, other).toPath()));
        // A finished download moves its temp file away instead of leaving a copy behind.
        assertFalse(partial.exists());
        // The resumed row must read 100%, while other's progress text only has to be visible.
        assertEquals("100%", WifiFiles.text(row(list, MOVIES, GPS_MOVIE), R.id.progress_txt));
        assertEquals(View.VISIBLE, row(list, MOVIES, other).findViewById(R.id.progress_txt).getVisibility());
        // Ending the download also ends select mode in the photo tab, so its checkbox is
        // INVISIBLE.
        assertEquals(View.INVISIBLE, row(list, PHOTOS, PHOTO).findViewById(R.id.checkbox_id).getVisibility());
    }

    @Test
    public void failedDownloadMovesOnToTheNextFile() throws Exception {
        File first = WifiFiles.copyOnCard(GPS_MOVIE, "2024_0316_090001_F.TS");
        File gone = WifiFiles.copyOnCard(GPS_MOVIE, "2024_0316_090002_F.TS");
        try {
            WifiFileListActivity list = WifiFiles.openFileList();
            // The card file is deleted after the list has loaded, so its row is still shown but
            // fetching it fails.
            assertTrue(gone.delete());

            // the list downloads from its end: the missing file first, then the other one
            WifiFiles.select(list, MOVIES, first.getName(), gone.getName());
            // Only first has to arrive; the missing file must leave nothing in the movie folder.
            WifiFiles.download(list, new File(Util.local_movie_path, first.getName()));
            assertFalse(new File(Util.local_movie_path, gone.getName()).exists());
        } finally {
            // gone was already deleted on the card, so only first needs removing.
            first.delete();
        }
    }

    @Test
    public void downloadStoppedWithTheScreenIsNotShownAsDone() throws Exception {
        File movie = WifiFiles.copyOnCard(GPS_MOVIE, "2024_0316_090003_F.TS");
        try {
            WifiFileListActivity list = WifiFiles.openFileList();
            // The temp path a started download writes to; its appearance marks that the transfer
            // has begun.
            File temp = new File(Util.local_temp_path, movie.getName());
            Instrumentation screen = InstrumentationRegistry.getInstrumentation();
            WifiFiles.select(list, MOVIES, movie.getName());
            // the camera answers nothing while its lock is held, so the screen stops mid-download
            synchronized (AppRun.camera) {
                list.findViewById(R.id.download_action).performClick();
                assertTrue(AppRun.waitUntil(temp::exists, 15000));
                screen.callActivityOnPause(list);
                screen.callActivityOnStop(list);
            }
            // Restart, start and resume replay the return to the screen in the platform's order.
            screen.callActivityOnRestart(list);
            screen.callActivityOnStart(list);
            screen.callActivityOnResume(list);
            assertTrue(AppRun.waitUntil(() -> list.findViewById(R.id.container).getVisibility() == View.GONE, 15000));

            // A stopped download must keep its partial temp file, leave the movie folder without
            // the file and show 0% in the row, not a finished state.
            assertFalse(new File(Util.local_movie_path, movie.getName()).exists());
            assertTrue(temp.exists());
            assertEquals("0%", WifiFiles.text(row(list, MOVIES, movie.getName()), R.id.progress_txt));
        } finally {
            movie.delete();
            // Removes the partial file this test leaves in the temp folder, so later resume tests
            // start without it.
            new File(Util.local_temp_path, movie.getName()).delete();
        }
    }

    @Test
    public void deleteSkipsLockedFiles() throws Exception {
        File spare = WifiFiles.copyOnCard(GPS_MOVIE, "2024_0316_100000_F.TS");
        try {
            WifiFileListActivity list = WifiFiles.openFileList();
            // Selects an unlocked copy together with the locked movie so one delete covers both
            // cases.
            WifiFiles.select(list, MOVIES, spare.getName(), LOCKED_MOVIE);
            list.findViewById(R.id.delete_action).performClick();
            WifiFiles.click(ShadowDialog.getLatestDialog(), "OK");

            // The read-only skip toast is shown, yet the unlocked copy is still deleted from the
            // card and its row removed.
            assertEquals(list.getString(R.string.skip_readonly_file), ShadowToast.getTextOfLatestToast());
            assertTrue(AppRun.waitUntil(() -> !spare.exists() && row(list, MOVIES, spare.getName()) == null, 15000));
            assertTrue(WifiFiles.onCard(LOCKED_MOVIE).exists());
            assertNotNull(row(list, MOVIES, LOCKED_MOVIE));
            // After the delete, select mode ends: the action container hides and the photo tab's
            // checkbox is INVISIBLE.
            assertEquals(View.GONE, list.findViewById(R.id.container).getVisibility());
            assertEquals(View.INVISIBLE, row(list, PHOTOS, PHOTO).findViewById(R.id.checkbox_id).getVisibility());
        } finally {
            // Does nothing when the delete succeeded, and removes the copy if the test failed
            // earlier.
            spare.delete();
        }
    }
}
