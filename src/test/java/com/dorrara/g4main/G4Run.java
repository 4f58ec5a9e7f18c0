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
import com.dorrara.utils.SPUtils;
import com.google.zxing.activity.CaptureActivity;
import com.tortetec.example.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts and cameras on the cloud stand-in, the way in through the login screen, and the device pages. */
class G4Run {
    static final String PASSWORD = "abc12345";
    private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A fresh phone number registered on the cloud stand-in. */
    static String register() throws IOException {
        AppRun.standins();
        String phone = "139" + String.format("%08d", next.incrementAndGet() % 100000000);
        post("/api/v1/sendsmscode", "cellphone=" + phone, null);
        post("/api/v1/register", "cellphone=" + phone + "&password=" + PASSWORD + "&code=" + AppRun.cloud.smsCode(phone), null);
        return phone;
    }

    /** An IMEI no other test uses; the stand-in names its camera "DVR-" and its last four digits. */
    static String imei() {
        return String.format("86%013d", next.incrementAndGet());
    }

    static String name(String imei) {
        return "DVR-" + imei.substring(imei.length() - 4);
    }

    /** Binds a camera to the account straight on the cloud, as the user's other phone would. */
    static void bind(String phone, String imei) throws IOException {
        String login = post("/api/v1/login", "cellphone=" + phone + "&password=" + PASSWORD + "&userPushId=", null);
        String token = login.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
        String id = login.replaceAll(".*\"id\":(\\d+).*", "$1");
        post("/api/v1/binding", "imei=" + imei + "&iccid=&uid=" + id, token);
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
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + AppRun.texts(root));
        }
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
        tap(root, capture.getString(android.R.string.ok));
        ShadowActivity shadow = Shadows.shadowOf(capture);
        Intent result = shadow.getResultIntent();
        Shadows.shadowOf(main).receiveResult(started.intent, shadow.getResultCode(), result);
    }

    private static String post(String path, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.cloud.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
