package com.dorrara.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dorrara.AppRun;
import com.dorrara.activitys.WelcomeActivity;
import com.dorrara.activitys.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account set-up through the app's own API client, and the steps from the app's start to its login screen. */
class Accounts {



    /** Boots the app from its launcher screen to the login screen and agrees to the privacy text. */
    static LoginActivity startToLogin() throws Exception {
        AppRun.standins();
        AppRun.grantPermissions();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppRun.idleFor(3100);
        LoginActivity login = AppRun.next(welcome);
        assertNotNull(login);
        View privacy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.texts(privacy).contains("用户协议与隐私政策"));
        click(privacy, "Agree");
        return login;
    }

    static void logIn(LoginActivity login, String phone, String password) {
        type(login, com.tortetec.example.R.id.et_username, phone);
        type(login, com.tortetec.example.R.id.et_password, password);
        click(login, com.tortetec.example.R.id.btn_login);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view; the looper runs first so a debounced button takes the click. */
    static void click(Activity activity, int id) {
        AppRun.idleFor(0);
        assertTrue(activity.findViewById(id).performClick());
    }

    static void click(View root, String text) {
        AppRun.click(root, text);
    }

}
