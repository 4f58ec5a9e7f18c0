/*
 * Runs the app's main screen: a ViewPager with a DVRFragment page and a UserFragment page, driven
 * by a two-tab QMUITabSegment, together with network watching, back-key, full-screen, logout and
 * self-update handling. initViews builds the pager, registers a Wi-Fi broadcast receiver and a
 * connectivity callback that post NETWORK_SUCCESS or NETWORK_FAIL MessageWrap events on EventBus,
 * and asks the server for the newest app version. A version mismatch goes through
 * showVersionDialog and checkInstallPermission, and possibly the settings round trip in
 * onActivityResult, to downloadApkAndInstall, which saves the APK and hands it to the package
 * installer. onDestroy closes the TutkClient connection and, unless exitAndToLoginActivity set
 * needReLogin, kills the app's processes.
 */
package com.dorrara.activitys.g4module;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.dorrara.MyApplication;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.MessageWrap;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.wifimodels.ConnectService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.tutk.TutkClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * initViews reads tabs_host without looking it up, so it relies on view binding having run before
 * RxBaseActivity calls initViews.
 */
public class MainActivity extends RxBaseActivity {


    /**
     * Filled by binding, then assigned again with findViewById in initViews; both resolve the same
     * id.
     */
    @BindView(R.id.tabs_vp)
    ViewPager viewPager;


    private static final String TAG = MainActivity.class.getName();
    private WifiBroadcastReceiver wifiReceiver;

    private ArrayList<Fragment> listfragment;

    @BindView(R.id.tabs_rg)
    QMUITabSegment tabs_host;

    long downloadId;

    //返回键时候计算退出的时间
    private long exitTime;


    /**
     * Kept apart from listfragment so onBackPressed can ask whether the DVR page is visible.
     */
    private DVRFragment dvrFragment;

    /**
     * Public and only decremented here; while it is above zero and the DVR page is visible, back
     * goes to the default handler and skips the double-press exit check.
     */
    public int mCountFragment = 0;

    @Override
    public void initToolBar() {

    }

    /**
     * 是否是全屏模式
     */
    public boolean isAllScreen = false;

    /**
     * Set by exitAndToLoginActivity so the following onDestroy skips killAppProcess and the
     * LoginActivity it just started stays alive.
     */
    private boolean needReLogin = false;

