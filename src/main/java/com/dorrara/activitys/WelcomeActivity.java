/*
 * Shows a splash screen with a three second countdown while, for a user who is already logged in,
 * a fresh login with the stored credentials runs in the background. initViews decides from the
 * language setting whether a row of text views fades in, then starts the handler's countdown;
 * initToolBar starts the login request. The request leaves its outcome in mLoginStatus. When the
 * countdown ends, login() reads that field to choose the next screen: the main screen, using
 * either the freshly saved device data or the saved copy, or the login screen.
 */
package com.dorrara.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.dorrara.MyApplication;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.activitys.user.LoginActivity;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends RxBaseActivity {
    /**
     * Seconds left on the countdown; the handler shows it and decrements it once a second.
     */
    int count = 3;
    private MyHandler myHandler;
    private TextView tv1, tv2, tv3, tv4, tv5, tv_time;
    private LinearLayout layout_lv;
    /**
     * Whether the fading text row shows; set only by decideShowTv, false by default.
     */
    private boolean showTv = false;

    /**
     * Result of the background login: 0 while no result has arrived or when the request errored, 1
     * when it succeeded and its data was saved, -1 when the server did not report success or its
     * data could not be parsed.
     */
    private int mLoginStatus = 0;

    /**
     * With index "0" the choice follows the system locale string: "zh_CN" contains "zh" but not
     * "TW", so the row shows, while "zh_TW" and "en_US" hide it. Index "1" shows it, "2" and "3"
     * hide it, and any other index leaves the current value.
     */
    public void decideShowTv(Context context, Resources resources, String m_index) {
        if (m_index.equals("0")) {
            String s = Locale.getDefault().toString();
            //繁体：zh_TW
            if (s.indexOf("zh") >= 0) {
                if (s.indexOf("TW") >= 0) {
                    showTv = false;
                } else {
                    showTv = true;
                }
            } else {
                showTv = false;
            }
        } else if (m_index.equals("1")) {
            showTv = true;
        } else if (m_index.equals("2")) {
            showTv = false;
        } else if (m_index.equals("3")) {
            showTv = false;
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        String m_index = new DataKeeper(this.getApplicationContext(), "stored").get("launguage_index", "0");
        CommonUtil.log("语言 m_index=>" + m_index);
        decideShowTv(this, getResources(), m_index);

        tv_time = findViewById(R.id.tv_time);
        CommonUtil.log("111");
        layout_lv = findViewById(R.id.layout_lv);
        CommonUtil.log("222");
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        CommonUtil.log("333");
        // Visibility of the whole row is set once here; the fade messages only change the alpha
        // and visibility of the text views inside it.
        layout_lv.setVisibility(showTv ? View.VISIBLE : View.GONE);
        myHandler = new MyHandler(this);
        if (showTv) {
            myHandler.sendEmptyMessageDelayed(1, 100);
        }
        // The countdown starts whether or not the fade runs, and both sequences share this
        // handler.
        myHandler.sendEmptyMessage(0);
    }

    @Override
    public void initToolBar() {
        // The login request starts here rather than when the countdown ends, so it has about three
        // seconds to finish before login() reads its result.
        getBindInfo();
    }

    //网络获取设备信息
    private void getBindInfo() {
        Boolean isLogin = (Boolean) SPUtils.get(WelcomeActivity.this, "islogin", false);
        // Without the stored login flag there is nothing to refresh; mLoginStatus stays 0 and
        // login() opens the login screen.
        if (!isLogin) {
            return;
        }

        String loginName = (String) SPUtils.get(WelcomeActivity.this, "userphone", "");
        String password = (String) SPUtils.get(WelcomeActivity.this, "password", "");
        // Logs in again with the stored phone, password and push id. The map step runs on the io
        // thread and does all parsing and saving there, returning true only when every step
        // succeeds.
        RetrofitHelper.getLiveAPI().login(loginName, password, (String) SPUtils.getSave(WelcomeActivity.this, "userPushID", ""))
                .subscribeOn(Schedulers.io())
                .map(new Function<NvResponse, Boolean>() {
                    @Override
                    public Boolean apply(NvResponse nvResponse) throws Exception {
                        CommonUtil.log(nvResponse.toString());
                        // Built apart from the app's shared list, which the main screen may be
                        // reading meanwhile; the main screen takes the copy saved below.
                        ArrayList<DeviceInfo> devices = new ArrayList<>();
                        // Error code 1 is the only success value; anything else returns false,
                        // which becomes mLoginStatus -1.
                        if (nvResponse.getErrorCode() == 1) {
                            //获取token 和id
                            Object data = nvResponse.getData();
                            try {
                                // Gson turns the response data back into JSON text so org.json can
                                // read fields by name. A missing or mistyped field, in the top
                                // object or in any device, throws JSONException and returns false,
                                // so one bad device fails the whole login.
                                JSONObject jsonObject = new JSONObject((new Gson()).toJson(data));
                                int uid = jsonObject.getInt("id");
                                String token = jsonObject.getString("token");
                                // Id and token are saved before the devices are parsed, so they
                                // stay saved even if a later device fails to parse.
                                SPUtils.put(getApplicationContext(), "id", uid);
                                SPUtils.put(getApplicationContext(), "Authorization", token);
                                JSONArray jsonArray = jsonObject.getJSONArray("devices");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        long did = jo.getLong("id");
                                        String imei = jo.getString("imei");
                                        String tutkuid = jo.getString("tutkuid");
                                        String iccid = jo.getString("iccid");
                                        String devtype = jo.getString("devtype");
                                        String simtype = jo.getString("simtype");
                                        String name_s = jo.getString("name");
                                        long createtime = jo.getLong("createtime");
                                        long updatetime = jo.getLong("updatetime");
                                        String imsi = jo.getString("imsi");
                                        DeviceInfo deviceInfo = new DeviceInfo(did,
                                                imei,
                                                tutkuid,
                                                iccid,
                                                devtype,
                                                simtype,
                                                name_s,
                                                createtime, updatetime);
                                        deviceInfo.setImsi(imsi);
                                        devices.add(deviceInfo);

                                    }
                                } else {
                                    // Saved again below; a list, since login() may read it meanwhile.
                                    SPUtils.saveObject(WelcomeActivity.this, "devicelist", new ArrayList<DeviceInfo>());
                                }
                                CommonUtil.log("network welcomeactivity getAppListDevices==》" + (new Gson()).toJson(devices));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        // Reached only on success: the device list, which is empty when the server
                        // sent none, replaces the saved one, and the credentials and login flag
                        // are written again.
                        SPUtils.saveObject(WelcomeActivity.this, "devicelist", devices);
                        SPUtils.put(getApplicationContext(), "islogin", true);
                        SPUtils.put(getApplicationContext(), "userphone", loginName);
                        SPUtils.put(getApplicationContext(), "password", password);
                        String name = (String) SPUtils.get(getApplicationContext(), "username", "");
                        // A blank or missing username is replaced by a fixed prefix followed by
                        // CommonUtil.getRandomsStr().
                        if (name == null || "".equals(name.trim())) {
                            SPUtils.put(getApplicationContext(), "username", "会员" + CommonUtil.getRandomsStr());
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean status) throws Exception {
                                   // Runs on the main thread, which sets the status that login()
                                   // reads when the countdown ends.
                                   mLoginStatus = status ? 1 : -1;
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An error is only logged; mLoginStatus stays 0, so login() falls
                                // back to the saved device list.
                                CommonUtil.log("login error NvResponse null code" + throwable.toString());
                            }
                        });

    }

    /**
     * Holds the activity only through a WeakReference, so delayed messages do not keep a finished
     * activity in memory; a message that arrives after the activity is gone does nothing. Message
     * 0 drives the countdown, and messages 1 to 6 are fade steps, each one scheduling the next.
     */
    private static class MyHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mWeakReference.get();
            if (activity != null) {
                WelcomeActivity welcomeActivity = (WelcomeActivity) activity;
                // Countdown trace: "3S" is shown at once and count becomes 2, "2S" follows one
                // second later and "1S" after two seconds; at three seconds count is 0 and login()
                // runs.
                if (msg.what == 0x00) {
                    if (welcomeActivity.count <= 0) {
                        // 倒计时结束后跳转
                        welcomeActivity.login();
                    } else {
                        welcomeActivity.tv_time.setText(welcomeActivity.count + "S");
                        welcomeActivity.count--;
                        sendEmptyMessageDelayed(0x00, 1000);
                    }
                } else if (msg.what == 0x01) {
                    // Each fade step brings the next text view in at alpha 0.4 and raises the
                    // earlier ones to 0.8 and then 1.0; the delays between steps add up to 1109
                    // ms.
                    welcomeActivity.tv1.setAlpha(0.4f);
                    welcomeActivity.tv1.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(0x02, 250);
                } else if (msg.what == 0x02) {
                    welcomeActivity.tv1.setAlpha(0.8f);
                    welcomeActivity.tv2.setAlpha(0.4f);
                    welcomeActivity.tv2.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(0x03, 259);
                } else if (msg.what == 0x03) {
                    welcomeActivity.tv1.setAlpha(1.0f);
                    welcomeActivity.tv2.setAlpha(0.8f);
                    welcomeActivity.tv3.setAlpha(0.4f);
                    welcomeActivity.tv3.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(0x04, 250);
                } else if (msg.what == 0x04) {
                    welcomeActivity.tv2.setAlpha(1.0f);
                    welcomeActivity.tv3.setAlpha(0.8f);
                    welcomeActivity.tv4.setAlpha(0.4f);
                    welcomeActivity.tv4.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(0x05, 250);
                } else if (msg.what == 0x05) {
                    welcomeActivity.tv3.setAlpha(1.0f);
                    welcomeActivity.tv4.setAlpha(0.8f);
                    welcomeActivity.tv5.setAlpha(0.4f);
                    welcomeActivity.tv5.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(0x06, 100);
                } else if (msg.what == 0x06) {
                    welcomeActivity.tv4.setAlpha(1.0f);
                    welcomeActivity.tv5.setAlpha(1.0f);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myHandler != null) {
            // Removing all messages stops the countdown, so login() cannot start a screen after
            // this activity is destroyed.
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Chooses the next screen from the stored login flag and mLoginStatus, then finishes the
        // splash in every branch.
        if ((Boolean) SPUtils.get(this, "islogin", false)) {
            // Status 1 means the background login already saved a fresh device list; the main
            // screen is started without setting the application's list here.
            if (mLoginStatus == 1) {
                startActivity(new Intent(this, MainActivity.class));
            } else if (mLoginStatus == 0) {
                @SuppressWarnings("unchecked")
                ArrayList<DeviceInfo> listDevices = (ArrayList<DeviceInfo>) SPUtils.readObject(WelcomeActivity.this, "devicelist");
                CommonUtil.log("login welcomeactivity getAppListDevices==》" + listDevices);

                ((MyApplication) getApplicationContext()).setAppListDevices(listDevices);
                startActivity(new Intent(this, MainActivity.class));
            } else if (mLoginStatus == -1) {
                // Status -1 means the server refused the stored credentials or its reply could not
                // be parsed, so the user has to log in again.
                Toast.makeText(getApplicationContext(), getString(R.string.fail_login_need_relogin), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }
}
