/*
 * Asks the device for photo events from a fixed start date up to now, splits them into front and
 * back lists grouped by day, and shows one of the two lists at a time in a sectioned RecyclerView.
 * The query runs on the application's single-thread executor, and its result is handled on the
 * main thread: it fills frontList and backList, sorts them and hands one to PhotoHeaderAdapter.
 * Tapping a photo opens it in an external viewer when a local copy of matching size exists;
 * otherwise a device download starts and EventBus messages update the tapped item's progress. In
 * select mode, checked items can be removed from the list that is shown.
 */
package com.dorrara.activitys.g4module;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tortetec.example.R;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.MyApplication;
import com.dorrara.adapter.PhotoHeaderAdapter;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.entity.DownloadMessageWrap;
import com.dorrara.entity.MessageWrap;
import com.dorrara.entity.MyBean;
import com.dorrara.network.g4models.DeviceService;
import com.dorrara.network.g4models.auxiliary.ApiConstants;
import com.dorrara.network.g4models.entity.SAEvent;
import com.dorrara.network.g4models.entity.TimeDay;
import com.dorrara.network.g4models.protocol.ListDeviceEventResp;
import com.dorrara.utils.CommonUtil;
import com.tutk.TutkClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the device's photo events up to now and groups them by day. It shows either
 * the front or the back group list, opens a photo that is already fully downloaded, and otherwise
 * asks the device to download it.
 */
public class G4DevicePhotoActivity extends RxBaseActivity implements PhotoHeaderAdapter.AdapterClickListener {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * The two tabs work as a pair: a click on one in onClick checks it and unchecks the other, and
     * the front tab's state picks which of frontList or backList the adapter, the checkbox handler
     * and the delete use.
     */
    @BindView(R.id.cktv_front)
    CheckedTextView mCkTextFront;
    @BindView(R.id.cktv_back)
    CheckedTextView mCkTextBack;

    /**
     * Toggles select mode in onClick; initViews hides it.
     */
    @BindView(R.id.tv_select)
    CheckedTextView mCkTextSelectMode;

    /**
     * Made visible only while select mode is on; a click removes the checked items from the shown
     * list.
     */
    @BindView(R.id.tv_delete)
    TextView mTvDelete;

    /**
     * Null until the query result arrives or the loading dialog is dismissed; onClick checks it
     * for null, while the tap and download paths reach it only after rows exist.
     */
    PhotoHeaderAdapter photoHeaderAdapter;

    /**
     * Day groups of front and back photos, filled in the query callback; switching tabs swaps
     * which of these lists the adapter holds and does not rebuild anything.
     */
    private List<MyBean> frontList = new ArrayList<>();
    private List<MyBean> backList = new ArrayList<>();

    /**
     * The item whose download is running; its progress and completion go to it whatever list the
     * adapter shows.
     */
    private MyBean.ItemBean downloadingItem;

