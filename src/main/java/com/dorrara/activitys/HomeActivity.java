/*
 * Main screen: a ViewPager of three fragments driven by an icon tab bar, plus start-up gating and
 * Wi-Fi tracking. onCreate applies the stored language before building the pages, checks the local
 * folder, registers a Wi-Fi receiver that onDestroy unregisters, and starts the permission chain.
 * On Android 6.0 and up that chain first asks for the write-settings permission through a settings
 * screen whose result returns with request code 10001. It then requests storage and location
 * permissions; refusing either closes the activity, while a grant binds the Wi-Fi network through
 * ConnectService. On a first launch a user-agreement dialog also appears, and declining it
 * finishes the activity.
 */
package com.dorrara.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.dorrara.network.wifimodels.ConnectService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Locale;

public class HomeActivity extends FragmentActivity {
    /**
     * Log tag for the Wi-Fi receiver messages; the other log calls use their own fixed tag.
     */
    private final static String TAG = HomeActivity.class.getName();
    @BindView(R.id.tabs_rg) QMUITabSegment tabs_host;
    @BindView(R.id.tabs_vp) ViewPager viewPager;
    private ArrayList<Fragment> listfragment;//存放要显示的fragment

    private WifiBroadcastReceiver wifiReceiver;//用于监听wifi信号的广播

    /**
     * Static copy of the tab bar height, set by getTabBarHeight and 0 until then.
     */
    public static int tabs_host_height  = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        initView();
        Util.checkLocalFolder();//检测本地文件夹
        initWifiConnection(); // 用于监听wifi信息
        // The permission chain starts here. Below Android 6.0 requestWriteSettings does nothing,
        // so no permissions are requested at start-up and network binding waits for a CONNECTED
        // broadcast.
        requestWriteSettings();

