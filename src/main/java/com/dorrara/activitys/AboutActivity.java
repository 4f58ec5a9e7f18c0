/*
 * Shows the about screen: a top bar whose back button closes the activity, the app version text,
 * and an underlined link that opens a dialog showing the privacy.txt asset with one confirm button
 * that dismisses it. View binding and all listener setup happen in initToolBar, while initViews
 * does nothing.
 */
package com.dorrara.activitys;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.utils.CommonUtil;

public class AboutActivity extends RxBaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.app_tv)
    TextView mTvAppVersion;

    @Override
    public int getLayoutId() {
        return R.layout.about;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {
        QMUIStatusBarHelper.translucent(this);
        // Binding must come before the first use of mTopBar and mTvAppVersion below, or those
        // fields are still null.
        ButterKnife.bind(this);
        mTopBar.setTitle(getString(R.string.list_item_about));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv1 = findViewById(R.id.tv1);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on in the next line.
        tv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv1.getPaint().setAntiAlias(true);

        mTvAppVersion.setText(CommonUtil.getAppVersion(this));
        findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on each tap, so the asset file is read again every time the
                // link is pressed.
                final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(AboutActivity.this);
                builder .setTitle(R.string.text_dorrara_user_agreement)
                        .setMessage(CommonUtil.readAssetsFile(AboutActivity.this,"privacy.txt"))
                        .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
