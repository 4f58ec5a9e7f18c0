/*
 * Sets up process-wide services when the app starts and holds state shared across the app.
 * onCreate reads the stored language index and hands it to the map-mode helper, then starts crash
 * reporting, the swipe-back manager and the map SDK. It then runs initMob and the local folder
 * check. initMob registers a push alias from the stored phone number, saves the push registration
 * id, and adds a receiver that shows each incoming notify message as a custom notification. The
 * device list, the two executors and the static instance behind getAppContext are the shared
 * state.
 */
package com.dorrara;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.litesuits.common.data.DataKeeper;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.dorrara.views.CustomNotification;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getAppContext returns null until the application has been created.
     */
    private static MyApplication mContext;
    private ArrayList<DeviceInfo> appListDevices = new ArrayList<>();
    /**
     * Each executor runs its tasks one at a time in submission order, and the two are separate
     * queues, so work on one never waits behind work on the other.
     */
    public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService connectThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each received notify message takes the current value and then increments it, so the first
     * notification uses id 1 and the next uses 2. Because each id differs, a new notification does
     * not replace an earlier one.
     */
    private int notifyId = 1;
    @Override
    public void onCreate() {
        super.onCreate();
        // Falls back to "0" when no language index has been stored yet.
        String languageIndex = new DataKeeper(getApplicationContext(), "stored").get("launguage_index", "0");
        CommonUtil.changeMapMode(this,languageIndex);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        appListDevices.clear();
        // Must be set before initMob, because the registration-id callback saves through mContext.
        mContext = this;
        QMUISwipeBackActivityManager.init(this);
        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);

        initMob();
        Util.checkLocalFolder();
    }

    boolean setMapIndex(Integer map_index){
        // commit writes synchronously and returns whether the write succeeded. A null argument
        // throws when putInt unboxes it.
        SharedPreferences perferences = getSharedPreferences("MAP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perferences.edit();
        editor.putInt("type", map_index);
        return editor.commit();
    }
    public static Context getAppContext() {
        return mContext;
    }
    /**
     * Returns the live list rather than a copy, so a caller's changes show up for every other user
     * of it.
     */
    public ArrayList<DeviceInfo> getAppListDevices() {
        return appListDevices;
    }

    /**
     * Copies the elements into the list this object owns instead of keeping the caller's list.
     * Null or empty input leaves the list empty.
     */
    public void setAppListDevices(ArrayList<DeviceInfo> appListDevices) {
        if(this.appListDevices==null)
            this.appListDevices = new ArrayList<DeviceInfo>();
        this.appListDevices.clear();
        if(appListDevices!=null&&appListDevices.size()>0)
            this.appListDevices.addAll(appListDevices);
    }

    private void initMob(){
        MobSDK.init(this);
        MobPush.initMobPush();
        String usernumber = (String) SPUtils.get(getApplicationContext(), "userphone", "");
        // An alias is registered only when a non-empty phone number has been stored.
        if(usernumber!=null&&!usernumber.equals("")){
            CommonUtil.log("USERPHONE=="+usernumber);
            MobPush.setAlias(usernumber);
        }

        // The id arrives asynchronously and is stored under "userPushID". Any exception while
        // saving is swallowed.
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String registrationId) {
                try {
                    SPUtils.putSave(mContext,"userPushID",registrationId);
                    CommonUtil.log("USERPUSHID=="+registrationId);
                }catch (Exception e){
                }
            }
        });

        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                System.out.println("onCustomMessageReceive:"+ mobPushCustomMessage.toString());

            }
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                System.out.println("MobPush onNotifyMessageReceive:"+ mobPushNotifyMessage.toString());

                CustomNotification customNotification = new CustomNotification();
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Builds the notification from the message and posts it under the next id from
                // notifyId.
                manager.notify(notifyId++, customNotification.getNotification(MyApplication.getAppContext(), manager, mobPushNotifyMessage));
            }
            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                System.out.println("MobPush onNotifyMessageOpenedReceive:"+ mobPushNotifyMessage.toString());
            }
            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                System.out.println("onTagsCallback:"+ operation + "  " + errorCode);
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                System.out.println("onAliasCallback:"+alias+ "  " + operation + "  " + errorCode);
            }
        });
    }


}