    @Override
    public int getLayoutId() {
        return R.layout.g4_devicevideoragment;
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible; the EventBus
     * registration lets onGetMessage receive download messages until onDestroy unregisters.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);
        // Hidden from the start, but onClick still handles tv_select if it gets a click.
        mCkTextSelectMode.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TutkClient.getInstance().needReceive = false;
        TutkClient.getInstance().setDownloading(false);
    }

    /**
     * Runs on the main thread because it mutates adapter items and notifies the view. The message
     * applies to downloadingItem, found again in the list the adapter currently shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap){
        // 17: download progress, 18: download complete
        if(messageWrap.code == MessageWrap.SEND_DOWNLOAD){
            // Progress messages that arrive before any download was started from this screen are
            // ignored.
            if(downloadingItem!=null) {
                DownloadMessageWrap downloadMessageWrap = (DownloadMessageWrap)messageWrap.object;
                MyBean.ItemBean itemBean = downloadingItem;
                // Each message adds ret/1024 with integer division, so ret 4096 adds 4 and ret
                // 1000 adds 0; the log below turns the running total into a percent of the event's
                // file size, e.g. 40 of 200 gives 20.
                itemBean.setDownloadingProgress(itemBean.getDownloadingProgress()+downloadMessageWrap.ret/1024);
                CommonUtil.log("itemBean.getDownloadingProgress="+itemBean.getDownloadingProgress()*100/itemBean.getSaEvent().getFileSize());
                notifyDownloadingItem();
            }
        }else if(messageWrap.code == MessageWrap.DOWNLOAD_COMPLETE && downloadingItem != null){
            CommonUtil.log("itemBean.MessageWrap.DOWNLOAD_COMPLETE");
            // Clears only the downloading flag; downloadingItem keeps pointing at the finished
            // item.
            downloadingItem.setDownloading(false);
            notifyDownloadingItem();
        }
    }

    /**
     * Redraws the row of downloadingItem when the list the adapter shows holds it.
     */
    private void notifyDownloadingItem() {
        // Looks in each section of the shown list; after a tab switch the item is not there, so
        // nothing is redrawn, though its progress was still recorded.
        List<MyBean> shown = photoHeaderAdapter.getmList();
        for (int section = 0; section < shown.size(); section++) {
            int position = shown.get(section).getList().indexOf(downloadingItem);
            if (position >= 0) {
                photoHeaderAdapter.notifyItemChange(section, position);
            }
        }
    }

    @Override
    public void initToolBar() {
        initListview();
    }

    /**
     * Shows the loading dialog, then queues the event query; the dialog's dismissal is what makes
     * sure some list appears even when the query fails.
     */
    private void initListview() {

        dialogShow();

        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On the error paths no adapter exists yet, so one over frontList (possibly empty)
                // is installed; on success the adapter is built before the dismiss, so this branch
                // is skipped.
                if (photoHeaderAdapter == null) {
                    photoHeaderAdapter = new PhotoHeaderAdapter(G4DevicePhotoActivity.this, frontList);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G4DevicePhotoActivity.this);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    photoHeaderAdapter.setAdapterClickListener(G4DevicePhotoActivity.this);
                    recyclerView.setItemAnimator(null);//如果有使用到notityItemChange的一定要加上
                    recyclerView.setAdapter(photoHeaderAdapter);
                }
            }
        });

        // The query window starts at a fixed date and ends now.
        TimeDay startTD = new TimeDay((short) 2020,
                (byte) 04,
                (byte) 01,
                (byte) 02,
                (byte) 10,
                (byte) 10,
                (byte) 10);

        // The end of the window is the current local time, read before the task is queued.
        TimeDay endTD = new TimeDay(Calendar.getInstance());
        ((MyApplication) getApplication()).singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceService
                        .IpcamListEvent(
                                startTD,
                                endTD,
                                (byte) 20,
                                (byte) 00
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<ListDeviceEventResp>>() {
                            @Override
                            public void accept(List<ListDeviceEventResp> listDeviceEventRespList) throws Exception {
                                try {
                                    // Buckets events by a day key built from each event's start
                                    // time; HashMap keeps no order, so sorting happens afterwards.
                                    Map<String, List<SAEvent>> saEventMap = new HashMap<>();

                                    CommonUtil.xxxlog("listDeviceEventResps.size==" + listDeviceEventRespList.size());

                                    for (ListDeviceEventResp listDeviceEventResp : listDeviceEventRespList) {
                                        CommonUtil.xxxlog("listDeviceEventResp.getStEvents==" + listDeviceEventResp.getStEvents().length);
                                        for (SAEvent saEvent : listDeviceEventResp.getStEvents()) {
                                            CommonUtil.xxxlog("saEvent====" + gson.toJson(saEvent));
                                            // The key joins the year, month string and day string
                                            // with dashes, e.g. 2021-03-07 when those strings are
                                            // 03 and 07.
                                            String key = saEvent.getStTime().getYear() + "-" + saEvent.getStTime().getStringMonth() + "-" + saEvent.getStTime().getStringDay();
                                            // The first event of a day creates its list, and later
                                            // events of that day are appended to it.
                                            if (saEventMap.get(key) == null) {
                                                List<SAEvent> list = new ArrayList<>();
                                                list.add(saEvent);
                                                saEventMap.put(key, list);
                                            } else {
                                                List<SAEvent> list = saEventMap.get(key);
                                                list.add(saEvent);
                                                saEventMap.put(key, list);
                                            }
                                        }
                                    }


                                    // Each day yields a front group and a back group with the same
                                    // header; a group is kept only if it got at least one item, so
                                    // a day can appear in one list only.
                                    for (String key : saEventMap.keySet()) {
                                        MyBean frontBean = new MyBean();
                                        frontBean.setHeader(key);

                                        MyBean backBean = new MyBean();
                                        backBean.setHeader(key);

                                        for (SAEvent saEvent : saEventMap.get(key)) {
                                            try {
                                                MyBean.ItemBean itemBean = new MyBean.ItemBean();
                                                String filenane = saEvent.getPhotoFilename();

                                                String source = "";
                                                // Names containing RO are marked locked, and their
                                                // shown name and time slice start at offset 15
                                                // instead of 12; a name too short for these offsets
                                                // throws, and the catch below skips only that photo.
                                                if (filenane.contains("RO")) {
                                                    source = filenane.substring(15, 31);
                                                    itemBean.setFilename(filenane.substring(15, filenane.length()));
                                                    itemBean.setLocked(true);
                                                } else {
                                                    source = filenane.substring(12, 28);
                                                    itemBean.setFilename(filenane.substring(12, filenane.length()));
                                                }
                                                // Joins characters 0–3, 5–6 and 7–8 of the
                                                // 16-character slice with dashes, then a space, then
                                                // characters 10–11, 12–13 and 14–15 with colons.
                                                String line = source.substring(0, 4) + "-" + source.substring(5, 7) + "-" + source.substring(7, 9) + " " + source.substring(10, 12) + ":" + source.substring(12, 14) + ":" + source.substring(14, 16);
                                                itemBean.setContent(line);
                                                itemBean.setFilesize("" + saEvent.getFileSize());
                                                itemBean.setSaEvent(saEvent);

                                                // Names containing B.JPG or R.JPG go to the back
                                                // group and every other name to the front group.
                                                if (saEvent.getPhotoFilename().contains("B.JPG") || saEvent.getPhotoFilename().contains("R.JPG")) {
                                                    backBean.getList().add(itemBean);
                                                } else {
                                                    frontBean.getList().add(itemBean);
                                                }

                                            } catch (Exception e) {
                                                CommonUtil.xxxlog("photo get error");
                                            }
                                        }
                                        if (frontBean.getList().size() > 0) {
                                            // Within a day, items sort by full photo filename in
                                            // descending string order.
                                            Collections.sort(frontBean.getList(), new Comparator<MyBean.ItemBean>() {
                                                @Override
                                                public int compare(MyBean.ItemBean o1, MyBean.ItemBean o2) {
                                                    return o2.getSaEvent().getPhotoFilename().compareTo(o1.getSaEvent().getPhotoFilename());
                                                }
                                            });
                                            frontList.add(frontBean);
                                        }
                                        if (backBean.getList().size() > 0) {
                                            Collections.sort(backBean.getList(), new Comparator<MyBean.ItemBean>() {
                                                @Override
                                                public int compare(MyBean.ItemBean o1, MyBean.ItemBean o2) {
                                                    return o2.getSaEvent().getPhotoFilename().compareTo(o1.getSaEvent().getPhotoFilename());
                                                }
                                            });
                                            backList.add(backBean);
                                        }
                                    }


                                    // Day groups in both lists sort by header string in descending
                                    // order.
                                    Collections.sort(frontList, new Comparator<MyBean>() {
                                        @Override
                                        public int compare(MyBean o1, MyBean o2) {
                                            return o2.getHeader().compareTo(o1.getHeader());
                                        }
                                    });
                                    Collections.sort(backList, new Comparator<MyBean>() {
                                        @Override
                                        public int compare(MyBean o1, MyBean o2) {
                                            return o2.getHeader().compareTo(o1.getHeader());
                                        }
                                    });

                                    // Unbinding sets recyclerView to null; in that case the sorted
                                    // lists are kept but no adapter is built.
                                    if (recyclerView == null) {
                                        return;
                                    }

                                    // The result opens on the list of the checked tab, which the
                                    // user may have chosen while the query ran.
                                    photoHeaderAdapter = new PhotoHeaderAdapter(G4DevicePhotoActivity.this, mCkTextFront.isChecked() ? frontList : backList);
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G4DevicePhotoActivity.this);
                                    linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    photoHeaderAdapter.setAdapterClickListener(G4DevicePhotoActivity.this);
                                    recyclerView.setItemAnimator(null);//如果有使用到notityItemChange的一定要加上
                                    recyclerView.setAdapter(photoHeaderAdapter);

                                    // Dismissing only after the adapter exists makes the dismiss
                                    // listener skip its fallback.
                                    dialogDismiss();

                                } catch (Exception e) {
                                    // A query that got no answer lands here too (its reply holds no
                                    // events), and the loading ends.
                                    CommonUtil.log(e.toString());
                                    dialogDismiss();
                                }
                            }

                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A stream error also ends the loading, and the dismiss listener
                                // then installs an adapter over frontList.
                                CommonUtil.log(throwable.toString());
                                dialogDismiss();
                            }
                        });
            }
        });

    }


    @OnClick({R.id.tv_close, R.id.cktv_front, R.id.cktv_back, R.id.tv_delete, R.id.tv_select})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                onBackPressed();
                break;
            case R.id.cktv_front:
                if(photoHeaderAdapter!=null){
                    // Tab changes are refused in select mode, so checked items stay in the list
                    // where they were checked.
                    if (photoHeaderAdapter.getSelectedMode()) {
                        Toast.makeText(this,R.string.tip_please_exit_edit,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Clicking the tab that is already checked does nothing; otherwise the checked
                // tab's text turns white, the other's turns gray, and the adapter's list is
                // swapped in place.
                if (!mCkTextFront.isChecked()) {
                    mCkTextFront.setChecked(true);
                    mCkTextBack.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    if (photoHeaderAdapter != null) {
                        photoHeaderAdapter.setmList(frontList);
                        photoHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.cktv_back:

                if(photoHeaderAdapter!=null){
                    if (photoHeaderAdapter.getSelectedMode()) {
                        Toast.makeText(this,R.string.tip_please_exit_edit,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (!mCkTextBack.isChecked()) {
                    mCkTextBack.setChecked(true);
                    mCkTextFront.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    if (photoHeaderAdapter != null) {
                        photoHeaderAdapter.setmList(backList);
                        photoHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_delete:

                // Removes the checked items from the shown list in memory, then redraws; select
                // mode stays on.
                deleteCheckdeData();
                if(photoHeaderAdapter!=null){
                    photoHeaderAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.tv_select:
                if(photoHeaderAdapter!=null) {
                    // Leaving select mode clears the checks in both lists before the redraw, so
                    // entering it again starts with nothing checked.
                    mCkTextSelectMode.setChecked(!mCkTextSelectMode.isChecked());
                    boolean isSelect = mCkTextSelectMode.isChecked();
                    mCkTextSelectMode.setText(getString(isSelect ? R.string.action_cancel : R.string.text_select));
                    mTvDelete.setVisibility(isSelect ? View.VISIBLE : View.GONE);
                    CommonUtil.log("tv_select==" + isSelect);
                    if (!isSelect) {
                        //clear status
                        clearDataCheckStatus();
                    }
                    photoHeaderAdapter.setSelectedMode(isSelect);
                    photoHeaderAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    @Override
    public void adapterOnClickListener(int section, int position) {

        // Read from the adapter's current list, so section and position refer to the tab shown at
        // tap time; the item object is captured so the later callback still targets it after a tab
        // switch.
        final MyBean.ItemBean clickedItem = photoHeaderAdapter.getmList().get(section).getList().get(position);
        final SAEvent saEvent = clickedItem.getSaEvent();
        String filename = saEvent.getPhotoFilename();

        CommonUtil.log("adapterOnClickListener filename==" + filename);
        // The local name is the text after Photo plus one character, e.g. a name ending in
        // Photo/ab.JPG gives /ab.JPG under FilePath; names without Photo are ignored.
        int pos = filename.indexOf("Photo");
        if (pos < 0) return;
        final String finalFilename = "/" + filename.substring(pos + 6, filename.length());
        File file = new File(FilePath + finalFilename);
        // The canonical path has to lie under FilePath, so a name whose .. segments lead out of
        // that folder is ignored.
        if (!isInsideFolder(new File(FilePath + "/"), file)) return;
        if (file.exists()) {
            CommonUtil.log("adapterOnClickListener file.length()==" + file.length() / 1024);
            CommonUtil.log("adapterOnClickListener saEvent.getFileSize()==" + saEvent.getFileSize());

            // The copy counts as complete when its length in KB (integer division) equals the
            // event's file size, e.g. 204800 bytes gives 200; a partial copy falls through to a
            // new download without the toast.
            if (file.length() / 1024 == saEvent.getFileSize()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0及以上使用此方法
                    uri = FileProvider.getUriForFile(this, "com.tortetec.example.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The read grant lets the external viewer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 设置intent的data和Type属性。
                intent.setDataAndType(uri, "image/*");
                // 跳转
                startActivity(intent);
                return;
            }
        } else {
            Toast.makeText(this, R.string.tip_prepare_download, Toast.LENGTH_SHORT).show();
        }





        // Asks the device to start sending the file; a positive result is passed to
        // startVideoDownload, while zero, a negative value or an error starts nothing.
        DeviceService
                .downloadExeReq(
                        ApiConstants.AVIOCTRL_RECORD_PLAY_START,
                        saEvent)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer downloadResult) throws Exception {
                        CommonUtil.log("downloadExeReq result==>" + downloadResult);
                        if (downloadResult <= 0) {
                          return;
                        }

                        // The item clicked is kept, whatever list the adapter shows by now.
                        downloadingItem = clickedItem;
                        // Marks the row as downloading; from here on progress builds up through
                        // onGetMessage.
                        downloadingItem.setDownloading(true);
                        CommonUtil.log("downloadExeReq FilePath ==>" + FilePath + finalFilename);
                        // The section and position passed here are the ones from tap time, even if
                        // the user has switched tabs since.
                        TutkClient.getInstance().startVideoDownload(downloadResult, FilePath + finalFilename, section, position, saEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });


    }

    /**
     * Canonical paths resolve . and .. segments and symbolic links; the separator added to the
     * base stops a sibling such as photos2 from matching a base of photos, and any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void adapterOnLongClickListener(int section, int position) {

    }

    @Override
    public void onBackPressed() {
        // Also clears the TutkClient downloading flag when the user leaves with back or tv_close.
        super.onBackPressed();
        TutkClient.getInstance().setDownloading(false);
    }

    @Override
    public void adapterCheckBoxListener(int section, int position) {
        // Toggles the flag in the list the front tab selects, which is the adapter's list because
        // tab switches are blocked in select mode.
        if (mCkTextFront.isChecked()) {
            frontList.get(section).getList().get(position).setChecked(!frontList.get(section).getList().get(position).isChecked());
        } else {
            backList.get(section).getList().get(position).setChecked(!backList.get(section).getList().get(position).isChecked());
        }
    }

    //清除check状态
    private void clearDataCheckStatus(){

        // Unchecks every item in both lists, not only in the shown one.
        if(frontList!=null&&frontList.size()>0){
            for(int i=0,sizeI = frontList.size();i<sizeI;i++){
                for(int j = 0,sizeJ = frontList.get(i).getList().size();j<sizeJ;j++){
                    frontList.get(i).getList().get(j).setChecked(false);
                }
            }
        }

        if(backList!=null&&backList.size()>0){
            for(int i=0,sizeI = backList.size();i<sizeI;i++){
                for(int j = 0,sizeJ = backList.get(i).getList().size();j<sizeJ;j++){
                    backList.get(i).getList().get(j).setChecked(false);
                }
            }
        }


    }


    /**
     * delete selected items
     */
    private void deleteCheckdeData(){

        // Walks the shown list with iterators so removals don't throw
        // ConcurrentModificationException; a day group left empty is removed too, e.g. a day whose
        // two items are both checked disappears along with its header.
        for(Iterator<MyBean> iterator = mCkTextFront.isChecked()==true?frontList.iterator():backList.iterator() ;iterator.hasNext();){
            MyBean myBean = iterator.next();
            for(Iterator<MyBean.ItemBean> iterator1 = myBean.getList().iterator();iterator1.hasNext();){
                MyBean.ItemBean itemBean = iterator1.next();
                if(itemBean.isChecked()){
                    iterator1.remove();
                }
            }
            CommonUtil.log("myBean.getList().size()==0=="+myBean.getList().size());
            if(myBean.getList().size() == 0){
                iterator.remove();
            }
        }

    }

    /**
     * Base folder for local copies; adapterOnClickListener adds a name that starts with / to it.
     */
    public static String FilePath = Util.local_photo_path;

    private QMUITipDialog tipDialog;

    private void dialogShow(){
        // The dialog is built once and then reused, so the dismiss listener that initListview sets
        // after this call stays on the same instance.
        if(tipDialog==null){
            tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.tip_waiting_photo))
                    .create();
        }
        tipDialog.show();
        CommonUtil.log("dialog show");
    }

    private void dialogDismiss(){
        // Needs dialogShow to have run first, because tipDialog is created there.
        tipDialog.dismiss();
    }

    /**
     * Used only to log each event as JSON in the query callback.
     */
    private Gson gson = new Gson();

}
