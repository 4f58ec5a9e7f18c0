/*
 * Builds accounts with G4Run and checks the device pager. There is one page per bound camera, in
 * binding order, with its online state, plus a final add page. A network-loss callback makes the
 * app fetch states again. Unbinding and renaming must update both the pages and the device list
 * saved under "devicelist", touching only the chosen camera.
 */
package com.dorrara.g4main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12 device pages with their online state, J14 unbind, J15 rename. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    @Test
    public void onePagePerCameraWithItsOnlineState() throws Exception {
        String phone = G4Run.register();
        String online = G4Run.imei();
        String asleep = G4Run.imei();
        String offline = G4Run.imei();
        for (String imei : new String[]{online, asleep, offline}) {
            G4Run.bind(phone, imei);
        }
        // Codes "1" and "0" set the cloud states; the first camera keeps the cloud's default,
        // which the page shows as online.
        AppRun.cloud.setDeviceState(asleep, "1");
        AppRun.cloud.setDeviceState(offline, "0");
        Activity main = G4Run.logIn(phone);
        // Four pages: three cameras and the add page.
        assertEquals(4, G4Run.pager(main).getAdapter().getCount());
        String[] names = {online, asleep, offline};
        // Ordered like names, since pages follow binding order.
        int[] states = {R.string.device_status_online, R.string.device_status_accoff, R.string.device_status_unonline};
        for (int i = 0; i < 3; i++) {
            View page = G4Run.page(main, i);
            String state = main.getString(states[i]);
            assertEquals(G4Run.name(names[i]), G4Run.label(page, R.id.device_name));
            // The state arrives after the page is built, so it is polled.
            assertTrue(AppRun.waitUntil(() -> state.equals(G4Run.label(page, R.id.device_status)), 5000));
        }
    }

    @Test
    public void networkEventsRefreshTheState() throws Exception {
        String phone = G4Run.register();
        String imei = G4Run.imei();
        G4Run.bind(phone, imei);
        Activity main = G4Run.logIn(phone);
        View page = G4Run.page(main, 0);
        String online = main.getString(R.string.device_status_online);
        assertTrue(AppRun.waitUntil(() -> online.equals(G4Run.label(page, R.id.device_status)), 5000));

        // The cloud state is changed first. Firing onLost on every registered network callback
        // then makes the page fetch again and show the new state.
        AppRun.cloud.setDeviceState(imei, "1");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : Shadows.shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(ShadowNetwork.newInstance(1));
        }
        String asleep = main.getString(R.string.device_status_accoff);
        assertTrue(AppRun.waitUntil(() -> asleep.equals(G4Run.label(page, R.id.device_status)), 5000));
    }

    @Test
    public void noStoredListShowsOnlyTheAddPage() {
        // Built straight away with no login and no saved list, so only the add page, with its QR
        // button, appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, G4Run.pager(main).getAdapter().getCount());
        assertTrue(G4Run.page(main, 0).findViewById(R.id.bt_qrcode) != null);
    }

    @Test
    public void unbindRemovesThePageAndTheStoredCamera() throws Exception {
        String phone = G4Run.register();
        String first = G4Run.imei();
        String second = G4Run.imei();
        G4Run.bind(phone, first);
        G4Run.bind(phone, second);
        Activity main = G4Run.logIn(phone);
        ViewPager pager = G4Run.pager(main);

        G4Run.page(main, 0).findViewById(R.id.delete_device).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains(main.getString(R.string.text_sure_unbind_device)));
        AppRun.click(confirm.getWindow().getDecorView(), main.getString(R.string.action_confirm));
        // Three pages become two once the unbind completes.
        assertTrue(AppRun.waitUntil(() -> pager.getAdapter().getCount() == 2, 5000));
        assertEquals(main.getString(R.string.tip_status_unbind_success), ShadowToast.getTextOfLatestToast());
        assertEquals(G4Run.name(second), G4Run.label(G4Run.page(main, 0), R.id.device_name));
        List<?> stored = (List<?>) SPUtils.readObject(main, "devicelist");
        // The saved list is rewritten to hold only the remaining camera.
        assertEquals(1, stored.size());
        assertEquals(second, ((DeviceInfo) stored.get(0)).getImei());
    }

    @Test
    public void renameRefusesAnEmptyNameAndRenamesOnlyThatCamera() throws Exception {
        String phone = G4Run.register();
        String first = G4Run.imei();
        String second = G4Run.imei();
        G4Run.bind(phone, first);
        G4Run.bind(phone, second);
        Activity main = G4Run.logIn(phone);
        View page = G4Run.page(main, 0);

        page.findViewById(R.id.iv_edit_device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals(G4Run.name(first), G4Run.editText(root).getText().toString());
        // An empty name is refused with a toast, and the dialog stays open for another try.
        G4Run.editText(root).setText("");
        AppRun.click(root, main.getString(R.string.action_confirm));
        assertEquals(main.getString(R.string.text_new_device_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        G4Run.editText(root).setText("Garage");
        AppRun.click(root, main.getString(R.string.action_confirm));
        assertTrue(AppRun.waitUntil(() -> "Garage".equals(G4Run.label(page, R.id.device_name)), 5000));
        // The other camera's page keeps its name.
        assertEquals(G4Run.name(second), G4Run.label(G4Run.page(main, 1), R.id.device_name));
        List<?> stored = (List<?>) SPUtils.readObject(main, "devicelist");
        // Saved entries keep page order, and only the first entry is renamed.
        assertEquals("Garage", ((DeviceInfo) stored.get(0)).getName());
        assertEquals(G4Run.name(second), ((DeviceInfo) stored.get(1)).getName());
    }
}
