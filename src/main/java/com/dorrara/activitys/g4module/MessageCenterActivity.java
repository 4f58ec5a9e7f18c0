/*
 * Shows the signed-in user's message list, fetched from the server, in a swipeable list and keeps
 * each message's read or deleted status in step with the server. initToolBar builds the list and
 * starts the load. The load reads the session token and phone number from shared preferences and
 * picks a language code; on a success code it fills the shared mList, attaches the adapter and
 * marks every unread message read in one request. Tapping an unread row marks only that message
 * read, and the right-side swipe menu deletes a message on the server and locally, all through
 * changeMsgStatus.
 */
package com.dorrara.activitys.g4module;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.gson.Gson;
import com.litesuits.common.data.DataKeeper;
import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.dorrara.adapter.MessageAdapter;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.CenterMessage;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.UserService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends RxBaseActivity {


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    /**
     * Wraps mList itself; each change to mList is followed by notifyDataSetChanged(mList) so the
     * rows match the list.
     */
    MessageAdapter messageAdapter;

    /**
     * Static and shared by all instances; it formats epoch milliseconds in the device's default
     * time zone and is used only from main-thread callbacks here.
     */
    private static final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @BindView(R.id.mSwipeRecyclerView)
    SwipeRecyclerView mSwipeRecyclerView;
    /**
     * Assigned in initData; changeMsgStatus dereferences it, so status requests work only after
     * the load has been started.
     */
    private UserService userService;
    /**
     * Backing list for the adapter: created in initListView, filled by initData, shrunk by the
     * delete menu.
     */
    private ArrayList<CenterMessage> mList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.user_message));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initToolBar() {
        initListView();
    }

    //消息数据初始化
    private void initListView() {
        // The adapter is built now but attached to the list view only after a successful load in
        // initData.
        mList = new ArrayList<>();
        messageAdapter = new MessageAdapter(this, mList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mSwipeRecyclerView.setLayoutManager(linearLayoutManager);
        mSwipeRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Only unread messages send a request, and the flag is set locally at once without
                // waiting for the reply, so tapping the same row again sends nothing.
                if (!mList.get(position).isHasRead()) {
                    changeMsgStatus(mList.get(position).getMsgid(), "1");//标记为已读
                    mList.get(position).setHasRead(true);
                    messageAdapter.notifyDataSetChanged(mList);
                }
            }
        });

        // Only the right-side menu gets an item, so the menu listener handles only the right
        // direction.
        mSwipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mSwipeRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);

        initData();//初始化数据
    }

    /**
     * Maps the stored language choice to the lang code sent to the server. Index "0", also the
     * default when nothing is stored, follows the device locale: zh_TW gives tw, zh_CN gives zh,
     * ja_JP gives en. Indexes 1, 2 and 3 force zh, tw and en, and any other value falls back to
     * zh.
     */
    private String checkLanguage() {
        String index = new DataKeeper(getApplicationContext(), "stored").get("launguage_index", "0");
        String langStr = "zh";
        if (index.equals("0")) {
            langStr = Locale.getDefault().toString();
            if (langStr.indexOf("zh") >= 0) {    //if language is Chinese
                if (langStr.indexOf("TW") >= 0) {    // if language is Chinese Traditional
                    langStr = "tw";
                } else {    //if laguage is Chinese Simplified
                    langStr = "zh";
                }
            } else {    //if language is other laguage like Japanese, Spanish, Korean, hindi, Portuguese, etc.
                langStr = "en";
            }
        } else if (index.equals("1")) {
            langStr = "zh";
        } else if (index.equals("2")) {
            langStr = "tw";
        } else if (index.equals("3")) {
            langStr = "en";
        } else {
            langStr = "zh";
        }
        return langStr;
    }

    @SuppressLint("CheckResult")
    private void initData() {
        this.userService = RetrofitHelper.getLiveAPI();
        // Both values default to an empty string when nothing is stored, and the request is still
        // sent with them.
        String sessionId = (String) SPUtils.get(getApplicationContext(), "Authorization", "");
        String user = (String) SPUtils.get(getApplicationContext(), "userphone", "");

        String lang = checkLanguage();
        userService.msgList(sessionId, user, lang)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse response) throws Exception {
                        // Any other error code leaves the list empty with no adapter attached and
                        // shows no message.
                        if (response.getErrorCode() == 1) {
                            Gson gson = new Gson();
                            // Gson re-serializes the data so org.json can index it. If the data is
                            // not a JSON array this line throws, and the whole list is skipped
                            // through the error consumer, which says so.
                            JSONArray jsonArray = new JSONArray(gson.toJson(response.getData()));
                            // Entries are parsed one at a time, so an entry with a missing key or
                            // wrong type is logged and skipped while the rest still load.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CenterMessage message = new CenterMessage();
                                    // createtime is taken as epoch seconds and scaled to
                                    // milliseconds. For example, 60 becomes 60000 ms, one minute
                                    // past the epoch.
                                    message.setTime(mSimpleDateFormat.format(Long.valueOf(jsonObject.getLong("createtime") * 1000l)));
                                    message.setMsgid(String.valueOf(jsonObject.getInt("id")));
                                    message.setTitle(jsonObject.getString("title"));
                                    message.setContent(jsonObject.getString("message"));
                                    // Status "1" means read; any other value counts as unread.
                                    message.setHasRead(jsonObject.getString("status").equals("1"));
                                    mList.add(message);
                                } catch (Exception e) {
                                    CommonUtil.log("=====>" + e.toString());
                                }
                            }
                            CommonUtil.log("=====>" + new Gson().toJson(mList));
                            // The adapter is attached only here, once mList holds the parsed
                            // messages.
                            mSwipeRecyclerView.setAdapter(messageAdapter);
                            messageAdapter.notifyDataSetChanged(mList);
                            // Runs after the rows are shown, so they still display the server's
                            // read state; this call does not change the local hasRead flags.
                            changeALLStatus();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CommonUtil.toastLog(MessageCenterActivity.this, getString(R.string.tip_status_connect_fail));
                    }
                });
    }

    /**
     * Sends one request that marks every unread message read, with their ids joined by commas. For
     * example, ids 5 unread, 7 read and 9 unread give "5,9". Nothing is sent when the list is
     * empty or every message is already read.
     */
    private void changeALLStatus() {
        StringBuffer stringBuffer = new StringBuffer();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                CenterMessage centerMessage = mList.get(i);
                if (!centerMessage.isHasRead()) {
                    // comma-separated ids, no trailing separator
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(centerMessage.getMsgid());
                }
            }
            if (stringBuffer.toString().length() > 0) {
                CommonUtil.log("changeALLStatus==>" + stringBuffer.toString());
                changeMsgStatus(stringBuffer.toString(), "1");//标记为已读
            }
        }
    }

    /**
     * Fills mList with 20 local sample rows, each stamped 3 seconds earlier than the one before,
     * with no message id or read flag set.
     */
    private void testData() {
        for (int i = 0; i < 20; i++) {
            CenterMessage message = new CenterMessage();
            message.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(new Date().getTime() - i * 3000)));
            message.setTitle("this is a tile = " + i);
            message.setContent("this is a content = " + i);
            mList.add(message);
        }
    }


    /**
     * 菜单创建器。在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The button width is the dp_40 dimension resource in pixels, and its height fills the
            // row.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_40);
            SwipeMenuItem deleteItem = new SwipeMenuItem(MessageCenterActivity.this)
                    .setBackground(R.drawable.background_bt_blue)
                    .setImage(R.drawable.ic_delete_red_500_24dp)
                    .setText("删除")
                    .setTextColor(Color.BLACK)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem); // 把菜单添加到右侧菜单。
        }
    };


    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            menuBridge.closeMenu(); // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int position = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            // Only the right menu has an item, so this branch is the delete action;
            // adapterPosition indexes mList directly.
            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                String msgId = mList.get(adapterPosition).getMsgid();
                // Status "2" asks the server to delete the message; the row is removed locally at
                // once, whatever the reply.
                changeMsgStatus(msgId, "2");//删除此消息
                mList.remove(adapterPosition);
                messageAdapter.notifyDataSetChanged(mList);
            }

        }
    };

    /**
     * Posts a status change for one id or a comma-separated list of ids; the callers use "1" to
     * mark read and "2" to delete. The reply's error code is only logged.
     */
    private void changeMsgStatus(String msgId, String status) {
        String sessionId = (String) SPUtils.get(getApplicationContext(), "Authorization", "");
        userService.setMsgStatus(sessionId, msgId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NvResponse>() {
                    @Override
                    public void accept(NvResponse response) throws Exception {
                        CommonUtil.log("delete==>" + response.getErrorCode());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
