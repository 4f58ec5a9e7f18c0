/*
 * Signs a user in with a phone number or email and a password. On first launch it shows a user
 * agreement that must be accepted to stay on the screen. initViews requests runtime permissions,
 * shows that dialog once and creates the service, and onClick opens registration, opens password
 * reset, or calls login. login validates input, requires a stored push id and sends the request
 * through RxJava. Its map step parses the reply and writes the session, optional settings and
 * device list to preferences and to the application's shared device list, returning whether login
 * succeeded. The main-thread subscriber then opens MainActivity or shows a failure toast.
 */
package com.dorrara.activitys.user;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.dorrara.MyApplication;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.UserService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.RegexpUtils;
import com.dorrara.utils.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RxBaseActivity {
    @BindView(R.id.et_username)
    EditText mEtUsername;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    UserService userService;

    /**
     * Asks for all listed permissions at once. The Boolean is true only if every one is granted,
     * and a denial is only logged, so the screen continues either way.
     */
    private void checkPermission() {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            CommonUtil.log("部分权限没有");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("bqt", "request permission error = " + throwable.getMessage());
                    }
                });
    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        checkPermission();
        // "isFirst" defaults to true, so the agreement text from assets/privacy.txt appears until
        // the user agrees.
        if ((boolean) SPUtils.get(this, "isFirst", true)) {
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.text_dorrara_user_agreement))
                    .setMessage(CommonUtil.readAssetsFile(this, "privacy.txt"))
                    .addAction(getString(R.string.text_noagree), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            // Declining closes the login screen. isFirst stays true, so the dialog
                            // returns on the next launch.
                            LoginActivity.this.finish();
                        }
                    })
                    .addAction(getString(R.string.text_agree), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            // Agreeing stores false so the dialog is not shown again.
                            SPUtils.put(LoginActivity.this, "isFirst", false);
                            dialog.dismiss();
                        }
                    }).show();
        }

        userService = RetrofitHelper.getLiveAPI();

    }

    @Override
    public void initToolBar() {

    }


    @OnClick({R.id.bt_register, R.id.btn_login, R.id.forget_password})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, FogetPassword.class));
                break;
        }
    }

    /**
     * Returns false after a toast when offline or when the trimmed username is neither a phone
     * number nor an email.
     */
    private boolean checkAvailabe() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), R.string.tip_no_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        String username = mEtUsername.getText().toString().trim();
        if (!RegexpUtils.checkPhone(username) && !RegexpUtils.checkEmail(username)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_phone_or_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    private void login() {
        // This same trimmed value is later stored as "userphone" and used as the push alias.
        String username = mEtUsername.getText().toString().trim();
        if (!checkAvailabe()) {
            return;
        }
        String password = mEtPassword.getText().toString().trim();
        // A push id must already be saved under "userPushID". Without it, login stops with the
        // tip_app_init toast and no request is sent.
        String mobPushId = (String) SPUtils.getSave(this, "userPushID", "");
        if (TextUtils.isEmpty(mobPushId)) {
            CommonUtil.log("user id null");
            Toast.makeText(this, getString(R.string.tip_app_init), Toast.LENGTH_SHORT).show();
            return;
        }
        userService.login(username, password, mobPushId)
                .subscribeOn(Schedulers.io()).map(new Function<NvResponse, Boolean>() {
            @Override
            public Boolean apply(NvResponse response) throws Exception {
                // Stays false unless id and token parse. It becomes true even if optional fields
                // or the device list fail to load.
                boolean result = false;
                CommonUtil.log(response.toString());
                // Only errorCode 1 counts as accepted. Any other code returns false without
                // touching stored data.
                if (response.getErrorCode() == 1) {
                    Object data = response.getData();
                    try {
                        // data is re-serialized with Gson so org.json can read it by key. A
                        // missing "id" or "token" throws JSONException, and the map returns false
                        // before any login flags are saved.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(data));
                        int id = jsonObject.getInt("id");
                        String token = jsonObject.getString("token");
                        SPUtils.put(getApplicationContext(), "id", id);
                        SPUtils.put(getApplicationContext(), "Authorization", token);
                        // Each optional group has its own try block, so a missing key only skips
                        // that group. If alarmPushSw is absent, its previously stored value is
                        // left as it was.
                        try {
                            String alarmPushSw = jsonObject.getString("alarmPushSw");
                            SPUtils.put(getApplicationContext(), "alarmPushSw", alarmPushSw);
                        } catch (Exception e) {

                        }
                        // sos and ice share one block, so a missing "sos" means "ice" is not read
                        // either.
                        try {
                            String sos = jsonObject.getString("sos");
                            SPUtils.put(getApplicationContext(), "sos", sos);
                            String ice = jsonObject.getString("ice");
                            CommonUtil.log("ice==" + ice);
                            SPUtils.put(getApplicationContext(), "ice", ice);
                        } catch (Exception e) {

                        }
                        try {//装载设备列表
                            // When "devices" is absent, getJSONArray throws before the clear on
                            // the next line. The previous in-memory and saved device lists are
                            // then kept unchanged.
                            JSONArray jsonArray = jsonObject.getJSONArray("devices");
                            ((MyApplication) getApplication()).getAppListDevices().clear();
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject devObject = jsonArray.getJSONObject(k);
                                // Defaults used for any key that is not reached below.
                                long deviceid = 0;
                                String imei = "";
                                String uid = "";
                                String iccid = "";
                                String devtype = "";
                                String simtype = "1";
                                String name = "newdevice";
                                long creattime = 0;
                                long updatetime = 0;
                                String imsi = "";
                                // Keys are read in order, and the first missing one ends the
                                // block, leaving later fields at their defaults. For example, with
                                // no "tutkuid", uid is "", devtype is "", simtype is "1" and name
                                // is "newdevice", yet the device is still added. iccid alone is
                                // optional and does not end the block.
                                try {
                                    deviceid = devObject.getLong("id");
                                    imei = devObject.getString("imei");
                                    uid = devObject.getString("tutkuid");
                                    // a missing iccid does not stop reading the remaining fields
                                    try {
                                        iccid = devObject.getString("iccid");
                                    } catch (Exception e) {

                                    }
                                    devtype = devObject.getString("devtype");
                                    simtype = devObject.getString("simtype");
                                    name = devObject.getString("name");
                                    creattime = devObject.getLong("createtime");
                                    updatetime = devObject.getLong("updatetime");
                                    imsi = devObject.getString("imsi");
                                } catch (Exception e) {

                                }
                                DeviceInfo deviceInfo = new DeviceInfo(deviceid, imei, uid, iccid, devtype, simtype, name, creattime, updatetime);
                                deviceInfo.setImsi(imsi);
                                ((MyApplication) getApplication()).getAppListDevices().add(deviceInfo);
                            }
                            CommonUtil.log("getAppListDevices==》" + new Gson().toJson(((MyApplication) getApplication()).getAppListDevices()));
                            //保存设备列表数据
                            SPUtils.saveObject(LoginActivity.this, "devicelist", ((MyApplication) getApplication()).getAppListDevices());
                        } catch (Exception e) {

                        }

                        result = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                    // Reached only when id and token parsed. It marks the session as logged in and
                    // saves the credentials used for this attempt.
                    SPUtils.put(getApplicationContext(), "islogin", true);
                    SPUtils.put(getApplicationContext(), "userphone", username);
                    SPUtils.put(getApplicationContext(), "password", password);

                    // A display name made from a fixed prefix and CommonUtil.getRandomsStr() is
                    // stored only when none exists, so an existing name survives later logins.
                    String name = (String) SPUtils.get(getApplicationContext(), "username", "");
                    if (name == null || "".equals(name.trim())) {
                        SPUtils.put(getApplicationContext(), "username", "会员" + CommonUtil.getRandomsStr());
                    }

                    //绑定推送号码
                    try {
                        // A failure to set the MobPush alias is ignored and does not change the
                        // result.
                        MobPush.setAlias(username);
                    } catch (Exception e) {

                    }
                }

                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    LoginActivity.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.fail_login), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Consumer<Throwable>() {
            // Errors from the request, or exceptions thrown out of map, land here and show the
            // same toast as a rejected login.
            @Override
            public void accept(Throwable throwable) throws Exception {
                CommonUtil.log("login error NvResponse null code" + throwable.toString());
                Toast.makeText(getApplicationContext(), getString(R.string.fail_login), Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public int getLayoutId() {
        return R.layout.g4_loginactivity;
    }
}
