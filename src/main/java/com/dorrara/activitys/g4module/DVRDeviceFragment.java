/*
 * Displays one bound device with its name and online state, and runs the actions on it: connect
 * over the mobile network, connect over Wi‑Fi, open its SIM page, rename it and unbind it.
 * setStatus asks the server for the online state and stores it in mDeviceMode, which the 4G button
 * reads. An online device is connected through the TUTK client at once. A dormant one is first
 * woken by wakeDevice; then startTimerToWait and getBooTimeOnce count down and poll the device's
 * last boot time until it is no older than the wake request. One lazily built connecting dialog,
 * its label and the request, timer and poll disposables are shared by these steps. The host
 * supplies the device and receives navigation and unbind calls through DVRDeviceInterface, and
 * EventBus messages refresh the status and carry renames between device pages.
 */
package com.dorrara.activitys.g4module;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.MyApplication;
import com.dorrara.activitys.WifiActivity;
import com.dorrara.base.RxLazyFragment;
import com.dorrara.entity.DeviceInfo;
import com.dorrara.entity.MessageWrap;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.NetDeviceService;
import com.dorrara.network.wifimodels.ConnectService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.tutk.TutkClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must set deviceInfo (setDeviceInfo or updateData) before the buttons are used, since
 * the click handlers, wake and connect paths read it directly. The host must also set
 * dvrDeviceInterface before the buttons are used.
 */
public class DVRDeviceFragment extends RxLazyFragment{



    @Override
    public int getLayoutResId() {
        return R.layout.g4_device_fragment;
    }


    @BindView(R.id.device_status)
    TextView mDeviceStatus ;

    @BindView(R.id.device_name)
    TextView mDeviceName ;

    /**
     * The device shown by this page. Renames from the edit dialog and from EDIT_COMPELETE events
     * change its name in place, so the host's copy sees the new name too.
     */
    private  DeviceInfo deviceInfo ;

    public DVRDeviceInterface getDvrDeviceInterface() {
        return dvrDeviceInterface;
    }

    public void setDvrDeviceInterface(DVRDeviceInterface dvrDeviceInterface) {
        this.dvrDeviceInterface = dvrDeviceInterface;
    }

    /**
     * Host callback. goToDeviceVideoMap navigates only when this is non-null, while a successful
     * unbind calls it directly.
     */
    private DVRDeviceInterface dvrDeviceInterface;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Assigned in finishCreateView, so unbind, rename and boot-time polling can only run once the
     * view has been created.
     */
    NetDeviceService netDeviceService ;

    @Override
    public void finishCreateView(Bundle state) {

        // Registered here and unregistered in onDestroyView, so status and rename events reach
        // this page only while its view exists.
        EventBus.getDefault().register(this);
        transaction = getFragmentManager().beginTransaction();

        // deviceInfo may arrive after the view is built; updateData and onResume then fill in the
        // name.
        if(mDeviceName!=null && deviceInfo !=null)
            mDeviceName.setText(deviceInfo.getName());

        netDeviceService = RetrofitHelper.getDeviceAPI();
    }

    /**
     * Returns this so the host can chain the call. When the view is not bound yet only the model
     * is stored, and finishCreateView, onVisible or onResume shows the name later.
     */
    public DVRDeviceFragment updateData(DeviceInfo deviceInfo){
        this.deviceInfo = deviceInfo;
        if(mDeviceName!=null )
            mDeviceName.setText(deviceInfo.getName());
        return this;
    }

    /**
     * Subscription of the per-second countdown started by startTimerToWait; set in onSubscribe and
     * cleared when the countdown ends.
     */
    private Disposable mCountdownDisposable;

    @OnClick({R.id.bt_wifi_connect,R.id.bt_4g_connect,R.id.device_sim,R.id.delete_device,R.id.iv_edit_device_name})
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * 连接远程设备，休眠状态时需要先唤醒设备
             */
            case R.id.bt_4g_connect:


                // mDeviceMode comes from the last setStatus reply and starts at 0, so a press
                // before the first reply shows the offline tip. The dialog is shown first because
                // wakeDevice and goToDeviceVideoMap both end by dismissing it.
                if(mDeviceMode == 1){
                    dialogShow();
                    wakeDevice();
                }
                else if(mDeviceMode == 2){

                    dialogShow();
                    goToDeviceVideoMap();

                }
                else if(mDeviceMode == 0){
                    CommonUtil.toastLog(getActivity(),getResources().getString(R.string.tip_status_offline));
                }

