/*
 * Runs the live-view screen for a camera device reached over Wi-Fi: it shows the video stream and
 * a recording timer, with buttons for photo, recording, camera switch, settings and the device's
 * file list. onCreate binds the views, registers eventHandler with NVTKitModel, starts the socket
 * heartbeat, sends the language and reads the IMEI, and registers a Wi-Fi broadcast receiver;
 * onDestroy removes the listener, stops the heartbeat and unregisters the receiver. onResume puts
 * the device into mode 1, starts the preview, turns recording on, checks status, sets the clock
 * and starts the timer, while onPause stops the video and the timer, so each return to the screen
 * runs that sequence again. The DeviceSerivce singleton's isRecording and isRecAble flags are the
 * shared state: device events delivered to eventHandler write them, and the click handlers read
 * them to decide whether to ask for confirmation or show the no-card tip.
 */
package com.dorrara.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.nvtkit.ai;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.base.BaseAppCompatActivity;
import com.dorrara.network.wifimodels.ConnectService;
import com.dorrara.network.wifimodels.DeviceSerivce;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.HttpUtil;
import com.dorrara.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Implements View.OnLayoutChangeListener so that onLayoutChange can resize the video output
 * whenever the observed view's size changes.
 */
public class WifiActivity extends BaseAppCompatActivity implements View.OnLayoutChangeListener {

