package com.dorrara.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.utils.CommonUtil;

/**
 * Picks the app language, stored as DataKeeper "stored" "launguage_index": "0" follow the
 * system, "1" simplified Chinese, "2" traditional Chinese, "3" English. A new choice restarts the
 * home screen it came from, so every screen is built again in the new language.
 */
public class LanguageActivity extends RxBaseActivity implements View.OnClickListener {
    /**
     * Set by the Wi-Fi home's settings tab: a new choice then restarts the Wi-Fi home instead of
     * the account app.
     */
    public static final String EXTRA_WIFI_HOME = "wifi_home";

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    private String mCurrentIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.language_select_title));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initList();
    }

    /**
     * The row tag is the stored index; the current choice carries a check mark.
     */
    private void initList() {
        mCurrentIndex = new DataKeeper(getApplicationContext(), "stored").get("launguage_index", "0");
        String[] names = {getString(R.string.launage_follow_system), "简体中文", "繁体中文", "English"};
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("");
        for (int i = 0; i < names.length; i++) {
            QMUICommonListItemView item = mGroupListView.createItemView(names[i]);
            item.setDetailText(String.valueOf(i).equals(mCurrentIndex) ? "\u2713" : "");
            item.setTag(i);
            section.addItemView(item, this);
        }
        section.addTo(mGroupListView);
    }

    @Override
    public void onClick(View v) {
        String index = String.valueOf((int) v.getTag());
        if (index.equals(mCurrentIndex)) {
            finish();
            return;
        }
        new DataKeeper(getApplicationContext(), "stored").put("launguage_index", index);
        CommonUtil.changeAppLanguage(getApplicationContext());
        CommonUtil.changeMapMode(getApplicationContext(), index);
        restartHome();
    }

    /**
     * The Wi-Fi home is simply started again on a cleared task. The account app cannot be: its
     * MainActivity ends the whole process when it is destroyed. So it is started afresh from its
     * splash (which logs in again with the stored account) and this process ends at once, before
     * MainActivity would end it half-way through the new start.
     */
    private void restartHome() {
        boolean wifiHome = getIntent().getBooleanExtra(EXTRA_WIFI_HOME, false);
        Intent intent = new Intent(this, wifiHome ? HomeActivity.class : WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        if (!wifiHome) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
