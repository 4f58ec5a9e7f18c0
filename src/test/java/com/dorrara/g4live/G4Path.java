package com.dorrara.g4live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.DVRDeviceFragment;
import com.dorrara.activitys.g4module.DeviceListFragment;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.g4module.VideoMapFragment;
import com.dorrara.activitys.user.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tortetec.example.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The way to a 4G camera's page: an account with a bound camera on the cloud stand-in, then the
 * app's login screen, the main screen and the camera's page in the DVR tab.
 */
class G4Path {
    private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() % 100000000L);

    final String phone;
    final String imei;

    G4Path() {
        long n = NEXT.incrementAndGet();
        phone = String.format("139%08d", n % 100000000L);
        imei = String.format("8612%011d", n);
    }

    /** Registers the user and binds the camera on the cloud, as done earlier from another phone. */
    G4Path account() throws Exception {
        AppRun.standins();
        post("/api/v1/sendsmscode", null, "cellphone", phone);
        post("/api/v1/register", null, "cellphone", phone, "password", "secret1", "code", AppRun.cloud.smsCode(phone));
        JsonObject login = post("/api/v1/login", null, "cellphone", phone, "password", "secret1", "userPushId", "")
                .getAsJsonObject("data");
        post("/api/v1/binding", login.get("token").getAsString(), "imei", imei, "iccid", "",
                "uid", login.get("id").getAsString());
        return this;
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        AppRun.waitUntil(() -> false, 100);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("login finishes", AppRun.waitUntil(login::isFinishing, 10000));
        MainActivity main = AppRun.next(login);
        assertNotNull(main);
        return main;
    }

    /** The camera's page in the DVR tab, once its online state has arrived. */
    static DVRDeviceFragment devicePage(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        DeviceListFragment list = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DeviceListFragment) {
                list = (DeviceListFragment) f;
            }
        }
        assertNotNull("device list shown", list);
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f instanceof DVRDeviceFragment && f.getView() != null) {
                return (DVRDeviceFragment) f;
            }
        }
        throw new AssertionError("no camera page");
    }

    /** Taps the page's 4G button and returns the live view it opens. */
    static VideoMapFragment connect(MainActivity main) {
        DVRDeviceFragment page = devicePage(main);
        TextView status = page.getView().findViewById(R.id.device_status);
        String online = main.getString(R.string.device_status_online);
        assertTrue("online shown", AppRun.waitUntil(() -> online.contentEquals(status.getText()), 10000));
        page.getView().findViewById(R.id.bt_4g_connect).performClick();
        assertTrue("live view opened", AppRun.waitUntil(() -> videoMap(main) != null && videoMap(main).getView() != null, 15000));
        return videoMap(main);
    }

    static VideoMapFragment videoMap(MainActivity main) {
        return (VideoMapFragment) main.getSupportFragmentManager().findFragmentByTag(VideoMapFragment.class.getName());
    }

    private static JsonObject post(String path, String auth, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.cloud.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        }
        JsonObject reply = new Gson().fromJson(bytes.toString("UTF-8"), JsonObject.class);
        assertTrue(path + ": " + reply, reply.get("errorCode").getAsInt() == 1);
        return reply;
    }
}