    private static final String TAG = "com.dorrara.activitys." + WifiActivity.class.getSimpleName();
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.btSwitch)
    Button btSwitch;
    @BindView(R.id.btRecord)
    Button btRecord;
    @BindView(R.id.topController)
    FrameLayout topController;
    @BindView(R.id.video_surface_frame)
    FrameLayout surface_frame;
    @BindView(R.id.surface)
    SurfaceView surface_view;

    @BindView(R.id.video_zoom)
    ImageButton video_zoom;
    @BindView(R.id.record_time)
    TextView record_time;


    /**
     * Created by initWifiConnection and set back to null by unReigsterWifi, so a second unregister
     * call finds null and does nothing.
     */
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Flipped by every tap on the video frame; true means the last tap made the zoom button
     * visible.
     */
    private boolean isShowController = false;
    /**
     * True while the screen is in landscape full screen; the zoom button, back, home and
     * onConfigurationChanged all write it, and the last of these sets it from the real
     * orientation.
     */
    private boolean m_isLandscape = false;
    /**
     * Built lazily on the first disconnect and then reused, so repeated disconnect broadcasts show
     * the same dialog instead of stacking new ones.
     */
    private QMUIDialog mQMUIDialogExit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, otherwise the bound fields would
        // find no views.
        setContentView(R.layout.fragment_wifi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        // initView and initTopBar use bound fields, so they have to come after the bind call.
        initView();
        initTopBar();
        // The event listener is set before the heartbeat starts, so events produced once the
        // heartbeat is running reach eventHandler.
        NVTKitModel.setWifiEventListener(eventHandler);
        SocketHBModel.startSocketHB();
        Log.i(TAG, "onCreate");
        // Called after initTopBar so its window flag changes are applied last; on API 21 and above
        // it clears FLAG_TRANSLUCENT_STATUS and paints the status bar red.
        setStatusBarColor(Color.RED, this);
        saveDeviceImei();
        // The receiver registered here is unregistered in onDestroy through unReigsterWifi.
        initWifiConnection();
    }

    /**
     * Listens for Wi-Fi state, network state and scan results; only network state changes lead to
     * any action, either the exit dialog or binding the Wi-Fi network.
     */
    public void initWifiConnection() {
        wifiReceiver = new WifiActivity.WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * The null check keeps unregisterReceiver from being called when nothing was registered.
     */
    public void unReigsterWifi() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = null;
    }


    /**
     * Besides storing the IMEI, this picks a language code and sends it to the device, and also
     * subscribes to getWifiSwitchMode to decide whether the camera switch button is shown.
     */
    private void saveDeviceImei() {
        String language;
        DataKeeper dataKeeper = new DataKeeper(getApplicationContext(), "stored");
        // Index "0", which is also the default, means follow the system locale; "1", "2" and "3"
        // force a code, and any other value falls back to en_US.
        String languageIndex = dataKeeper.get("launguage_index", "0");
        // 获取系统设置的当前语言
        CommonUtil.log("Locale.getDefault().toString()==>" + Locale.getDefault().toString());
        CommonUtil.log("Locale.ENGLISH.toString()==>" + Locale.ENGLISH.toString());

        // Example: a system locale of "zh_TW" contains both "zh" and "TW" and gives zh_TW, "zh_HK"
        // has "zh" but no "TW" and gives zh_CN, and "fr_FR" gives en_US.
        if (languageIndex.equals("0")) {

            language = Locale.getDefault().toString();
            int position = language.indexOf("zh");
            if (position >= 0) {
                int position_TW = language.indexOf("TW");
                if (position_TW >= 0) {
                    language =  "zh_TW";
                } else {
                    language =  "zh_CN";
                }
            } else {
                language = "en_US";
            }
        } else if (languageIndex.equals("1")) {
            language = "zh_CN";
        } else if (languageIndex.equals("2")) {
            language = "zh_TW";
        } else if (languageIndex.equals("3")) {
            language = "en_US";
        } else {
            language = "en_US";
        }

        // The anonymous Runnable can only capture an effectively final local, and language is
        // assigned in several branches, so it is copied here.
        String finalLanguage = language;
        // Both device requests run on this new thread, away from the main thread, and run one
        // after the other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure of the language request is swallowed, so the IMEI request below
                    // still runs.
                    String responseBody = HttpUtil.sendGet2("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8008&par=0&str=" + finalLanguage);
                    CommonUtil.log("8008 res==>" + responseBody);
                } catch (Exception e) {

                }

                try {
                    String responseBody = HttpUtil.sendGet2("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8072");
                    CommonUtil.log("8072 res==>" + responseBody);
                    // The IMEI is the text between the opening and closing tags: for
                    // "<IMEI>abc</IMEI>" the start is the index of "<IMEI>" plus its length of 6,
                    // and the end is the index of "</IMEI>".
                    int imei_index = responseBody.indexOf("<IMEI>");
                    CommonUtil.log("ResponseBody imeiIndex0==>" + imei_index);
                    int imei_index1 = responseBody.indexOf("</IMEI>");
                    // If "</IMEI>" is absent its index is -1, substring throws, and the empty
                    // catch skips the save below.
                    String imei = responseBody.substring(imei_index + "<IMEI>".length(), imei_index1);
                    CommonUtil.log("ResponseBody imei==>" + imei);

                    // IMSI is parsed the same way but only logged, and only when both its tags
                    // are there, so a missing IMSI does not stop the IMEI from being stored.
                    int imsi_index = responseBody.indexOf("<IMSI>");
                    int imsi_index1 = responseBody.indexOf("</IMSI>");
                    if (imsi_index >= 0 && imsi_index1 >= 0) {
                        String imsi = responseBody.substring(imsi_index + "<IMSI>".length(), imsi_index1);
                        CommonUtil.log("ResponseBody imsi==>" + imsi);
                    }

                    // Stored under "saveImei" only after the parse above succeeded.
                    SPUtils.put(WifiActivity.this, "saveImei", imei);
                    CommonUtil.log("save imei success==>" + imei);
                } catch (Exception e) {

                }
            }
        }).start();
        // Runs on the main thread and shows or hides btSwitch from the emitted flag; INVISIBLE
        // keeps the button's layout space, and errors are ignored, leaving the button as laid out.
        DeviceSerivce.getInstance().getWifiSwitchMode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (btSwitch != null) {
                            btSwitch.setVisibility(aBoolean ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * The back image button calls finish directly, so unlike onBackPressed it closes the screen
     * even in landscape.
     */
    private void initTopBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.wifi_dvr_title));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiActivity.this.finish();
            }
        });
    }

    /**
     * Below API 21 this does nothing; in the shown code the activity passed in is always this one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int color, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Receives message 1000 five seconds after a tap on the video frame and hides the zoom button
     * only in landscape, so in portrait the button keeps the state the last tap gave it.
     */
    Handler zoomHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                if (m_isLandscape) {
                    video_zoom.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * In landscape, home only requests portrait, without the full-screen exit and top bar restore
     * that onBackPressed does; otherwise it goes back. Both paths fall through to the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (m_isLandscape) {
                    m_isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    onBackPressed();
                }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Handed to NVTKitModel.videoPlayForLiveView; a message whose obj text is "reSize" fits the
     * video output to the frame. msg.obj must not be null, since toString is called on it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String param = msg.obj.toString();
            switch (param) {
                case "reSize":
                    resetVlcWindow();
                    break;
            }
        }
    };

    /**
     * Undoes the registrations made in onCreate: heartbeat, device event listener and Wi-Fi
     * receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketHBModel.stopSocketHB();
        NVTKitModel.removeWifiEventListener();
        unReigsterWifi();
    }

    /**
     * concatMap keeps the steps in order, each starting only after the previous one emits: mode 1,
     * live view on the main thread, recording on, then status check, clock and timer. Any error
     * ends the chain silently in onError, and the remaining steps do not run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //切换预览模式
        DeviceSerivce.getInstance().changeMode(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        //开始预览
                        NVTKitModel.videoPlayForLiveView(
                                WifiActivity.this,
                                surface_frame,
                                mHandler,
                                surface_view,
                                WifiActivity.this);
                    }
                })
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        //开始录像
                        return DeviceSerivce.getInstance().switchRecordState(true);
                    }
                })
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        // No subscribeOn is applied, so this body runs on whichever thread
                        // delivers the result of switchRecordState.
                        return Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                //检测设备状态
                                DeviceSerivce.getInstance().check_deviceStatus();
                                //设置设备时间
                                DeviceSerivce.getInstance().setSystemTime();
                                // Only removes and posts Handler messages, which is allowed from
                                // any thread; the timer ticks themselves run on the main thread's
                                // looper.
                                updateRecTimeUI();
                                return true;
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The callable above always returns true, so the label's visibility simply
                        // follows isRecording.
                        if (aBoolean) {
                            if (DeviceSerivce.getInstance().isRecording) {
                                record_time.setVisibility(View.VISIBLE);
                            } else {
                                record_time.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Settings and the file list both stop recording before they open, so while recording they
     * first ask for confirmation; the file list also needs isRecAble, while photo and record check
     * isRecAble inside their own methods.
     */
    @OnClick({R.id.btSetting, R.id.btSwitch, R.id.btPhoto, R.id.btRecord, R.id.btFileList})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btSetting:
                if (DeviceSerivce.getInstance().isRecording == true) {
                    //需要暂停录影
                    new QMUIDialog.MessageDialogBuilder(this)
                            .setTitle(R.string.user_info_need_stopvideo)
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
                                    WifiActivity.this.onSetting();
                                }
                            })
                            .show();
                } else {
                    onSetting();
                }
                break;
            case R.id.btSwitch:
                onSwitchCamera(v);
                break;
            case R.id.btPhoto:
                onTakePhoto();
                break;
            case R.id.btRecord:
                onRecord(v);
                break;
            case R.id.btFileList:
                if (DeviceSerivce.getInstance().isRecAble) {
                    if (DeviceSerivce.getInstance().isRecording == true) {
                        //需要暂停录影
                        new QMUIDialog.MessageDialogBuilder(this)
                                .setTitle(R.string.user_info_need_stopvideo)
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
                                        WifiActivity.this.OnFileList();
                                    }
                                })
                                .show();
                    } else {
                        OnFileList();
                    }
                } else {
                    CommonUtil.toastLog(WifiActivity.this, getString(R.string.tip_no_sdcard));
                }
                break;
        }
    }


    /**
     * Called by eventHandler for device events 1 and 2; it writes isRecording, swaps the record
     * button's image and label, and starts or stops the timer.
     */
    private void updateRecStatusUI(boolean isRec) {
        DeviceSerivce.getInstance().isRecording = isRec;
        if (isRec) {
            record_time.setVisibility(View.VISIBLE);
            Drawable drawable = getDrawable(R.drawable.wifi_start_record);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//需要设置一下，才能显示图片
            btRecord.setText(getString(R.string.recording_no));
            btRecord.setCompoundDrawables(null, drawable, null, null);// 在上方添加图片
            record_time.setVisibility(View.VISIBLE);
            updateRecTimeUI();
        } else {
            record_time.setVisibility(View.INVISIBLE);
            Drawable drawable = getDrawable(R.drawable.wifi_stop_record);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//需要设置一下，才能显示图片
            btRecord.setText(getString(R.string.recording_yes));
            btRecord.setCompoundDrawables(null, drawable, null, null);// 在上方添加图片
            record_time.setVisibility(View.INVISIBLE);
            stopUpdateRecTimeUI();
        }
    }

    /**
     * Resets the label to "00:00" and the counter to 0 and removes pending tick messages, which
     * ends the tick loop; with the counter at 0, the next start queries the device first.
     */
    private void stopUpdateRecTimeUI() {
        int seconds = 0;
        int minutes = 0;
        record_time.setText(String.format("%02d:%02d", minutes, seconds));
        mRecordTime = 0;
        updateUIHandler.removeCallbacksAndMessages(null);
        Log.i(TAG, "stopUpdateRecTimeUI ");
    }

    /**
     * Removing pending messages first keeps a single tick chain alive; without it, repeated calls
     * from onResume, onRecord and event 1 would stack chains and make the timer run faster.
     */
    private void updateRecTimeUI() {
        updateUIHandler.removeCallbacksAndMessages(null);
        updateUIHandler.sendEmptyMessage(1000);
    }

    private Disposable m_UpdateTimeDisposable;
    /**
     * Recorded seconds, shown as minutes and seconds; 75 is shown as "01:15".
     */
    private Integer mRecordTime = 0;
    /**
     * Ticks every 1000 ms; when the counter is 0 or a multiple of 60 it asks the device for the
     * recording time on an io thread instead of counting, otherwise it adds one.
     */
    private Handler updateUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                //每60秒获取一次录制时间
                if (mRecordTime == 0 || mRecordTime % 60 == 0) {
                    Observable.fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            String recTime = NVTKitModel.qryRecTime();
                            Log.i(TAG, "qryRecTime =  " + recTime);
                            if (!TextUtils.isEmpty(recTime)) {
                                // A reply that is not a number makes Integer.valueOf throw; the
                                // empty error consumer ignores it and the counter keeps its old
                                // value.
                                mRecordTime = Integer.valueOf(recTime);
                            } else {
                                mRecordTime = 0;
                            }
                            return true;
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            });
                } else {
                    mRecordTime++;
                }
                Log.i(TAG, "updateRecTimeUI =  " + String.valueOf(mRecordTime));
                if (record_time != null) {
                    // Visibility is re-read from isRecording on every tick, so a state change from
                    // an event shows up within a second.
                    record_time.setVisibility(DeviceSerivce.getInstance().isRecording ? View.VISIBLE : View.INVISIBLE);
                    record_time.setText(String.format("%02d:%02d", mRecordTime / 60, mRecordTime % 60));
                }
                // Re-posts itself, so the loop only ends when stopUpdateRecTimeUI or a new
                // updateRecTimeUI removes the pending message.
                updateUIHandler.sendEmptyMessageDelayed(1000, 1000);
            }

        }
    };

    /**
     * Stops the video and the timer; onResume starts both again through its whole mode and
     * recording sequence.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NVTKitModel.videoStop();
        stopUpdateRecTimeUI();

    }

    /**
     * The zoom button starts hidden, and each tap on the video frame toggles it.
     */
    private void initView() {
        video_zoom.setVisibility(View.INVISIBLE);
        surface_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowController) {
                    video_zoom.setVisibility(View.GONE);
                } else {
                    video_zoom.setVisibility(View.VISIBLE);
                }
                isShowController = !isShowController;
                // Cancelling the earlier hide message means the five seconds always count from the
                // latest tap.
                zoomHideHandler.removeMessages(1000);
                zoomHideHandler.sendEmptyMessageDelayed(1000, 5000);
            }
        });
    }


    /**
     * Switches between portrait with the top bar and landscape full screen without it; the frame's
     * own size is set in onConfigurationChanged.
     */
    @OnClick({R.id.video_zoom})
    public void OnButtonClick(View view) {
        if (m_isLandscape) {
            m_isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CommonUtil.exitFullScreen(this);
            mTopBar.setVisibility(View.VISIBLE);
        } else {
            m_isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            CommonUtil.enterFullScreen(this);
            mTopBar.setVisibility(View.GONE);
            video_zoom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back first leaves landscape full screen, and only a press in portrait leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (m_isLandscape) {
            m_isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CommonUtil.exitFullScreen(this);
            mTopBar.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 手机旋转之后会执行
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Setting m_isLandscape from the real orientation keeps it right even when the rotation
        // did not come from the zoom button.
        super.onConfigurationChanged(newConfig);
        CommonUtil.changeAppLanguage(this);
        Log.i(TAG, "onConfigurationChanged");
        m_isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        LinearLayout.LayoutParams params;
        // Portrait gives the frame full width and a fixed 200 dp height, while landscape fills the
        // parent; the LinearLayout params assume the frame sits in a LinearLayout.
        if (!m_isLandscape) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dp2px(this, 200));
            surface_frame.setLayoutParams(params);
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            surface_frame.setLayoutParams(params);
        }
        // The new params take effect at the next layout pass, so the frame sizes read here can
        // still be the old ones.
        resetVlcWindow();
    }

    /**
     * 设置窗口大小
     */
    public void resetVlcWindow() {
        // Uses the frame's current pixel size as both the window size and an aspect ratio string,
        // so a 1080 by 600 frame gives "1080:600".
        ai.a().getVLCVout().setWindowSize(surface_frame.getWidth(), surface_frame.getHeight());
        ai.a().setAspectRatio(surface_frame.getWidth() + ":" + surface_frame.getHeight());
        ai.a().setScale(0);
    }


    /**
     * Without isRecAble only the no-card tip appears; otherwise a loading dialog stays up until
     * the photo result, and both the result and the error path dismiss it.
     */
    public void onTakePhoto() {
        if (DeviceSerivce.getInstance().isRecAble) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getResources().getString(R.string.please_wait))
                    .create();
            tipDialog.show();
            DeviceSerivce.getInstance().takePhoto()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            tipDialog.dismiss();
                            // A true result shows the success text and false shows the failure
                            // text.
                            Toast.makeText(WifiActivity.this, aBoolean ? getString(R.string.tip_success) : getString(R.string.tip_failed), Toast.LENGTH_SHORT).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            tipDialog.dismiss();
                            Toast.makeText(WifiActivity.this, getString(R.string.tip_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            CommonUtil.toastLog(WifiActivity.this, getString(R.string.tip_no_sdcard));
        }
    }


    /**
     * The emitted values are ignored; the loading dialog is closed on completion or error, and
     * unlike photo and record there is no isRecAble check.
     */
    public void onSwitchCamera(View v) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.please_wait))
                .create();
        tipDialog.show();
        DeviceSerivce.getInstance().switchCameraView()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        tipDialog.dismiss();
                    }
                });
    }

    /**
     * Recording is stopped first, and settings open on each emitted value; on error only the
     * dialog closes and settings do not open.
     */
    public void onSetting() {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.please_wait))
                .create();
        tipDialog.show();
        DeviceSerivce.getInstance().switchRecordState(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean o) {
                        Intent intent = new Intent(WifiActivity.this, WifiSettingsActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        tipDialog.dismiss();
                    }
                });
    }


    /**
     * Asks for the opposite of the current isRecording; this method does not write isRecording,
     * which eventHandler updates from device events 1 and 2.
     */
    public void onRecord(View v) {
        if (DeviceSerivce.getInstance().isRecAble) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.please_wait))
                    .create();
            tipDialog.show();
            DeviceSerivce.getInstance().switchRecordState(!DeviceSerivce.getInstance().isRecording)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            tipDialog.dismiss();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // A true result starts the timer and shows the label, false hides it,
                            // and live view is started again after either result.
                            if (aBoolean) {
                                updateRecTimeUI();
                                record_time.setVisibility(View.VISIBLE);
                            } else {
                                record_time.setVisibility(View.INVISIBLE);
                            }
                            //开始预览
                            NVTKitModel.videoPlayForLiveView(
                                    WifiActivity.this,
                                    surface_frame,
                                    mHandler,
                                    surface_view,
                                    WifiActivity.this);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            tipDialog.dismiss();
                            Toast.makeText(WifiActivity.this, getString(R.string.tip_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            CommonUtil.toastLog(WifiActivity.this, getString(R.string.tip_no_sdcard));
        }
    }

    /**
     * Stops recording, then switches to mode 2, and opens the file list on each emitted value; any
     * error only closes the indicator.
     */
    public void OnFileList() {
        final QMUITipDialog indicator = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create();
        indicator.show();
        DeviceSerivce.getInstance().switchRecordState(false)
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        //录像停止成功了才切换到回放模式
                        return DeviceSerivce.getInstance().changeMode(2);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Intent intent = new Intent(WifiActivity.this, WifiFileListActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        indicator.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        indicator.dismiss();
                    }
                });
    }


    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only when the right or bottom edge moved, which covers any width or height change
        // while the top-left corner stays in place.
        if ((right != oldRight) || (bottom != oldBottom)) {
            resetVlcWindow();
        }
    }

    /**
     * An inner, non-static class, so it can call exitDialogShow and pass the activity to
     * bindWifiNetWork.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only logs the state; a missing extra reads as 0, which matches none of the
                // listed cases.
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
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo netWorkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "--NetworkInfo--" + netWorkInfo.toString());
                // A disconnect shows the exit dialog, a connect binds the Wi-Fi network for this
                // activity, and connecting is only logged.
                if (NetworkInfo.State.DISCONNECTED == netWorkInfo.getState()) {
                    Log.d(TAG, "wifi没连接上");
                    exitDialogShow();
                } else if (NetworkInfo.State.CONNECTED == netWorkInfo.getState()) {
                    //wifi连接上了
                    //设置当前wifi为数据调用网络
                    Log.d(TAG, "wifi连接上了");
                    ConnectService.getInstance().bindWifiNetWork(WifiActivity.this);
                } else if (NetworkInfo.State.CONNECTING == netWorkInfo.getState()) {
                    //wifi正在连接
                    Log.d(TAG, "wifi正在连接");
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its single exit action, which finishes the activity, is
     * the only way to close it.
     */
    private void exitDialogShow() {
        if (mQMUIDialogExit == null) {
            mQMUIDialogExit = new QMUIDialog.MessageDialogBuilder(this)
                    .setMessage(getString(R.string.tip_connect_has_closed))
                    .setCancelable(false)
                    .addAction(getString(R.string.action_exit), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create(R.style.QMUI_Dialog);
        }

        mQMUIDialogExit.show();
    }

    /**
     * Device events arrive as msg.obj text compared with decimal strings: "6" goes up to
     * MainActivity, "1" and "2" set the recording state and UI, "-1001" and "-1002" show a toast
     * and go up, "-9", "7" and "8" only show toasts, and "9" and "10" set isRecAble. Any other
     * value is only logged.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            String param = msg.obj.toString();
            Log.i(TAG, "eventHandler " + param);
            if (param.equals(String.valueOf(6))) {
                navigateUpTo(new Intent(getApplicationContext(), MainActivity.class));
            } else if (param.equals(String.valueOf(1))) {
                DeviceSerivce.getInstance().isRecording = true;
                updateRecStatusUI(true);
            } else if (param.equals(String.valueOf(2))) {
                DeviceSerivce.getInstance().isRecording = false;
                updateRecStatusUI(false);
            } else if (param.equals("-9")) {
                Toast.makeText(WifiActivity.this, "Slow Card!!!!!", Toast.LENGTH_SHORT).show();
            } else if (param.equals(String.valueOf(7))) {
                Toast.makeText(WifiActivity.this, "Remove by other!!!!!", Toast.LENGTH_SHORT).show();
            } else if (param.equals(String.valueOf(-1001))) {
                Toast.makeText(WifiActivity.this, "WIFI ERROR NEED RESTART", Toast.LENGTH_SHORT).show();
                navigateUpTo(new Intent(getApplicationContext(), MainActivity.class));
            } else if (param.equals(String.valueOf(-1002))) {
                Toast.makeText(WifiActivity.this, "WIFI ERROR NEED RESTART", Toast.LENGTH_SHORT).show();
                navigateUpTo(new Intent(getApplicationContext(), MainActivity.class));
            } else if (param.equals(String.valueOf(8))) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_SENSOR_NUM_CHANGED", Toast.LENGTH_SHORT).show();
            } else if (param.equals(String.valueOf(9))) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_CARD_INSERT", Toast.LENGTH_SHORT).show();
                // isRecAble gates photo, record and the file list, so these two events enable or
                // disable those buttons' actions.
                DeviceSerivce.getInstance().isRecAble = true;
            } else if (param.equals(String.valueOf(10))) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_CARD_REMOVE", Toast.LENGTH_SHORT).show();
                DeviceSerivce.getInstance().isRecAble = false;
            }

        }
    };
}
