/*
 * Drives the app under Robolectric from the Wi-Fi live view into the camera's file list, then
 * works that list the way a user would. openFileList must come first. It waits for the camera to
 * record, confirms the stop dialog, follows the activity that gets started and waits until the
 * movie tab has rows. row, select and download then find rows by the text of their name view
 * inside the pager's RecyclerView tabs. onCard, copyOnCard and playable inspect or prepare files
 * in the camera's card folder and in the media player shadow.
 */
package com.dorrara.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrara.AppRun;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.activitys.WifiFileListActivity;
import com.dorrara.network.wifimodels.DeviceSerivce;
import com.tortetec.example.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps shared by the camera-file tests: the way from the live view to the file list, rows, the card. */
class WifiFiles {
    /**
     * Indexes into the pager's children, as passed to tab: 0 is the movie list and 1 the photo
     * list.
     */
    static final int MOVIES = 0;
    static final int PHOTOS = 1;
    /**
     * Card file names shared by the tests; onCard looks for them in CARDV/MOVIE, then
     * CARDV/MOVIE/RO, then CARDV/PHOTO.
     */
    static final String GPS_MOVIE = "2024_0315_101500_F.TS";
    static final String LOCKED_MOVIE = "2024_0315_100000_F.TS";

    /** Opens the live view, presses the file button, agrees to stop recording, returns the loaded file list. */
    static WifiFileListActivity openFileList() throws IOException {
        AppRun.standins();
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class).setup().get();
        // Waits until the camera and DeviceSerivce both report recording before pressing the file
        // button, because that button asks to stop recording first.
        assertTrue(AppRun.waitUntil(() -> AppRun.camera.isRecording() && DeviceSerivce.getInstance().isRecAble
                && DeviceSerivce.getInstance().isRecording, 15000));
        wifi.findViewById(R.id.btFileList).performClick();
        // Confirms the latest dialog through its OK text; the list activity is started only after
        // this, which the next wait checks.
        click(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(AppRun.waitUntil(() -> Shadows.shadowOf(wifi).peekNextStartedActivity() != null, 15000));
        WifiFileListActivity list = AppRun.next(wifi);
        assertNotNull(list);
        // Rows appear only once the list has been fetched, so returning before the movie adapter
        // has items would leave row() finding nothing.
        assertTrue(AppRun.waitUntil(() -> tab(list, MOVIES).getAdapter().getItemCount() > 0, 15000));
        AppRun.idleFor(100);
        return list;
    }

    /**
     * Relies on the pager's child order matching the tab index; an index past the last child
     * yields null.
     */
    static RecyclerView tab(WifiFileListActivity list, int index) {
        ViewPager pager = list.findViewById(R.id.contentViewPager);
        return (RecyclerView) pager.getChildAt(index);
    }

    /** The row showing the file, or null. */
    static View row(WifiFileListActivity list, int tab, String name) {
        // Runs pending work so rows are laid out first. Only attached children are searched, so a
        // row that is not laid out is reported as null, the same as a missing file.
        AppRun.idleFor(50);
        RecyclerView rv = tab(list, tab);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Long-presses the first file (select mode) and ticks the others. */
    static void select(WifiFileListActivity list, int tab, String... names) {
        // The long press enters select mode and selects names[0]; the remaining names are ticked
        // through their checkboxes. A name with no row makes row() return null and the call throw
        // NullPointerException, and an empty names array throws ArrayIndexOutOfBoundsException.
        assertTrue(row(list, tab, names[0]).performLongClick());
        for (int i = 1; i < names.length; i++) {
            CheckBox box = row(list, tab, names[i]).findViewById(R.id.checkbox_id);
            box.performClick();
            assertTrue(box.isChecked());
        }
    }

    static void download(WifiFileListActivity list, File... done) {
        list.findViewById(R.id.download_action).performClick();
        // The action container hides when the run ends, so this waits for GONE and only then
        // checks that each file in done exists as a regular file.
        assertTrue(AppRun.waitUntil(() -> list.findViewById(R.id.container).getVisibility() == View.GONE, 15000));
        for (File f : done) {
            assertTrue(f + " downloaded", f.isFile());
        }
    }

    static File onCard(String name) {
        // Searches in a fixed order: plain movies, locked movies under RO, then photos. The photo
        // path is returned even when it does not exist, so a miss gives a File whose exists() is
        // false.
        File movie = new File(AppRun.camera.cardFolder(), "CARDV/MOVIE/" + name);
        if (movie.exists()) {
            return movie;
        }
        File locked = new File(AppRun.camera.cardFolder(), "CARDV/MOVIE/RO/" + name);
        return locked.exists() ? locked : new File(AppRun.camera.cardFolder(), "CARDV/PHOTO/" + name);
    }

    /** Puts a copy of a card file on the card under another name. */
    static File copyOnCard(String from, String name) throws IOException {
        // Calls AppRun.standins() before touching the card, as openFileList does, so it can run
        // before the list is opened. The target always goes under CARDV/MOVIE, and
        // REPLACE_EXISTING overwrites any copy left there.
        AppRun.standins();
        File to = new File(AppRun.camera.cardFolder(), "CARDV/MOVIE/" + name);
        Files.copy(onCard(from).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** Lets the platform's media player (a Robolectric shadow) know the length of a source. */
    static void playable(String source, int millis) {
        // Registers the length in milliseconds with no preparation delay, so a player given this
        // source prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * Both overloads cast the found view to TextView, so an id that is missing or not a TextView
     * throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view in the dialog's window whose text matches, for example the OK button after
     * the file button is pressed.
     */
    static void click(Dialog dialog, String text) {
        AppRun.click(dialog.getWindow().getDecorView(), text);
    }

}
