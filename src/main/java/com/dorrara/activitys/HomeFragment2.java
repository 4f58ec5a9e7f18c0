/*
 * Shows the DVR tab, whose wifi button starts a device connection through ConnectService while a
 * loading tip is shown. The result is handled on the main thread. If CommonUtil.isMobile is true,
 * a toast appears. Otherwise success opens WifiActivity, while failure or an error shows a dialog
 * leading to the system Wi-Fi picker. mConnect holds the subscription so onDestroy can dispose of
 * it.
 */
package com.dorrara.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.network.wifimodels.ConnectService;
import com.dorrara.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class HomeFragment2 extends HomeFragment {

    private Disposable mConnect;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_2, null);
        // Binding wires onWifiClick to the wifi button before the view is returned.
        ButterKnife.bind(this, view);

        QMUIStatusBarHelper.translucent(getActivity());
        mTopBar.setTitle(getTitle());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        beginConnectDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A connect attempt still running ends with the fragment, so its answer finds no screen.
        if (mConnect != null) {
            mConnect.dispose();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.tab_dvr);
    }

    @OnClick(R.id.wifi_btn)
    public void onWifiClick() {

        /* 连接设备Wifi，成功则跳转到Wifi界面，失败则显示提示对话框；移动网络开启时提示关闭 */
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_loading))
                .create();
        // The tip is shown before subscribing; both the result and the error callbacks dismiss it.
        tipDialog.show();

        // mConnect is reassigned on every tap, so it refers to the latest attempt.
        mConnect = ConnectService.getInstance().ConnectUserWifi(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean connected) throws Exception {
                        tipDialog.dismiss();

                        // The mobile check comes before the result, so it wins even when the
                        // connection succeeded.
                        if (CommonUtil.isMobile(getContext())) {
                            Toast.makeText(getContext(), "请关闭移动网络", Toast.LENGTH_LONG).show();
                        } else if (connected) {
                            gotoWifiActivity();
                        } else {
                            showPromptDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed attempt is answered like an unanswered heartbeat.
                        tipDialog.dismiss();
                        showPromptDialog();
                    }
                });
    }

    private void beginConnectDevice() {
    }

    /**
     * The HomeActivity cast requires the fragment to be hosted by HomeActivity.
     */
    private void gotoWifiActivity() {
        int height = ((HomeActivity)getActivity()).getTabBarHeight();
        Intent intent = new Intent(getActivity(), WifiActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 显示设置WIFI连接Dialog对话框
     */
    private void showPromptDialog() {
        // The dialog's one action closes it and starts the system Wi-Fi network picker through the
        // PICK_WIFI_NETWORK action string.
        final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.connect_dvr))
                .setMessage(getString(R.string.connect_dvr_tip))
                .addAction(getString(R.string.connect_dvr), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        startActivity(intent);
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }
}
