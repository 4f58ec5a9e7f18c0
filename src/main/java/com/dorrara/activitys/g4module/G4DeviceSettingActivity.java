/*
 * Shows a device settings screen and keeps its list controls in step with the values stored on the
 * device. Setup builds the top bar, starts a blocking connect on the application's single-thread
 * executor, and creates the list rows with their listeners. A successful connect posts an EventBus
 * message, which runs initData on the main thread to read the current values into the controls.
 * Each control change or row tap then sends one DeviceService request, observes the result on the
 * main thread, shows a toast and asks the shared loading dialog to close. That dialog can only
 * close after the first settings read has set allStatus.
 */
package com.dorrara.activitys.g4module;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;

import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.MyApplication;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.MessageWrap;
import com.dorrara.network.g4models.DeviceService;
import com.dorrara.network.g4models.entity.SAMenuList;
import com.dorrara.network.g4models.protocol.CommonRespIIC;
import com.dorrara.utils.CommonUtil;
import com.dorrara.views.RBSelectButton3;
import com.dorrara.views.RBSelectButton4;
import com.tutk.TutkClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every row added to a section; the row's integer tag selects the
 * action in onClick.
 */
public class G4DeviceSettingActivity extends RxBaseActivity implements View.OnClickListener {

    private static final String TAG = G4DeviceSettingActivity.class.getName();
    /**
     * The one loading dialog shared by every request: dialogShow creates it on first use and
     * reuses it, so overlapping requests show and dismiss the same instance.
     */
    private QMUITipDialog tipDialog;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    /**
     * Container that initSettingListview fills with four untitled sections of rows.
     */
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Rows of the list, each tagged with its own number through setTag so onClick can tell them
     * apart. initData reaches into their switches and accessory views directly, so every one must
     * be assigned before the settings read is delivered.
     */
    private QMUICommonListItemView commonItem0;
    private QMUICommonListItemView commonItem1;
    private QMUICommonListItemView commonItem2;
    private QMUICommonListItemView commonItem3;
    private QMUICommonListItemView commonItem4;
    private QMUICommonListItemView commonItem5;
    private QMUICommonListItemView commonItem6;
    private QMUICommonListItemView commonItem7;
    private QMUICommonListItemView commonItem8;
    private QMUICommonListItemView commonItem9;
    private QMUICommonListItemView commonItem10;
    private QMUICommonListItemView commonItem11;
    private QMUICommonListItemView commonItem12;
    private QMUICommonListItemView commonItem13;
    private QMUICommonListItemView commonItem14;
    private QMUICommonListItemView commonItem15;
    private QMUICommonListItemView commonItem16;
    private QMUICommonListItemView commonItem17;
    private QMUICommonListItemView commonItem18;


    /**
     * Starts false and is overwritten by initData with the value delivered by the recording-stop
     * observable.
     */
    private boolean stopRecording = false;
    /**
     * Gate for closing the loading dialog. It is set to true once the first settings-list read
     * ends, on success or on error, and nothing sets it back to false. Until then, dialogDismiss
     * leaves the dialog on screen.
     */
    private boolean allStatus = false;

    //音频
    private boolean AudioChecked = false;
    //hdr
    private boolean HDRChecked = false;
    //hostpot
    private boolean hotspotChecked = false;
    //照片分辨率
    private boolean photoResolutionChecked = false;
    //日期
    private boolean dateimprintChecked = false;
    //adas
    private boolean adasChecked = false;
    //停车 Gsensor
    private boolean gsensorParkChecked = false;
    //停车监控
    private boolean parkSettingChecked = false;
    //低压关机电压
    private boolean shutdownVoltageChecked = false;
    //碰撞警告
    private boolean collisionWarningChecked = false;
    //设备移动警告
    private boolean deviceWarningChecked = false;

