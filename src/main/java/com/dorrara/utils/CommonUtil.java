/*
 * Stateless static helpers used across the screens. They cover debug logging and hex conversion,
 * stored language and map settings, the system UI flags for full screen, asset reading,
 * connectivity queries, the foreground check, file sharing and small utilities. Nothing is cached
 * between calls.
 */
package com.dorrara.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.litesuits.common.data.DataKeeper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens: logging, hex dumps, language and map mode, full screen,
 * network state, assets and sharing.
 */
public class CommonUtil {
    private static final String TAG = "dorrara";

    public static void log(String msg) {
        // String.valueOf turns null into "null", because Log.d rejects a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String format, Object... args) {
        // String.format throws if the format does not match the arguments.
        Log.d(TAG, String.format(format, args));
    }

    public static void xxxlog(String msg) {
        Log.d("xxx", String.valueOf(msg));
    }

    public static void toastLog(Context context, String msg) {
        log(msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String BinToHex(byte[] data) {
        return BinToHex(data, 0, data.length);
    }

    public static String BinToHex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // The loop also stops at the array end, so an overlong length is cut short. The mask makes
        // negative bytes print as two digits: {0x0A, -1} gives "0AFF".
        for (int i = offset; i < offset + length && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static byte[] HexToBin(String hex) {
        // Each pair of characters becomes one byte, and an odd trailing character is dropped.
        // "0AFF" gives {10, -1}, while a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Applies the language stored under "launguage_index": "0" system, "1" simplified Chinese,
     * "2" traditional Chinese, "3" US English.
     */
    public static void changeAppLanguage(Context context) {
        // The value is read from the DataKeeper store "stored", preferring the application
        // context, and defaults to "0". Writers must use this store and key exactly as spelled.
        String index = new DataKeeper(context.getApplicationContext() != null ? context.getApplicationContext() : context, "stored").get("launguage_index", "0");
        Locale locale;
        if (index.equals("1")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (index.equals("2")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (index.equals("3")) {
            locale = Locale.US;
        } else {
            // "0" and any unknown value fall back to the device locale.
            locale = Locale.getDefault();
        }
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // This changes only the resources of the given context. Views that are already inflated
        // keep their old text until they are recreated.
        resources.updateConfiguration(config, dm);
    }

    /**
     * Stores the map kind in SharedPreferences "MAP" "type": 1 Baidu for mainland Chinese, else 2
     * Google.
     */
    public static void changeMapMode(Context context, String languageIndex) {
        int type = 2;
        // Traces: "1" gives 1. "0" on a zh_CN device gives 1, but on zh_TW gives 2. "2", "3" and
        // anything else give 2.
        if (languageIndex.equals("1")) {
            type = 1;
        } else if (languageIndex.equals("0")) {
            String localeName = Locale.getDefault().toString();
            if (localeName.indexOf("zh") >= 0 && localeName.indexOf("TW") < 0) {
                type = 1;
            }
        }
        context.getSharedPreferences("MAP", Context.MODE_PRIVATE).edit().putInt("type", type).apply();
    }

    public static void enterFullScreen(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly. The LAYOUT flags keep content laid
        // out full-size, so it does not jump when the bars appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void exitFullScreen(Activity activity) {
        // Setting only LAYOUT_STABLE clears every flag set by enterFullScreen.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static String readAssetsFile(Context context, String name) {
        // try-with-resources closes the asset stream. Any failure, including a missing asset, is
        // logged and returns "".
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            log(e.getMessage());
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobile(Context context) {
        return getAPNType(context) == 2;
    }

    /**
     * 1 Wi-Fi, 2 mobile, 0 none.
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Connected transports other than Wi-Fi and mobile also count as 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isForeground(Context context, String className) {
        // Fast path: the passed context is itself the named activity and is not finishing.
        if (context instanceof Activity && context.getClass().getName().equals(className)
                && !((Activity) context).isFinishing()) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and its top activity's full class name must
        // equal className.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            return cpn != null && className.equals(cpn.getClassName());
        }
        return false;
    }

    public static void shareFile(Activity activity, File file) {
        // The authority must match a FileProvider declared for the app. A file outside its
        // configured paths makes getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "com.tortetec.example.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(file.getName().toUpperCase().endsWith(".JPG") ? "image/*" : "video/*");
        // The read grant lets the chosen app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    public static String getRandomsStr() {
        // nextInt(9000) gives 0 to 8999, so the result is always a four-digit number from 1000 to
        // 9999.
        return String.valueOf(1000 + new Random().nextInt(9000));
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields "" instead of an exception.
            return "";
        }
    }

    public static void setTopStatusBarColor(Activity activity, int colorRes) {
        // setStatusBarColor exists from API 21, so older devices keep their status bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status bar colour is drawn only while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