        // isFirst defaults to true when nothing is stored, so a fresh install shows the dialog.
        // Only the agree action stores false, so declining closes the activity and shows the
        // dialog again on the next launch.
        Boolean isFirst = (Boolean)SPUtils.get(this, "isFirst", true);
        if (isFirst) {//第一次打开app时处理
            final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(HomeActivity.this);
            builder .setTitle("用户协议和隐私政策")
                    .setMessage(CommonUtil.readAssetsFile(HomeActivity.this,"privacy.txt"))
                    .addAction("不同意", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .addAction("同意", new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            SPUtils.put(HomeActivity.this, "isFirst", false);//保存为不为第一次
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    //申请特殊权限
    private void requestWriteSettings(){
        // On 6.0 and up, write-settings is granted on a system settings page rather than by a
        // runtime prompt, and the package URI opens this app's own entry there. When the
        // permission is already held, the runtime permissions are requested straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//6.0
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent goToSet = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                goToSet.setData(Uri.parse("package:" + getPackageName()));
                // Request code 10001 must match the check in onActivityResult, which continues the
                // chain.
                startActivityForResult(goToSet, 10001);
            } else {
                requestPermissions();
            }
        }
    }

    //申请定位、读写SD卡权限
    private void requestPermissions() {
        // RxPermissions emits one Boolean that is true only when every listed permission is
        // granted, so a single refusal closes the activity.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if(!granted){//未获得权限则直接退出app
                            finish();
                        }
                        else {
                            ConnectService.getInstance().bindWifiNetWork(HomeActivity.this);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, which leaves the activity open without binding
                        // the network.
                        Log.i("bqt", "request permission error = "+ throwable.getMessage());
                    }
                });

    }

    // 获取权限结果的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the permission is read back with Settings.System.canWrite. If it
        // is still missing, the activity closes.
        if(requestCode == 10001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Settings.System.canWrite(getApplicationContext())) {
                requestPermissions();
            }
            else{
                finish();
            }
        }
    }

    //用于监听Wifi信息
    private void initWifiConnection(){
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(wifiReceiver, filter);
    }

    private void initView(){
        //应用保存的语言设置
        changeLanguage();

        // List order is page order, and tab i added below selects page i. Fragments and tabs must
        // therefore be kept in step, three each. changeLanguage has already run, so pages inflated
        // later see the updated configuration.
        listfragment = new ArrayList<>();
        listfragment.add(new HomeFragment2());
        listfragment.add(new HomeFragment1());
        listfragment.add(new HomeFragment3());

        FragmentManager fm = getSupportFragmentManager();
        // The adapter returns the same pre-built instances instead of creating fragments on
        // demand.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm) {
            @Override
            public int getCount() {
                return listfragment.size();
            }

            @Override
            public Fragment getItem(int position) {
                return listfragment.get(position);
            }
        };
        viewPager.setAdapter(adapter);

        Drawable home = getDrawable(R.drawable.home_home);
        Drawable local = getDrawable(R.drawable.home_local);
        Drawable set = getDrawable(R.drawable.home_setting);

        // These are separate, mutated instances, so that the gray tint stays off the ones above.
        Drawable home_gray = getDrawable(R.drawable.home_home).mutate();
        Drawable local_gray = getDrawable(R.drawable.home_local).mutate();
        Drawable set_gray = getDrawable(R.drawable.home_setting).mutate();

        // Icons are 60 by 60 pixels. The gray copies reuse these bounds so both states draw at the
        // same size.
        home.setBounds(0, 0, 60, 60);
        local.setBounds(0, 0, 60, 60);
        set.setBounds(0, 0, 60, 60);

        home_gray.setBounds(home.getBounds());
        local_gray.setBounds(home.getBounds());
        set_gray.setBounds(home.getBounds());

        home_gray.setTint(ContextCompat.getColor(this, R.color.qmui_config_color_gray_5));
        local_gray.setTint(ContextCompat.getColor(this, R.color.qmui_config_color_gray_5));
        set_gray.setTint(ContextCompat.getColor(this, R.color.qmui_config_color_gray_5));

        // Each tab gets its gray copy as the normal icon and the untinted original as the selected
        // icon, so only the active tab shows full colour.
        tabs_host.addTab(new QMUITabSegment.Tab(
                home_gray,
                home,
                getString(R.string.tab_dvr), true, false));
        tabs_host.addTab(new QMUITabSegment.Tab(
                local_gray,
                local,
                getString(R.string.tab_local), true, false));
        tabs_host.addTab(new QMUITabSegment.Tab(
                set_gray,
                set,
                getString(R.string.tab_setting), true, false));

        // false keeps the tabs added above instead of taking titles from the adapter, which
        // defines none.
        tabs_host.setupWithViewPager(viewPager,false);
        tabs_host.setMode(QMUITabSegment.MODE_FIXED);
        // Starts on the first tab, then refreshes the bar so the added tabs are drawn.
        tabs_host.selectTab(0, true, true);
        tabs_host.notifyDataChanged();
        tabs_host.addOnTabSelectedListener(new QMUITabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                Log.i("bqt", "【onTabSelected】"+index);
                // Selecting or reselecting a tab clears any count badge on it.
                tabs_host.hideSignCountView(index);
            }

            @Override
            public void onTabUnselected(int index) {
                Log.i("bqt", "【onTabUnselected】"+index);
            }

            @Override
            public void onTabReselected(int index) {
                Log.i("bqt", "【onTabReselected】"+index);
                tabs_host.hideSignCountView(index);
            }

            @Override
            public void onDoubleTap(int index) {
                Log.i("bqt", "【onDoubleTap】"+index);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initWifiConnection.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public int getTabBarHeight()
    {
        // getHeight returns 0 until the bar has been laid out, so a call made before the first
        // layout pass returns and stores 0.
        tabs_host_height = tabs_host.getHeight();
        return tabs_host_height;
     }

    //监听语言切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language through CommonUtil on every configuration change delivered
        // here.
        CommonUtil.changeAppLanguage(this);
        Log.i("bqt", "onConfigurationChanged");
    }

    //切换显示语言
    public void changeLanguage(){
        Resources resources = getResources();//获得res资源对象
        DisplayMetrics dm=resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        Configuration config=resources.getConfiguration();//获得设置对象
        DataKeeper dk = new DataKeeper(getApplicationContext(), "stored");//获得Sharedpreferences对象
        // A missing entry counts as "0". A value outside "0" to "3" matches no branch and leaves
        // the locale as it is.
        String language_current = dk.get("launguage_index", "0");
        if(language_current.equals("0"))
        {//系统语言
            config.locale= Locale.getDefault();
            resources.updateConfiguration(config, dm);
        }
        else if(language_current.equals("1"))
        {//简体中文
            config.locale= Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(config, dm);
        }
        else if(language_current.equals("2"))
        {//繁体中文
            config.locale= Locale.TRADITIONAL_CHINESE;
            resources.updateConfiguration(config, dm);
        }
        else if(language_current.equals("3"))
        {
            config.locale= Locale.US; //英文
            resources.updateConfiguration(config, dm);
        }
    }

    // 通过wifi广播来确认是否连接上wifi
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){//这个监听wifi的打开与关闭，与wifi的连接无关
                // A missing state extra reads as 0. This branch has no effect beyond logging.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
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
                }
            }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){//这个监听wifi的连接状态即是否连上了一个有效无线路由
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "--NetworkInfo--" + parcelableExtra.toString());
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                // A disconnect relaunches HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes
                // any activities stacked above it so the user lands back on this screen.
                if (NetworkInfo.State.DISCONNECTED ==  networkInfo.getState()) {//重新回到HomeActivity
                    Intent intent_home = new Intent(HomeActivity.this, HomeActivity.class);
                    intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_home);
                    Log.d(TAG, "wifi没连接上");
                } else if(NetworkInfo.State.CONNECTED == networkInfo.getState()){
                    // Each connect binds again through ConnectService, the same call made after
                    // permissions are granted.
                    ConnectService.getInstance().bindWifiNetWork(HomeActivity.this);
                    Log.d(TAG, "wifi连接上了");
                } else if(NetworkInfo.State.CONNECTING == networkInfo.getState()){
                    Log.d(TAG, "wifi正在连接");
                }
            }else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
                //wifi已成功扫描到可用wifi。
            }
        }
    }
}
