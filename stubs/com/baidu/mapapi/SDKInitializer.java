// Stand-in for the Baidu map SDK initialiser; the map itself is drawn by the map kit stand-in, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