    /**
     * Supplies the layout resource; the ButterKnife fields above refer to views with the ids
     * topbar and groupListView inside it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_4g_setting;
    }

    /**
     * Registers with EventBus so onGetMessage can receive the connect-success message. The post is
     * not sticky, so registration has to be in place before connectSetting's background task
     * posts, or the message is dropped and initData never runs.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        /*
        初始化 EventBus, 注意注销
         */
        EventBus.getDefault().register(this);
    }

    /**
     * Runs setup in a fixed order: top bar, then the background connect, then the rows. A fast
     * connect cannot run initData before the rows exist. The success message is delivered on the
     * main thread only after this method has returned, and by then every commonItem is assigned.
     */
    @Override
    public void initToolBar() {
        //初始化头部 Title
        initTopBar();
        //连接AVIOCTRL_SETTING
        connectSetting();
        //初始化ListView
        initSettingListview();

    }

    /**
     * Unregisters only at destroy, so the activity keeps receiving the message while it is alive.
     * This call must stay paired with the register in initViews, or the bus keeps a reference to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 初始化头部 Title
     */
    private void initTopBar() {
        QMUIStatusBarHelper.translucent(this);  // 沉浸式状态栏
        mTopBar.setTitle(getString(R.string.setting_title));
        // The back button added on the left calls onBackPressed, so it behaves like the system
        // back key.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Shows the loading dialog, then runs the blocking connect off the main thread. Only a true
     * result posts MessageWrap(1). On false nothing is posted, initData does not run, allStatus
     * stays false, and dialogDismiss keeps the dialog up.
     */
    private void connectSetting() {
        // This is the first dialogShow of the screen, so tipDialog exists before any dismissal can
        // reach it.
        dialogShow();
        ((MyApplication) getApplication()).singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's single worker thread, so this task waits behind anything
                // already submitted to that executor.
                if (TutkClient.getInstance().connectedAndStartSetting()) {
                    // Code 1 is the only value onGetMessage acts on; the bus hands it to the main
                    // thread, where it calls initData.
                    EventBus.getDefault().post(new MessageWrap(1));
                }
            }
        });

    }

    /**
     * Issues two independent reads: the recording-stop state and the full settings list. Only the
     * list read sets allStatus and dismisses the dialog, on both its success and its error path.
     * The stop-state read only logs.
     */
    private void initData() {
        // The value just replaces stopRecording; a failed read leaves it as it was.
        DeviceService.setRecordingStopObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean stopRecding) throws Exception {
                        stopRecording = stopRecding;
                        CommonUtil.xxxlog("停止录像==" + stopRecding);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed stop-state read only logs; it touches neither allStatus nor the
                        // dialog, so it cannot hold the screen in the loading state.
                        CommonUtil.xxxlog("停止录像 失败");
                    }
                });

        // Each SAMenuList entry carries a command code and a curvalue, which are mapped onto the
        // matching row. Codes with no case fall to default and are skipped. An empty list
        // therefore leaves every control at its default but still completes and releases the
        // dialog.
        DeviceService.getSettingList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SAMenuList>>() {
                    @Override
                    public void accept(List<SAMenuList> saMenuLists) throws Exception {
                        CommonUtil.xxxlog("获取设置项列表 size===" + saMenuLists.size());
                        // Entries are applied in list order, so if the same code appears twice the
                        // later entry's curvalue is the one left on the control.
                        for (SAMenuList menuList : saMenuLists) {
                            // The code is logged in hex while the case labels below are decimal,
                            // so convert before comparing a log line with a case.
                            CommonUtil.xxxlog("获取设置项列表 cmd==" + Integer.toHexString(menuList.getCmd()));
                            switch (menuList.getCmd()) {
                                // Video quality and loop mode are restored with setValue, which
                                // matches the getValue their click handlers use. The other
                                // selectors pair setValue_0 here with getValue_0 in their
                                // handlers. Each row's pair must stay matched so a value read back
                                // is written in the same form.
                                case 1794://视频质量
                                    ((RBSelectButton4) commonItem1.getAccessoryContainerView().getChildAt(0)).setValue(menuList.curvalue);
                                    break;
                                case 1824://循环模式
                                    ((RBSelectButton3) commonItem0.getAccessoryContainerView().getChildAt(0)).setValue(menuList.curvalue);
                                    break;
                                case 1826: //音频
                                    // Audio uses an inverted rule: curvalue 0 checks the switch.
                                    // The flag is written before setChecked, so the switch
                                    // listener sees b equal to AudioChecked and returns without
                                    // sending anything. For example, curvalue 0 sets AudioChecked
                                    // true, setChecked(true) fires the listener with b true, and
                                    // the guard returns.
                                    AudioChecked = menuList.curvalue == 0;
                                    commonItem3.getSwitch().setChecked(AudioChecked);
                                    break;
                                case 1828://Gsensor
                                    ((RBSelectButton4) commonItem4.getAccessoryContainerView().getChildAt(0)).setValue_0(menuList.curvalue);
                                    break;
                                case 1830: //hdr
                                    // HDR follows the same inverted rule as audio: 0 checks the
                                    // switch and any other value unchecks it, with the flag again
                                    // set first to suppress an outgoing request.
                                    HDRChecked = menuList.curvalue == 0;
                                    commonItem5.getSwitch().setChecked(HDRChecked);
                                    break;
                                case 1896: //hotspot
                                    // From here on, switches use the direct rule curvalue == 1.
                                    // For example, 1 checks hotspot, while 0 or 2 leave it
                                    // unchecked. Setting the flag before setChecked again stops
                                    // the listener from echoing the value back to the device.
                                    hotspotChecked = menuList.curvalue == 1;
                                    commonItem10.getSwitch().setChecked(hotspotChecked);
                                    break;
                                case 1906://照片分辨率
                                    ((RBSelectButton3) commonItem11.getAccessoryContainerView().getChildAt(0)).setValue_0(menuList.curvalue);
                                    break;
                                case 1910: //dateimprint
                                    dateimprintChecked = menuList.curvalue == 1;
                                    commonItem12.getSwitch().setChecked(dateimprintChecked);
                                    break;
                                case 1920: //adas
                                    adasChecked = menuList.curvalue == 1;
                                    commonItem13.getSwitch().setChecked(adasChecked);
                                    break;
                                case 1924://停车监控
                                    ((RBSelectButton4) commonItem14.getAccessoryContainerView().getChildAt(0)).setValue_0(menuList.curvalue);
                                    break;
                                case 1928: //parksetting
                                    parkSettingChecked = menuList.curvalue == 1;
                                    commonItem15.getSwitch().setChecked(parkSettingChecked);
                                    break;
                                case 1938://低压关机电压设置
                                    ((RBSelectButton4) commonItem16.getAccessoryContainerView().getChildAt(0)).setValue_0(menuList.curvalue);
                                    break;
                                case 1942: //collision_warning 碰撞警告
                                    collisionWarningChecked = menuList.curvalue == 1;
                                    commonItem17.getSwitch().setChecked(collisionWarningChecked);
                                    break;
                                case 2048: //device_warning 设备移动警告
                                    deviceWarningChecked = menuList.curvalue == 1;
                                    commonItem18.getSwitch().setChecked(deviceWarningChecked);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Set only after every entry has been applied, so the dismiss call right
                        // below is the first that can actually close the dialog.
                        allStatus = true;
                        // Because allStatus is now true, this call closes the dialog even if a
                        // request sent earlier has not yet completed.
                        dialogDismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CommonUtil.xxxlog("获取设置项列表 失败");
                        // A failed read still sets allStatus, so the dialog closes here and later
                        // requests can close it too, while the controls keep the defaults they
                        // were built with.
                        allStatus = true;
                        dialogDismiss();
                    }
                });
    }


    /**
     * MAIN mode delivers on the main thread whichever thread posted. That is why initData may
     * touch views directly, and why it runs only after the current main-thread work, initToolBar
     * included, has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap msg) {
        switch (msg.code) {
            case 1:
                initData();
                break;
            default:
                break;
        }
    }


    /**
     * Reports allStatus unchanged; dialogDismiss uses it as the only condition for closing the
     * loading dialog.
     */
    private boolean isAllComplete() {
        if (allStatus) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Creates rows commonItem0 to commonItem18, wires the interactive ones to a DeviceService
     * setter, tags each with its index, and then adds a subset to four sections. A row appears on
     * screen, and calls onClick, only if it is added to a section, because that is where this
     * activity is passed as its listener.
     */
    private void initSettingListview() {
        // The custom accessory type lets the row host the three-choice selector added right after.
        commonItem0 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_recordingmode), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        commonItem0.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem0.addAccessoryCustomView(new RBSelectButton3(this,
                getString(R.string.text_one_minute),
                getString(R.string.text_two_minute),
                getString(R.string.text_three_minute),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the dialog before sending. Both result handlers call
                        // dialogDismiss, which closes it only once the first settings read has
                        // finished.
                        dialogShow();
                        // The selector is fetched back as child 0 of the accessory container, the
                        // single view this code adds to it. Adding another accessory view in front
                        // of it would break this cast.
                        RBSelectButton3 selectButton3 = ((RBSelectButton3) commonItem0.getAccessoryContainerView().getChildAt(0));
                        // getValue maps the tapped button to an int. The int is narrowed to a
                        // byte, so only values from -128 to 127 pass through unchanged.
                        byte value = (byte) selectButton3.getValue(view);
                        DeviceService.setRecordMode(value)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_recordingmode) + getString(R.string.tip_success));
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_recordingmode) + getString(R.string.tip_failed));
                                        dialogDismiss();
                                    }
                                });
                    }
                })
        );
        // Tag 0 has no case in onClick, so a tap on the row body does nothing; only the selector's
        // own buttons send requests.
        commonItem0.setTag(0);

        commonItem1 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_streamctrl), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        commonItem1.setOrientation(QMUICommonListItemView.HORIZONTAL);
        // Four-choice selector for stream control. Its click handler reads with getValue, the
        // counterpart of the setValue that initData uses for this row.
        commonItem1.addAccessoryCustomView(new RBSelectButton4(this,
                getString(R.string.text_video_quality_1),
                getString(R.string.text_video_quality_2),
                getString(R.string.text_video_quality_3),
                getString(R.string.text_video_quality_4),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogShow();
                        RBSelectButton4 selectButton4 = ((RBSelectButton4) commonItem1.getAccessoryContainerView().getChildAt(0));
                        byte value = (byte) selectButton4.getValue(view);
                        DeviceService.setStreamCtrl(value)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_streamctrl) + getString(R.string.tip_success));
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_streamctrl) + getString(R.string.tip_failed));
                                        dialogDismiss();
                                    }
                                });
                    }
                })
        );
        // Like tag 0, tag 1 falls to the default branch of onClick, so only the selector buttons
        // act.
        commonItem1.setTag(1);

        // A plain row with no accessory; everything it does is in onClick under tag 2.
        commonItem2 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_time_config), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        commonItem2.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem2.setTag(2);

        commonItem3 = mGroupListView.createItemView(getString(R.string.device_setting_set_audio_frequency));
        commonItem3.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // Runs for user taps and for programmatic setChecked calls from initData alike; the guard
        // below tells the two apart by comparing with AudioChecked.
        commonItem3.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Equal means the switch already matches what initData restored or what was last
                // sent, so no request goes out.
                if (b == AudioChecked) {
                    return;
                }
                // The flag takes the new state before the request and keeps it whatever the
                // outcome; it is not changed back in the error handler.
                AudioChecked = b;
                dialogShow();
                // Encoding matches initData's inverted read: checked sends 0, unchecked sends 1.
                // For example, turning audio on sends byte 0, which initData would later read back
                // as checked.
                DeviceService.setAudioFrequency(!b ? (byte) 1 : (byte) 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_audio_frequency) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_audio_frequency) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });
            }
        });
        commonItem3.setTag(3);

        commonItem4 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_gsensor), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        commonItem4.setOrientation(QMUICommonListItemView.HORIZONTAL);
        // Four-choice selector whose first label is the closed option; its value goes through
        // getValue_0 and setValue_0, unlike the first two selectors.
        commonItem4.addAccessoryCustomView(new RBSelectButton4(this,
                getString(R.string.text_three_close),
                getString(R.string.text_three_high),
                getString(R.string.text_three_middle),
                getString(R.string.text_three_low),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RBSelectButton4 selectButton4 = ((RBSelectButton4) commonItem4.getAccessoryContainerView().getChildAt(0));
                        // getValue_0 is the counterpart of the setValue_0 call initData uses for
                        // this row, so a value written here reads back into the same button.
                        byte value = (byte) selectButton4.getValue_0(view);
                        DeviceService.setGsensor(value)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_gsensor) + getString(R.string.tip_success));
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_gsensor) + getString(R.string.tip_failed));
                                        dialogDismiss();
                                    }
                                });
                    }
                })
        );
        commonItem4.setTag(4);

        commonItem5 = mGroupListView.createItemView(getString(R.string.device_setting_set_hdr));
        commonItem5.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // The same guard-then-send pattern as audio: an equal value returns early, and a different
        // one updates HDRChecked before the request.
        commonItem5.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == HDRChecked) {
                    return;
                }
                HDRChecked = b;
                dialogShow();
                // Same inverted encoding as audio: checked sends 0 and unchecked sends 1, which
                // agrees with initData treating curvalue 0 as checked.
                DeviceService.setHDR(!b ? (byte) 1 : (byte) 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_hdr) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_hdr) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });

            }
        });
        commonItem5.setTag(5);

        // Plain row whose reset request is sent from onClick under tag 6.
        commonItem6 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_reset), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        commonItem6.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem6.setTag(6);

        commonItem7 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_ota), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        commonItem7.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem7.setTag(7);

        // Plain row that leads to the confirmation dialog in doFormatSDCard through tag 8 in
        // onClick.
        commonItem8 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_format_sd), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        commonItem8.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem8.setTag(8);

        // The chevron accessory marks a row that opens something; tag 9 opens the Wi-Fi password
        // dialog.
        commonItem9 = mGroupListView.createItemView(null, getString(R.string.setting_wifi), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        commonItem9.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem9.setTag(9);

        commonItem10 = mGroupListView.createItemView(getString(R.string.device_setting_set_hostpot));
        commonItem10.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        commonItem10.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == hotspotChecked) {
                    return;
                }
                hotspotChecked = b;
                dialogShow();
                // Hotspot uses the direct encoding: checked sends 1 and unchecked sends 0, the
                // same rule initData applies when reading it back.
                DeviceService.setHostpot(b? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_hostpot) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_hostpot) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });

            }
        });
        commonItem10.setTag(10);

        commonItem11 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_photo_resolution), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        commonItem11.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem11.addAccessoryCustomView(new RBSelectButton3(this,
                "12M",
                "8M",
                "3M",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RBSelectButton3 selectButton3 = ((RBSelectButton3) commonItem11.getAccessoryContainerView().getChildAt(0));
                        // Read with getValue_0 to match the setValue_0 used for this row in
                        // initData.
                        byte value = (byte) selectButton3.getValue_0(view);
                        DeviceService.setPhotoResolution(value)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_photo_resolution) + getString(R.string.tip_success));
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_photo_resolution) + getString(R.string.tip_failed));
                                        dialogDismiss();
                                    }
                                });
                    }
                })
        );
        commonItem11.setTag(11);

        commonItem12 = mGroupListView.createItemView(getString(R.string.device_setting_set_dateimprint));
        commonItem12.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        commonItem12.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == dateimprintChecked) {
                    return;
                }
                dateimprintChecked = b;
                dialogShow();
                // Direct encoding, as with hotspot: checked sends 1, which initData reads back as
                // checked through curvalue == 1.
                DeviceService.setDateImPrint(b? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_dateimprint) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_dateimprint) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });
            }
        });
        commonItem12.setTag(12);

        commonItem13 = mGroupListView.createItemView(getString(R.string.device_setting_set_adas));
        commonItem13.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);

        commonItem14 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_gsensor_park), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        commonItem14.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem14.addAccessoryCustomView(new RBSelectButton4(this,
                getString(R.string.text_three_close),
                getString(R.string.text_three_high),
                getString(R.string.text_three_middle),
                getString(R.string.text_three_low),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selector is again taken as child 0 of this row's own accessory
                        // container, so each handler reads only its own row's selector.
                        RBSelectButton4 selectButton4 = ((RBSelectButton4) commonItem14.getAccessoryContainerView().getChildAt(0));
                        byte value = (byte) selectButton4.getValue_0(view);
                        DeviceService.setSensorPark(value)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_gsensor_park) + getString(R.string.tip_success));
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_gsensor_park) + getString(R.string.tip_failed));
                                        dialogDismiss();
                                    }
                                });
                    }
                })
        );
        commonItem14.setTag(14);

        commonItem15 = mGroupListView.createItemView(getString(R.string.device_setting_set_parksetting));
        commonItem15.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        commonItem15.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == parkSettingChecked) {
                    return;
                }
                parkSettingChecked = b;
                dialogShow();
                // Direct encoding: 1 when checked, 0 when not, which matches the curvalue == 1
                // rule used in initData.
                DeviceService.setParkSetting(b? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_parksetting) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_parksetting) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });
            }
        });
        commonItem15.setTag(15);

        commonItem16 = mGroupListView.createItemView(null, getString(R.string.device_setting_set_shutdown_voltage), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        commonItem16.setOrientation(QMUICommonListItemView.HORIZONTAL);
        commonItem16.addAccessoryCustomView(new RBSelectButton4(this,
                "11.5V",
                "11.8V",
                "12.1V",
                "12.5V",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RBSelectButton4 selectButton4 = ((RBSelectButton4) commonItem16.getAccessoryContainerView().getChildAt(0));
                        // getValue_0 gives the value for the tapped voltage button, narrowed to a
                        // byte before it is sent.
                        byte value = (byte) selectButton4.getValue_0(view);
                        DeviceService.setShutdownVoltage(value)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_shutdown_voltage) + getString(R.string.tip_success));
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_shutdown_voltage) + getString(R.string.tip_failed));
                                        dialogDismiss();
                                    }
                                });
                    }
                })
        );
        commonItem16.setTag(16);

        commonItem17 = mGroupListView.createItemView(getString(R.string.device_setting_set_collision_warning));
        commonItem17.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        commonItem17.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == collisionWarningChecked) {
                    return;
                }
                collisionWarningChecked = b;
                dialogShow();
                // Direct encoding: checked sends 1 and unchecked sends 0.
                DeviceService.setCollisionWarning(b? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_collision_warning) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_collision_warning) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });
            }
        });
        commonItem17.setTag(17);


        commonItem18 = mGroupListView.createItemView(getString(R.string.device_setting_set_device_warning));
        commonItem18.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        commonItem18.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == deviceWarningChecked) {
                    return;
                }
                deviceWarningChecked = b;
                dialogShow();
                // Direct encoding, matching initData's curvalue == 1 rule for this row.
                DeviceService.setDeviceWarning(b ? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_device_warning) + getString(R.string.tip_success));
                                dialogDismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_device_warning) + getString(R.string.tip_failed));
                                dialogDismiss();
                            }
                        });
            }
        });
        commonItem18.setTag(18);

        // Converts 20dp to pixels for the current screen density, used as the left icon width in
        // every section; at a density of 3.0 this gives 60 px.
        int size = QMUIDisplayHelper.dp2px(this, 20);

        // Sections are added in the order they are built, which is their order on screen. Passing
        // this as the listener for each added row is what routes its taps to onClick.
        QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(commonItem0, this)
                .addItemView(commonItem1, this)
                .addItemView(commonItem3, this)
                .addItemView(commonItem4, this)
                .addTo(mGroupListView);

        QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(commonItem6, this)
                .addItemView(commonItem8, this)
                .addTo(mGroupListView);

        QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(commonItem9, this)
                .addItemView(commonItem10, this)
                .addTo(mGroupListView);

        QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(commonItem12, this)
                .addItemView(commonItem14, this)
                .addItemView(commonItem17, this)
                .addItemView(commonItem18, this)
                .addTo(mGroupListView);
    }


    /**
     * Acts only on list rows; the integer tag set in initSettingListview picks the action. Tags
     * without a case, such as switch and selector rows, ignore taps on the row body.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof QMUICommonListItemView) {
            // Unboxes the Integer tag. Each row added to a section got one from setTag, so the
            // cast holds for every view that reaches this listener.
            int tag = (int) v.getTag();
            switch (tag) {
                case 2://时间设置
                    dialogShow();
                    // setTimeConfig takes no argument; what it sends to the device is decided
                    // inside DeviceService.
                    DeviceService.setTimeConfig()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_time_config) + getString(R.string.tip_success));
                                    dialogDismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_time_config) + getString(R.string.tip_failed));
                                    dialogDismiss();
                                }
                            });
                    break;
                case 6://重置
                    dialogShow();
                    // Sends the reset request as soon as the row is tapped, with no confirmation
                    // step, unlike formatting under tag 8.
                    DeviceService.setResetReq()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_reset) + getString(R.string.tip_success));
                                    dialogDismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_reset) + getString(R.string.tip_failed));
                                    dialogDismiss();
                                }
                            });
                    break;
                case 7://OTA
                    dialogShow();
                    DeviceService.setSendOTAFileStart(100)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    dialogDismiss();
                                }
                            });
                    break;
                case 8:
                    // Formatting goes through a confirmation dialog in doFormatSDCard before any
                    // request is sent.
                    doFormatSDCard((QMUICommonListItemView) v);
                    break;
                case 9:
                    showWifiSetDialog();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Builds a text-input dialog. Cancel only closes it. Confirm validates the text and, only if
     * it passes, closes the dialog and sends the new password. On invalid or empty input the
     * dialog stays open with a hint toast so the user can correct it.
     */
    private void showWifiSetDialog() {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.device_setting_set_wifi_pwd))
                .setPlaceholder(getString(R.string.tip_pleast_input_newpassword))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(getString(R.string.action_confirm), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // builder is final so this listener can read the dialog's EditText at the
                        // moment Confirm is pressed.
                        String newPwd = builder.getEditText().getText().toString();
                        if (newPwd != null && newPwd.length() > 0) {
                            // The pattern is anchored at both ends, so find() succeeds only if the
                            // whole text is 8 to 20 letters, digits or underscores. For example,
                            // abc_1234 passes, abc-1234 fails on the hyphen, and abc12 fails as
                            // too short.
                            Pattern pattern = Pattern.compile("^[a-zA-Z\\d_]{8,20}$");
                            Matcher matcher = pattern.matcher(newPwd);
                            boolean result = matcher.find();
                            if (!result) {
                                CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_wifi_pwd_tip));
                                return;
                            }
                            // The input dialog is closed first, and then the shared loading dialog
                            // is shown while the request runs.
                            dialog.dismiss();
                            dialogShow();
                            DeviceService.setWifiPwd(newPwd)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<CommonRespIIC>() {
                                        @Override
                                        public void accept(CommonRespIIC commonRespIIC) throws Exception {
                                            CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_wifi_pwd) + getString(R.string.tip_success));
                                            dialogDismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            CommonUtil.toastLog(G4DeviceSettingActivity.this, getString(R.string.device_setting_set_wifi_pwd) + getString(R.string.tip_failed));
                                            dialogDismiss();
                                        }
                                    });
                        } else {
                            // Empty input gets a prompt toast and leaves the input dialog open for
                            // another try.
                            Toast.makeText(G4DeviceSettingActivity.this, getString(R.string.tip_pleast_input_newpassword), Toast
                                    .LENGTH_SHORT)
                                    .show();
                        }
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Asks for confirmation before formatting. Cancel just closes the dialog. The confirm action
     * carries the negative action property and is the only path that sends the format request.
     */
    private void doFormatSDCard(QMUICommonListItemView v) {
        final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("").setMessage(getString(R.string.tip_sure_to_format))
                .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Shown after the confirmation dialog closes, so only the loading dialog
                        // is visible while the card is formatted.
                        dialogShow();
                        DeviceService.setUserIpcamFormatExTStorage()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        // The toast shows the raw boolean delivered by the format
                                        // request; only the error handler reports a failure
                                        // explicitly.
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, "格式化SD卡==" + aBoolean);
                                        dialogDismiss();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CommonUtil.toastLog(G4DeviceSettingActivity.this, "格式化SD卡==失败");
                                        dialogDismiss();
                                    }
                                });
                    }
                }).create(R.style.QMUI_Dialog).show();

    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards, so each request shows the
     * same instance and one dismiss hides it for all.
     */
    private void dialogShow() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.tip_waiting))
                    .create();
        }
        tipDialog.show();
        CommonUtil.xxxlog("dialog show");
    }

    /**
     * Closes the dialog only once allStatus is true. Before the first settings read ends,
     * completed requests leave it showing. After that, any single completion closes it, even if
     * another request is still pending.
     */
    private void dialogDismiss() {
        if (isAllComplete()) {
            // tipDialog is not null here, because allStatus only becomes true inside initData,
            // which runs after connectSetting has already called dialogShow.
            tipDialog.dismiss();
            CommonUtil.xxxlog("dialog dismiss");
        } else {
            CommonUtil.xxxlog("dialog no dismiss");
        }
    }


}
