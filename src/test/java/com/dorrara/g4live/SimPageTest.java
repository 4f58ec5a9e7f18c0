/*
 * Opens the SIM page from an online camera's device page. It checks that the web view loads the
 * data-plan URL built from the camera's IMSI and sends a Referer header. A navigation to a
 * payment-app scheme must be handed to an outside activity as ACTION_VIEW rather than loaded in
 * the page.
 */
package com.dorrara.g4live;

import android.content.Intent;
import android.webkit.WebView;

import com.dorrara.activitys.g4module.G4DeviceSimActivity;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.AppRun;
import com.tortetec.example.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;

/** J20: the SIM page shows the data plan of the camera's SIM card. */
@RunWith(RobolectricTestRunner.class)
public class SimPageTest {
    @After
    public void closeApp() {
        G4Path.close();
    }

    @Test
    public void simPageLoadsThePlanForTheCamerasImsiAndHandsPaymentOn() throws Exception {
        G4Path path = new G4Path().account();
        MainActivity main = path.loginToMain();
        G4Path.devicePage(main, R.string.device_status_online).getView().findViewById(R.id.device_sim).performClick();
        G4DeviceSimActivity sim = AppRun.next(main);
        WebView web = sim.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The expected IMSI is "46001" followed by the IMEI's last ten digits; for example, an
        // IMEI ending in 1234567890 gives 460011234567890.
        String imsi = "46001" + path.imei.substring(path.imei.length() - 10);
        assertEquals("https://portal.example/mobile/dorrara/index?imsi=" + imsi, shadow.getLastLoadedUrl());
        assertEquals("https://portal.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        // Calling the client's onPageStarted directly simulates the page navigating to the payment
        // link; the client must respond by starting an activity.
        shadow.getWebViewClient().onPageStarted(web, "weixin://wap/pay?prepayid=7", null);
        Intent pay = Shadows.shadowOf(sim).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=7", pay.getDataString());
    }
}
