package com.dorrara.g4files;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.G4DevicePhotoActivity;
import com.dorrara.activitys.g4module.G4DeviceVideoActivity;
import com.tortetec.util.Util;
import com.tutk.TutkClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.G4Camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The 4G camera link as the device list opens it before the live view, and the screens the live view starts. */
class Camera {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Connects to the simulated camera of the IMEI the way DVRDeviceFragment does before showing the live view. */
    static G4Camera connect(String imei) throws Exception {
        AppRun.standins();
        // Each test runs a fresh application with its own folders; an app process takes them once.
        G4DevicePhotoActivity.FilePath = Util.local_photo_path;
        G4DeviceVideoActivity.FilePath = Util.local_movie_path;
        String uid = G4Camera.UID_PREFIX + imei;
        TutkClient.getInstance().setUid(uid);
        assertTrue(TutkClient.getInstance().connectedAndStartAVClient());
        return G4Camera.forUid(uid);
    }

    static void disconnect() {
        closeScreens();
        TutkClient.getInstance().destoryConnect();
    }

    /** Starts a screen with the plain intent the live view's buttons build. */
    static <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
        OPEN.add(screen);
        return screen.get();
    }

    /** Leaves the open screens, as the back button does. */
    static void closeScreens() {
        for (ActivityController<?> screen : OPEN) {
            screen.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /** The files of a card folder ("Photo/", "Movie/RO/"), oldest first. */
    static File[] cardFiles(G4Camera camera, String folder) {
        File[] files = new File(camera.getFilesDir(), "CARDV/" + folder).listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    /** The texts of a list row: name, date and time, size. */
    static String rowText(File file, String size) {
        return file.getName() + "\n" + time(file) + "\n" + size + "\n";
    }

    /** "YYYY-MM-DD" of a file named YYYY_MMDD_HHMMSS_nnn. */
    static String day(File file) {
        String name = file.getName();
        return name.substring(0, 4) + "-" + name.substring(5, 7) + "-" + name.substring(7, 9);
    }

    /** "YYYY-MM-DD HH:MM:SS" of a file named YYYY_MMDD_HHMMSS_nnn. */
    static String time(File file) {
        String name = file.getName();
        return day(file) + " " + name.substring(10, 12) + ":" + name.substring(12, 14) + ":" + name.substring(14, 16);
    }

    /** The list row (a child of the RecyclerView) showing the text. */
    static View row(RecyclerView list, String text) {
        View view = AppRun.find(list, text);
        assertNotNull("no row showing " + text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The album's sections as the list shows them: each day's title with the item texts under it. */
    static Map<String, Set<String>> sections(RecyclerView list) {
        Map<String, Set<String>> sections = new HashMap<>();
        Set<String> items = null;
        for (String line : AppRun.texts(list).split("\n")) {
            if (line.matches("\\d{4}-\\d{2}-\\d{2}")) {
                items = new HashSet<>();
                sections.put(line, items);
            } else {
                items.add(line);
            }
        }
        return sections;
    }

    /** Copies card files into a phone folder, as a download leaves them. */
    static void downloaded(String folder, File... files) throws IOException {
        new File(folder).mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
    }

    /** "HH:MM:SS" of a file named YYYY_MMDD_HHMMSS_nnn. */
    static String clock(File file) {
        return time(file).substring(11);
    }

    /** Records the adapter positions the list is told have changed from now on. */
    static List<Integer> changes(RecyclerView list) {
        final List<Integer> changed = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    changed.add(positionStart + i);
                }
            }
        });
        return changed;
    }

    static boolean loadingDone() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && !dialog.isShowing();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks a view and lets the screen lay out what the click changed. */
    static void click(Activity activity, int id) {
        AppRun.idleFor(0);
        assertTrue(activity.findViewById(id).performClick());
        AppRun.idleFor(100);
    }

    static void click(View root, String text) {
        AppRun.idleFor(0);
        AppRun.click(root, text);
    }

    /** The first view of the type under the root. */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
