package com.dorrara.activitys.g4module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.activitys.AboutActivity;
import com.dorrara.activitys.UserNormalSettingActivity;
import com.dorrara.base.RxLazyFragment;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.utils.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The Mine tab: the account, the entries to messages, the local albums, settings and about, and
 * log out. Rows are told apart by their integer tags.
 */
public class UserFragment extends RxLazyFragment implements View.OnClickListener {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.tv_username)
    TextView mTvUserName;

    @BindView(R.id.tv_userphone)
    TextView mTvUserPhone;

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    private QMUICommonListItemView mMessageItem;

    @Override
    public int getLayoutResId() {
        return R.layout.g4_userfragment;
    }

    @Override
    public void finishCreateView(Bundle state) {
        mTopBar.setTitle(getString(R.string.tab_mine));
        mTvUserName.setText((String) SPUtils.get(getActivity(), "username", ""));
        mTvUserPhone.setText((String) SPUtils.get(getActivity(), "userphone", ""));
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every return, so messages read in the message centre drop out of the count.
        getUnreadCount();
    }

    private void initList() {
        mMessageItem = createItem(getString(R.string.user_message), 0);
        int size = QMUIDisplayHelper.dp2px(getActivity(), 20);
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(mMessageItem, this)
                .addItemView(createItem(getString(R.string.screen_my_photos), 1), this)
                .addItemView(createItem(getString(R.string.screen_my_videos), 2), this)
                .addItemView(createItem(getString(R.string.user_setting), 3), this)
                .addItemView(createItem(getString(R.string.list_item_about), 4), this)
                .addTo(mGroupListView);
    }

    private QMUICommonListItemView createItem(String title, int tag) {
        QMUICommonListItemView item = mGroupListView.createItemView(null, title, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        item.setTag(tag);
        return item;
    }

    @Override
    public void onClick(View v) {
        switch ((int) v.getTag()) {
            case 0:
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), MyphotoActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), MyVideoActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), UserNormalSettingActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.bt_logout)
    public void onLogoutClick() {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(R.string.screen_logout_confirm)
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
                        ((MainActivity) getActivity()).exitAndToLoginActivity();
                    }
                })
                .show();
    }

    /**
     * The count is shown beside the message row, and nothing when there is none or the request
     * fails.
     */
    private void getUnreadCount() {
        RetrofitHelper.getLiveAPI().getMsgUnreadCount((String) SPUtils.get(getActivity(), "Authorization", ""),
                (String) SPUtils.get(getActivity(), "userphone", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse response) throws Exception {
                        if (mGroupListView == null || response.getErrorCode() != 1) return;
                        // Gson reads a JSON number as a Double, so "3" and 3.0 both give 3.
                        int count = (int) Double.parseDouble(String.valueOf(response.getData()));
                        mMessageItem.setDetailText(count > 0 ? String.valueOf(count) : "");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
