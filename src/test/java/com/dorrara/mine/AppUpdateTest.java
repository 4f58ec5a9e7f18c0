/*
 * Checks the update flow on the main screen. When the cloud advertises a version different from
 * the app's, a prompt appears. Confirming asks for the unknown-sources install permission when the
 * package manager reports it missing. Afterwards the APK is downloaded to the files dir and handed
 * to the installer through a file-provider URI. The permission is toggled through
 * ShadowPackageManager, and the trip to settings is simulated by receiveResult on the intent the
 * app started for result.
 */
package com.dorrara.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J27: a newer version at the cloud is offered at start, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @After
    public void restore() {
        // "1.0.0" is the app's own version, as AboutTest shows, so the next test starts with no
        // prompt.
        AppRun.cloud.setAppVersion("1.0.0");
        RxJavaPlugins.reset();
    }

    /** Runs the main screen's version check with its request done on the spot, so its answer is in when this returns. */
    private static void checkVersionNow(MainActivity main) {
        // Trampoline makes the request started inside getAppVersion run and deliver its answer
        // before that call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        main.getAppVersion();
        RxJavaPlugins.reset();
        // A 10 ms idle runs whatever the answer posted to the main looper, such as showing the
        // prompt.
        AppRun.idleFor(10);
    }

    @Test
    public void newVersionIsDownloadedAndInstalledAfterPermission() throws Exception {
        String phone = MineRun.newPhone();
        AppRun.register(phone, MineRun.PASSWORD);
        AppRun.cloud.setAppVersion("1.1.0");
        // Set before login because this test relies on the check the main screen runs by itself
        // after opening.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity main = MineRun.logIn(phone);
        String prompt = main.getString(R.string.tip_please_has_newversion);
        assertTrue(AppRun.waitUntil(() -> MineRun.dialogTexts().startsWith(prompt), 5000));
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), main.getString(R.string.action_confirm));

        // Confirming while the permission is missing opens a second dialog asking for it.
        assertTrue(MineRun.dialogTexts().startsWith(main.getString(R.string.tip_need_open_install_permission)));
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), main.getString(R.string.action_confirm));
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The settings page is requested for this app's own package only.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.tortetec.example"), settings.intent.getData());
        // Here RESULT_OK is enough to start the download even though the package manager still
        // reports no permission. The next test starts it with RESULT_CANCELED once the permission
        // is true.
        Shadows.shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);

        // The download finishes off the main thread, so the test polls up to 10 s for the
        // installer intent.
        assertTrue(AppRun.waitUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent install = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file-provider URI maps to dorrara.apk in the files dir, which is opened next.
        assertEquals("content://com.tortetec.example.fileprovider/files/dorrara.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(main.getFilesDir(), "dorrara.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            // The downloaded file is a zip whose version.txt holds the advertised version, tying
            // the file to this update.
            assertEquals("1.1.0", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(),
                    StandardCharsets.UTF_8));
        }
        // No dialog is left showing once the installer has been started.
        assertTrue(MineRun.showingDialog() == null);
    }

    @Test
    public void permissionGrantedInSettingsThenBackStartsTheDownload() throws Exception {
        MainActivity main = MineRun.loginNew(MineRun.newPhone());
        AppRun.cloud.setAppVersion("1.2.0");
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setCanRequestPackageInstalls(false);
        checkVersionNow(main);
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), main.getString(R.string.action_confirm));
        // The first confirm accepts the update; the second accepts going to settings for the
        // permission.
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), main.getString(R.string.action_confirm));
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(main).getNextStartedActivityForResult();
        packages.setCanRequestPackageInstalls(true);
        // The user backs out of settings, yet the download starts because the permission now reads
        // as granted.
        Shadows.shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertTrue(AppRun.waitUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals("application/vnd.android.package-archive", Shadows.shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void onlyAnotherVersionPromptsAndRefusedPermissionStops() throws Exception {
        MainActivity main = MineRun.loginNew(MineRun.newPhone());
        // With the cloud at the app's own version the check shows nothing.
        checkVersionNow(main);
        assertNull(MineRun.showingDialog());

        // An older version still prompts, so the check looks for any difference, not only a higher
        // number.
        AppRun.cloud.setAppVersion("0.9.0");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        checkVersionNow(main);
        assertTrue(MineRun.dialogTexts().startsWith(main.getString(R.string.tip_please_has_newversion)));
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), main.getString(R.string.action_confirm));
        // Cancelling the permission dialog ends the flow with a toast and starts neither settings
        // nor the installer.
        AppRun.click(MineRun.showingDialog().getWindow().getDecorView(), main.getString(R.string.action_cancel));
        assertEquals(main.getString(R.string.tip_has_refuse_permission), ShadowToast.getTextOfLatestToast());
        assertNull(MineRun.showingDialog());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
