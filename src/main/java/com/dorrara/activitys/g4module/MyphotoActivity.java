/*
 * Displays the photo files under Util.local_photo_path in a four-column sectioned grid. Files are
 * grouped into day sections parsed from their names and split into a front list and a back list.
 * initToolBar reads the folder and fills frontList and backList, then attaches an adapter that
 * starts on frontList. onClick switches the adapter between the two lists, toggles a select mode,
 * or deletes the checked items. The adapter callbacks open, share or check an item by section and
 * position. The checked state of mCkTextFront decides which list the checkbox and delete actions
 * change, and the tab handlers keep that in step with what the adapter shows.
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
import com.dorrara.adapter.MyPhotoHeaderAdapter;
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

public class MyphotoActivity extends RxBaseActivity implements MyPhotoHeaderAdapter.AdapterClickListener{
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
    @BindView(R.id.tv_title)
    TextView tv_title;


    /**
     * Root folder for local photos. initViews creates it if it is missing so that later reads find
     * a folder.
     */
    private final String path = Util.local_photo_path;
    MyPhotoHeaderAdapter photoHeaderAdapter;

    /**
     * Each element is one day section: a header key plus its items. Both lists are appended to
     * only in initToolBar and shrink only through deleteCheckdeData.
     */
    private List<MyLocalBean> frontList = new ArrayList<>();
    private List<MyLocalBean> backList = new ArrayList<>();
    /**
     * Built lazily in dialogShow. dialogDismiss relies on dialogShow having run first.
     */
    private QMUITipDialog tipDialog;
    @Override
    public int getLayoutId() {
        return R.layout.g4_devicevideoragment;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        tv_title.setText(R.string.screen_my_photos);
        //检测根目录是否存在
        File fileRoot = new File(path);
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
    }

    @Override
    public void initToolBar() {
        // The dialog is shown before any check, so both the early return below and a completed
        // load can dismiss it.
        dialogShow();
        File fileRoot = new File(path);

        // The || short-circuits, so listFiles, which returns null for a missing path, is only
        // called on a folder that exists. An empty folder ends loading at once.
        if(!fileRoot.exists()||fileRoot.listFiles().length<=0){
            dialogDismiss();
            return;
        }

        // Without subscribeOn the callable runs on the subscribing thread. observeOn then delivers
        // the result to accept on the main thread, where the view updates below must happen.
        Observable.fromCallable(new Callable<File[]>() {
            @Override
            public File[] call() throws Exception {
                return new File(path).listFiles();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File[]>() {
            @Override
            public void accept(File[] list) throws Exception {
                if(list.length<=0){
                    dialogDismiss();
                    return;
                }
                CommonUtil.xxxlog("files length===="+list.length);
                Map<String,List<File>> map = new HashMap<>();
                //根目录下既可能是文件夹，也可能直接是文件，按日期分组
                for (File f:list ){
                    if (f.isDirectory()){
                        File[] childFiles = f.listFiles();
                        for(File timepath:childFiles){
                            // Names must look like YYYY?MMDD?HHMMSS...: this key becomes
                            // "YYYY-MM-DD", skipping character 4. Shorter names are left out.
                            if(timepath.getName().length()<16){
                                continue;
                            }
                            String key  = timepath.getName().substring(0,4)+"-"+timepath.getName().substring(5,7)+"-"+timepath.getName().substring(7,9);
                            // When the key already exists, put stores the same list again, so
                            // entries accumulate under one key.
                            List<File> dayFiles = map.get(key)==null?new ArrayList<File>():map.get(key);
                            dayFiles.add(timepath);
                            map.put(key,dayFiles);
                        }
                    }else if(f.getName().length()>=16){
                        String key  = f.getName().substring(0,4)+"-"+f.getName().substring(5,7)+"-"+f.getName().substring(7,9);
                        List<File> dayFiles = map.get(key)==null?new ArrayList<File>():map.get(key);
                        dayFiles.add(f);
                        map.put(key,dayFiles);
                    }
                }

                // HashMap iteration has no defined order, so the day sections are not sorted by
                // date.
                for(String key:map.keySet()){
                    MyLocalBean frontBean = new MyLocalBean();
                    frontBean.setHeader(key);
                    MyLocalBean backBean = new MyLocalBean();
                    backBean.setHeader(key);
                    List<File> files = map.get(key);
                    for(File file:files){
                        // Zero-length files are skipped. A day whose files are all empty gets no
                        // section at all.
                        if(file.length()<=0){
                            continue;
                        }
                        MyLocalBean.ItemBean itemBean = new MyLocalBean.ItemBean();
                        // Characters 10 to 15 become HH:MM:SS. For example, if those characters
                        // are "143005", the item name is "14:30:05". The 16-character minimum
                        // above keeps this substring in range.
                        String time = file.getName().substring(10,16);
                        String time1 = time.substring(0,2)+":"+time.substring(2,4)+":"+time.substring(4,6);
                        itemBean.setName(time1);
                        itemBean.setPath(file.getAbsolutePath());
                        // A name containing "B.JPG" or "R.JPG" goes to the back list. Every other
                        // file, including files that are not JPG, goes to the front list.
                        if(file.getName().contains("B.JPG")||file.getName().contains("R.JPG")){//辅摄  或后置
                            backBean.getList().add(itemBean);
                        }else {
                            frontBean.getList().add(itemBean);
                        }
                    }
                    // A section is added only if it holds at least one item, so neither list ever
                    // contains an empty day.
                    if(frontBean.getList().size()>0){
                        frontList.add(frontBean);
                    }
                    if (backBean.getList().size()>0){
                        backList.add(backBean);
                    }
                }
                // The views may already be unbound when this runs, and in that case the adapter is
                // never built.
                if(recyclerView==null) return;
                photoHeaderAdapter = new MyPhotoHeaderAdapter(MyphotoActivity.this, frontList);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(MyphotoActivity.this, 4);
                // The span lookup lets section header rows span all four columns while each photo
                // takes one cell.
                gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(photoHeaderAdapter, gridLayoutManager));
                recyclerView.setLayoutManager(gridLayoutManager);
                photoHeaderAdapter.setAdapterClickListener(MyphotoActivity.this);
                // With no item animator, the notifyDataSetChanged calls used for checking,
                // switching and deleting redraw without change animations.
                recyclerView.setItemAnimator(null);
                recyclerView.setAdapter(photoHeaderAdapter);
                dialogDismiss();

            }
        });
    }


    @OnClick({R.id.cktv_front, R.id.cktv_back,R.id.tv_close,R.id.tv_delete,R.id.tv_select})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cktv_front:
                // Switching tabs is blocked in select mode. Checks and deletions go to the list
                // chosen by mCkTextFront, so a switch would separate them from what is on screen.
                if(photoHeaderAdapter!=null&&photoHeaderAdapter.getSelectedMode()){
                    Toast.makeText(this,R.string.tip_please_exit_edit,Toast.LENGTH_SHORT).show();
                    break;
                }
                // Tapping the tab that is already active does nothing. Switching tabs makes the
                // active tab white and the other gray, and points the adapter at the matching
                // list.
                if(!mCkTextFront.isChecked()){
                    mCkTextFront.setChecked(true);
                    mCkTextBack.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    if(photoHeaderAdapter!=null){
                        photoHeaderAdapter.setmList(frontList);
                        photoHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.cktv_back:
                if(photoHeaderAdapter!=null&&photoHeaderAdapter.getSelectedMode()){
                    Toast.makeText(this,R.string.tip_please_exit_edit,Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!mCkTextBack.isChecked()){
                    mCkTextBack.setChecked(true);
                    mCkTextFront.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    if(photoHeaderAdapter!=null){
                        photoHeaderAdapter.setmList(backList);
                        photoHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_close:
                onBackPressed();
                break;
            case R.id.tv_delete:
                // The checked items are removed from the active list first. notifyDataSetChanged
                // then redraws the grid without them.
                deleteCheckdeData();
                if(photoHeaderAdapter!=null){
                    photoHeaderAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_select:
                if(photoHeaderAdapter!=null){
                    // Entering select mode shows Delete and hides both tabs. Leaving it clears
                    // every check in both lists before the adapter leaves select mode, so no stale
                    // checks survive into the next selection.
                    mCkTextSelectMode.setChecked(!mCkTextSelectMode.isChecked());
                    boolean isSelect = mCkTextSelectMode.isChecked();
                    mCkTextSelectMode.setText(getString(isSelect?R.string.action_cancel:R.string.text_select));
                    mTvDelete.setVisibility(isSelect?View.VISIBLE:View.GONE);
                    mCkTextFront.setVisibility(isSelect?View.GONE:View.VISIBLE);
                    mCkTextBack.setVisibility(isSelect?View.GONE:View.VISIBLE);
                    CommonUtil.log("tv_select=="+isSelect);
                    if(!isSelect){
                        clearDataCheckStatus();
                    }
                    photoHeaderAdapter.setSelectedMode(isSelect);
                    photoHeaderAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void adapterOnClickListener(int section, int ItemPos) {
        // While the list is in select mode, tapping a photo does nothing instead of opening it.
        if(photoHeaderAdapter==null||photoHeaderAdapter.getSelectedMode()){//处于编辑状态，禁止点击查看
            return;
        }
        // section and ItemPos index the list the adapter is currently showing.
        File file = new File(photoHeaderAdapter.getmList().get(section).getList().get(ItemPos).getPath());
        if(file.exists()){
            startFile(file);
        }
    }

    @Override
    public void adapterOnLongClickListener(int section, int ItemPos) {
        // Sharing on long press is not blocked by select mode, unlike the tap handler above.
        CommonUtil.shareFile(MyphotoActivity.this, new File(photoHeaderAdapter.getmList().get(section).getList().get(ItemPos).getPath()));
    }


    @Override
    public void adapterCheckBoxListener(int section, int ItemPos) {
        // The list is chosen by the front tab's checked state. Because tab switches call setmList
        // with the matching list, this is the list the adapter shows.
        if(mCkTextFront.isChecked()){
            frontList.get(section).getList().get(ItemPos).setChecked(!frontList.get(section).getList().get(ItemPos).isChecked());
        }else {
            backList.get(section).getList().get(ItemPos).setChecked(!backList.get(section).getList().get(ItemPos).isChecked());
        }
    }
    /**
     * Clears the checks in both lists, not just the one on screen.
     */
    private void clearDataCheckStatus(){//清除之前的选中状态
        if(frontList!=null&&frontList.size()>0){
            for (int i=0;i<frontList.size();i++){
                for(int j=0;j<frontList.get(i).getList().size();j++){
                    frontList.get(i).getList().get(j).setChecked(false);
                }
            }
        }
        if(backList!=null&&backList.size()>0){
            for (int i=0;i<backList.size();i++){
                for(int j=0;j<backList.get(i).getList().size();j++){
                    backList.get(i).getList().get(j).setChecked(false);
                }
            }
        }
    }
    /**
     * Removes checked items from the active list through iterators, so removing during the loop
     * does not throw ConcurrentModificationException. For example, a section with 3 items and 2
     * checked keeps 1 item, while a section with all items checked is removed entirely. Each file
     * is deleted on its own new thread. The list changes at once, but the disk deletion finishes
     * later.
     */
    private void deleteCheckdeData(){
        Iterator<MyLocalBean> iterator = null;
        if(mCkTextFront.isChecked()){
            iterator = frontList.iterator();
        }else {
            iterator = backList.iterator();
        }

        while (iterator.hasNext()){
            MyLocalBean dayBean = iterator.next();
            Iterator<MyLocalBean.ItemBean> iterator1 = dayBean.getList().iterator();
            while(iterator1.hasNext()){
                // The item is declared final so the deletion thread can capture its path.
                final MyLocalBean.ItemBean itemBean = iterator1.next();
                if(itemBean.isChecked()){
                    iterator1.remove();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(itemBean.getPath());
                            if(file.exists()){
                                file.delete();
                            }
                        }
                    }).start();
                }
            }
            CommonUtil.log("MyLocalBean.getList().size()==0=="+dayBean.getList().size());
            if(dayBean.getList().size()==0){
                iterator.remove();
            }
        }
    }
    /**
     * The dialog is built once and reused on later calls.
     */
    private  void dialogShow(){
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
        tipDialog.dismiss();
    }

    // 打开图片
    private void startFile(File mFile){
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(this,
                    "com.tortetec.example" + ".fileprovider", mFile);
        } else {
            data = Uri.fromFile(mFile);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // 设置intent的data和Type属性
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(data, "image/*");
        // 跳转
        startActivity(intent);
    }

}
