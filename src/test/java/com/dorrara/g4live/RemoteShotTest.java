/*
 * Connects to a simulated camera's live view and checks the photo and clip buttons. The camera's
 * card is the "CARDV" folder under the camera's files directory, and each button must add exactly
 * one file, to Photo or to Movie respectively. The second test first downloads a recorded file
 * over a camera channel, then takes a photo, showing that the download leaves the command path
 * usable.
 */
package com.dorrara.g4live;

import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.network.g4models.DeviceService;
import com.dorrara.network.g4models.entity.SAEvent;
import com.dorrara.network.g4models.entity.TimeDay;
import com.tortetec.example.R;
import com.tutk.TutkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.G4Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J19: a photo and a 3-second clip taken on the camera from the live view, also after a download. */
@RunWith(RobolectricTestRunner.class)
public class RemoteShotTest {
    @After
    public void closeApp() {
        G4Path.close();
    }

    @Test
    public void photoAndClipButtonsEachMakeTheirFile() throws Exception {
        G4Path path = new G4Path().account();
        MainActivity main = path.loginToMain();
        View live = G4Path.connect(main).getView();
        File card = new File(G4Camera.forUid(path.uid()).getFilesDir(), "CARDV");
        // Counts are taken before any tap, so the checks are relative and hold whatever files the
        // card already holds.
        int photos = count(new File(card, "Photo"));
        int clips = count(new File(card, "Movie"));

        View photo = live.findViewById(R.id.device_take_photo);
        photo.performClick();
        // The button is disabled while the shot is in progress and re-enabled once the success
        // toast has appeared.
        assertFalse(photo.isEnabled());
        assertTrue(AppRun.waitUntil(() -> "拍照成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(photo.isEnabled());
        assertEquals(photos + 1, count(new File(card, "Photo")));
        // A photo must not add anything to the Movie folder.
        assertEquals(clips, count(new File(card, "Movie")));

        View clip = live.findViewById(R.id.device_take_video);
        clip.performClick();
        assertFalse(clip.isEnabled());
        assertTrue(AppRun.waitUntil(() -> "拍小视频成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(clip.isEnabled());
        assertEquals(photos + 1, count(new File(card, "Photo")));
        assertEquals(clips + 1, count(new File(card, "Movie")));
    }

    @Test
    public void aPhotoAfterAFileDownloadStillGoesToTheCamera() throws Exception {
        G4Path path = new G4Path().account();
        MainActivity main = path.loginToMain();
        View live = G4Path.connect(main).getView();
        File card = new File(G4Camera.forUid(path.uid()).getFilesDir(), "CARDV");
        // A window from 2000 to the end of 2099, wide enough to cover any recorded event.
        TimeDay from = new TimeDay((short) 2000, (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        TimeDay to = new TimeDay((short) 2099, (byte) 12, (byte) 31, (byte) 0, (byte) 23, (byte) 59, (byte) 59);
        // The first event on the first page of the list reply.
        SAEvent event = DeviceService.IpcamListEvent(from, to, (byte) 20, (byte) 0).blockingFirst().get(0).stEvents[0];
        int channel = DeviceService.downloadExeReq(16, event).blockingFirst();
        // Drops the first 12 characters of the file name; for example, "CARDV/Movie/x.TS" becomes
        // "x.TS".
        File copy = new File(main.getCacheDir(), "download/" + event.getPhotoFilename().substring(12));
        TutkClient.getInstance().startVideoDownload(channel, copy.getPath(), 0, 0, event);
        // The file size compared here counts kilobytes; copy.length() / 1024 truncates, so a copy
        // of 2047 bytes counts as 1.
        assertEquals(event.getFileSize(), copy.length() / 1024);
        int photos = count(new File(card, "Photo"));

        live.findViewById(R.id.device_take_photo).performClick();
        assertTrue(AppRun.waitUntil(() -> "拍照成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(photos + 1, count(new File(card, "Photo")));
    }

    /**
     * Counts only plain files, ignoring subfolders. The folder must exist, because listFiles
     * returns null for a missing one.
     */
    private static int count(File folder) {
        int n = 0;
        for (File f : folder.listFiles()) {
            if (f.isFile()) {
                n++;
            }
        }
        return n;
    }
}
