/*
 * Uses the G4Run helpers to register accounts, bind cameras on the cloud, log in and feed text to
 * the QR scanner. It checks that a scanned camera is placed before the existing cameras and the
 * add page. Non-camera text and a camera bound elsewhere are refused. An IMEI saved under
 * "saveImei" is bound at login and the key is then cleared, whether or not the bind succeeds.
 */
package com.dorrara.g4main;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dorrara.AppRun;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.utils.SPUtils;
import com.tortetec.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: bind a camera by its QR code, and the auto-bind of the IMEI saved in Wi-Fi mode. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    @Test
    public void scannedCameraBecomesTheFirstPage() throws Exception {
        String phone = G4Run.register();
        String old = G4Run.imei();
        G4Run.bind(phone, old);
        Activity main = G4Run.logIn(phone);
        ViewPager pager = G4Run.pager(main);
        // Two pages: the one bound camera plus the add page.
        assertEquals(2, pager.getAdapter().getCount());

        String imei = G4Run.imei();
        // The scanner accepts JSON with an "imei" key.
        G4Run.scan(main, "{\"imei\":\"" + imei + "\"}");
        assertTrue(AppRun.waitUntil(() -> pager.getAdapter().getCount() == 3, 5000));
        // The new camera takes page 0 and is shown there; the older camera moves to page 1.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(G4Run.name(imei), G4Run.label(G4Run.page(main, 0), R.id.device_name));
        assertEquals(G4Run.name(old), G4Run.label(G4Run.page(main, 1), R.id.device_name));
        // The list is saved asynchronously, so it is polled. The new camera must be first of the
        // two.
        assertTrue(AppRun.waitUntil(() -> {
            Object saved = SPUtils.readObject(main, "devicelist");
            return saved instanceof List && ((List<?>) saved).size() == 2
                    && imei.equals(((DeviceInfo) ((List<?>) saved).get(0)).getImei());
        }, 5000));
    }

    @Test
    public void textThatIsNotACameraCodeIsRefused() throws Exception {
        Activity main = G4Run.logIn(G4Run.register());
        G4Run.scan(main, "https://example.org/not-a-camera");
        assertEquals(main.getString(R.string.tip_parse_error), ShadowToast.getTextOfLatestToast());
        // A refused scan leaves only the add page.
        assertEquals(1, G4Run.pager(main).getAdapter().getCount());
    }

    @Test
    public void cameraBoundToAnotherAccountShowsTheServersMessage() throws Exception {
        String imei = G4Run.imei();
        G4Run.bind(G4Run.register(), imei);
        Activity main = G4Run.logIn(G4Run.register());
        G4Run.scan(main, "{\"imei\":\"" + imei + "\"}");
        assertTrue(AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // The server's text is shown unchanged as the toast.
        assertEquals("This device is already bound", ShadowToast.getTextOfLatestToast());
        assertEquals(1, G4Run.pager(main).getAdapter().getCount());
    }

    @Test
    public void imeiSavedInWifiModeIsBoundOnTheNextStart() throws Exception {
        String phone = G4Run.register();
        String imei = G4Run.imei();
        SPUtils.put(RuntimeEnvironment.getApplication(), "saveImei", imei);
        Activity main = G4Run.logIn(phone);
        ViewPager pager = G4Run.pager(main);
        assertTrue(AppRun.waitUntil(() -> pager.getAdapter().getCount() == 2, 5000));
        assertEquals(G4Run.name(imei), G4Run.label(G4Run.page(main, 0), R.id.device_name));
        // The default "x" tells a missing key apart from one cleared to the empty string.
        assertEquals("", SPUtils.get(main, "saveImei", "x"));
    }

    @Test
    public void savedImeiAlreadyBoundIsDropped() throws Exception {
        String imei = G4Run.imei();
        G4Run.bind(G4Run.register(), imei);
        SPUtils.put(RuntimeEnvironment.getApplication(), "saveImei", imei);
        Activity main = G4Run.logIn(G4Run.register());
        // The key is cleared even though binding fails, and no camera page is added.
        assertTrue(AppRun.waitUntil(() -> "".equals(SPUtils.get(main, "saveImei", "x")), 5000));
        assertEquals(1, G4Run.pager(main).getAdapter().getCount());
    }
}
