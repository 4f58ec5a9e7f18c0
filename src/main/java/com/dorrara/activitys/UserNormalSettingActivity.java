/*
 * Shows the user settings screen as one list section with five rows: alarm push and SOS on/off
 * rows, an emergency number row, a password reset row and a language row. initToolBar sets up the
 * top bar, builds the rows in initdata and then fills their detail texts from stored preferences
 * in updateInfo. The rows must exist before updateInfo runs. Taps reach onClick, which routes by
 * each row's integer tag. The two toggles and the number dialog save the new value to preferences,
 * then send all three values to the server through updateUser, which shows a loading dialog and
 * refreshes the rows on success.
 */
package com.dorrara.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;

import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.activitys.user.ResetPwdActivity;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UserNormalSettingActivity extends RxBaseActivity implements View.OnClickListener {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Row views built in initdata; each carries its own number as a view tag, which onClick
     * switches on. The section built in initdata holds rows 0, 9, 10, 11 and 12.
     */
    private QMUICommonListItemView normalItem0;
    private QMUICommonListItemView normalItem1;
    private QMUICommonListItemView normalItem2;
    private QMUICommonListItemView normalItem3;
    private QMUICommonListItemView normalItem4;
    private QMUICommonListItemView normalItem5;
    private QMUICommonListItemView normalItem6;
    private QMUICommonListItemView normalItem7;
    private QMUICommonListItemView normalItem8;
    private QMUICommonListItemView normalItem9;
    private QMUICommonListItemView normalItem10;
    private QMUICommonListItemView normalItem11;
    private QMUICommonListItemView normalItem12;
    /**
     * Loading dialog used by dialogShow and dialogDismiss; null before the first request and again
     * after each dismiss.
     */
    private QMUITipDialog tipDialog;

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.user_setting));
        // The back button only finishes this activity; the toggles and the number dialog have
        // already saved their values when they were used.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserNormalSettingActivity.this.finish();
            }
        });
        // initdata must run first: updateInfo sets detail text on normalItem0, 9, 10 and 12, which
        // are null until initdata creates them.
        initdata();
        updateInfo();
    }

    /**
     * Reads the stored alarm push, SOS, emergency number and language values and shows them as
     * detail text on their rows. Runs at start and after each successful server update, so the
     * rows reflect what is stored locally.
     */
    private void updateInfo() {
        //0 关闭  1打开
        String str = "";
        String alarmpush_s = (String) SPUtils.get(UserNormalSettingActivity.this, "alarmPushSw", "0");
        str = "";
        // Only the exact string "1" counts as on; the default "0", or any other value, shows the
        // off label.
        if (alarmpush_s.equals("1")) {
            str = "开启";
        } else {
            str = "关闭";
        }
        normalItem0.setDetailText(str);

        String sos_s = (String) SPUtils.get(UserNormalSettingActivity.this, "sos", "0");
        str = "";
        if (sos_s.equals("1")) {
            str = "开启";
        } else {
            str = "关闭";
        }
        normalItem9.setDetailText(str);

        // An unset number shows as an empty detail text.
        String ice = (String) SPUtils.get(UserNormalSettingActivity.this, "ice", "");
        normalItem10.setDetailText(ice);

        //1.简体中文 2.繁体中文 3.英文  index
        String m_index = new DataKeeper(this.getApplicationContext(), "stored").get("launguage_index", "0");
        // The language index comes from a separate DataKeeper store named "stored", not from
        // SPUtils, and is kept as a string. An index other than "0" to "3" matches no branch and
        // leaves the row's detail text as it was.
        if (m_index.equals("0")) {
            normalItem12.setDetailText(getString(R.string.launage_follow_system));
        } else if (m_index.equals("1")) {
            normalItem12.setDetailText("简体中文");
        } else if (m_index.equals("2")) {
            normalItem12.setDetailText("繁体中文");
        } else if (m_index.equals("3")) {
            normalItem12.setDetailText("English");
        }
    }

    /**
     * Creates the row views, gives each an integer tag and adds five of them to one section in the
     * order 0, 9, 10, 11, 12; the order of the addItemView calls, not the creation order, sets the
     * order on screen. Passing this as the listener to addItemView is what routes taps on those
     * rows to onClick.
     */
    private void initdata() {


        //紧急电话设定
        normalItem10 = mGroupListView.createItemView(null, getString(R.string.user_normal_ice), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem10.setOrientation(QMUICommonListItemView.HORIZONTAL);
        // The tag is autoboxed to an Integer; onClick unboxes it with an int cast, so every
        // clickable row needs an Integer tag.
        normalItem10.setTag(10);

        //密码重设
        normalItem11 = mGroupListView.createItemView(null, getString(R.string.user_resetpassword), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem11.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem11.setTag(11);

        //语言切换
        normalItem12 = mGroupListView.createItemView(null, getString(R.string.language_select_title), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem12.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem12.setTag(12);

        //打开后，告警推送
        normalItem0 = mGroupListView.createItemView(null, getString(R.string.user_normal_warning), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem0.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem0.setTag(0);


        normalItem1 = mGroupListView.createItemView(getString(R.string.user_normal_save_deviceinfo));
        normalItem1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // The switch listener stores the new checked state as a boolean under its key the moment
        // it flips.
        normalItem1.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(UserNormalSettingActivity.this, "save_deviceinfo", isChecked);
            }
        });
        normalItem1.setTag(1);


        normalItem2 = mGroupListView.createItemView(getString(R.string.user_normal_open_auto_ota));
        normalItem2.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem2.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(UserNormalSettingActivity.this, "open_auto_ota", isChecked);
            }
        });
        normalItem2.setTag(2);


        normalItem3 = mGroupListView.createItemView(null, getString(R.string.user_normal_ota_time), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem3.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem3.setTag(3);


        normalItem4 = mGroupListView.createItemView(getString(R.string.user_normal_show_type));
        normalItem4.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem4.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(UserNormalSettingActivity.this, "open_auto_ota", isChecked);
            }
        });
        normalItem4.setTag(4);

        normalItem5 = mGroupListView.createItemView(null, getString(R.string.user_normal_user_safe), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem5.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem5.setTag(5);

        normalItem6 = mGroupListView.createItemView(null, getString(R.string.user_normal_user_operator), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem6.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem6.setTag(6);

        //解绑设备
        normalItem7 = mGroupListView.createItemView(null, getString(R.string.user_normal_deive_unbind), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem7.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem7.setTag(7);


        //SOS联动 需要SOS联动
        normalItem9 = mGroupListView.createItemView(null, getString(R.string.user_normal_need_sos), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem9.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem9.setTag(9);


        // Left icon slot width: 20 dp converted to pixels for this device's density, e.g. 40 px at
        // density 2.0.
        int size = QMUIDisplayHelper.dp2px(this, 20);
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(normalItem0, this)
                .addItemView(normalItem9, this)
                .addItemView(normalItem10, this)
                .addItemView(normalItem11, this)
                .addItemView(normalItem12, this);
        section.addTo(mGroupListView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_normal_setting;
    }

    @Override
    public void onClick(View v) {
        // Only list rows carry the integer tags switched on below; a tap on any other view is
        // ignored.
        if (v instanceof QMUICommonListItemView) {

            int tag = (int) v.getTag();
            switch (tag) {
                case 0:
                    // Toggle: stored "0" becomes "1", any other value becomes "0". The new value
                    // is saved before the request, so it stays saved whatever the server answers;
                    // only a success refreshes the row text. The current SOS value is sent with
                    // it, and the number is sent as an empty string.
                    String alarmpush_s = (String) SPUtils.get(UserNormalSettingActivity.this, "alarmPushSw", "0");
                    if (alarmpush_s.equals("0")) {
                        alarmpush_s = "1";
                    } else {
                        alarmpush_s = "0";
                    }
                    SPUtils.put(UserNormalSettingActivity.this, "alarmPushSw", alarmpush_s);
                    updateUser(alarmpush_s, (String) SPUtils.get(UserNormalSettingActivity.this, "sos", "0"), "");
                    break;
                case 10:
                    showEditIceDialog();
                    break;
                case 11:
                    startActivity(new Intent(UserNormalSettingActivity.this, ResetPwdActivity.class));
                    break;
                case 9:
                    // Same toggle as case 0, for the SOS key; here the stored alarm push value is
                    // sent alongside.
                    String sos_s = (String) SPUtils.get(UserNormalSettingActivity.this, "sos", "0");
                    if (sos_s.equals("0")) {
                        sos_s = "1";
                    } else {
                        sos_s = "0";
                    }
                    SPUtils.put(UserNormalSettingActivity.this, "sos", sos_s);
                    updateUser((String) SPUtils.get(UserNormalSettingActivity.this, "alarmPushSw", "0"), sos_s, "");
                    break;
                case 12:
                    // Language is chosen on another screen; this screen reads the stored index
                    // only when updateInfo runs.
                    startActivity(new Intent(UserNormalSettingActivity.this, LanguageActivity.class));
                default:
                    break;
            }
        }
    }

    /**
     * Sends the stored Authorization token, two empty strings, the stored user id as a string and
     * the three given values. The call runs on an io thread and both callbacks run on the main
     * thread, so they may touch views. Each callback dismisses the loading dialog; success
     * redisplays the stored values and failure shows a toast.
     */
    private void updateUser(String alarmPushSw, String sos, String ice) {
        dialogShow();
        // The id is stored as an int (the welcome screen's login puts it that way), so it is cast
        // to int before being turned into a string.
        RetrofitHelper.getLiveAPI().updateuser((String) SPUtils.get(this.getApplicationContext(), "Authorization", ""), "", "",
                String.valueOf((int) SPUtils.get(this.getApplicationContext(), "id", 4)), alarmPushSw, sos, ice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvResponse>() {
                               @Override
                               public void accept(NvResponse response) throws Exception {
                                   dialogDismiss();
                                   updateInfo();
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                dialogDismiss();
                                Toast.makeText(UserNormalSettingActivity.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Opens a text dialog prefilled with the stored emergency number. Confirm accepts only exactly
     * 11 characters: it then closes, saves the number and sends it with the stored toggle values.
     * With 10 characters, for example, it shows the phone error toast and leaves the dialog open
     * for correction. Cancel just closes.
     */
    private void showEditIceDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);

        // The builder is kept in a final variable because the confirm listener reads its edit text
        // after the dialog is shown.
        final QMUIDialog.EditTextDialogBuilder finalBuilder = builder.setTitle(R.string.login_hint_account)
                .setPlaceholder(R.string.login_hint_account)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setDefaultText((String) SPUtils.get(UserNormalSettingActivity.this, "ice", ""));
        finalBuilder.addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        String ice = finalBuilder.getEditText().getText().toString();
                        if (ice != null && ice.length() == 11) {
                            dialog.dismiss();
                            SPUtils.put(UserNormalSettingActivity.this, "ice", ice);
                            updateUser((String) SPUtils.get(UserNormalSettingActivity.this, "alarmPushSw", "0"), (String) SPUtils.get(UserNormalSettingActivity.this, "sos", "0"), ice);
                        } else {
                            Toast.makeText(UserNormalSettingActivity.this, R.string.error_phone, Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Builds the loading dialog if none exists, then shows it.
     */
    private void dialogShow() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.please_wait))
                    .create();
        }
        tipDialog.show();
        CommonUtil.log("dialog show");
    }

    /**
     * Dropping the reference after dismissing makes the next dialogShow build a new dialog, and
     * makes a second dismiss do nothing.
     */
    private void dialogDismiss() {
        if (tipDialog != null) {
            CommonUtil.log("dialog dismiss");
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

}
