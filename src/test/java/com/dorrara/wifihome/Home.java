/*
 * Starts HomeActivity under Robolectric as a fresh launch would. grantPermissions grants the
 * storage and location permissions. start calls AppRun.standins() and grantPermissions, then
 * builds and sets up the activity and accepts the privacy dialog. setActiveNetwork makes the
 * ConnectivityManager shadow report a connected network of the given type.
 */
package com.dorrara.wifihome;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrara.AppRun;
import com.dorrara.activitys.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Starting the Wi-Fi home as its launcher entry does, and finding and clicking views by their text. */
class Home {

    /**
     * Granted before setup so the home has them when it starts; WifiHomeTest leaves this call out
     * in the test where the home must ask for them.
     */
    static void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the home with its permissions granted and agrees to the privacy text. */
    static ActivityController<HomeActivity> start() throws Exception {
        AppRun.standins();
        grantPermissions();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The privacy dialog is the latest one right after setup; clicking its agreeing button
        // keeps the home open.
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        AppRun.idleFor(100);
        return home;
    }

    static void setActiveNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // type is a ConnectivityManager TYPE_ constant such as TYPE_WIFI or TYPE_MOBILE; the
        // network is reported connected and available, with subtype 0.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }


}
