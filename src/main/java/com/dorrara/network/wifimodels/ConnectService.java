/*
 * Keeps one shared helper that switches Wi-Fi on, ties the app process's network traffic to a
 * Wi-Fi network, and checks whether the camera answers over that link. bindWifiNetWork registers a
 * one-shot request callback that binds the process once a Wi-Fi network becomes available.
 * ConnectUserWifi wraps a heartbeat in an Observable that runs on the io scheduler and, on
 * success, stores the current SSID in preferences. Wi-Fi is switched on in the private
 * constructor, so the first getInstance call has that side effect.
 */
package com.dorrara.network.wifimodels;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.tortetec.nvtkit.NVTKitModel;
import com.dorrara.MyApplication;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class ConnectService {
    private static final String TAG = ConnectService.class.getName();
    static ConnectService _instance = null;
    private WifiManager mWifiManager;
    /**
     * Runs once per process through getInstance; if Wi-Fi is disabled it asks WifiManager to
     * enable it and does not wait for the radio to come up.
     */
    private ConnectService(){
        //获取WifiManager
        mWifiManager=(WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ConnectService getInstance(){
        if(_instance == null){
            _instance = new ConnectService();
        }
        return _instance;
    }



    /**
     * Below Lollipop nothing happens. From Lollipop on, a network request for the Wi-Fi transport
     * is registered and the binding happens later in the callback, so this method returns before
     * any binding is done.
     */
    public void bindWifiNetWork(Context context){
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Marshmallow and later use the instance method bindProcessToNetwork; older
                    // versions use the static setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.i(TAG, "bindWifiNetWork Successed");
                        connectivityManager.bindProcessToNetwork(null); //恢复默认
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        Log.i(TAG, "bindWifiNetWork Successed");
                        ConnectivityManager.setProcessDefaultNetwork(null);//恢复默认
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    //绑定后解除注册回调
                    connectivityManager.unregisterNetworkCallback(this);


                }
            });
        }
    }


    /**
     * 连接用户wifi
     */
    public Observable<Boolean> ConnectUserWifi(final Context context){
        // The heartbeat runs on an io thread only when the Observable is subscribed; a null reply
        // emits false and any other reply emits true.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                String ret = NVTKitModel.devHeartBeat();
                Log.i(TAG, "ret = " + ret);
                if (ret == null) {
                    e.onNext(false);
                    e.onComplete();
                }else{
                    e.onNext(true);
                    e.onComplete();
                    // True and completion are emitted before the SSID is read, so the subscriber
                    // has already seen success even if saving the SSID fails afterwards.
                    WifiManager wifimanage=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取wifi服务
                    WifiInfo wifiinfo= wifimanage.getConnectionInfo();
                    // The substring below drops the first and last character, so an SSID reported
                    // as "\"Cam01\"" is stored as Cam01.
                    String connect_wifi_ssid = wifiinfo.getSSID();
                    CommonUtil.log("connect ssid==>" + connect_wifi_ssid);

                    //去掉SSID两端的引号后保存
                    SPUtils.put(context,"wifisave",connect_wifi_ssid.substring(1,connect_wifi_ssid.length() - 1));


                }

            }
        }).subscribeOn(Schedulers.io());
    }



}
