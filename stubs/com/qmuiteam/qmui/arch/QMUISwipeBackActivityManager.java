// Stand-in for the QMUI library's swipe-back activity tracker; the app uses no swipe-back, so init records nothing.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class QMUISwipeBackActivityManager {

    public static void init(Application application) {
    }
}
