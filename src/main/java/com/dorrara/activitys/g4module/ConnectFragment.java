/*
 * Lets the user reach a device either by joining its Wi-Fi or by scanning a QR code to bind it to
 * the account. The connect button binds to Wi-Fi and asks ConnectService whether the device
 * answers, opening WifiActivity on success or a prompt to pick a network otherwise. wifiScan and
 * getWifiState form a longer retry path: a scheduled pool rescans saved networks, then a
 * one-second Rx interval polls the connection, both sharing the tip dialog and stopping through
 * stopScan and mDisposableWifi. The QR path parses an imei, posts a bind request and passes the
 * returned DeviceInfo to connectInterface.
 */
package com.dorrara.activitys.g4module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.base.RxLazyFragment;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.NetDeviceService;
import com.dorrara.network.wifimodels.ConnectService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectFragment extends RxLazyFragment {
    /**
     * Single-thread scheduler that drives the rescans of wifiScan; a new one is made on each
     * wifiScan call, and stopScan shuts it down and sets it to null.
     */
    ScheduledExecutorService pool;

    /**
     * Callback to the host, invoked by bindDevice with the DeviceInfo built from a successful bind
     * response.
     */
    interface ConnectInterface {
        void bindDevice(DeviceInfo devicemodel);
    }

    /**
     * Count of scans made by the current wifiScan run; reset to 0 at its start and incremented on
     * the pool thread.
     */
    int index = 0;
    /**
     * Subscription of the polling interval in getWifiState, kept so that the success path and the
     * terminal callbacks can dispose it; set to null after disposal so later checks see no live
     * poll.
     */
    Disposable mDisposableWifi = null;

    public ConnectInterface getConnectInterface() {
        return connectInterface;
    }

    /**
     * Set by the host before a QR bind completes; when it is null, bindDevice builds the
     * DeviceInfo and then drops it.
     */
    public void setConnectInterface(ConnectInterface connectInterface) {
        this.connectInterface = connectInterface;
    }

    private ConnectInterface connectInterface;

    @Override
    public int getLayoutResId() {
        return R.layout.g4_connectfragment;
    }

    @Override
    public void finishCreateView(Bundle savedInstanceState) {

    }

    @OnClick({R.id.bt_connect, R.id.bt_qrcode})
    public void onClick(View view) {
        // Both buttons share this handler, and the view id picks the branch.
        switch (view.getId()) {
            case R.id.bt_connect:
                // The loading dialog stays up until the connectivity check emits a value or an
                // error; both consumers dismiss it first.
                QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.tip_loading))
                        .create();
                tipDialog.show();
                // Called before ConnectUserWifi so that the Wi-Fi binding is in place when the
                // check runs.
                ConnectService.getInstance().bindWifiNetWork(getActivity());
                ConnectService.getInstance().ConnectUserWifi(getContext()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(
                                new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        tipDialog.dismiss();
                                        // When CommonUtil.isMobile returns true, the toast is
                                        // shown whatever aBoolean is, and neither WifiActivity nor
                                        // the prompt opens.
                                        if (CommonUtil.isMobile(getContext())){
                                            Toast.makeText(getContext(), getString(R.string.tip_please_colse_4g),Toast.LENGTH_LONG).show();

                                        }else {
                                            if (aBoolean) {
                                                gotoWifiActivity();
                                            } else {
                                                showPromptDialog();
                                            }
                                        }
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        tipDialog.dismiss();
                                        Toast.makeText(getContext(), R.string.tip_status_connect_fail,Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                break;
            case R.id.bt_qrcode:
                // Request code 11002 is matched in onActivityResult, which reads the scan text
                // from the returned intent.
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 11002);
                break;
        }
    }


    /**
     * Every 2 s, scans for the SSID saved under "wifisave", up to ten times. On a match it
     * rewrites the key, reconnects and hands off to getWifiState. tipDialog is dismissed here when
     * permission is denied, the request errors or the ten scans find no match.
     */
    public void wifiScan(final QMUITipDialog tipDialog) {
        //wifi名称
        final String wifisave = (String) SPUtils.get(getActivity(), "wifisave", "");
        // Reset before the pool starts, so each call gets its full run of scans.
        index = 0;
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // Shuts down any earlier pool first, so an earlier loop schedules no further ticks against
        // the shared index.
        stopScan();
        pool = Executors.newScheduledThreadPool(1);
        // Scanning needs location permission. The denied branch and the error branch both close
        // the loading dialog and show the prompt.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {// 判断是否有权限
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) { // 已经获取权限
                            final WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                            // The current connection is dropped before the first scan; the
                            // matching branch below calls reconnect to join again.
                            wifimanager.disconnect();
                            pool.scheduleAtFixedRate(new Runnable() {
                                @Override
                                public void run() {
                                    // Ticks at 0, 2, ..., 18 s make the ten scans. The next tick
                                    // stops the scan and shows the prompt dialog.
                                    if (index < 10) {
                                        wifimanager.startScan();
                                        CommonUtil.log("1 :  wifimanager.startScan() index = " + index);
                                        index++;
                                        // Matching is done against saved configurations, not scan
                                        // results, so the loop can only find a network the phone
                                        // has already stored.
                                        List<WifiConfiguration> wifilist = wifimanager.getConfiguredNetworks();
                                        // Null while Wi-Fi is off; the next tick scans again.
                                        if (wifilist == null) return;
                                        for (WifiConfiguration wificonfiguration : wifilist) {
                                            CommonUtil.log("2 ==>" + wificonfiguration.SSID);
                                            CommonUtil.log("3 ==>" + new Gson().toJson(wificonfiguration));
                                            // Configured SSIDs are kept in double quotes, so the
                                            // saved name is wrapped the same way; for example, a
                                            // saved value Cam is compared against "Cam" with its
                                            // quotes.
                                            if (wificonfiguration.SSID.equals("\"" + wifisave + "\"")) {
                                                CommonUtil.log("4 ==>");
                                                //修改密码
                                                wificonfiguration.preSharedKey = "\"12345678\"";
                                                // addNetWork disables the current network and
                                                // enables this one, updating it in place when it
                                                // already has an id.
                                                ConnectFragment.addNetWork(wificonfiguration, getApplicationContext());
                                                wifimanager.reconnect();

                                                CommonUtil.log("5==>");

                                                // Shutting the pool down from inside its own task
                                                // lets this tick finish but cancels all later ticks,
                                                // because periodic tasks do not survive shutdown by
                                                // default. Polling in getWifiState therefore does
                                                // not overlap new scans, and break leaves the loop
                                                // after the first match.
                                                stopScan();
                                                getWifiState(tipDialog);
                                                CommonUtil.log("6 ==>");
                                                break;
                                            }
                                        }
                                    } else {
                                        stopScan();
                                        // The pool runs off the main thread, so the dialogs are
                                        // handled on the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tipDialog.dismiss();
                                                showPromptDialog();
                                            }
                                        });
                                    }

                                }
                            }, 0, 2000, TimeUnit.MILLISECONDS);
                        } else {
                            // Without permission no scan runs; the dialog is closed and the user
                            // is sent to the manual prompt instead.
                            tipDialog.dismiss();
                            showPromptDialog();
                            Log.i("WIFI_LIST", "1 :  no permission");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        tipDialog.dismiss();
                        showPromptDialog();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Shuts the scan pool down before the view goes, so no later tick calls into a fragment
        // without a view.
        stopScan();
        super.onDestroyView();
    }

    public void stopScan() {

        // Does nothing when pool is already null, so repeated calls are harmless.
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }

    /**
     * Switches the phone to cfg and returns the result of enableNetwork, or false when a new entry
     * cannot be added. The current connection is disabled first, and enableNetwork with true as
     * its second argument disables the other networks.
     */
    public static boolean addNetWork(WifiConfiguration cfg, Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean reval = false;
        WifiInfo info = wifimanager.getConnectionInfo();
        if (info != null) {
            wifimanager.disableNetwork(info.getNetworkId());
        }
        // A positive networkId is treated as an entry that is already stored: it is enabled, then
        // updated with the changed fields such as the key. Otherwise addNetwork returns -1 on
        // failure, hence the res check, and the list is saved before enabling.
        if (cfg.networkId > 0) // Already exists in database
        {
            reval = wifimanager.enableNetwork(cfg.networkId, true);
            wifimanager.updateNetwork(cfg);
        } else // Doesn't exist, create it
        {
            int res = wifimanager.addNetwork(cfg);
            if (res > 0) {
                wifimanager.saveConfiguration();
                reval = wifimanager.enableNetwork(res, true);
            }
        }
        return reval;

    }

    /**
     * Polls once a second whether the device answers. Interval values start at 0 after one second,
     * so ticks 0 to 9 (1 s to 10 s) each run a check and tick 10, at 11 s, gives up and shows the
     * prompt. The first true result opens WifiActivity unless it is already in front, closes the
     * dialog and disposes the interval.
     */
    private void getWifiState(final QMUITipDialog tipDialog) {
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).
                 observeOn(AndroidSchedulers.mainThread()).
                 subscribe(new Observer<Long>() {
                              @Override
                              public void onSubscribe(Disposable d) {
                                  // Kept so that the success consumer, which runs in a separate
                                  // subscription, can stop this interval.
                                  mDisposableWifi = d;
                              }

                              @Override
                              public void onNext(Long aLong) {

                                  // Same as aLong < 10: checks run on ticks 0 through 9.
                                  if (aLong - 10 < 0) {
                                      ConnectService.getInstance().bindWifiNetWork(getActivity());
                                      ConnectService.getInstance().ConnectUserWifi(getContext())
                                              .observeOn(AndroidSchedulers.mainThread())
                                              .subscribe(new Consumer<Boolean>() {
                                                  @Override
                                                  public void accept(Boolean aBoolean) throws Exception {
                                                      CommonUtil.log("---aBoolean=>" + aBoolean);
                                                      if (aBoolean) {
                                                          // Checks from several ticks can be in flight at once
                                                          // and each may report true, so WifiActivity is
                                                          // started only when it is not already in the
                                                          // foreground.
                                                          if (!CommonUtil.isForeground(getActivity(), WifiActivity.class.getName())) {
                                                              gotoWifiActivity();
                                                          }
                                                          if (tipDialog != null && tipDialog.isShowing()) {
                                                              tipDialog.dismiss();
                                                          }
                                                          if (mDisposableWifi != null) {
                                                              mDisposableWifi.dispose();
                                                              mDisposableWifi = null;
                                                          }
                                                      }
                                                  }
                                              }, new Consumer<Throwable>() {
                                                  // Errors from a single check are ignored; the next
                                                  // tick tries again.
                                                  @Override
                                                  public void accept(Throwable throwable) throws Exception {
                                                  }
                                              });
                                  } else {
                                      if (tipDialog != null && tipDialog.isShowing()) {
                                          tipDialog.dismiss();
                                      }
                                      if (mDisposableWifi != null) {
                                          mDisposableWifi.dispose();
                                          mDisposableWifi = null;
                                      }
                                      showPromptDialog();
                                  }

                              }

                              @Override
                              public void onError(Throwable e) {

                                  if (tipDialog != null && tipDialog.isShowing()) {
                                      tipDialog.dismiss();
                                  }
                                  if (mDisposableWifi != null) {
                                      mDisposableWifi.dispose();
                                      mDisposableWifi = null;
                                  }
                              }

                              @Override
                              public void onComplete() {

                                  if (tipDialog != null && tipDialog.isShowing()) {
                                      tipDialog.dismiss();
                                  }
                                  if (mDisposableWifi != null) {
                                      mDisposableWifi.dispose();
                                      mDisposableWifi = null;
                                  }
                              }
                          }
                );
    }

    private void gotoWifiActivity() {
        Intent intent = new Intent(getActivity(), WifiActivity.class);
        getActivity().startActivity(intent);

    }

    /**
     * Asks the user to join the device's Wi-Fi by hand; its one action opens the system Wi-Fi
     * picker through ACTION_PICK_WIFI_NETWORK.
     */
    private void showPromptDialog() {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(getString(R.string.connect_dvr))
                .setMessage(getString(R.string.connect_dvr_tip))
                .addAction(getString(R.string.connect_dvr), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivity(intent);

                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }


    // 解析二维码
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the QR scan started with code 11002 and confirmed with RESULT_OK are
        // handled.
        if (requestCode == 11002 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String qr = extras.getString("qr_scan_result");
            CommonUtil.log("scan res qrcode==" + qr);
            JSONObject obj = null;
            try {
                // The scanned text must be a JSON object with an imei string; for example,
                // {"imei":"123"} binds imei 123, while plain text or a missing key throws
                // JSONException and shows the parse-error toast.
                obj = new JSONObject(qr);
                String imei = obj.getString("imei");
                CommonUtil.log("imei==" + imei);
                bindDevice(imei);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),R.string.tip_parse_error,Toast.LENGTH_SHORT).show();
            }
        }

    }

    // 绑定dvr设备
    private void bindDevice(String imei) {
        // Sends the imei together with the stored token and user id; the third argument is sent
        // empty.
        NetDeviceService netDeviceService = RetrofitHelper.getDeviceAPI();
        // The stored id must be an Integer for this cast, and it is sent as a string.
        int uid = (int) SPUtils.get(getApplicationContext(), "id",4);
        String token = (String) SPUtils.get(getApplicationContext(), "Authorization","");
        Call<NvResponse> bindCall = netDeviceService.binding(token, imei,"",uid+"");
        CommonUtil.log("imei==" + imei);
        CommonUtil.log("uid==" + uid);
        // enqueue runs the call in the background, and on Android Retrofit delivers the callbacks
        // on the main thread, so the toast and the host callback can touch the UI.
        bindCall.enqueue(new Callback<NvResponse>() {
            @Override
            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                CommonUtil.log("bindDevice res==" + new Gson().toJson(response.code()));
                // Only HTTP success is inspected. Error code 1 means bound and 101 shows the
                // server message; HTTP errors and other codes end with no message to the user.
                if (response.isSuccessful()) {
                    NvResponse res = response.body();
                    if (res.getErrorCode() == 1) {
                        CommonUtil.log("bindDevice success==" + new Gson().toJson(res));
                        // 请求成功
                        Object data = res.getData();
                        try {
                            // data arrives as an untyped object, so it is serialized back to JSON
                            // and read field by field; any missing or mistyped key throws, and the
                            // host callback is not called.
                            JSONObject obj = new JSONObject(new Gson().toJson(data));
                            long id = obj.getLong("id");
                            String imei = obj.getString("imei");
                            String tutkuid = obj.getString("tutkuid");
                            String iccid = obj.getString("iccid");
                            String devtype = obj.getString("devtype");
                            String simtype = obj.getString("simtype");
                            String name = obj.getString("name");
                            long createtime = obj.getLong("createtime");
                            long updatetime = obj.getLong("updatetime");
                            String imsi = obj.getString("imsi");
                            // imsi is not a constructor argument, so it is set afterwards.
                            DeviceInfo devicemodel = new DeviceInfo(id, imei, tutkuid, iccid, devtype, simtype, name, createtime, updatetime);
                            devicemodel.setImsi(imsi);
                            // 成功的回调
                            if (connectInterface != null)
                                connectInterface.bindDevice(devicemodel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (res.getErrorCode() == 101) {
                        Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_SHORT).show();
                        // 请求失败
                        CommonUtil.log("bindDevice fail==" + new Gson().toJson(res));

                    }
                }

            }

            @Override
            public void onFailure(Call<NvResponse> call, Throwable t) {
                // Network failures are only logged.
                CommonUtil.log("bindDevice onFailure==");

            }
        });
    }
}
