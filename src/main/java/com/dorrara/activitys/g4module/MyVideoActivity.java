/*
 * Lists locally stored video files, grouped by a day key built from their names and split into
 * front and back tabs, and lets the user play, share or delete them. initViews makes sure the
 * storage folder exists. initToolBar shows a loading dialog, scans the folder and one level of
 * subfolders, builds frontList and backList of day sections, and attaches a two-column sectioned
 * adapter showing the front list. The tab buttons swap which list the adapter holds, the select
 * button toggles the adapter's check mode, and delete removes the checked items of the shown tab
 * from memory and disk.
 */
package com.dorrara.activitys.g4module;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.tortetec.example.R;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.activitys.MapVideoActivity;
import com.dorrara.adapter.MyVideoHeaderAdapter;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.MyLocalBean;
import com.dorrara.utils.CommonUtil;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MyVideoActivity extends RxBaseActivity implements MyVideoHeaderAdapter.AdapterClickListener {


    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.cktv_front)
    CheckedTextView mCkTextFront;
    @BindView(R.id.cktv_back)
    CheckedTextView mCkTextBack;
    @BindView(R.id.tv_select)
    CheckedTextView mCkTextSelectMode;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;

    /**
     * Created only when scanning finds files; it stays null for an empty folder, which is why the
     * click handlers check it.
     */
    MyVideoHeaderAdapter videoHeaderAdapter;

    private final String path = Util.local_movie_path;


    /**
     * Day sections for the front tab, each with a header key and its items.
     */
    private List<MyLocalBean> frontList = new ArrayList<>();

    /**
     * Day sections for the back tab, filled from names containing B.TS or R.TS.
     */
    private List<MyLocalBean> backList = new ArrayList<>();

    /**
     * Built lazily by dialogShow; dialogDismiss expects it to exist already.
     */
    private QMUITipDialog tipDialog;

    @Override
    public int getLayoutId() {
        return R.layout.g4_devicevideoragment;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        tv_title.setText(R.string.text_mine_video);
        File file = new File(path);
        // Created up front so the scan in initToolBar finds an existing folder, even if it is
        // empty.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void initToolBar() {
        dialogShow();
        File file = new File(path);
        // An empty folder skips the scan and closes the dialog at once, so the adapter is never
        // built.
        if (file.exists() && file.listFiles().length > 0) {
            // With no subscribeOn, the callable runs on the thread that subscribes; observeOn
            // moves the grouping below to the main thread.
            Observable.fromCallable(new Callable<File[]>() {
                @Override
                public File[] call() throws Exception {
                    return new File(path).listFiles();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File[]>() {
                        @Override
                        public void accept(File[] files) throws Exception {
                            if (files.length <= 0) {
                                dialogDismiss();
                                return;
                            }
                            // Groups files by day key. HashMap order decides the order of the
                            // sections, so they are not sorted by date.
                            Map<String, List<File>> map = new HashMap<>();
                            for (File tempFile : files) {
                                // Only one level of subfolders is read, and their entries are
                                // grouped by name alone.
                                if (tempFile.isDirectory()) {
                                    File[] childFiles = tempFile.listFiles();
                                    for (File childFile : childFiles) {
                                        // File names must have at least 16 characters: 4
                                        // characters, a separator, 4 characters, a separator, then
                                        // 6 characters. For "abcd_efgh_ijklmn", the key is
                                        // "abcd-ef-gh" and the item name below is "ij:kl:mn".
                                        // Shorter names are left out.
                                        if (childFile.getName().length() < 16) {
                                            continue;
                                        }
                                        String key = childFile.getName().substring(0, 4) + "-" + childFile.getName()
                                                .substring(5, 7) + "-" + childFile.getName().substring(7, 9);
                                        List<File> tempList;
                                        // Creates the day's list the first time a key appears,
                                        // then appends the file.
                                        if (map.get(key) == null) {
                                            tempList = new ArrayList<>();
                                        } else {
                                            tempList = map.get(key);
                                        }
                                        tempList.add(childFile);
                                        map.put(key, tempList);
                                    }
                                } else if (tempFile.getName().length() >= 16) {
                                    String key = tempFile.getName().substring(0, 4) + "-" + tempFile.getName()
                                            .substring(5, 7) + "-" + tempFile.getName().substring(7, 9);
                                    List<File> tempList;
                                    if (map.get(key) == null) {
                                        tempList = new ArrayList<>();
                                    } else {
                                        tempList = map.get(key);
                                    }
                                    tempList.add(tempFile);
                                    map.put(key, tempList);
                                }
                            }
                            // Each day key yields up to two sections with the same header, one for
                            // each tab.
                            Iterator<String> iterator = map.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                MyLocalBean frontBean = new MyLocalBean();
                                frontBean.setHeader(key);
                                MyLocalBean backBean = new MyLocalBean();
                                backBean.setHeader(key);
                                List<File> lists = map.get(key);
                                for (File subFile : lists) {
                                    // Zero-length files are left out of both tabs.
                                    if (subFile.length() <= 0) {
                                        continue;
                                    }
                                    MyLocalBean.ItemBean itemBean = new MyLocalBean.ItemBean();
                                    // This substring stays in range because every file in the map
                                    // has a name of at least 16 characters.
                                    String name = subFile.getName().substring(10, 16);
                                    name = name.substring(0, 2) + ":" + name.substring(2, 4) + ":" + name.substring
                                            (4, 6);
                                    itemBean.setName(name);
                                    itemBean.setPath(subFile.getAbsolutePath());
                                    // Names containing B.TS or R.TS go to the back tab; every
                                    // other name, whatever its extension, goes to the front tab.
                                    if (subFile.getName().contains("B.TS") || subFile.getName().contains("R.TS")) {
                                        backBean.getList().add(itemBean);
                                    } else {
                                        frontBean.getList().add(itemBean);
                                    }
                                }
                                // A day with no items for a tab gets no section in that tab.
                                if (frontBean.getList().size() > 0) {
                                    frontList.add(frontBean);
                                }
                                if (backBean.getList().size() > 0) {
                                    backList.add(backBean);
                                }
                            }
                            // Returns before any adapter is built when the list view is no longer
                            // bound.
                            if (recyclerView == null) {
                                return;
                            }
                            // The front list is shown first; the tab buttons swap lists later.
                            videoHeaderAdapter = new MyVideoHeaderAdapter(MyVideoActivity.this, frontList);
                            recyclerView.setHasFixedSize(true);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(MyVideoActivity.this, 2);
                            // SectionedSpanSizeLookup lets section headers span both grid columns
                            // while each item takes one column.
                            gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(videoHeaderAdapter,
                                    gridLayoutManager));
                            recyclerView.setLayoutManager(gridLayoutManager);
                            videoHeaderAdapter.setAdapterClickListener(MyVideoActivity.this);
                            recyclerView.setItemAnimator(null);
                            recyclerView.setAdapter(videoHeaderAdapter);
                            dialogDismiss();
                        }
                    });

        } else {
            dialogDismiss();
        }
    }

    @OnClick({R.id.cktv_front, R.id.cktv_back, R.id.tv_select, R.id.tv_close, R.id.tv_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cktv_front:
                // The tab cannot change while select mode is on. This keeps the checked tab and
                // the list the adapter shows the same for the check and delete handlers.
                if (videoHeaderAdapter != null && videoHeaderAdapter.getSelectedMode()) {
                    Toast.makeText(this, R.string.tip_please_exit_edit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tapping the tab that is already checked does nothing.
                if (!mCkTextFront.isChecked()) {
                    mCkTextFront.setChecked(true);
                    mCkTextBack.setChecked(false);

                    // The checked tab's text turns white and the other tab's text turns gray.
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);

                    if (videoHeaderAdapter != null) {
                        videoHeaderAdapter.setmList(frontList);
                        videoHeaderAdapter.notifyDataSetChanged();
                    }
                }


                break;
            case R.id.cktv_back:
                if (videoHeaderAdapter != null && videoHeaderAdapter.getSelectedMode()) {
                    Toast.makeText(this, R.string.tip_please_exit_edit, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mCkTextBack.isChecked()) {
                    mCkTextBack.setChecked(true);
                    mCkTextFront.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);

                    if (videoHeaderAdapter != null) {
                        videoHeaderAdapter.setmList(backList);
                        videoHeaderAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case R.id.tv_select:
                if (videoHeaderAdapter != null) {
                    // Entering select mode shows the delete button and hides the tabs. Leaving it
                    // hides delete, shows the tabs and clears every check in both lists.
                    mCkTextSelectMode.setChecked(!mCkTextSelectMode.isChecked());
                    boolean isSelect = mCkTextSelectMode.isChecked();
                    mCkTextSelectMode.setText(getString(isSelect ? R.string.action_cancel : R.string.text_select));
                    mTvDelete.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                    mCkTextFront.setVisibility(isSelect ? View.GONE : View.VISIBLE);
                    mCkTextBack.setVisibility(isSelect ? View.GONE : View.VISIBLE);
                    CommonUtil.log("tv_select==" + isSelect);
                    if (!isSelect) {
                        clearDataCheckStatus();
                    }
                    videoHeaderAdapter.setSelectedMode(isSelect);
                    videoHeaderAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_close:
                onBackPressed();
                break;
            case R.id.tv_delete:
                // Deletes the checked items of the shown tab and then refreshes the list; select
                // mode stays on.
                deleteCheckdeData();
                if (videoHeaderAdapter != null) {
                    videoHeaderAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void adapterOnClickListener(int group, int position) {
        // A tap opens playback only outside select mode, and only if the file still exists on
        // disk.
        if (videoHeaderAdapter == null || videoHeaderAdapter.getSelectedMode()) {
        } else {
            File tempFile = new File(videoHeaderAdapter.getmList().get(group).getList().get(position).getPath());
            if (tempFile.exists()) {
                Intent intent = new Intent(this, MapVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", tempFile.getAbsolutePath());
                bundle.putString("name", tempFile.getName());
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void adapterOnLongClickListener(int group, int position) {
        // Uses the adapter's current list, so group and position refer to the shown tab. The
        // adapter exists here because items appear only after it is created.
        File tempFile = new File(videoHeaderAdapter.getmList().get(group).getList().get(position).getPath());
        CommonUtil.shareFile(this, tempFile);
    }

    @Override
    public void adapterCheckBoxListener(int group, int position) {
        // Toggles the check in the list of the checked tab, which must be the list the adapter
        // shows for group and position to match.
        if (mCkTextFront.isChecked()) {
            frontList.get(group).getList().get(position).setChecked(!frontList.get(group).getList().get
                    (position).isChecked());
        } else {
            backList.get(group).getList().get(position).setChecked(!backList.get(group).getList().get
                    (position).isChecked());
        }

    }


    /**
     * Resets every item in both lists to unchecked, so leaving select mode drops any selection,
     * including one made in the other tab.
     */
    private void clearDataCheckStatus() {
        //将list中的数据全部置于未选中状态
        if (frontList != null && frontList.size() > 0) {
            for (int i = 0; i < frontList.size(); i++) {
                for (int j = 0; j < frontList.get(i).getList().size(); j++) {
                    frontList.get(i).getList().get(j).setChecked(false);
                }
            }
        }
        if (backList != null && backList.size() > 0) {
            for (int i = 0; i < backList.size(); i++) {
                for (int j = 0; j < backList.get(i).getList().size(); j++) {
                    backList.get(i).getList().get(j).setChecked(false);
                }
            }
        }
    }


    /**
     * Removes the checked items of the shown tab through iterators, so removal during the loop
     * does not throw ConcurrentModificationException. Each file is deleted on its own background
     * thread after its item has already left the list, and a day section left empty is removed
     * too. The caller refreshes the adapter.
     */
    private void deleteCheckdeData() {
        if (mCkTextFront.isChecked()) {
            Iterator<MyLocalBean> iterator = frontList.iterator();
            while (iterator.hasNext()) {
                MyLocalBean dayBean = iterator.next();
                Iterator<MyLocalBean.ItemBean> iterator1 = dayBean.getList().iterator();
                while (iterator1.hasNext()) {
                    final MyLocalBean.ItemBean itemBean = iterator1.next();
                    if (itemBean.isChecked()) {
                        iterator1.remove();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // itemBean is final so the thread can capture it; a file that no
                                // longer exists is skipped.
                                File file = new File(itemBean.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }).start();
                    }
                }
                CommonUtil.log("MyLocalBean.getList().size()==0==" + dayBean.getList().size());
                if (dayBean.getList().size() == 0) {
                    iterator.remove();
                }
            }
        } else {
            Iterator<MyLocalBean> iterator = backList.iterator();
            while (iterator.hasNext()) {
                MyLocalBean dayBean = iterator.next();
                Iterator<MyLocalBean.ItemBean> iterator1 = dayBean.getList().iterator();
                while (iterator1.hasNext()) {
                    final MyLocalBean.ItemBean itemBean = iterator1.next();
                    if (itemBean.isChecked()) {
                        iterator1.remove();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(itemBean.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }).start();
                    }
                }
                CommonUtil.log("MyLocalBean.getList().size()==0==" + dayBean.getList().size());
                if (dayBean.getList().size() == 0) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Reuses one dialog for the activity, creating it on the first call.
     */
    private void dialogShow() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.tip_waiting_video)).create();
        }
        tipDialog.show();
        CommonUtil.log("dialog show");
    }

    private void dialogDismiss() {
        // Requires dialogShow to have run first, as it does at the start of initToolBar.
        tipDialog.dismiss();
    }

    /**
     * Opens the file in an external video viewer.
     */
    private void startFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.tortetec.example.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The viewer starts in a fresh task, and the read grant lets it open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }
}
