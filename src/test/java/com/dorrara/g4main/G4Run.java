package com.dorrara.g4main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrara.AppRun;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.tortetec.example.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts and cameras on the cloud stand-in, the way in through the login screen, and the device pages. */
class G4Run {
    static final String PASSWORD = "abc12345";
    private static final AtomicInteger next = new AtomicInteger();

    /** A fresh phone number registered on the cloud stand-in, through the app's own API client. */
    static String register() throws IOException {
        String phone = String.format("1374400%04d", next.incrementAndGet());
        AppRun.register(phone, PASSWORD);
        return phone;
    }

    /** An IMEI no other test uses; the stand-in names its camera "DVR-" and its last four digits. */
    static String imei() {
        return String.format("8674400%08d", next.incrementAndGet());
    }

    static String name(String imei) {
        return "DVR-" + imei.substring(imei.length() - 4);
    }

    /** Binds a camera to the account straight on the cloud, as the user's other phone would. */
    static void bind(String phone, String imei) throws Exception {
        JSONObject user = new JSONObject(new Gson().toJson(RetrofitHelper.getLiveAPI()
                .login(phone, PASSWORD, "").blockingFirst().getData()));
        RetrofitHelper.getDeviceAPI().binding(user.getString("token"), imei, "", String.valueOf(user.getInt("id"))).execute();
    }

    /** Logs in through the login screen and returns the screen it opens. */
    static <T extends Activity> T logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.waitUntil(() -> !"".equals(SPUtils.getSave(login, "userPushID", "")), 2000);
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        AppRun.waitUntil(login::isFinishing, 5000);
        return AppRun.next(login);
    }

    static ViewPager pager(Activity main) {
        return main.findViewById(R.id.viewPager);
    }

    /** Swipes the device list to page i and returns its view. */
    static View page(Activity main, int i) {
        ViewPager pager = pager(main);
        pager.setCurrentItem(i, false);
        AppRun.waitUntil(() -> true, 0);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    static String label(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the clickable view that holds the text (a button, a list row, a dialog action). */


    static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps "scan" on the last page, types the text into the scanner and hands its result back. */
    static void scan(Activity main, String text) {
        ViewPager pager = pager(main);
        View connect = page(main, pager.getAdapter().getCount() - 1);
        connect.findViewById(R.id.bt_qrcode).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        if (!CaptureActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("scan opened " + started.intent);
        }
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        View root = capture.getWindow().getDecorView();
        editText(root).setText(text);
        AppRun.click(root, capture.getString(android.R.string.ok));
        ShadowActivity shadow = Shadows.shadowOf(capture);
        Intent result = shadow.getResultIntent();
        Shadows.shadowOf(main).receiveResult(started.intent, shadow.getResultCode(), result);
    }
}
