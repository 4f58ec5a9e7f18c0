/*
 * Shows and edits the settings of a camera device reached over Wi-Fi, using values held on the
 * shared DeviceSerivce singleton. onCreate builds the rows, then loads the device values and
 * writes them into the rows through updateInfo. Every edit follows the same order: store the new
 * value on the singleton field, request record state false, chain the matching device setter with
 * concatMap, then on the main thread toast, refresh the rows and close the loading dialog. Each
 * row carries an integer tag that onClick switches on. onStop asks the device to save all settings
 * on a background thread.
 */
package com.dorrara.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.litesuits.common.assist.Toastor;
import com.tortetec.example.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ProfileItem;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.activitys.g4module.MainActivity;
import com.dorrara.base.BaseAppCompatActivity;
import com.dorrara.network.wifimodels.DeviceSerivce;
import com.dorrara.utils.CommonUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every row added through addItemView(item, this), so all taps
 * arrive in onClick and are told apart only by the row's tag.
 */
public class WifiSettingsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = WifiSettingsActivity.class.getName();
    /**
     * Bound by ButterKnife.bind in onCreate, which must run after setContentView or these views
     * stay null.
     */
    @BindView(R.id.topbar) QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView) QMUIGroupListView mGroupListView;

    /**
     * Rows built in initListView; the number in each name equals the tag it gets, and that tag
     * selects the case in onClick (0 audio, 1 WDR, 2 time watermark, 3 photo size, 4 movie size, 5
     * cyclic record, 6 G-sensor, 7 format SD).
     */
    private QMUICommonListItemView normalItem0;
    private QMUICommonListItemView normalItem1;
    private QMUICommonListItemView normalItem2;
    private QMUICommonListItemView normalItem3;
    private QMUICommonListItemView normalItem4;
    private QMUICommonListItemView normalItem5;
    private QMUICommonListItemView normalItem6;
    private QMUICommonListItemView normalItem7;

    /**
     * Rows 8 to 12 are firmware version, Wi-Fi password, parking G-sensor, system reset and video
     * output resolution.
     */
    private QMUICommonListItemView normalItem8;
    private QMUICommonListItemView normalItem9;
    private QMUICommonListItemView normalItem10;
    private QMUICommonListItemView normalItem11;
    private QMUICommonListItemView normalItem12;
    /**
     * Set to true by every handler that sends a changed setting to the device.
     */
    private boolean isChanged=false;
    /**
     * The order matters: initListView creates the rows, initData may call updateInfo, and
     * updateInfo dereferences those rows, so swapping the two calls would throw on a null row.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wifi_setting);
        ButterKnife.bind(this);
        initListView();
        initData();
        initTopBar();
    }

    /**
     * Runs on every stop, including when the app only goes to the background, so the device is
     * asked to persist its settings after each visit to this screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // devSaveAllSettings is a blocking device call, so it runs on a plain new thread rather
        // than the UI thread; its result is only logged, and a failure is not reported to the
        // user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = NVTKitModel.devSaveAllSettings() ;
                Log.i(TAG, "devSaveAllSettings = "+result) ;
            }
        }).start();
    }

    /**
     * Makes the status bar translucent, sets the title, and wires the left back button to finish,
     * which in turn triggers onStop and the settings save.
     */
    private void initTopBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.setting_title));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches every setting from the device once when the screen opens, showing a loading dialog
     * until the request either completes or fails.
     */
    private void initData() {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_waiting))
                .create();
        tipDialog.show();
        Log.e(TAG,"initData");
        // getSettingValue fills the singleton's fields; observeOn moves the callback to the main
        // thread because updateInfo touches views.
        DeviceSerivce.getInstance()
                .getSettingValue()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                        // A false result leaves the rows as initListView built them, with switches
                        // off and no detail text.
                        if (aBoolean){
                            updateInfo();
                        }
                        // The dialog is dismissed on both success and false, and also in the error
                        // consumer below, so it cannot stay on screen.
                        tipDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is swallowed without a toast; the rows just keep their empty
                        // state.
                        tipDialog.dismiss();
                    }
                });
    }

    /**
     * 更新UIData
     */
    private void updateInfo(){


        // Setting a switch here fires its OnCheckedChangeListener, but each listener returns early
        // when the singleton already holds the same value, so refreshing the UI never sends a
        // request back to the device.
        normalItem0.getSwitch().setChecked(DeviceSerivce.getInstance().isAudio);
        normalItem1.getSwitch().setChecked(DeviceSerivce.getInstance().isWDR);
        normalItem2.getSwitch().setChecked(DeviceSerivce.getInstance().isTime);
        // Each detail text is the label at the device's index in the matching ProfileItem list,
        // for example captureSizeIndex 2 shows the third entry of list_capturesize.
        normalItem3.setDetailText(ProfileItem.list_capturesize.get(DeviceSerivce.getInstance().captureSizeIndex));
        normalItem4.setDetailText(ProfileItem.list_movie_rec_size.get(DeviceSerivce.getInstance().movie_rec_size_index));
        normalItem5.setDetailText(ProfileItem.list_cyclic_rec.get(DeviceSerivce.getInstance().cyclicRecord));
        // gSensor can be null, so its label is only shown when the device reported a value.
        if (DeviceSerivce.getInstance().gSensor != null) {
            normalItem6.setDetailText(ProfileItem.list_movie_gsensor_sens.get(DeviceSerivce.getInstance().gSensor));
        }
        // The format row has no value to show, so its detail text is cleared.
        normalItem7.setDetailText("");
        // Unlike the other rows, the version row shows the raw firmware string instead of a list
        // label.
        normalItem8.setDetailText(DeviceSerivce.getInstance().fmVersion);
        // The parking G-sensor and video output lists can be empty, in which case these rows keep
        // no detail text and showChooseDialog later reports the feature as unsupported.
        if (ProfileItem.list_parkgsensor.size()>0){
            normalItem10.setDetailText(ProfileItem.list_parkgsensor.get(DeviceSerivce.getInstance().partGsonsorIndex));
        }
        if (ProfileItem.list_videoresolution.size()>0){
            normalItem12.setDetailText(ProfileItem.list_videoresolution.get(DeviceSerivce.getInstance().videoSolutionIndex));
        }
    }


    /**
     * Creates all thirteen rows, gives each its tag, and groups them into four sections; the
     * visible order is set by the addItemView calls, not by the tag numbers.
     */
    private void initListView() {

        // 录音开关
        normalItem0 = mGroupListView.createItemView(getString(R.string.record_switch));
        // A switch row; a tap on it toggles the switch, and the change is handled by the checked
        // listener below, which is why onClick has no case for tag 0.
        normalItem0.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem0.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Returns early when the switch already matches the stored value, which happens
                // when updateInfo sets it, so only a real user toggle reaches the device.
                if (DeviceSerivce.getInstance().isAudio == isChecked){
                    return;
                }
                // The singleton field is updated before the request, because setMovieAudio takes
                // no argument and sends the value stored on the singleton.
                isChanged=true;
                DeviceSerivce.getInstance().isAudio = isChecked;
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.tip_waiting))
                        .create();
                tipDialog.show();
                // switchRecordState(false) is sent first, and concatMap starts setMovieAudio only
                // after it emits, so the two device commands never overlap.
                DeviceSerivce.getInstance()
                        .switchRecordState(false)
                        .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                return DeviceSerivce.getInstance().setMovieAudio();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                // updateInfo rereads every singleton field, so the other rows are
                                // refreshed too, not only the switch that changed.
                                updateInfo();
                                tipDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure only the error toast is shown; the singleton keeps
                                // the value set before the request and the switch stays where the
                                // user left it.
                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                tipDialog.dismiss();
                            }
                        });
            }
        });
        // Tag 0 is stored as an Integer and cast back with (int) in onClick.
        normalItem0.setTag(0);


        // WDR 开关
        normalItem1 = mGroupListView.createItemView("WDR");
        // Same flow as the audio switch, but it sends setMovieWDR using the isWDR field.
        normalItem1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem1.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The equality guard stops the programmatic setChecked in updateInfo from starting
                // another WDR request.
                if (DeviceSerivce.getInstance().isWDR == isChecked){
                    return;
                }
                isChanged=true;
                DeviceSerivce.getInstance().isWDR = isChecked;
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.tip_waiting))
                        .create();
                tipDialog.show();
                // WDR uses the same sequence of record state false, then setMovieWDR, then a UI
                // refresh on the main thread.
                DeviceSerivce.getInstance()
                        .switchRecordState(false)
                        .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                return DeviceSerivce.getInstance().setMovieWDR();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                updateInfo();
                                tipDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                tipDialog.dismiss();
                            }
                        });
            }
        });
        normalItem1.setTag(1);

        //时间水印
        normalItem2 = mGroupListView.createItemView(getString(R.string.time_water));
        // Time watermark switch with the same guard, record-state, setter and refresh sequence,
        // using isTime and setMovieTimeWater.
        normalItem2.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem2.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Skips the request when updateInfo is only mirroring the stored isTime value.
                if (DeviceSerivce.getInstance().isTime == isChecked){
                    return;
                }
                isChanged=true;
                DeviceSerivce.getInstance().isTime = isChecked;
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.tip_waiting))
                        .create();
                tipDialog.show();
                // Record state false first, then setMovieTimeWater after the first emission.
                DeviceSerivce.getInstance()
                        .switchRecordState(false)
                        .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                return DeviceSerivce.getInstance().setMovieTimeWater();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                updateInfo();
                                tipDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                tipDialog.dismiss();
                            }
                        });
            }
        });
        normalItem2.setTag(2);



        //照片大小
        normalItem3 = mGroupListView.createItemView(null, "照片分辨率", null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Rows 3 to 12 are chevron rows whose detail text is filled by updateInfo and whose taps
        // are handled in onClick by tag.
        normalItem3.setOrientation(QMUICommonListItemView.HORIZONTAL);
        // Tag 3 selects the photo resolution case in onClick.
        normalItem3.setTag(3);

        //视频分辨率
        normalItem4 = mGroupListView.createItemView(null, getString(R.string.setting_resolution), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem4.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem4.setTag(4);

        //循环录像
        normalItem5 = mGroupListView.createItemView(null, getString(R.string.setting_circle), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem5.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem5.setTag(5);

        //G-SENSOR灵敏度
        normalItem6 = mGroupListView.createItemView(null, getString(R.string.setting_lock_gsensor),null,  QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem6.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem6.setTag(6);

        //格式化SD卡
        normalItem7 = mGroupListView.createItemView(null, getString(R.string.setting_format), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem7.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem7.setTag(7);

        //固件版本
        normalItem8 = mGroupListView.createItemView(null, getString(R.string.setting_version), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem8.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem8.setTag(8);


        //wifi
        normalItem9 = mGroupListView.createItemView(null,  getString(R.string.setting_wifi), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem9.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem9.setTag(9);


        //停车G-SENSOR灵敏度
        normalItem10 = mGroupListView.createItemView(null, getString(R.string.setting_park_gsonsor),null,  QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem10.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem10.setTag(10);

        //重置系统
        normalItem11 = mGroupListView.createItemView(null, getString(R.string.setting_reset),null,  QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem11.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem11.setTag(11);

        //视频输出分辨率
        normalItem12 = mGroupListView.createItemView(null, getString(R.string.setting_video_solution),null,  QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem12.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem12.setTag(12);



        // 20 dp is converted to pixels for the current screen density and used as the left icon
        // width in every section.
        int size = QMUIDisplayHelper.dp2px(getActivity(), 20);
        // The first section holds only the Wi-Fi password row.
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(normalItem9,this)//wifi
                .addTo(mGroupListView);
        // The recording section mixes chevron rows and switch rows; the switch rows are also
        // registered with this as click listener, but onClick has no case for their tags.
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(normalItem12, this)//视频输出
                .addItemView(normalItem4, this)//视频分辨率

                .addItemView(normalItem0, this)//录音
                .addItemView(normalItem1, this)//wdr
                .addItemView(normalItem2, this)//时间水印
                .addItemView(normalItem5, this)//循环录像
                .addTo(mGroupListView);
        // The G-sensor section holds the driving and parking sensitivity rows.
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(normalItem6, this)//gsensor
                .addItemView(normalItem10,this)//停车gsensor
                .addTo(mGroupListView);
        // The maintenance section holds format, reset and version; version has tag 8, which has no
        // case in onClick, so tapping it does nothing.
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(normalItem7, this)//格式化sd
                .addItemView(normalItem11, this)//恢复出厂设置
                .addItemView(normalItem8, this)//版本号
                .addTo(mGroupListView);

    }

    /**
     * Opens the editor for the tapped row; for list settings it shows a single-choice dialog
     * preselected at the current index and, on a pick, sends the new index to the device.
     */
    @Override
    public void onClick(View v) {

        // Every row gets an integer tag in initListView, so this unboxing cast works for any view
        // registered there.
        int tag = (int) v.getTag();
        // The parking row is ignored while the device has not reported a parking index, because
        // showChooseDialog takes an int and unboxing a null Integer would throw.
        if (tag==10&&DeviceSerivce.getInstance().partGsonsorIndex==null){
            return;
        }
        // The loading dialog is created once here but shown only after the user picks an item, and
        // the chosen case's callbacks dismiss it.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_waiting))
                .create();
        // Only list rows get past this check; the rows added in initListView all pass it.
        if (v instanceof QMUICommonListItemView) {
            switch (tag) {
                // Photo resolution is the only list setting sent without first requesting record
                // state false.
                case 3:
                    //照片分辨率设置
                    showChooseDialog(ProfileItem.list_capturesize, DeviceSerivce.getInstance().captureSizeIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isChanged=true;
                            // The picked position becomes the new index, for example picking the
                            // second entry stores 1, which setPictureReSolution then sends.
                            DeviceSerivce.getInstance().captureSizeIndex = which;

                            // The choice dialog is closed before the loading dialog appears so the
                            // two are not stacked.
                            dialog.dismiss();
                            tipDialog.show();
                            // Sends the stored capture size index directly, with no preceding
                            // record-state request.
                            DeviceSerivce.getInstance()
                                    .setPictureReSolution()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                            updateInfo();
                                            tipDialog.dismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                            tipDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    break;
                // Movie size and the cases below follow one pattern: store the index, close the
                // dialog, request record state false, then run the matching setter.
                case 4:
                    //录像大小设置
                    showChooseDialog(ProfileItem.list_movie_rec_size, DeviceSerivce.getInstance().movie_rec_size_index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isChanged=true;
                            DeviceSerivce.getInstance().movie_rec_size_index = which;

                            dialog.dismiss();
                            tipDialog.show();
                            // concatMap runs setMovieReSolution only after switchRecordState
                            // emits.
                            DeviceSerivce.getInstance()
                                    .switchRecordState(false)
                                    .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                        @Override
                                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                            return DeviceSerivce.getInstance().setMovieReSolution();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                            updateInfo();
                                            tipDialog.dismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                            tipDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    break;
                // Cyclic recording length uses list_cyclic_rec and the cyclicRecord index.
                case 5:
                    //循环录像
                    showChooseDialog(ProfileItem.list_cyclic_rec, DeviceSerivce.getInstance().cyclicRecord, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isChanged=true;
                            // Stored before the request, because setMovieCycliRec reads the value
                            // from the singleton.
                            DeviceSerivce.getInstance().cyclicRecord = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance()
                                    .switchRecordState(false)
                                    .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                        @Override
                                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                            return DeviceSerivce.getInstance().setMovieCycliRec();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                            updateInfo();
                                            tipDialog.dismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                            tipDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    break;
                // Driving G-sensor sensitivity, which the device may not report.
                case 6:
                    //GSENSOR灵敏度
                    if (DeviceSerivce.getInstance().gSensor == null) {
                        return;
                    }
                    showChooseDialog(ProfileItem.list_movie_gsensor_sens, DeviceSerivce.getInstance().gSensor, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isChanged=true;
                            // The picked index replaces the stored value and is sent through
                            // setMovieGSensorSens.
                            DeviceSerivce.getInstance().gSensor = which;

                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance()
                                    .switchRecordState(false)
                                    .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                        @Override
                                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                            return DeviceSerivce.getInstance().setMovieGSensorSens();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                            updateInfo();
                                            tipDialog.dismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                            tipDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    break;
                // Formatting asks for confirmation first, inside doFormatSDCard.
                case 7:
                    //格式化SD卡
                    doFormatSDCard((QMUICommonListItemView) v);
                    break;
                // Opens the password editor; the device request runs only after the input passes
                // validation.
                case 9:
                    showWifiSetDialog();
                    break;
                // The null case was already rejected before the switch, so partGsonsorIndex is
                // safe to unbox here.
                case 10:
                    //停车gsonsor灵敏度
                    showChooseDialog(ProfileItem.list_parkgsensor, DeviceSerivce.getInstance().partGsonsorIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The picked index is stored and then sent through setParkGseonor.
                            isChanged=true;
                            DeviceSerivce.getInstance().partGsonsorIndex = which;

                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance()
                                    .switchRecordState(false)
                                    .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                        @Override
                                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                            return DeviceSerivce.getInstance().setParkGseonor();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                            updateInfo();
                                            tipDialog.dismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                            tipDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    break;
                // Starts the reset at once, with no confirmation step.
                case 11:
                    //重置系统
                    showResetSystemDialog();
                    break;
                case 12:
                    //视频输出分辨率
                    if (DeviceSerivce.getInstance().videoSolutionIndex==null){
                        return;
                    }

                    // An empty list_videoresolution is handled inside showChooseDialog, which
                    // shows a toast instead of a dialog.
                    showChooseDialog(ProfileItem.list_videoresolution, DeviceSerivce.getInstance().videoSolutionIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isChanged=true;
                            DeviceSerivce.getInstance().videoSolutionIndex = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance()
                                    .switchRecordState(false)
                                    .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                        @Override
                                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                            return DeviceSerivce.getInstance().setVideoSolution();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                                            updateInfo();
                                            tipDialog.dismiss();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                            tipDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Requests record state false, then resetSystem, and on success returns to MainActivity
     * because the device settings have changed.
     */
    private void showResetSystemDialog(){
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_waiting))
                .create();
        // The loading dialog is shown as soon as the row is tapped, because the request starts
        // immediately.
        tipDialog.show();
        // The reset command is chained after the record-state request so it runs only once that
        // request has emitted.
        DeviceSerivce.getInstance()
                .switchRecordState(false)
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        return DeviceSerivce.getInstance().resetSystem();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                        // updateInfo runs just before leaving the screen, and navigateUpTo then
                        // finishes this activity and returns to MainActivity.
                        tipDialog.dismiss();
                        new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_success));
                        updateInfo();
                        Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);
                        navigateUpTo(upIntent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                        tipDialog.dismiss();
                    }
                });
    }

    /*
     * 配置wifi密码
     */
    private void showWifiSetDialog() {
        // Builds a text-input dialog whose confirm action validates the new password and, if it is
        // valid, sends it to the device.
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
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
                        // builder is referenced inside the listener, so it must stay effectively
                        // final, and the text is read when confirm is pressed, not when the dialog
                        // opens.
                        final String input = builder.getEditText().getText().toString();
                        // An empty input shows the prompt again as a short toast and keeps the
                        // dialog open.
                        if (input != null && input.length() > 0) {
                            // Accepts 8 to 20 letters, digits or underscores only; for example
                            // "cam_1234" (8 characters) passes, "cam1234" (7) fails on length, and
                            // "cam-1234" fails because of the hyphen.
                            String regEx="^[a-zA-Z\\d_]{8,20}$";
                            Pattern pattern =Pattern.compile(regEx);
                            java.util.regex.Matcher m=pattern.matcher(input);
                            // The pattern is anchored at both ends, so find() succeeds only when
                            // the whole input matches.
                            if (m.find()){
                                // The input dialog closes only for a valid password; an invalid
                                // one leaves it open for correction.
                                dialog.dismiss();
                                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                        .setTipWord(getString(R.string.tip_waiting))
                                        .create();
                                tipDialog.show();
                                // The record-state request runs first, and resetWifiPassword is
                                // chained after it with the captured input.
                                DeviceSerivce.getInstance()
                                        .switchRecordState(false)
                                        .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                            @Override
                                            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                                return  DeviceSerivce.getInstance().resetWifiPassword(input);
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) throws Exception {
                                                tipDialog.dismiss();
                                                // Changing the password drops the current Wi-Fi
                                                // link, so the user is told to reconnect and taken
                                                // back to MainActivity.
                                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_need_reconnect_wifi));
                                                Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);
                                                navigateUpTo(upIntent);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                new Toastor(WifiSettingsActivity.this).showSingleLongToast(getString(R.string.tip_setting_error));
                                                tipDialog.dismiss();
                                            }
                                        });

                            }else{
                                // An invalid password shows the format hint through CommonUtil and
                                // keeps the dialog open.
                                CommonUtil.toastLog(WifiSettingsActivity.this,getString(R.string.device_setting_set_wifi_pwd_tip));
                            }
                        } else {
                            // Reached only when the field is empty.
                            Toast.makeText(getActivity(), getString(R.string.tip_pleast_input_newpassword), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create(com.tortetec.example.R.style.QMUI_Dialog).show();
    }


    /**
     * The home or up menu item is routed to onBackPressed, and the call still falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 格式化内存卡
     */
    private void doFormatSDCard(final QMUICommonListItemView v) {
        // Shows a confirm dialog; formatting starts only from the confirm action, which is styled
        // as a negative, destructive action.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("")
                .setMessage(getString(R.string.tip_sure_to_format))
                .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // The confirm dialog is closed before the loading dialog so only one
                        // dialog is visible during the format.
                        dialog.dismiss();
                        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord(getString(R.string.tip_waiting))
                                .create();
                        tipDialog.show();
                        // Record state false is requested first, and formatSDCard is chained after
                        // it.
                        DeviceSerivce.getInstance()
                                .switchRecordState(false)
                                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                    @Override
                                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                        return DeviceSerivce.getInstance().formatSDCard();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        tipDialog.dismiss();
                                        // Here the boolean result decides the toast: true means
                                        // success, false means the device reported a failed
                                        // format.
                                        if (aBoolean) {
                                            Toast.makeText(getActivity(), R.string.tip_format_seccessed, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity(), R.string.tip_format_failed, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // A stream error is shown with the same failure toast as a
                                        // false result.
                                        tipDialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.tip_format_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .create(com.tortetec.example.R.style.QMUI_Dialog).show();
    }


    //选择对话框
    private void showChooseDialog(final ArrayList<String> chooseItems, final int currentIndex, final DialogInterface.OnClickListener onClickListener) {
        // An empty list means the device offers no options for this setting, so a not-supported
        // toast is shown instead of an empty dialog; the parking and video output lists are the
        // ones updateInfo also checks for size.
        if (chooseItems.size() == 0) {
            Toast.makeText(getActivity(), R.string.wifi_not_support_parkmode, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog builder takes an array, so the list is copied into one of the same length.
        String[] items = chooseItems.toArray(new String[chooseItems.size()]);
        // currentIndex preselects the device's current value; the caller has already rejected null
        // indexes because the parameter is a primitive int.
        new QMUIDialog.CheckableDialogBuilder(getActivity())
                .setCheckedIndex(currentIndex)
                .addItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs first and receives the picked position, and
                        // only then is the dialog dismissed.
                        onClickListener.onClick( dialog,  which);
                        dialog.dismiss();
                    }
                })
                .create(com.tortetec.example.R.style.QMUI_Dialog).show();
    }

    /**
     * Returns this activity for code that asks for an Activity, such as the dialog builders and
     * Toast calls.
     */
    Activity getActivity() {
        return this;
    }

}
