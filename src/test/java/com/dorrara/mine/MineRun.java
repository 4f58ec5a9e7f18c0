package com.dorrara.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dorrara.AppRun;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.g4module.UserFragment;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.utils.SPUtils;
import com.google.gson.Gson;
import com.tortetec.example.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Gets a test to the Mine tab the way a user does: an account made at the cloud stand-in, then the
 * login screen, then the main screen.
 */
final class MineRun {
    static final String PASSWORD = "secret1";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private MineRun() {
    }

    static String newPhone() {
        return "13" + String.format("%09d", ThreadLocalRandom.current().nextInt(1000000000));
    }

    /** The account's data as the cloud's login answer reports it (alarmPushSw, sos, ice, ...). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> cloudAccount(String phone) throws IOException {
        Map<String, Object> reply = post("/api/v1/login", null, "cellphone", phone, "password", PASSWORD, "userPushId", "");
        return (Map<String, Object>) reply.get("data");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> post(String path, String token, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(AppRun.cloud.url() + path).post(form.build());
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new Gson().fromJson(response.body().string(), Map.class);
        }
    }

    /** A new account logged in through the login screen; returns the main screen it opens. */
    static MainActivity loginNew(String phone) throws IOException {
        AppRun.register(phone, PASSWORD);
        return logIn(phone);
    }

    /** Logs the account in through the login screen; returns the main screen it opens. */
    static MainActivity logIn(String phone) {
        AppRun.grantPermissions();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.text_agree));
        assertTrue(AppRun.waitUntil(() -> !"".equals(SPUtils.getSave(login, "userPushID", "")), 5000));
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppRun.waitUntil(login::isFinishing, 10000));
        MainActivity main = AppRun.next(login);
        assertNotNull(main);
        return main;
    }

    static UserFragment mineTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return (UserFragment) f;
            }
        }
        throw new AssertionError("no Mine tab");
    }



    /** Clicks the row of a Mine-tab list and builds the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int titleRes) {
        AppRun.click(mineTab(main).getView(), main.getString(titleRes));
        return AppRun.next(main);
    }

    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogTexts() {
        Dialog dialog = showingDialog();
        return dialog == null ? "" : AppRun.texts(dialog.getWindow().getDecorView());
    }
}
