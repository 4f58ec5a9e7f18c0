/*
 * Tests the login journey under Robolectric, from the first-run start to the main screen, plus the
 * cases where login stops early. The successful path first registers an account and binds a device
 * through the APIs, then logs in through the UI. It then checks everything the app stored: SPUtils
 * keys, the push alias, the saved device list and the application's device list. The other tests
 * check that a refusal or a failed check leaves the screen open, starts nothing and stores no
 * login.
 */
package com.dorrara.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorrara.AppRun;
import com.dorrara.MyApplication;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;
import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2: log in from the app's start; the checks and refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logInFromStartStoresTheAccountAndOpensMain() throws Exception {
        AppRun.standins();
        AppRun.register("13900030001", "secret1");
        // Logging in through the API first gives the token and id that the binding call needs and
        // that the app must store later.
        JSONObject user = new JSONObject(new Gson().toJson(RetrofitHelper.getLiveAPI()
                .login("13900030001", "secret1", "x").blockingFirst().getData()));
        NvResponse bound = RetrofitHelper.getDeviceAPI().binding(user.getString("token"), "860000030001", "",
                String.valueOf(user.getInt("id"))).execute().body();
        // The binding must answer error code 1 before the UI login starts, and the saved device
        // list below expects exactly this one device.
        assertEquals(1, bound.getErrorCode());

        LoginActivity login = Accounts.startToLogin();
        Context app = RuntimeEnvironment.getApplication();
        // By the time the login screen is up, isFirst must already be stored as false.
        assertFalse((boolean) SPUtils.get(app, "isFirst", true));
        Accounts.logIn(login, "13900030001", "secret1");
        assertTrue(AppRun.waitUntil(login::isFinishing, 10000));

        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((boolean) SPUtils.get(app, "islogin", false));
        assertEquals("13900030001", SPUtils.get(app, "userphone", ""));
        assertEquals("secret1", SPUtils.get(app, "password", ""));
        assertEquals(user.getInt("id"), SPUtils.get(app, "id", 4));
        assertEquals(user.getString("token"), SPUtils.get(app, "Authorization", ""));
        assertEquals("0", SPUtils.get(app, "alarmPushSw", ""));
        assertEquals("0", SPUtils.get(app, "sos", ""));
        // The username is a default the app builds, so only its prefix is checked.
        assertTrue(((String) SPUtils.get(app, "username", "")).startsWith("会员"));
        assertEquals("13900030001", MobPush.getAlias());
        @SuppressWarnings("unchecked")
        ArrayList<DeviceInfo> saved = (ArrayList<DeviceInfo>) SPUtils.readObject(app, "devicelist");
        assertEquals(1, saved.size());
        assertEquals("860000030001", saved.get(0).getImei());
        assertEquals("SIMCAM860000030001", saved.get(0).getTutkuid());
        assertEquals(new JSONObject(new Gson().toJson(bound.getData())).getString("imsi"), saved.get(0).getImsi());
        assertEquals(1, ((MyApplication) app).getAppListDevices().size());
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        LoginActivity login = Accounts.startToLogin();
        AppRun.register("13900030002", "secret2");
        Accounts.logIn(login, "13900030002", "wrong");
        assertTrue(AppRun.waitUntil(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(login.isFinishing());
        // A refused login starts no activity and leaves islogin false.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse((boolean) SPUtils.get(login, "islogin", false));
    }

    @Test
    public void disagreeingWithThePrivacyTextClosesLogin() throws Exception {
        AppRun.standins();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking Disagree in the privacy dialog closes the login screen and leaves isFirst at
        // its default of true.
        Accounts.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Disagree");
        assertTrue(login.isFinishing());
        assertTrue((boolean) SPUtils.get(login, "isFirst", true));
    }

    @Test
    public void checksBeforeTheRequestShowTheirMessages() throws Exception {
        LoginActivity login = Accounts.startToLogin();
        // 1390003 has only seven digits and no @, so the first check stops it before any request.
        Accounts.logIn(login, "1390003", "secret");
        assertEquals("Please enter a valid phone number or email", ShadowToast.getTextOfLatestToast());

        // Blanking userPushID makes an otherwise valid email login stop with the starting-up
        // message.
        SPUtils.putSave(login, "userPushID", "");
        Accounts.logIn(login, "user3@example.com", "secret");
        assertEquals("The app is still starting, please try again shortly", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The push ID is still blank on the third attempt, yet the network message shows, so the
        // network check runs before the push ID check.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Accounts.logIn(login, "user3@example.com", "secret");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // None of the three attempts starts another screen.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
