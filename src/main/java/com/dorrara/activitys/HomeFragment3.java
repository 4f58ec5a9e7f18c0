package com.dorrara.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

/**
 * Settings tab of the Wi-Fi home: language and about. Rows are told apart by their integer tags.
 */
public class HomeFragment3 extends HomeFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_3, container, false);
        ButterKnife.bind(this, view);

        QMUIStatusBarHelper.translucent(getActivity());
        mTopBar.setTitle(getTitle());
        initList(view.findViewById(R.id.groupListView));

        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.tab_setting);
    }

    private void initList(QMUIGroupListView groupListView) {
        QMUICommonListItemView language = groupListView.createItemView(null, getString(R.string.language_select_title), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        language.setTag(0);
        QMUICommonListItemView about = groupListView.createItemView(null, getString(R.string.list_item_about), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        about.setTag(1);
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .addItemView(language, this)
                .addItemView(about, this)
                .addTo(groupListView);
    }

    @Override
    public void onClick(View v) {
        switch ((int) v.getTag()) {
            case 0:
                // The language screen restarts this Wi-Fi home, not the account app, after a choice.
                Intent intent = new Intent(getActivity(), LanguageActivity.class);
                intent.putExtra(LanguageActivity.EXTRA_WIFI_HOME, true);
                startActivity(intent);
                break;
            case 1:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }
}
