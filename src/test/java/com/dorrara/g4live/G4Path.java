package com.dorrara.g4live;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.DVRDeviceFragment;
import com.dorrara.activitys.g4module.DeviceListFragment;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.g4module.VideoMapFragment;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;
import com.google.gson.Gson;
import com.tortetec.example.R;
import com.tutk.TutkClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The way to a 4G camera: an account with a bound camera on the cloud stand-in, then the login
 * screen, the main screen, the camera's page in the DVR tab and its live view.
 */
class G4Path {
    private static final String PASSWORD = "abc12345";
    private static final AtomicInteger NEXT = new AtomicInteger();

    final String phone;
    final String imei;
    private String token;
    private String userId;
    private String deviceId;

    G4Path() {
        int n = NEXT.incrementAndGet();
        phone = String.format("1376600%04d", n);
        imei = String.format("8676600%08d", n);
    }

    /** Registers the user and binds the camera on the cloud, as the user's other phone would. */
    G4Path account() throws Exception {
        AppRun.register(phone, PASSWORD);
        JSONObject user = new JSONObject(new Gson().toJson(RetrofitHelper.getLiveAPI().login(phone, PASSWORD, "").blockingFirst().getData()));
        token = user.getString("token");
        userId = String.valueOf(user.getInt("id"));
        Object device = RetrofitHelper.getDeviceAPI().binding(token, imei, "", userId).execute().body().getData();
        deviceId = String.valueOf(new JSONObject(new Gson().toJson(device)).getLong("id"));
        return this;
    }

    /** Unbinds the camera on the cloud, as the user's other phone would. */
    void unbind() throws Exception {
        RetrofitHelper.getDeviceAPI().unbinding(token, userId, deviceId).execute();
    }

    String uid() {
        return "SIMCAM" + imei;
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.waitUntil(() -> !"".equals(SPUtils.getSave(login, "userPushID", "")), 5000);
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("login finishes: " + ShadowToast.getTextOfLatestToast(), AppRun.waitUntil(login::isFinishing, 30000));
        MainActivity main = AppRun.next(login);
        assertNotNull(main);
        return main;
    }

    /** The camera's page in the DVR tab once it shows the given state (R.string.device_status_*). */
    static DVRDeviceFragment devicePage(MainActivity main, int state) {
        DeviceListFragment list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) {
                list = (DeviceListFragment) f;
            }
        }
        assertNotNull("device list shown", list);
        DVRDeviceFragment page = null;
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f instanceof DVRDeviceFragment && f.getView() != null) {
                page = (DVRDeviceFragment) f;
            }
        }
        assertNotNull("camera page shown", page);
        TextView status = page.getView().findViewById(R.id.device_status);
        String text = main.getString(state);
        assertTrue("state " + text, AppRun.waitUntil(() -> text.contentEquals(status.getText()), 10000));
        return page;
    }

    /** Taps the online camera's 4G button and returns the live view it opens. */
    static VideoMapFragment connect(MainActivity main) {
        devicePage(main, R.string.device_status_online).getView().findViewById(R.id.bt_4g_connect).performClick();
        assertTrue("live view opened", AppRun.waitUntil(() -> videoMap(main) != null && videoMap(main).getView() != null, 15000));
        return videoMap(main);
    }

    /**
     * Runs what the test left queued on the main looper (ButterKnife re-enables clicks from there)
     * and closes the camera link as the main screen's exit does.
     */
    static void close() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TutkClient.getInstance().setPlaying(false);
        TutkClient.getInstance().destoryConnect();
    }

    static VideoMapFragment videoMap(MainActivity main) {
        return (VideoMapFragment) main.getSupportFragmentManager().findFragmentByTag(VideoMapFragment.class.getName());
    }
}
