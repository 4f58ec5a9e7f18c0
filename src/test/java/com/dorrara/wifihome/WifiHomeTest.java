/*
 * Robolectric tests of HomeActivity from its first start: the write-settings request and runtime
 * permissions that gate it, the privacy dialog stored under the isFirst preference, the Wi-Fi
 * broadcast receiver, the connect button and the settings tab. Helpers set what the home sees
 * through the ConnectivityManager and AppOpsManager shadows, send Wi-Fi state broadcasts, and
 * drain started intents so that each check sees only what followed its own action. Tests that
 * point the camera.host system property at a dead or silent address call AppRun.standins() in
 * finally.
 */
package com.dorrara.wifihome;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.AboutActivity;
import com.dorrara.activitys.HomeActivity;
import com.dorrara.activitys.LanguageActivity;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J35: the Wi-Fi home from its start: permissions, privacy text, Wi-Fi receiver, connect tab, settings tab. */
@RunWith(RobolectricTestRunner.class)
public class WifiHomeTest {

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * MODE_ERRORED for OPSTR_WRITE_SETTINGS on this uid and package leaves the app without the
     * write-settings grant; MODE_ALLOWED gives it.
     */
    private static void allowWriteSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void wifiState(NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The DetailedState is looked up by the State's name, so only states whose name exists in
        // both enums, such as CONNECTED and DISCONNECTED, can be sent.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Called so the receiver has handled the broadcast before the caller checks its effects.
        AppRun.idleFor(0);
    }

    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so this drains the queue; calling
        // it only to discard earlier launches resets what later calls see.
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    @Test
    public void grantingWriteSettingsAndPermissionsBindsTheProcessToWifi() throws Exception {
        AppRun.standins();
        Home.grantPermissions();
        // Without the write-settings grant the home asks for it and registers no network callback
        // yet.
        allowWriteSettings(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab labels read in English here; the language test later checks them in the chosen
        // language.
        assertEquals("DVR\nLocal\nSettings\n", AppRun.texts(home.findViewById(R.id.tabs_rg)));

        ShadowActivity.IntentForResult ask = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());
        assertEquals("package:" + home.getPackageName(), ask.intent.getDataString());
        assertTrue(Shadows.shadowOf(connectivity()).getNetworkCallbacks().isEmpty());

        allowWriteSettings(true);
        // The op is allowed before RESULT_OK is delivered, so the home finds the grant, keeps
        // running and registers exactly one network callback.
        Shadows.shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());
        assertEquals(1, Shadows.shadowOf(connectivity()).getNetworkCallbacks().size());
        Network wifi = ShadowNetwork.newInstance(7);
        // onAvailable binds the process to that network, and the callback is then unregistered,
        // leaving none.
        Shadows.shadowOf(connectivity()).getNetworkCallbacks().iterator().next().onAvailable(wifi);
        assertEquals(wifi, connectivity().getBoundNetworkForProcess());
        assertTrue(Shadows.shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void privacyTextOnFirstRunOnly() throws Exception {
        AppRun.standins();
        Home.grantPermissions();
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Refusing the privacy text finishes the home and leaves isFirst true, so the next start
        // shows the dialog again.
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意");
        assertTrue(first.isFinishing());
        assertTrue((boolean) SPUtils.get(first, "isFirst", true));

        HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        assertFalse(second.isFinishing());
        // Agreeing stores isFirst as false.
        assertFalse((boolean) SPUtils.get(second, "isFirst", true));

        // A third start must show no new dialog, so the count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(later.isFinishing());
    }

    @Test
    public void refusingWriteSettingsOrPermissionsClosesTheHome() throws Exception {
        AppRun.standins();
        // Permissions are not granted in this test, so once write-settings is allowed the home has
        // to request them.
        allowWriteSettings(false);
        HomeActivity noSettings = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(noSettings).getNextStartedActivityForResult();
        Shadows.shadowOf(noSettings).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(noSettings.isFinishing());

        allowWriteSettings(true);
        HomeActivity noPermissions = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(noPermissions).getLastRequestedPermission();
        assertTrue(request.requestedPermissions.length > 0);
        // New array entries are 0, which is PERMISSION_GRANTED, so only the first permission is
        // denied; that single denial must finish the home and leave no network callback.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        noPermissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(noPermissions.isFinishing());
        assertTrue(Shadows.shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void wifiReceiverBindsOnConnectedAndReturnsHomeOnDisconnected() throws Exception {
        ActivityController<HomeActivity> controller = Home.start();
        HomeActivity home = controller.get();
        // Counts callbacks and drains the launches from start, so the broadcasts' effects are
        // measured alone.
        int callbacks = Shadows.shadowOf(connectivity()).getNetworkCallbacks().size();
        started(home);

        wifiState(NetworkInfo.State.CONNECTED);
        // CONNECTED registers exactly one more callback and starts nothing.
        assertEquals(callbacks + 1, Shadows.shadowOf(connectivity()).getNetworkCallbacks().size());
        assertTrue(started(home).isEmpty());

        wifiState(NetworkInfo.State.DISCONNECTED);
        // DISCONNECTED starts HomeActivity again, once, with FLAG_ACTIVITY_CLEAR_TOP.
        List<Intent> back = started(home);
        assertEquals(1, back.size());
        assertEquals(HomeActivity.class.getName(), back.get(0).getComponent().getClassName());
        assertTrue((back.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The running home takes the intent itself (onNewIntent) instead of a new one registering again.
        ActivityInfo info = home.getPackageManager().getActivityInfo(new ComponentName(home, HomeActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // After destroy no WifiBroadcastReceiver may remain registered, so a later broadcast
        // starts nothing.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof HomeActivity.WifiBroadcastReceiver);
        }
        wifiState(NetworkInfo.State.DISCONNECTED);
        assertTrue(started(home).isEmpty());
    }

    @Test
    public void connectOpensTheWifiScreenWhenTheCameraAnswers() throws Exception {
        HomeActivity home = Home.start().get();
        Home.setActiveNetwork(ConnectivityManager.TYPE_WIFI);
        started(home);
        // Heartbeats are counted before the click; connecting must send at least one more.
        int beats = AppRun.camera.heartbeats();
        home.findViewById(R.id.wifi_btn).performClick();
        assertTrue(AppRun.waitUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null, 5000));
        assertEquals(WifiActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppRun.camera.heartbeats() > beats);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connectWithoutTheCameraAsksToJoinItsWifiAndMobileDataIsRefused() throws Exception {
        HomeActivity home = Home.start().get();
        Home.setActiveNetwork(ConnectivityManager.TYPE_WIFI);
        started(home);
        // Points the camera host at loopback port 1, where no camera answers, so the home offers
        // to join the camera's Wi-Fi.
        System.setProperty("camera.host", "127.0.0.1:1");
        try {
            home.findViewById(R.id.wifi_btn).performClick();
            String tip = home.getString(R.string.connect_dvr_tip);
            assertTrue(AppRun.waitUntil(() -> AppRun.clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    home.getString(R.string.connect_dvr)) != null
                    && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(tip), 5000));
        } finally {
            // Restored in finally so that a failed wait does not leave the dead host in place.
            AppRun.standins();
        }
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.connect_dvr));
        // The dialog's connect button opens the system Wi-Fi picker.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", Shadows.shadowOf(home).getNextStartedActivity().getAction());

        // With mobile data active, the connect button shows the toast checked below and neither
        // starts an activity nor leaves a dialog showing.
        Home.setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
        AppRun.idleFor(1000);
        home.findViewById(R.id.wifi_btn).performClick();
        assertTrue(AppRun.waitUntil(() -> "请关闭移动网络".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheHomeWhileConnectingDropsTheLateAnswer() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        ActivityController<HomeActivity> controller = Home.start();
        // Rx errors that cannot be delivered, such as an answer reaching a disposed subscriber,
        // are collected here.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Nothing ever accepts on this socket, so connections queue in its backlog without a reply
        // and the connect is still pending when the home is destroyed.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("camera.host", "127.0.0.1:" + silent.getLocalPort());
            controller.get().findViewById(R.id.wifi_btn).performClick();
            controller.pause().stop().destroy();
        } finally {
            AppRun.standins();
        }
        // The result is ignored: the wait only gives a late error time to appear, and the list is
        // expected to stay empty.
        AppRun.waitUntil(() -> !errors.isEmpty(), 3000);
        // The Rx handler is reset before the assertion, so a failure does not leave the handler in
        // place.
        RxJavaPlugins.reset();
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void settingsTabOpensAboutAndTheLanguageChoiceAppliedOnTheHome() throws Exception {
        HomeActivity home = Home.start().get();
        View tabs = home.findViewById(R.id.tabs_rg);
        AppRun.click(tabs, "Settings");
        AppRun.idleFor(100);
        // Drains earlier launches so the About and Language checks see only their own intents.
        started(home);

        AppRun.click(home.getWindow().getDecorView(), "About");
        assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppRun.click(home.getWindow().getDecorView(), "Language");
        // peek leaves the intent queued so AppRun.next can start the language screen from it.
        Intent choose = Shadows.shadowOf(home).peekNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getBooleanExtra(LanguageActivity.EXTRA_WIFI_HOME, false));
        LanguageActivity language = AppRun.next(home);
        AppRun.click(language.getWindow().getDecorView(), "简体中文");
        // Choosing a language starts HomeActivity again, and its tab labels now use the chosen
        // language's strings.
        HomeActivity again = AppRun.next(language);
        assertEquals("记录仪\n本地\n设置\n", AppRun.texts(again.findViewById(R.id.tabs_rg)));
    }
}