                break;

            /**
             * 连接wifi，连接成功则进入WiFi页面，否则提示跳转到WiFi设置页面进行连接
             */
            case R.id.bt_wifi_connect:

                // A local dialog that shadows the tipDialog field, so the field's cancel listener
                // and onDestroyView never close it; only the two Wi‑Fi callbacks below dismiss it.
                QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.tip_loading))
                        .create();
                tipDialog.show();

                ConnectService.getInstance()
                        .ConnectUserWifi(getContext())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean connected) throws Exception {

                                tipDialog.dismiss();

                                // true means the phone reached the device's Wi‑Fi and the Wi‑Fi
                                // page opens. false leads to the prompt that sends the user to the
                                // system Wi‑Fi picker.
                                if (connected) {
                                    gotoWifiActivity();
                                } else {
                                    showPromptDialog();
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                tipDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();
                            }
                        });


                break;
            case R.id.iv_edit_device_name:

                showEditDeviceNameDialog();

                break;

            case R.id.device_sim:
                // The SIM page receives the device's IMSI under the extra key "imsi".
                Intent intent = new Intent(getActivity(), G4DeviceSimActivity.class);
                intent.putExtra("imsi",deviceInfo.getImsi());
                startActivity(intent);
                break;

            case R.id.delete_device:

                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("")
                        .setMessage(R.string.text_sure_unbind_device)
                        .addAction(0, getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                        .setTipWord(getString(R.string.tip_waiting_unbind))
                                        .create();
                                tipDialog.show();

                                // Token and user id come from SPUtils. The id falls back to 4 when
                                // none is stored, and both ids go to the server as strings.
                                String Authorization = (String) SPUtils.get(getApplicationContext(), "Authorization", "");
                                int id = (int) SPUtils.get(getApplicationContext(), "id", 4);

                                netDeviceService
                                        .unbinding(Authorization, String.valueOf(id),String.valueOf(deviceInfo.getId()))
                                        .enqueue(new Callback<NvResponse>() {
                                            @Override
                                            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {

                                                // Unbinding counts as done only when the HTTP call
                                                // succeeded and the body's errorCode is 1. Only then
                                                // does the host remove the device through
                                                // unBindDevice.
                                                if(response.isSuccessful() && response.body().getErrorCode() == 1)
                                                {
                                                    Toast.makeText(getActivity(),R.string.tip_status_unbind_success,Toast.LENGTH_SHORT).show();
                                                    dvrDeviceInterface.unBindDevice(deviceInfo);
                                                }
                                                else {
                                                    Toast.makeText(getActivity(),R.string.tip_status_unbind_fail,Toast.LENGTH_SHORT).show();
                                                }

                                                tipDialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(Call<NvResponse> call, Throwable t) {
                                                Toast.makeText(getActivity(),R.string.tip_status_unbind_fail,Toast.LENGTH_SHORT).show();
                                                tipDialog.dismiss();
                                            }
                                        });


                            }
                        })
                        .create(R.style.QMUI_Dialog).show();

                break;

        }
    }


    @Override
    public void onDestroyView() {



        // Only the connect-flow dialog held in the field is closed here. The local dialogs of the
        // other actions are not. The wait for a waking camera ends with it.
        if (tipDialog != null && tipDialog.isShowing()) {
            dialogDismiss();
        }
        if (mTimerDisposable != null) mTimerDisposable.dispose();
        if (mCountdownDisposable != null) mCountdownDisposable.dispose();
        if (mOnceDisposable != null) mOnceDisposable.dispose();


        // Unregistered before super.onDestroyView, matching the register in finishCreateView, so
        // no EventBus message can reach setStatus or the rename handler after the view is gone.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    /**
     * The shared connecting dialog of the 4G flow. null means none is built; dialogDismiss resets
     * it to null so the next dialogShow builds a fresh one with a fresh label reference.
     */
    private QMUITipDialog tipDialog;

    /**
     * Holds whichever of the wake request or the TUTK connect was started last, because
     * goToDeviceVideoMap overwrites it. Cancelling the dialog disposes it so the result is
     * dropped.
     */
    private Disposable mRequestDisposable ;

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void dialogShow() {
        // Built only once per dialog lifetime. Repeated presses reuse the existing dialog until
        // dialogDismiss clears the field.
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.action_connecting))
                    .create();


            // Cancelling the dialog stops the whole connect flow: the pending request plus the
            // wait timer, the countdown and the boot-time poll.
            tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mRequestDisposable != null) {
                        CommonUtil.log("dialog dismiss and disposable.dispose connect cancle");
                    }

                    if (mRequestDisposable != null)
                        mRequestDisposable.dispose();
                    // The wait for a waking camera is cancelled too: its timer and both intervals.
                    if (mTimerDisposable != null) mTimerDisposable.dispose();
                    if (mCountdownDisposable != null) mCountdownDisposable.dispose();
                    if (mOnceDisposable != null) mOnceDisposable.dispose();
                }
            });

            // Keeps the last TextView among contentWrap's children as the tip label. The countdown
            // and the poll write their text into it; if no TextView is found, the field keeps its
            // earlier value.
            final ViewGroup contentWrap = tipDialog.findViewById( R.id.contentWrap);
            for (int i=0;i<contentWrap.getChildCount();i++){
                View view = contentWrap.getChildAt(i);
                if(view instanceof TextView){
                    mTipDialogTextView = (TextView)view;
                }
            }

        }
        tipDialog.show();

        CommonUtil.log("dialog show");


    }


    /**
     * Setting the field to null matters: dialogShow decides from null whether to build a new
     * dialog, so without it a dismissed dialog would be shown again.
     */
    private void dialogDismiss() {
        if (tipDialog != null) {
            CommonUtil.log("dialog dismiss");
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    private void gotoWifiActivity() {
        Intent gotoWifiIntent = new Intent(getActivity(), WifiActivity.class);
        getActivity().startActivity(gotoWifiIntent);
    }

    /**
     * Offers a single action that opens the system Wi‑Fi picker through ACTION_PICK_WIFI_NETWORK,
     * so the user can join the device's network by hand and then press Wi‑Fi connect again.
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

    /**
     * Implemented by the host. updateFragment asks it to switch to the fragment named by class
     * name for this device, and unBindDevice tells it the server has unbound the device.
     */
    interface DVRDeviceInterface{
        void updateFragment(String fragmentName, DeviceInfo deviceInfo);
        void unBindDevice(DeviceInfo deviceInfo);
    }

    /**
     * 0 offline, 1 reachable but dormant (must be woken), 2 online. Only setStatus writes it, and
     * only while the status label is bound.
     */
    private  int mDeviceMode = 0;

    /**
     * Asks apiOnline with the device's IMEI and IMSI on the io scheduler, then maps the reply on
     * the main thread to the label, its colour and mDeviceMode. Returns at once when no device is
     * set.
     */
    private void setStatus(){


        if(deviceInfo == null)
            return;

        RetrofitHelper.getG4DeviceNet().apiOnline(deviceInfo.getImei(),deviceInfo.getImsi())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse nvResponse) throws Exception {


                        CommonUtil.log("device "+deviceInfo.getImei()+"  apiOnline==>" + new Gson().toJson(nvResponse));
                        // A reply whose errorCode is not 1 leaves both the label and mDeviceMode
                        // as they were.
                        if(nvResponse.getErrorCode() == 1) {

                            // The data is cast to String, so the server must send the state as
                            // text such as "2". For example "1" gives blue, mode 1; "0" gives red,
                            // mode 0; "2" gives green, mode 2; anything else, such as "3", falls
                            // to the final branch and counts as offline.
                            String status = (String) nvResponse.getData();
                            CommonUtil.log("device apiOnline==>" + status);

                            if(status.equals("1") && mDeviceStatus!=null){
                                mDeviceStatus.setText(R.string.device_status_accoff);
                                mDeviceStatus.setTextColor(Color.BLUE);
                                mDeviceMode = 1;
                            }
                            else if(status.equals("0") && mDeviceStatus!=null){
                                mDeviceStatus.setText(R.string.device_status_unonline);
                                mDeviceStatus.setTextColor(Color.RED);
                                mDeviceMode = 0;
                            }
                            else if(status.equals("2") && mDeviceStatus!=null){
                                mDeviceStatus.setText(R.string.device_status_online);
                                mDeviceStatus.setTextColor(Color.GREEN);
                                mDeviceMode = 2;
                            }
                            else{
                                if(mDeviceStatus!=null){
                                    mDeviceStatus.setText(R.string.device_status_unonline);
                                    mDeviceStatus.setTextColor(Color.RED);
                                    mDeviceMode = 0;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request is shown as offline and sets mode 0, so the 4G button
                        // then only shows the offline tip.
                        CommonUtil.log("apiOnline==>" + throwable.toString());
                        if(mDeviceStatus!=null){
                            mDeviceStatus.setText(R.string.device_status_unonline);
                            mDeviceStatus.setTextColor(Color.RED);
                            mDeviceMode = 0;
                        }
                    }
                });
    }


    /**
     * Records the wake time in epoch milliseconds before sending apiWakeup. getBootTime later
     * compares the device's boot time with it to tell a fresh boot from an old one.
     */
    private void wakeDevice(){

        /**
         * 唤醒时间
         */
        wakeUpDeiveTime = System.currentTimeMillis();

        mRequestDisposable = RetrofitHelper.getG4DeviceNet().apiWakeup(deviceInfo.getImei(),deviceInfo.getImsi())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse nvResponse) throws Exception {

                        // The try covers the parse below. A reply whose data is not a whole number
                        // throws inside it, and the catch only logs, so the connecting dialog
                        // stays until the user cancels it.
                        try {
                            CommonUtil.log("device apiWakeup==>" + new Gson().toJson(nvResponse));
                            if (nvResponse.getErrorCode() == 1) {

                                String reply = (String) nvResponse.getData();
                                CommonUtil.log("device apiWakeup==>" + reply);

                                // The reply holds a number: 0 means already awake, so connect now;
                                // a negative value means failure; a positive value is the wake
                                // wait in seconds. For example "15" starts a 15‑second wait.
                                int wakeResult = Integer.parseInt(reply);
                                if (wakeResult == 0) {
                                    goToDeviceVideoMap();
                                } else if (wakeResult < 0) {

                                    dialogDismiss();
                                    Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();
                                } else if (wakeResult > 0) {
                                    startTimerToWait(wakeResult);
                                }
                            } else {
                                dialogDismiss();
                                Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            CommonUtil.log("apiWakeup res success but error == "+e.toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialogDismiss();
                        Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 等待设备唤醒的时间
    int waitimeCount =1;
    /**
     * 额外等待的秒数，也是查询启动时间的最多次数
     */
    int startBootTime = 20;

    Disposable mTimerDisposable = null;


    /**
     *
     * @param waitime 等待时间, 单位 秒
     */
    private  void startTimerToWait(int waitime){

        // The countdown covers the wake wait plus the whole polling window. For example waitime 15
        // with startBootTime 20 gives 35, so the label runs from "35S" down to "1S".
        waitimeCount = startBootTime + waitime;


        /**
         *  等待结束后开始查询设备启动时间
         */
        mTimerDisposable = Observable.timer(waitime,TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        // The timer fires once after waitime seconds and starts the boot-time
                        // poll. The countdown below keeps running alongside it.
                        getBooTimeOnce();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        // interval emits 0 one second after subscription, then 1, 2 and so on. Its disposable is
        // captured in onSubscribe so dialog cancel, onDestroyView and getBootTime can stop it.
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        mCountdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {


                        // Shows the seconds left as waitimeCount minus the tick. With waitimeCount
                        // 35, tick 0 shows "35S" and tick 34 shows "1S".
                        if(aLong-waitimeCount < 0) {
                            CommonUtil.log("waitimeCount-aLong==>" + (aLong - waitimeCount));
                            mTipDialogTextView.setText(waitimeCount-aLong + "S");
                        }
                        else {


                            // At tick waitimeCount (35 in the example) the countdown resets the
                            // label to the connecting text and disposes itself.
                            mTipDialogTextView.setText(getString(R.string.action_connecting));
                            if(mCountdownDisposable != null) {
                                mCountdownDisposable.dispose();
                                mCountdownDisposable = null;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if(mCountdownDisposable != null) {
                            mCountdownDisposable.dispose();
                            mCountdownDisposable = null;
                        }
                    }
                });
    }

    private TextView mTipDialogTextView;

    Disposable mOnceDisposable = null;
    /**
     * Polls once a second. Ticks 0 to 19 each call getBootTime, so startBootTime is also the
     * number of requests; at tick 20 the wait fails with a toast.
     */
    private void getBooTimeOnce(){

        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        mOnceDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {


                        if(aLong-startBootTime < 0) {
                            CommonUtil.log("aLong-startBootTime==>" + (aLong - startBootTime));
                            // Rewrites the label with the connecting text every tick, in the same
                            // second the countdown writes its seconds value.
                            mTipDialogTextView.setText(getString(R.string.action_connecting));
                            getBootTime();
                        }
                        else{
                            // Dismisses the dialog directly rather than through dialogDismiss, so
                            // the field still holds this dialog and the next dialogShow shows it
                            // again.
                            if(tipDialog!=null)
                                tipDialog.dismiss();
                            if(mOnceDisposable != null) {
                                mOnceDisposable.dispose();
                                mOnceDisposable = null;
                            }

                            Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if(mOnceDisposable != null) {
                            mOnceDisposable.dispose();
                            mOnceDisposable = null;
                        }

                    }
                });
    }

    /**
     * Each poll tick sends its own request without waiting for earlier ones. The first reply
     * showing a boot no older than the wake request stops the countdown and poll and connects.
     */
    private void getBootTime() {

        String Authorization = (String) SPUtils.get(getApplicationContext(), "Authorization", "");

        Observable<NvResponse> nvResponseObservable = netDeviceService.getDevLastBootTimeByImei(Authorization, deviceInfo.getImei());
        nvResponseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse nvResponse) throws Exception {

                        CommonUtil.log("device getBootTime==>" + new Gson().toJson(nvResponse));

                        if (nvResponse.getErrorCode() == 1) {

                            // The data is turned into text and parsed as a long, then compared
                            // directly with the wake time in milliseconds. For example, woken at
                            // 1,000,000 with boot 1,000,500 connects, while boot 999,000 is an
                            // earlier boot and polling continues.
                            long bootTime = Long.parseLong(String.valueOf(nvResponse.getData()));

                            CommonUtil.log("device 启动时间 bootTime==>" + bootTime);
                            CommonUtil.log("device 唤醒时间 wakeUpDeiveTime==>" + wakeUpDeiveTime);

                            if (bootTime >= wakeUpDeiveTime) {
                                CommonUtil.log("OK 启动时间 大于 唤醒时间 ...... 准备启动");

                                if (mOnceDisposable != null) {
                                    mOnceDisposable.dispose();
                                    mOnceDisposable = null;
                                }

                                if (mCountdownDisposable != null) {
                                    mCountdownDisposable.dispose();
                                    mCountdownDisposable = null;
                                }

                                goToDeviceVideoMap();

                            }
                            // 启动时间小于 唤醒时间
                            else {

                                CommonUtil.log("异常 启动时间 小于 唤醒时间 ......");
                            }
                        } else {
                            // An errorCode other than 1 ends the whole wait: both intervals stop,
                            // the dialog closes and the failure toast shows.
                            if (mOnceDisposable != null) mOnceDisposable.dispose();
                            if (mCountdownDisposable != null) mCountdownDisposable.dispose();
                            dialogDismiss();
                            Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CommonUtil.log("device nvResponseObservable 3==>" + throwable.toString());
                        // A failed request ends the wait the same way as an error reply.
                        if (mOnceDisposable != null) mOnceDisposable.dispose();
                        if (mCountdownDisposable != null) mCountdownDisposable.dispose();
                        dialogDismiss();
                        Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Runs the blocking TUTK connect on Schedulers.single, so connect attempts run one after
     * another off the main thread, and delivers the result on the main thread. The disposable is
     * stored so cancelling the dialog drops the result.
     */
    private void goToDeviceVideoMap() {



        CommonUtil.log("start goToDeviceVideoMap=========");

        mRequestDisposable = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // The device's TUTK uid must be set on the shared client before connecting, since
                // the client connects to whichever uid was set last.
                TutkClient.getInstance().setUid(deviceInfo.getTutkuid());
                return TutkClient.getInstance().connectedAndStartAVClient();
            }
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean connect) throws Exception {

                        CommonUtil.log("connect tutk==>" + connect);

                        // The dialog closes on every outcome before the result is checked.
                        dialogDismiss();
                         // Navigation needs both a successful connect and a host callback;
                         // otherwise the failure toast shows.
                         if (connect && dvrDeviceInterface != null) {


                            dvrDeviceInterface.updateFragment(VideoMapFragment.class.getName() ,deviceInfo);

                        }
                         else
                        {
                            Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialogDismiss();
                        Toast.makeText(getActivity(), R.string.tip_status_connect_fail, Toast.LENGTH_SHORT).show();
                    }
                });

    }



    /**
     * Epoch milliseconds at the last wakeDevice call; getBootTime's comparison uses it.
     */
    long wakeUpDeiveTime ;

    FragmentTransaction transaction ;

    @Override
    protected void onVisible() {
        super.onVisible();

        if(mDeviceName!=null && getDeviceInfo()!=null && getDeviceInfo().getName()!=null)
            mDeviceName.setText(getDeviceInfo().getName());

        EventBus.getDefault().post(new MessageWrap(MessageWrap.NETWORK_SUCCESS));
        CommonUtil.log("DVRDeviceFragment onVisible");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap) {
        // Code 19 carries the renamed device in object; only the page of the same id takes its
        // name. Codes 21 and 22 both just refresh the online status.
        if(messageWrap.code == MessageWrap.EDIT_COMPELETE)
        {
            DeviceInfo renamed = (DeviceInfo) messageWrap.object;
            // Devices are matched by id, since the event carries another page's DeviceInfo object.
            // After renaming, the application's device list is saved under the key "devicelist".
            if(renamed.getId() == deviceInfo.getId()){
                deviceInfo.setName(renamed.getName());
                SPUtils.saveObject(getApplicationContext(),"devicelist",((MyApplication)getActivity().getApplication()).getAppListDevices());
            }
        }
        else if(messageWrap.code == MessageWrap.NETWORK_FAIL){
            setStatus();
            CommonUtil.log("DVRDeviceFragment NETWORK_FAIL");
        }
        else if(messageWrap.code == MessageWrap.NETWORK_SUCCESS){
            setStatus();
            CommonUtil.log("DVRDeviceFragment NETWORK_SUCCESS");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mDeviceName!=null && deviceInfo!=null && deviceInfo.getName() !=null)
            mDeviceName.setText(deviceInfo.getName());
        // The status is fetched again on every resume, so returning from the Wi‑Fi or SIM page
        // shows a fresh state.
        setStatus();

        CommonUtil.log("DVRDeviceFragment onresume");
    }

    /**
     * Asks for a new name, prefilled with the current one, and sends it with updatedevice. On
     * success the label and model change and EDIT_COMPELETE is posted with this device so other
     * pages can match it by id.
     */
    private void showEditDeviceNameDialog(){

        final QMUIDialog.EditTextDialogBuilder builder = new  QMUIDialog.EditTextDialogBuilder(getActivity());
        builder.setTitle(R.string.text_edit_device_name)
                .setPlaceholder(R.string.text_new_device_name)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setDefaultText(deviceInfo.getName())
                .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(final QMUIDialog dialog, int index) {

                        final CharSequence text = builder.getEditText().getText();
                        // An empty entry keeps the dialog open and shows the placeholder text as a
                        // toast.
                        if (text != null && text.length() > 0) {
                            dialog.dismiss();

                            String Authorization = (String) SPUtils.get(getApplicationContext(), "Authorization", "");
                            int id = (int) SPUtils.get(getApplicationContext(), "id", 4);

                            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                    .setTipWord(getString(R.string.tip_waiting_edit))
                                    .create();
                            tipDialog.show();

                            netDeviceService
                                    .updatedevice(Authorization,String.valueOf(id),String.valueOf(deviceInfo.getId()), text.toString())
                                    .enqueue(new Callback<NvResponse>() {
                                        @Override
                                        public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {


                                            // Success needs a non-null body with errorCode 1. Any
                                            // other reply only closes the waiting dialog and
                                            // leaves the name unchanged.
                                            if(response.body() != null && response.body().getErrorCode() == 1){

                                                mDeviceName.setText(text);
                                                deviceInfo.setName(text.toString());
                                                EventBus.getDefault().post(new MessageWrap(MessageWrap.EDIT_COMPELETE,deviceInfo));

                                            }
                                            tipDialog.dismiss();



                                        }

                                        @Override
                                        public void onFailure(Call<NvResponse> call, Throwable t) {

                                            // A network failure only closes the waiting dialog,
                                            // with no toast, and the name stays unchanged.
                                            tipDialog.dismiss();

                                        }
                                    });


                        } else {
                            Toast.makeText(getActivity(), R.string.text_new_device_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }
}
