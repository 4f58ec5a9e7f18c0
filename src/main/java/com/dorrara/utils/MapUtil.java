/*
 * Checks whether each of four map apps is installed by asking the package manager for its package,
 * and opens a driving route in the Baidu, Gaode or Tencent app. Each open method builds that app's
 * URI, adds the start only when hasStart accepts it, turns null names into empty strings through
 * name(), and passes the URI to start(), which sends an ACTION_VIEW intent pinned to the app's
 * package. The open methods do no install check of their own; startActivity throws
 * ActivityNotFoundException when the pinned package cannot handle the intent.
 */
package com.dorrara.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorrara.MyApplication;

/**
 * Hands a route to an installed map app through its public URI scheme. A start of (0, 0) means
 * the app's own current location.
 */
public class MapUtil {
    /**
     * These package names serve twice: for the install checks and for setPackage in start().
     */
    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";
    /**
     * Only isGoogleMapInstalled reads this; no open method builds a route for this package.
     */
    private static final String PN_GOOGLE_MAP = "com.google.android.apps.maps";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    public static boolean isGoogleMapInstalled() {
        return isInstalled(PN_GOOGLE_MAP);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so the catch is
     * the "not installed" answer; MyApplication.getAppContext() must already be set.
     */
    private static boolean isInstalled(String packageName) {
        try {
            MyApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Baidu takes bd09 coordinates.
     */
    public static void openBaiDuNavi(Activity activity, double sLat, double sLng, String sName,
                                     double dLat, double dLng, String dName) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (hasStart(sLat, sLng)) {
            uri.append("origin=").append(place(sName, sLat, sLng)).append('&');
        }
        uri.append("destination=").append(place(dName, dLat, dLng))
                .append("&coord_type=bd09ll&mode=driving&src=").append(activity.getPackageName());
        start(activity, uri.toString(), PN_BAIDU_MAP);
    }

    /**
     * Gaode takes gcj02 coordinates (dev=0: already offset).
     */
    public static void openGaoDeNavi(Activity activity, double sLat, double sLng, String sName,
                                     double dLat, double dLng, String dName) {
        // sourceApplication goes first so that every later parameter can start with '&', whether
        // or not a start is added.
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(Uri.encode(activity.getPackageName()));
        if (hasStart(sLat, sLng)) {
            uri.append("&slat=").append(sLat).append("&slon=").append(sLng)
                    .append("&sname=").append(Uri.encode(name(sName)));
        }
        uri.append("&dlat=").append(dLat).append("&dlon=").append(dLng)
                .append("&dname=").append(Uri.encode(name(dName)))
                .append("&dev=0&t=0");
        start(activity, uri.toString(), PN_GAODE_MAP);
    }

    /**
     * Tencent takes gcj02 coordinates.
     */
    public static void openTencentMap(Activity activity, double sLat, double sLng, String sName,
                                      double dLat, double dLng, String dName) {
        // Only this scheme names the current location explicitly, with fromcoord=CurrentLocation,
        // when there is no start.
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (hasStart(sLat, sLng)) {
            uri.append("&from=").append(Uri.encode(name(sName)))
                    .append("&fromcoord=").append(sLat).append(',').append(sLng);
        } else {
            uri.append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(Uri.encode(name(dName)))
                .append("&tocoord=").append(dLat).append(',').append(dLng)
                .append("&referer=").append(Uri.encode(activity.getPackageName()));
        start(activity, uri.toString(), PN_TENCENT_MAP);
    }

    /**
     * A start counts unless both values are zero, so (0, 5) is still sent as a start.
     */
    private static boolean hasStart(double lat, double lng) {
        return lat != 0 || lng != 0;
    }

    private static String name(String name) {
        return name == null ? "" : name;
    }

    /**
     * Only the name is URI-encoded; the ':' and '|' separators that this scheme uses are written
     * as they are.
     */
    private static String place(String name, double lat, double lng) {
        return "name:" + Uri.encode(name(name)) + "|latlng:" + lat + "," + lng;
    }

    private static void start(Activity activity, String uri, String packageName) {
        // setPackage limits resolution to that one app, so the system neither shows a chooser nor
        // uses another app that handles the scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}
