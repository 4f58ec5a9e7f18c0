package com.dorrara;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app under its host (Robolectric): crash reports go to a closed loopback port, not off the
 * machine.
 */
public class HostApplication extends MyApplication {
    @Override
    public void onCreate() {
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        super.onCreate();
    }
}