    @Override
    public void initViews(Bundle savedInstanceState) {

        CommonUtil.setTopStatusBarColor(this, R.color.background_red);

        // Order in this list fixes page order: index 0 is the DVR page and index 1 the user page,
        // matching the two tabs added below.
        listfragment = new ArrayList<>();

        dvrFragment = new DVRFragment();
        listfragment.add(dvrFragment);
        listfragment.add(new UserFragment());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // getCount and getItem read listfragment directly, so a fragment added to that list
        // becomes a page.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public int getCount() {
                return listfragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return listfragment.get(position);
            }
        };
        viewPager = findViewById(R.id.tabs_vp);
        viewPager.setAdapter(fragmentPagerAdapter);


        // The tabs are added by hand because setupWithViewPager is called with false, so the
        // segment does not rebuild its tabs from the adapter's page titles, which the adapter does
        // not define.
        tabs_host.addTab(new QMUITabSegment.Tab(null, null, getString(R.string.tab_dvr2), true, false));

        tabs_host.addTab(new QMUITabSegment.Tab(null, null, getString(R.string.tab_mine), true, false));
        tabs_host.setupWithViewPager(viewPager, false);
        tabs_host.setMode(QMUITabSegment.MODE_FIXED);
        tabs_host.selectTab(0, true, true);
        // Selecting or reselecting a tab hides the count badge on that tab.
        tabs_host.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

                tabs_host.hideSignCountView(index);

            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {
                tabs_host.hideSignCountView(index);
            }

            @Override
            public void onDoubleTap(int index) {

            }
        });


        // unReigsterWifi in onDestroy is the matching unregister for the receiver registered here.
        initWifiConnection();

        //检测app版本
        getAppVersion();


        initMonitor();
    }

    /**
     * Kept in a field because onDestroy must pass this same instance to unregisterNetworkCallback.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * onAvailable binds the Wi-Fi network again when CommonUtil.getAPNType returns 1, then posts
     * NETWORK_SUCCESS for any type; onLost posts NETWORK_FAIL.
     */
    private void initMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {

                super.onAvailable(network);
                // NetworkCallback methods run on a ConnectivityManager thread, not the UI thread,
                // so EventBus subscribers receive these events there unless they ask for the main
                // thread.
                int  netType = CommonUtil.getAPNType(MainActivity.this);

                switch (netType){
                    case 1:
                        ConnectService.getInstance().bindWifiNetWork(MainActivity.this);
                        break;
                    case 2:
                        break;
                }

                EventBus.getDefault().post(new MessageWrap(MessageWrap.NETWORK_SUCCESS));

            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                EventBus.getDefault().post(new MessageWrap(MessageWrap.NETWORK_FAIL));

            }
        };

        // API 26 and above follow only the default network. API 21 to 25 register a NetworkRequest
        // with no extra conditions, so the callbacks can fire for each matching network. Below 21
        // nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }


    /**
     * Must be paired with one unReigsterWifi call; a second call would overwrite wifiReceiver, and
     * the earlier receiver could no longer be unregistered.
     */
    public void initWifiConnection() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    public void unReigsterWifi() {
        // The field is cleared after the first call, so a later call skips unregisterReceiver.
        if (wifiReceiver != null)
            unregisterReceiver(wifiReceiver);

        wifiReceiver = null;
    }

    /**
     * Back presses are checked in priority order: full screen is left through an EXIT_ALLSCREEN
     * event; otherwise, while the DVR page is visible and mCountFragment is above 0, the default
     * handler pops; otherwise two presses within 2000 ms exit. Presses at 0 and 1500 ms exit,
     * while presses at 0 and 2500 ms show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (isAllScreen) {
            // The press is consumed. Nothing here clears isAllScreen, so leaving full screen is up
            // to whoever receives the event.
            EventBus.getDefault().post(new MessageWrap(MessageWrap.EXIT_ALLSCREEN));
            return;
        }
        if (dvrFragment.getisVisible() && mCountFragment > 0) {
            mCountFragment--;
            super.onBackPressed();
        } else {

            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.back_again), Toast.LENGTH_LONG).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * TutkClient.destoryConnect runs on the application's connectThreadExecutor rather than on the
     * UI thread.
     */
    @Override
    protected void onDestroy() {

        ((MyApplication) getApplication()).connectThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TutkClient.getInstance().destoryConnect();
            }
        });


        super.onDestroy();

        // When needReLogin is false, killAppProcess ends the process here with System.exit, so the
        // unregister steps below run only on the re-login path.
        if (needReLogin) {
            // Reset so the flag spares only one destroy.
            needReLogin = false;
        } else
            killAppProcess();

        unReigsterWifi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);

    }

    @Override
    public int getLayoutId() {
        return R.layout.g4_mainactivity;
    }


    /**
     * Hides the tab bar and switches the system bars; the isAllScreen value set here is the first
     * thing onBackPressed checks.
     */
    public void setAllScreen(boolean allScreen) {
        isAllScreen = allScreen;

        tabs_host.setVisibility(isAllScreen ? View.GONE : View.VISIBLE);

        if (isAllScreen) {
            enterFullScreen(this);
        } else {
            exitFullScreen(this);
        }
    }

    /**
     * 进入全屏的方法
     */
    private void enterFullScreen(Activity activity) {
        int flag;
        // Flags depend on the API level: 19 and above add sticky immersive mode, so bars come back
        // only briefly after a swipe; 16 to 18 hide the bars and lay out behind them; below 16
        // only low profile and hidden navigation apply.
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {

            // This work only for android 4.4+
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(flag);
        }
    }

    /**
     * Exit full screen.
     */
    private void exitFullScreen(Activity activity) {
        int flag;
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;


        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // setSystemUiVisibility replaces the whole flag set, so LAYOUT_STABLE alone clears
            // every hide and immersive flag that enterFullScreen set.
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        } else {
            flag = 0;
        }

        final View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(flag);
        }
    }

    /**
     * Calls killProcess on every process getRunningAppProcesses lists, then on this one, then
     * calls System.exit(0). killProcess only succeeds for processes under this app's user ID, and
     * no code after a call to this method runs.
     */
    public void killAppProcess() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid != android.os.Process.myPid())
                android.os.Process.killProcess(processInfo.pid);

        }

        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(0);

    }


    /**
     * Sets needReLogin before finish() so onDestroy leaves the process alive for LoginActivity. It
     * clears the push alias and every SPUtils preference, then writes isFirst back as the one
     * value kept.
     */
    public void exitAndToLoginActivity() {
        needReLogin = true;

        // Any exception from the push alias reset is swallowed so logout still goes ahead.
        try {
            MobPush.setAlias("");
        } catch (Exception e) {
        }

        SPUtils.clear(this);
        SPUtils.put(this, "isFirst", false);

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after every configuration change, such as rotation or a
        // locale change.
        CommonUtil.changeAppLanguage(this);
    }


    /**
     * 获取当前app版本（服务器）
     */
    public void getAppVersion() {

        // Sends the stored Authorization preference and the platform 'android'. The request runs
        // on the io scheduler and the result is handled on the main thread, where a dialog can be
        // shown. The empty error consumer means a failed check shows nothing.
        RetrofitHelper.getLiveAPI().getAppNewestVer((String) SPUtils.get(getApplicationContext(), "Authorization", ""), "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse response) throws Exception {
                        // Only errorCode 1 goes on to the version check; other codes are ignored.
                        if (response.getErrorCode() == 1) {

                            // getData is turned back into JSON with Gson so its 'ver' and 'url'
                            // keys can be read. A missing key makes getString throw, and RxJava
                            // routes that to the error consumer.
                            JSONObject jb = new JSONObject((new Gson()).toJson(response.getData()));

                            String newestVer = jb.getString("ver");
                            String url = jb.getString("url");

                            // Any difference after trimming counts as an update, newer or older:
                            // '2.1.0' against '2.0.9' and '2.0.9' against '2.1.0' both show the
                            // dialog, while ' 2.1.0' against '2.1.0' does not.
                            if (!newestVer.trim().equals(CommonUtil.getAppVersion(MainActivity.this).trim())) {
                                // Stored before the dialog because downloadApkAndInstall reads it
                                // later, possibly after the settings round trip.
                                downloadApkUrl = url;
                                showVersionDialog(false);
                            }
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }


    /**
     * Cancel only dismisses the dialog; confirm goes on to checkInstallPermission.
     */
    private void showVersionDialog(boolean showReloadApp) {
        new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                .setTitle(R.string.tip_please_has_newversion)
                .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();

                        /**
                         * 判断是否是8.0系统
                         */
                        checkInstallPermission();
                    }
                })
                .show();
    }


    /**
     * On API 26 and above, installing needs this app's unknown-sources permission. If it is
     * missing, a dialog offers the settings screen, opened with request code 1000 so
     * onActivityResult can resume. Below 26, or with the permission already granted, the download
     * starts at once.
     */
    private void checkInstallPermission() {
        CommonUtil.log("checkInstallPermission Build.VERSION.SDK_INT==" + Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                //跳转到设置-允许安装未知来源-页面
                new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                        .setTitle(R.string.tip_need_open_install_permission)
                        .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {

                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                Toast.makeText(MainActivity.this, getString(R.string.tip_has_refuse_permission), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        })
                        .addAction(getString(R.string.action_confirm), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // A package: URI opens the settings page for this app alone
                                // instead of the list of all apps.
                                Uri packageURI = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                startActivityForResult(intent, 1000);
                            }
                        })
                        .show();
            } else {
                downloadApkAndInstall();
            }
        } else {
            downloadApkAndInstall();
        }
    }

    /**
     * Written by getAppVersion and read by downloadApkAndInstall.
     */
    private String downloadApkUrl = "";
    private ProgressDialog apkDownloadDialog;


    /**
     * Shows a horizontal progress dialog, downloads the APK with OkHttpUtils to dorrara.apk and,
     * on success, launches the installer. The window stays on and hardware accelerated until the
     * installer starts.
     */
    private void downloadApkAndInstall() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtil.log("downloadApkAndInstall ===" + downloadApkUrl);

        //等待进度条
        apkDownloadDialog = new ProgressDialog(this);
        apkDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot dismiss it mid-download; only onResponse and onError
        // dismiss it.
        apkDownloadDialog.setCancelable(false);
        apkDownloadDialog.show();

        OkHttpUtils//
                .get()//
                .url(downloadApkUrl)//
                .build()//
                // Android 7.0+ hands the file to the installer through the FileProvider, so it is
                // kept in the app's own files, where no other app can replace it before the install.
                .execute(new FileCallBack((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : Environment.getExternalStorageDirectory()).getAbsolutePath(), "dorrara.apk")//
                {
                    @Override
                    public void onResponse(File response, int id) {

                        CommonUtil.log("下载完成==" + response.getAbsolutePath());

                        if (apkDownloadDialog != null)
                            apkDownloadDialog.dismiss();


                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //Android 7.0+ 以上的安装方法
                            uri = FileProvider.getUriForFile(getApplicationContext(), "com.tortetec.example.fileprovider", response);
                        } else {
                            uri = Uri.fromFile(response);
                        }
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // NEW_TASK starts the installer in its own task, and
                        // GRANT_READ_URI_PERMISSION lets it read the content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }


                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // progress arrives as a fraction from 0 to 1, so 0.42 becomes 42 on the
                        // dialog's default 0 to 100 scale.
                        System.out.println("进度" + progress * 100);
                        if (apkDownloadDialog != null)
                            apkDownloadDialog.setProgress((int) (progress * 100));

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // Only dismisses the dialog and logs the error; the user gets no retry and
                        // no message.
                        if (apkDownloadDialog != null)
                            apkDownloadDialog.dismiss();

                        CommonUtil.log("下载错误==" + e.toString());

                    }


                });


        CommonUtil.log("downloadApkAndInstall 2===");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unknown-sources settings screen is left with back, which reports a cancel; the
        // permission itself tells whether it was granted.
        if (requestCode == 1000 && (resultCode == RESULT_OK || getPackageManager().canRequestPackageInstalls())) {
            // Resumes the download put on hold in checkInstallPermission; downloadApkUrl still
            // holds the URL from the version check.
            downloadApkAndInstall();
        }
    }


    /**
     * An inner class so it can pass MainActivity.this to ConnectService. Only a CONNECTED network
     * state leads to work; every other broadcast is just logged.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Defaults to 0 when the extra is missing, and 0 equals WIFI_STATE_DISABLING, so
                // such intents are logged as the disabling case.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.d(TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "已经关闭");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.d(TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "已经打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.d(TAG, "未知状态");
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                Log.d(TAG, "--NetworkInfo--" + networkInfo.toString());

                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    Log.d(TAG, "wifi没连接上");
                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    //连上
                    Log.d(TAG, "wifi连接上了");
                    // A connection can reach bindWifiNetWork both here and from the network
                    // callback's onAvailable.
                    ConnectService.getInstance().bindWifiNetWork(MainActivity.this);

                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                    Log.d(TAG, "wifi正在连接");
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {


            }
        }
    }

}
