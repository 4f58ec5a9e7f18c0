/*
 * Checks the local albums, MyphotoActivity and MyVideoActivity, over files that Camera.downloaded
 * places in Util.local_photo_path and Util.local_movie_path, copied from a G4Camera's card files.
 * Each test first calls AppRun.standins and builds the camera from its uid without connecting it.
 * Expected sections are maps from Camera.day to sets of Camera.clock values, compared with
 * Camera.sections of the RecyclerView. The tests then tap, long-press and delete rows through
 * select mode, and check the intents started and the files left on disk.
 */
package com.dorrara.g4files;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrara.AppRun;
import com.dorrara.activitys.MapVideoActivity;
import com.dorrara.activitys.g4module.MyVideoActivity;
import com.dorrara.activitys.g4module.MyphotoActivity;
import com.tortetec.example.R;
import com.tortetec.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.G4Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J24 and J25: the albums of downloaded photos and videos, grouped by the day in their names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MyAlbumTest {

    @After
    public void tearDown() {
        Camera.closeScreens();
    }

    /**
     * Sections are compared as sets, so row order inside a day is ignored. Two files with the same
     * clock text would collapse into one entry.
     */
    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void myPhotosGroupsByDayOpensSharesAndDeletes() throws Exception {
        AppRun.standins();
        G4Camera camera = G4Camera.forUid(G4Camera.UID_PREFIX + "860000070301");
        File[] card = Camera.cardFiles(camera, "Photo/");
        File locked = Camera.cardFiles(camera, "Photo/RO/")[0];
        Camera.downloaded(Util.local_photo_path, card);
        Camera.downloaded(Util.local_photo_path + "/RO", locked);
        MyphotoActivity screen = Camera.open(MyphotoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 5000));
        assertEquals("My photos", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        Map<String, Set<String>> days = new HashMap<>();
        // The photo from the RO subfolder is expected under card[1]'s day next to card[1]. This
        // shows the album reads Photo/RO as well as the main folder.
        days.put(Camera.day(card[1]), set(Camera.clock(card[1]), Camera.clock(locked)));
        days.put(Camera.day(card[0]), set(Camera.clock(card[0])));
        // Map equality ignores the order of days. card[2] must be absent from the front view,
        // because it appears only under cktv_back.
        assertEquals(days, Camera.sections(list));
        Camera.click(screen, R.id.cktv_back);
        // The back view must show exactly one day line and one clock line, each followed by a
        // newline.
        assertEquals(Camera.day(card[2]) + "\n" + Camera.clock(card[2]) + "\n", AppRun.texts(list));
        Camera.click(screen, R.id.cktv_front);

        Camera.row(list, Camera.clock(locked)).performClick();
        Intent view = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("com.tortetec.example.fileprovider", view.getData().getAuthority());
        // The URI path keeps the RO subfolder, so the viewer opens the locked file itself and not
        // a same-named copy in the main folder.
        assertTrue(view.getData().getPath().endsWith("/photo/RO/" + locked.getName()));

        // A long-press shares instead of opening. The chooser wraps an ACTION_SEND intent whose
        // stream points to card[1] in the main photo folder.
        Camera.row(list, Camera.clock(card[1])).performLongClick();
        Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/photo/" + card[1].getName()));

        Camera.click(screen, R.id.tv_select);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_delete).getVisibility());
        // Select mode shows the delete button and hides the back tab, so the view cannot switch
        // while rows are checked.
        assertEquals(View.GONE, screen.findViewById(R.id.cktv_back).getVisibility());
        // Only the checkbox inside card[0]'s row is ticked. Because card[0] is alone in its day,
        // deleting it must remove that whole day section.
        Camera.row(list, Camera.clock(card[0])).findViewById(R.id.item_cb).performClick();
        Camera.click(screen, R.id.tv_delete);
        days.remove(Camera.day(card[0]));
        // The section check runs at once, while the file's removal is polled for up to 5 s. So the
        // list may change before the file is gone.
        assertEquals(days, Camera.sections(list));
        File gone = new File(Util.local_photo_path, card[0].getName());
        assertTrue(AppRun.waitUntil(() -> !gone.exists(), 5000));
        // The unchecked card[1] must survive, which shows deletion touches only checked rows.
        assertTrue(new File(Util.local_photo_path, card[1].getName()).exists());
    }

    @Test
    public void myVideosGroupsByDayPlaysSharesAndDeletes() throws Exception {
        AppRun.standins();
        G4Camera camera = G4Camera.forUid(G4Camera.UID_PREFIX + "860000070302");
        File[] card = Camera.cardFiles(camera, "Movie/");
        Camera.downloaded(Util.local_movie_path, card);
        MyVideoActivity screen = Camera.open(MyVideoActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> list.getChildCount() > 0, 5000));

        Map<String, Set<String>> days = new HashMap<>();
        days.put(Camera.day(card[2]), set(Camera.clock(card[2])));
        // This camera's card groups differently from the photo test. card[0] and card[1] share a
        // day, and card[2] has its own.
        days.put(Camera.day(card[0]), set(Camera.clock(card[0]), Camera.clock(card[1])));
        assertEquals(days, Camera.sections(list));

        Camera.row(list, Camera.clock(card[1])).performClick();
        Intent play = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MapVideoActivity.class.getName(), play.getComponent().getClassName());
        // Tapping a video opens MapVideoActivity with the absolute local path as "url", the bare
        // file name as "name" and a "type" of 1.
        assertEquals(new File(Util.local_movie_path, card[1].getName()).getAbsolutePath(), play.getStringExtra("url"));
        assertEquals(card[1].getName(), play.getStringExtra("name"));
        assertEquals(1, play.getIntExtra("type", 0));

        Camera.row(list, Camera.clock(card[2])).performLongClick();
        Intent send = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());

        Camera.click(screen, R.id.tv_select);
        Camera.row(list, Camera.clock(card[2])).findViewById(R.id.item_cb).performClick();
        Camera.click(screen, R.id.tv_delete);
        days.remove(Camera.day(card[2]));
        assertEquals(days, Camera.sections(list));
        File gone = new File(Util.local_movie_path, card[2].getName());
        assertTrue(AppRun.waitUntil(() -> !gone.exists(), 5000));
        // Deleting the last row of a day must not finish the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void filesWithShortNamesAreLeftOutOfTheAlbums() throws Exception {
        AppRun.standins();
        G4Camera camera = G4Camera.forUid(G4Camera.UID_PREFIX + "860000070303");
        File photo = Camera.cardFiles(camera, "Photo/")[0];
        File video = Camera.cardFiles(camera, "Movie/")[0];
        Camera.downloaded(Util.local_photo_path, photo);
        Camera.downloaded(Util.local_movie_path, video);
        // notes.txt in the photo folder, and RO/notes.txt in the movie folder, have names unlike
        // the card files. The albums must leave both out.
        Files.write(new File(Util.local_photo_path, "notes.txt").toPath(), new byte[] {1});
        // Files.write does not create parent folders, so RO must exist first.
        new File(Util.local_movie_path, "RO").mkdirs();
        Files.write(new File(Util.local_movie_path, "RO/notes.txt").toPath(), new byte[] {1});

        RecyclerView photos = Camera.open(MyphotoActivity.class).findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> photos.getChildCount() > 0, 5000));
        // Exactly one day line and one clock line per album proves the notes files added no rows
        // or sections.
        assertEquals(Camera.day(photo) + "\n" + Camera.clock(photo) + "\n", AppRun.texts(photos));
        RecyclerView videos = Camera.open(MyVideoActivity.class).findViewById(R.id.recyclerview);
        assertTrue(AppRun.waitUntil(() -> videos.getChildCount() > 0, 5000));
        assertEquals(Camera.day(video) + "\n" + Camera.clock(video) + "\n", AppRun.texts(videos));
    }
}
