/*
 * Lists recorded videos kept on a device, grouped by day and split into two tabs, and opens or
 * downloads them on tap. At start a loading dialog shows while the device's event list is queried
 * on the application's single-thread executor. The reply is grouped into frontList and backList,
 * each sorted in descending order, and handed to VideoHeaderAdapter, whose list the two tab
 * buttons swap. A tap either opens a local copy in a viewer app or starts a download through
 * TutkClient, whose progress arrives as EventBus messages that update downloadingItem and redraw
 * its row. Selection mode lets checked rows be removed from the list shown.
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
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.MyApplication;
import com.dorrara.adapter.VideoHeaderAdapter;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class G4DeviceVideoActivity extends RxBaseActivity implements VideoHeaderAdapter.AdapterClickListener {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.cktv_back)
    CheckedTextView mCkTextBack;
    @BindView(R.id.cktv_front)
    CheckedTextView mCkTextFront;
    @BindView(R.id.tv_select)
    CheckedTextView mCkTextSelectMode;//多选删除
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    VideoHeaderAdapter videoHeaderAdapter;
    private QMUITipDialog tipDialog;
    /**
     * Local folder that downloads are written into and that every tapped name must resolve inside.
     * It is public static, so it is shared by every instance.
     */
    public static String FilePath = Util.local_movie_path;


    /**
     * Day groups for the two tabs, filled once by the event query. The adapter is given one of
     * these lists at a time, so changes made here show after a notify call.
     */
    private List<MyBean> frontList = new ArrayList<>();
    private List<MyBean> backList = new ArrayList<>();
    private Gson gson=new Gson();
    // The item whose download is running, whatever list the adapter shows
    private MyBean.ItemBean downloadingItem;

    @Override
    public int getLayoutId() {
        return R.layout.g4_devicevideoragment;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registering here pairs with the unregister in onDestroy, and download messages reach
        // onGetMessage only while registered.
        EventBus.getDefault().register(this);
        mCkTextSelectMode.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears TutkClient's receive and downloading flags, so a later screen is not refused by
        // the isDownloading check in startDownloadFile.
        TutkClient.getInstance().needReceive = false;
        TutkClient.getInstance().setDownloading(false);
    }

    /**
     * EventBus calls this on the main thread, so it can touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap) {
        // 17: 下载进度更新, 18: 下载完成
        if (messageWrap.code == MessageWrap.SEND_DOWNLOAD) {

            // Progress messages that arrive while no download has been started are dropped.
            if (downloadingItem != null) {
                DownloadMessageWrap  downloadMessageWrap= (DownloadMessageWrap) messageWrap.object;
                MyBean.ItemBean itemBean =downloadingItem;
                // Each message adds ret/1024 in integer division, so a ret of 3000 adds 2 and a
                // ret under 1024 adds nothing. The logged percent is progress*100/fileSize, for
                // example 512*100/1024 = 50.
                itemBean.setDownloadingProgress(itemBean.getDownloadingProgress()+downloadMessageWrap.ret/1024);
                CommonUtil.log("itemBean.getDownloadingProgress="+(itemBean.getDownloadingProgress()*100/itemBean.getSaEvent().getFileSize()));
                notifyDownloadingItem();
            }
        } else if (messageWrap.code == MessageWrap.DOWNLOAD_COMPLETE && downloadingItem != null) {
            // Completion only clears the downloading flag. downloadingItem keeps pointing at the
            // item until the next download replaces it.
            downloadingItem.setDownloading(false);
            notifyDownloadingItem();
        }
    }

    // Redraws the row of downloadingItem when the list shown holds it
    private void notifyDownloadingItem() {
        // Searches every section of the list the adapter shows now, so after a tab switch a row in
        // the other tab is not redrawn. A section without the item gives -1 and is skipped.
        List<MyBean> shown = videoHeaderAdapter.getmList();
        for (int section = 0; section < shown.size(); section++) {
            int position = shown.get(section).getList().indexOf(downloadingItem);
            if (position >= 0) {
                videoHeaderAdapter.notifyItemChange(section, position);
            }
        }
    }


    @Override
    public void initToolBar() {
        initListview();

    }

    private void initListview() {
        // The dialog must exist before the listener is set, and dialogShow creates it on first
        // use.
        dialogShow();
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On success the reply handler builds the adapter before it dismisses the dialog.
                // This branch therefore builds one only when none exists yet, as after the error
                // or exception paths, leaving an adapter over the empty frontList for the tab and
                // select handlers to use.
                if(videoHeaderAdapter==null){
                    videoHeaderAdapter = new VideoHeaderAdapter(G4DeviceVideoActivity.this, frontList);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(G4DeviceVideoActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);

                    videoHeaderAdapter.setAdapterClickListener(G4DeviceVideoActivity.this);
                    recyclerView.setItemAnimator(null);
                    recyclerView.setAdapter(videoHeaderAdapter);
                }
            }
        });
        // The query covers a fixed start date up to the current moment.
        TimeDay startTD = new TimeDay((short) 2020, (byte) 4, (byte) 1, (byte) 2, (byte) 10, (byte) 10, (byte) 10);
        TimeDay endTD = new TimeDay(Calendar.getInstance());
        ((MyApplication) getApplication()).singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceService.IpcamListEvent(startTD, endTD, (byte) 19, (byte) 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<ListDeviceEventResp>>() {
                            @Override
                            public void accept(List<ListDeviceEventResp> listDeviceEventResps) throws Exception {
                                try {
                                    // Groups events under a year-month-day string key. A missing
                                    // key starts a new list, and put stores the list back either
                                    // way.
                                    Map<String,List<SAEvent>> timeMaps=new HashMap<>();
                                    CommonUtil.xxxlog("listDeviceEventResps.size==" + listDeviceEventResps.size());
                                    for (ListDeviceEventResp listDeviceEventResp : listDeviceEventResps) {
                                        CommonUtil.xxxlog("listDeviceEventResp.getStEvents==" + listDeviceEventResp.getStEvents().length);
                                        for (SAEvent saEvent : listDeviceEventResp.getStEvents()) {
                                            CommonUtil.xxxlog("saEvent====" + gson.toJson(saEvent));

                                            String timekey = saEvent.getStTime().getYear() + "-" + saEvent.getStTime().getStringMonth() + "-" + saEvent.getStTime().getStringDay();
                                            List<SAEvent> list;
                                            if(timeMaps.get(timekey)==null){
                                                 list=new ArrayList<>();
                                            }else{
                                                list=timeMaps.get(timekey);
                                            }
                                            list.add(saEvent);
                                            timeMaps.put(timekey,list);
                                        }
                                    }

                                    // HashMap keys come out in no set order, which is why the
                                    // groups built here are sorted by header afterwards.
                                    Set<String> mapkeys= timeMaps.keySet();
                                    for (String key:mapkeys
                                         ) {
                                        // Each day gets one bean per tab, and only beans holding
                                        // items are kept, so a day with only one kind of file
                                        // appears in one tab only.
                                        MyBean frontBean=new MyBean();
                                        frontBean.setHeader(key);
                                        MyBean backBean=new MyBean();
                                        backBean.setHeader(key);
                                        for (SAEvent saEvent:timeMaps.get(key)
                                             ) {
                                            MyBean.ItemBean itemBean = new MyBean.ItemBean();
                                            String filename = saEvent.getStringFilename();
                                            CommonUtil.log("filename==" + filename);

                                            String videoDate;
                                            // Names containing RO are marked locked and cut at
                                            // offset 15 instead of 12. videoDate is the 16
                                            // characters from that offset.
                                            if (filename.contains("RO")) {
                                                videoDate = filename.substring(15, 31);
                                                itemBean.setFilename(filename.substring(15, filename.length()));
                                                itemBean.setLocked(true);
                                            } else {
                                                videoDate = filename.substring(12, 28);
                                                itemBean.setFilename(filename.substring(12, filename.length()));
                                            }
                                            // Takes characters by position and skips indexes 4 and
                                            // 9, so a videoDate of 2020x0401x021010 becomes
                                            // 2020-04-01 02:10:10. A name shorter than these
                                            // offsets throws and lands in the catch below, which
                                            // ends the whole build.
                                            String time = videoDate.substring(0, 4) + "-" + videoDate.substring(5, 7) + "-" + videoDate.substring(7, 9) + " " + videoDate.substring(10, 12) + ":" + videoDate.substring(12, 14) + ":" + videoDate.substring(14, 16);
                                            itemBean.setContent(time);
                                            // The size shown is fileSize divided by 1024 in
                                            // integer division.
                                            itemBean.setFilesize((saEvent.getFileSize() / 1024) + "");
                                            itemBean.setSaEvent(saEvent);
                                            // Files whose full name contains B.TS or R.TS go to
                                            // the back tab, and every other file goes to the front
                                            // tab.
                                            if (saEvent.getStringFilename().contains("B.TS")||saEvent.getStringFilename().contains("R.TS")) {
                                                backBean.getList().add(itemBean);
                                            } else {
                                                frontBean.getList().add(itemBean);
                                            }
                                        }
                                        if(frontBean.getList().size()>0){
                                            // Descending order of the full filename puts larger
                                            // names first within a day.
                                            Collections.sort(frontBean.getList(), new Comparator<MyBean.ItemBean>() {
                                                @Override
                                                public int compare(MyBean.ItemBean o1, MyBean.ItemBean o2) {
                                                    return o2.getSaEvent().getStringFilename().compareTo(o1.getSaEvent().getStringFilename());
                                                }
                                            });
                                            frontList.add(frontBean);
                                        }
                                        if(backBean.getList().size()>0){
                                            Collections.sort(backBean.getList(), new Comparator<MyBean.ItemBean>() {
                                                @Override
                                                public int compare(MyBean.ItemBean o1, MyBean.ItemBean o2) {
                                                    return o2.getSaEvent().getStringFilename().compareTo(o1.getSaEvent().getStringFilename());
                                                }
                                            });
                                            backList.add(backBean);
                                        }
                                    }
                                    //进行一个倒序
                                    Collections.sort(frontList, new Comparator<MyBean>() {
                                        @Override
                                        public int compare(MyBean o1, MyBean o2) {
                                            // Headers compare as plain strings, so groups are
                                            // ordered by the characters of their year-month-day
                                            // text.
                                            return o2.getHeader().compareTo(o1.getHeader());
                                        }
                                    });
                                    Collections.sort(backList, new Comparator<MyBean>() {
                                        @Override
                                        public int compare(MyBean o1, MyBean o2) {
                                            return o2.getHeader().compareTo(o1.getHeader());
                                        }
                                    });
                                    if(recyclerView==null){//可能activity before on destory
                                        return;
                                    }
                                    // The checked tab may have changed while the query ran
                                    videoHeaderAdapter = new VideoHeaderAdapter(G4DeviceVideoActivity.this, mCkTextFront.isChecked() ? frontList : backList);
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(G4DeviceVideoActivity.this);
                                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                    recyclerView.setLayoutManager(layoutManager);

                                    videoHeaderAdapter.setAdapterClickListener(G4DeviceVideoActivity.this);
                                    recyclerView.setItemAnimator(null);
                                    recyclerView.setAdapter(videoHeaderAdapter);
                                    // Dismissing only after the adapter is set keeps the dismiss
                                    // listener from building a second adapter.
                                    dialogDismiss();
                                } catch (Exception e) {
                                    // A query with no answer lands here too (its reply holds no events)
                                    CommonUtil.log(e.toString());
                                    dialogDismiss();
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed query only logs and dismisses the dialog, leaving both
                                // lists empty.
                                CommonUtil.log(throwable.toString());
                                dialogDismiss();
                            }
                        });
            }
        });

    }

    @Override
    public void adapterOnLongClickListener(int section, int position) {

    }

    @Override
    public void adapterOnClickListener(int section, int position) {
        // Reads from the adapter's current list, so section and position refer to the tab shown.
        MyBean myBean = videoHeaderAdapter.getmList().get(section);
        MyBean.ItemBean itemBean = myBean.getList().get(position);
        SAEvent currentSAEvent = itemBean.getSaEvent();
        String filename = currentSAEvent.getStringFilename();
        CommonUtil.log("adapterOnClickListener filename==" + filename);
        // Names without Movie are ignored. The local path is what follows Movie plus one more
        // character, so a name ending Movie/abc.TS gives /abc.TS under FilePath.
        int movieIndex = filename.indexOf("Movie");
        if (movieIndex < 0) {
            return;
        }

        String fileNamePath = filename.substring(movieIndex + 6, filename.length());
        fileNamePath = "/" + fileNamePath;

        File file = new File(FilePath + fileNamePath);
        // Names that resolve outside FilePath, for example through .. segments, are refused before
        // any file is opened or written.
        if (!isInsideFolder(new File(FilePath), file)) {
            CommonUtil.log("adapterOnClickListener invalid filename==" + filename);
            return;
        }
        final String finalFileNamePath = fileNamePath;
        if (file.exists()) {
            CommonUtil.log("adapterOnClickListener file.length()==" + (file.length() / 1024));
            CommonUtil.log("adapterOnClickListener saEvent.getFileSize()==" + (currentSAEvent.getFileSize()));
            // A local copy whose length/1024 differs from the event's fileSize is treated as
            // incomplete. The dialog then lets the user open it anyway or download it again, while
            // an equal size opens it at once.
            if ((file.length() / 1024) != currentSAEvent.getFileSize()) {
                new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("")
                        .setMessage(R.string.tip_file_no_and_restart)
                        .addAction(0, R.string.tip_start_open, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                startFile(file);
                            }
                        })
                        .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                startDownloadFile(currentSAEvent, section, position, finalFileNamePath);
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
            } else {
                startFile(file);
            }
        } else {
            Toast.makeText(G4DeviceVideoActivity.this, R.string.tip_prepare_download, Toast.LENGTH_SHORT).show();
            startDownloadFile(currentSAEvent, section, position, finalFileNamePath);
        }
    }

    private void startDownloadFile(final SAEvent saEvent, final int section, final int position, final String fileNamePath) {
        // Only one download runs at a time, guarded by TutkClient's flag, which onBackPressed and
        // onDestroy reset.
        if (TutkClient.getInstance().isDownloading()) {
            Toast.makeText(G4DeviceVideoActivity.this, getString(R.string.tip_downloading) + "....", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured now because section and position index the list shown at tap time, and the user
        // may switch tabs before the reply arrives.
        final MyBean.ItemBean clickedItem = videoHeaderAdapter.getmList().get(section).getList().get(position);

        DeviceService.downloadExeReq(ApiConstants.AVIOCTRL_RECORD_PLAY_START, saEvent)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer downloadDeviceHanlde) throws Exception {
                        CommonUtil.log("downloadExeReq result==>" + downloadDeviceHanlde);
                        // A handle of zero or less stops here, so no item is marked as downloading
                        // and no transfer starts.
                        if (downloadDeviceHanlde <= 0) {
                            return;
                        }
                        // From here on, progress messages go to this item until another download
                        // replaces it.
                        downloadingItem = clickedItem;
                        downloadingItem.setDownloading(true);

                        CommonUtil.log("downloadExeReq FilePath ==>" + FilePath + fileNamePath);
                        // The handle, target path, section, position and event are all passed to
                        // TutkClient, which starts the transfer.
                        TutkClient.getInstance().startVideoDownload(downloadDeviceHanlde, FilePath + fileNamePath, section, position, saEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @OnClick({R.id.tv_close, R.id.cktv_front, R.id.cktv_back,R.id.tv_select,R.id.tv_delete})
    public void onClick(View view) {
        // Close leaves the screen; select toggles selection mode; delete removes checked rows; the
        // two tab buttons swap which list the adapter shows.
        switch (view.getId()) {
            case R.id.tv_close:
                onBackPressed();
                break;
            case R.id.tv_select:
                //数据复原成选中没有的状态*update select status

                if(videoHeaderAdapter!=null){
                    // The checked state of the select button is the selection mode itself, and its
                    // label and the delete button follow it.
                    mCkTextSelectMode.setChecked(!mCkTextSelectMode.isChecked());
                    boolean isSelect=mCkTextSelectMode.isChecked();
                    mCkTextSelectMode.setText(isSelect?getString(R.string.action_cancel):getString(R.string.text_select));
                    mTvDelete.setVisibility(isSelect?View.VISIBLE:View.GONE);
                    CommonUtil.log("tv_select=="+isSelect);
                    if(!isSelect){
                        // Leaving selection mode clears checks in both lists, so rows in the
                        // hidden tab do not come back checked later.
                        clearDataCheckStatus();
                    }
                    videoHeaderAdapter.setSelectedMode(isSelect);
                    videoHeaderAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_delete:
                // Removes the checked rows from the list shown, then redraws the whole adapter.
                deleteCheckdeData();
                videoHeaderAdapter.notifyDataSetChanged();
                break;
            case R.id.cktv_front:
                // Tabs cannot switch while selection mode is on, so checks stay tied to the tab
                // they were made in.
                if(videoHeaderAdapter.getSelectedMode()){
                    Toast.makeText(G4DeviceVideoActivity.this,R.string.tip_please_exit_edit,Toast.LENGTH_SHORT).show();
                }else{
                    // Tapping the tab already chosen does nothing. Otherwise the check flags and
                    // text colors swap, and the adapter gets this tab's list.
                    if (!mCkTextFront.isChecked()) {
                        mCkTextFront.setChecked(true);
                        mCkTextBack.setChecked(false);
                        mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                        mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                        videoHeaderAdapter.setmList(frontList);
                        videoHeaderAdapter.notifyDataSetChanged();
                    }
                }

                break;

            case R.id.cktv_back:
                if(videoHeaderAdapter.getSelectedMode()){
                    Toast.makeText(G4DeviceVideoActivity.this,R.string.tip_please_exit_edit,Toast.LENGTH_SHORT).show();
                }else{
                    if (!mCkTextBack.isChecked()) {
                        mCkTextBack.setChecked(true);
                        mCkTextFront.setChecked(false);
                        mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                        mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                        videoHeaderAdapter.setmList(backList);
                        videoHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the downloading flag lets a new screen start a download, while TutkClient's
        // receive flag is left for onDestroy.
        super.onBackPressed();
        TutkClient.getInstance().setDownloading(false);
    }

    @Override
    public void adapterCheckBoxListener(int section, int position) {
        // Picks the list by the front tab's check state, which matches the adapter's list because
        // the tab handlers always change the two together.
        MyBean myBean = mCkTextFront.isChecked() ? frontList.get(section) : backList.get(section);
        MyBean.ItemBean itemBean = myBean.getList().get(position);
        boolean sel = itemBean.isChecked();
        itemBean.setChecked(!sel);
    }
    //数据复原成选中没有的状态
    private void clearDataCheckStatus() {

        // Both lists are walked, so checks in either tab are reset.
        if( frontList!=null&& frontList.size()>0){
            for (int g = 0; g < frontList.size(); g++) {
                for (int i = 0; i < frontList.get(g).getList().size(); i++) {
                    frontList.get(g).getList().get(i).setChecked(false);
                }
            }
        }
        if( backList!=null&& backList.size()>0){
            for (int g = 0; g < backList.size(); g++) {
                for (int i = 0; i < backList.get(g).getList().size(); i++) {
                    backList.get(g).getList().get(i).setChecked(false);
                }
            }
        }
    }

    private void deleteCheckdeData() {

        // Only the list of the tab shown is touched. Iterator remove allows deletion while
        // walking, and only in-memory entries go; local files are left as they are.
        Iterator<MyBean> groupIterator = (mCkTextFront.isChecked()?frontList:backList).iterator();
        while (groupIterator.hasNext()) {
            MyBean myBean=groupIterator.next();
            List<MyBean.ItemBean> list= myBean.getList();
            // 内嵌的遍历
            Iterator<MyBean.ItemBean> itemIterator = list.iterator();
            while(itemIterator.hasNext()){
                boolean isChecked = itemIterator.next().isChecked();
                if(isChecked){
                    itemIterator.remove();
                }
            }

            CommonUtil.log("myBean.getList().size()==0=="+myBean.getList().size());
            // A day left with no items is removed too, so no empty header remains.
            if(myBean.getList().size()==0){
                groupIterator.remove();
            }
        }


    }

    private void dialogShow() {

        // One dialog is created on first use and reused afterwards, and its dismiss listener is
        // set once by initListview.
        if (tipDialog == null) {
            tipDialog  = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.tip_waiting_video))
                    .create();
        }
        tipDialog.show();
        CommonUtil.log("dialog show");

    }

    private void dialogDismiss() {
        tipDialog.dismiss();
    }


    private static boolean isInsideFolder(File base, File file) {
        try {
            // Both paths are made canonical so .. segments and symlinks resolve before comparing.
            // The walk starts at the file's parent, so only a file under the folder counts:
            // FilePath/a.TS is inside and FilePath/../a.TS is not. An IOException gives false.
            File root = base.getCanonicalFile();
            File current = file.getCanonicalFile().getParentFile();
            while (current != null) {
                if (current.equals(root)) {
                    return true;
                }
                current = current.getParentFile();
            }
        } catch (IOException e) {
            CommonUtil.log(e.toString());
        }
        return false;
    }

    private void startFile(File file){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        Uri uriForFile;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){//android 7.0
            uriForFile= FileProvider.getUriForFile(G4DeviceVideoActivity.this,"com.tortetec.example.fileprovider",file);
        }else{
            uriForFile=Uri.fromFile(file);
        }
        // The read grant lets the chosen viewer open the content URI, and the task flags start it
        // in a fresh task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uriForFile, "video/*");
        startActivity(intent);
    }


}
