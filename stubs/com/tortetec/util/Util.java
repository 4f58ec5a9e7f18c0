// Stand-in for the Wi-Fi camera kit's Util: camera host, live-view links, the app's local folders, file-name checks.
package com.tortetec.util;

import android.app.Application;

import java.io.File;
import java.util.regex.Pattern;

public class Util {

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED,
        WIFI_AP_STATE_FAILED
    }

    public static String movie_url;
    public static String photo_url;

    public static String local_movie_path;
    public static String local_photo_path;
    public static String local_temp_path;

    public static String getDeciceIP() {
        return System.getProperty("camera.host", "192.168.1.254");
    }

    public static void checkLocalFolder() {
        File base = baseFolder();
        local_movie_path = new File(base, "movie").getAbsolutePath();
        local_photo_path = new File(base, "photo").getAbsolutePath();
        local_temp_path = new File(base, "temp").getAbsolutePath();
        new File(local_movie_path).mkdirs();
        new File(local_photo_path).mkdirs();
        new File(local_temp_path).mkdirs();
    }

    public static boolean isContainExactWord(String text, String word) {
        if (text == null || word == null) {
            return false;
        }
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    public static boolean checkIsFileExist(String path) {
        return path != null && new File(path).exists();
    }

    private static File baseFolder() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) {
                File external = app.getExternalFilesDir(null);
                return external != null ? external : app.getFilesDir();
            }
        } catch (Throwable e) {
            // no Android application in this process
        }
        return new File(System.getProperty("java.io.tmpdir"), "nvtkit");
    }
}
