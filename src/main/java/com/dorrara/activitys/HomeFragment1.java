/*
 * Lists the files of two local folders, movies and photos, as two RecyclerView pages in a
 * ViewPager driven by a QMUI tab segment, and lets the user open, multi-select, delete or share
 * them. initView builds the pages, adapters and placeholder lists once per created view. onResume
 * then rescans both folders through initFileList, so mFileLists (index 0 movies, index 1 pictures)
 * follows the disk. A long click puts both adapters into select mode and pops up an action bar
 * whose buttons act on the selected flag of each FileInfo. Sharing turns paths into URIs through
 * getFileUri, which tries a MediaStore row first and then falls back to a FileProvider or file
 * URI.
 */
package com.dorrara.activitys;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortetec.example.R;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.dorrara.adapter.FileListAdapter;
import com.dorrara.entity.FileInfo;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HomeFragment1 extends HomeFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The class's full name serves as the log tag, including in the static URI helpers.
     */
    private static String TAG = HomeFragment1.class.getName();
    @BindView(R.id.tabSegment)
    QMUITabSegment tabSegment;
    @BindView(R.id.contentViewPager)
    ViewPager tabViewPagers;
    /**
     * The two pages, indexed like mFileLists and the tab order: 0 for movies, 1 for pictures.
     */
    private List<RecyclerView> mTabList;
    /**
     * Share and delete read the selected flags from these lists, so they rely on holding the same
     * FileInfo objects that initFileList hands to each adapter.
     */
    private List<List<FileInfo>> mFileLists;

    /**
     * These point at the buttons of the latest popup; showEditModeController looks them up again
     * for every new popup.
     */
    Button btCancel;
    Button btSelect;
    Button btDelete;
    Button btShare;


    /**
     * MIME type constants for sharing.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ShareContentType {
        /**
         * These are compile-time String constants, which lets getFileUri use them as switch
         * labels; File is the wildcard type used when no type is given.
         */
        String TEXT = "text/plain";
        String IMAGE = "image/*";
        String AUDIO = "audio/*";
        String VIDEO = "video/*";
        String File = "*/*";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent, so the pager's container is not consulted for
        // layout params.
        View view = inflater.inflate(R.layout.fragment_home_1, null);

        QMUIStatusBarHelper.translucent(getActivity());
        // Binding has to come before initView, which uses tabSegment and tabViewPagers.
        ButterKnife.bind(this, view);
        initView();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on every resume makes files added or removed while the fragment was hidden
        // show up; it relies on initView having filled mTabList and mFileLists first.
        initFileList();
    }


    /**
     * Each folder index matches a tab index. For every file it records name, absolute path,
     * last-modified time and a size label, then hands the new list to that tab's adapter. File
     * order is whatever listFiles returns.
     */
    private void initFileList() {
        String[] path = {Util.local_movie_path, Util.local_photo_path};

        String sizeText;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        for (int i = 0; i < path.length; i++) {
            File[] files = new File(path[i]).listFiles();
            List<FileInfo> list = new ArrayList<>();
            // listFiles gives null for a missing or unreadable folder; that tab is then skipped
            // and keeps its previous list and adapter content.
            if (files != null) {
                for (File f: files) {
                    Log.e(TAG, "文件文件创建时间" + format.format(new Date(f.lastModified())));
                    Log.e(TAG, "文件大小" + f.length() / 1024 / 1024 + "M");

                    FileInfo info = new FileInfo();
                    info.setUrl("");
                    info.setName(f.getName());
                    info.setFpath(f.getAbsolutePath());
                    info.setTime(format.format(new Date(f.lastModified())));

                    // Sizes above 1 MiB show whole megabytes, smaller ones whole kilobytes, both
                    // by integer division: 5,500,000 bytes gives 5371 KB, then 5, so "5M". Exactly
                    // 1,048,576 bytes is not greater, so it shows "1024KB".
                    if (f.length() > 1024 * 1024)
                        sizeText = (f.length() / 1024 / 1024) + "M";
                    else
                        sizeText = (f.length() / 1024) + "KB";

                    info.setSize(sizeText);
                    list.add(info);
                }
            } else {
                continue;
            }

            // A fresh list replaces the old one on each scan, so any selected flags from before
            // are dropped.
            mFileLists.set(i, list);
            // The cast holds because initView gave every page a FileListAdapter.
            FileListAdapter adapter = (FileListAdapter) mTabList.get(i).getAdapter();
            adapter.updateFileListItem(mFileLists.get(i));
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.tab_local);
    }

    private void initView() {
        mTopBar.setTitle(getTitle());

        // Two placeholder entries let initFileList call set(i, ...) for both tabs. The adapters
        // start out holding these empty lists, which stay when a folder cannot be listed.
        mFileLists = new ArrayList<>();
        mFileLists.add(new ArrayList<FileInfo>());
        mFileLists.add(new ArrayList<FileInfo>());

        // The pages are created in code, not from the layout, and the pager adapter below reuses
        // them.
        mTabList = new ArrayList<>();
        mTabList.add(new RecyclerView(getActivity()));
        mTabList.add(new RecyclerView(getActivity()));

        for (int i = 0; i < mTabList.size(); i++) {
            // MATCH_PARENT makes each page fill the pager.
            mTabList.get(i).setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // This fragment is passed as both the item click and long-click listener, so taps
            // reach onClick and long presses reach onLongClick below.
            mTabList.get(i).setAdapter(new FileListAdapter(getActivity(), true, mFileLists.get(i),this, this));
            mTabList.get(i).setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        // The pager shows the two views kept in mTabList. instantiateItem attaches the stored view
        // and destroyItem only detaches it, so the same RecyclerView and adapter are reused when a
        // page comes back.
        tabViewPagers.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mTabList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // The key object returned by instantiateItem is the view itself, so identity is
                // enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup group, int position) {
                View view = mTabList.get(position);
                group.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup group, int position, Object item) {
                group.removeView(mTabList.get(position));
            }
        });

        tabViewPagers.setCurrentItem(0, false);
        // Tabs are added in the same order as mTabList: movies first, then pictures.
        tabSegment.addTab(new QMUITabSegment.Tab(getString(R.string.file_movie)));
        tabSegment.addTab(new QMUITabSegment.Tab(getString(R.string.file_picture)));
        // Passing false keeps these tab titles instead of taking titles from the pager adapter,
        // which defines none.
        tabSegment.setupWithViewPager(tabViewPagers, false);
        tabSegment.setMode(QMUITabSegment.MODE_FIXED);
        tabSegment.setHasIndicator(true);
    }

    /**
     * A path that no longer exists is skipped without error.
     */
    private void deleteFile(String path) {
        Log.i(TAG, "delete file = " + path);

        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    /**
     * Both adapters were just set to select mode by onLongClick, so both lists are redrawn first.
     * Then a new action-bar popup is shown below the fragment's root view, as wide as the screen
     * and as tall as HomeActivity's tab bar. The cast assumes the host is HomeActivity.
     */
    private void showEditModeController() {
        mTabList.get(0).getAdapter().notifyDataSetChanged();
        mTabList.get(1).getAdapter().notifyDataSetChanged();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = ((HomeActivity)getActivity()).getTabBarHeight();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.file_list_action_bar,null,false);
        // The popup takes no focus, and with outside touches disabled it is closed only by the
        // dismiss calls in the button handlers below.
        PopupWindow window = new PopupWindow(view, width, height, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.showAsDropDown(getView(),0,0);

        btCancel = view.findViewById(R.id.cancel_action);
        btSelect = view.findViewById(R.id.select_action);
        btDelete = view.findViewById(R.id.delete_action);
        btShare = view.findViewById(R.id.download_action);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the bar, clears every selection on both tabs and takes both
                // adapters out of select mode.
                window.dismiss();
                ((FileListAdapter) mTabList.get(0).getAdapter()).setSelection(false);
                ((FileListAdapter) mTabList.get(1).getAdapter()).setSelection(false);

                ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
                ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
            }
        });

        btSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label holds the toggle state. A new popup starts with the label from
                // its layout, and only the visible tab, given by the tab segment's selected index,
                // is selected or cleared.
                if (btSelect.getText().equals(getString(R.string.action_select_all))) {
                    ((FileListAdapter) mTabList.get(tabSegment.getSelectedIndex()).getAdapter()).setSelection(true);
                    btSelect.setText(R.string.action_select_non);
                } else {
                    ((FileListAdapter) mTabList.get(tabSegment.getSelectedIndex()).getAdapter()).setSelection(false);
                    btSelect.setText(getString(R.string.action_select_all));
                }

                mTabList.get(0).getAdapter().notifyDataSetChanged();
                mTabList.get(1).getAdapter().notifyDataSetChanged();
            }
        });

        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                doDeleteAction();
            }
        });

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the visible tab's selections are shared. The list is walked from the end,
                // so paths come out in reverse order, and each flag is cleared. For example, with
                // items 1 and 3 selected, array becomes [path3, path1].
                ArrayList<String> array = new ArrayList<>();

                int index = tabSegment.getSelectedIndex();

                for (int i = mFileLists.get(index).size() - 1; i >= 0; --i) {
                    if (mFileLists.get(index).get(i).selected) {
                        array.add(mFileLists.get(index).get(i).getFpath());
                        mFileLists.get(index).get(i).selected = false;
                    }
                }

                // The bar closes and select mode ends even when nothing was selected; an empty
                // selection then returns without sharing.
                window.dismiss();
                ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
                ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
                if (array.isEmpty()) {
                    return;
                }

                // Pictures go out together as one multiple share; for movies, showShareVideo
                // receives the whole list.
                if (index == 1) {
                    showSharePicture(array);
                } else if (index == 0) {
                    showShareVideo(array);
                }
            }
        });
    }

    /**
     * A confirmation dialog is shown first. On confirm, every selected file on both tabs is
     * deleted, not just on the visible one. Entries are removed through the iterator, which avoids
     * ConcurrentModificationException while walking the list. Both adapters then leave select mode
     * and redraw.
     */
    private void doDeleteAction() {
        final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.action_delete))
                .setMessage(getString(R.string.tip_sure_to_delect))
                .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The outer loop covers every tab list, so selections left on a
                                // hidden tab are deleted too.
                                for (int t = 0; t < mFileLists.size(); t++) {
                                    for (Iterator<FileInfo> it = mFileLists.get(t).iterator(); it.hasNext();) {
                                        FileInfo info = it.next();
                                        if (info.selected) {
                                            deleteFile(info.getFpath());
                                            it.remove();
                                        }
                                    }
                                }

                                ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
                                ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
                                mTabList.get(0).getAdapter().notifyDataSetChanged();
                                mTabList.get(1).getAdapter().notifyDataSetChanged();

                                dialog.dismiss();
                            }
                        })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * The player gets a path rebuilt from the movie folder and the file name, not the stored
     * absolute path, plus the name under the keys "url" and "name".
     */
    private void playVideo(FileInfo info) {
        Intent intent = new Intent(getActivity(), MapVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", Util.local_movie_path + "/" + info.getName());
        bundle.putString("name", info.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * PlayPictureActivity receives the whole picture list and the tapped index. indexOf returns -1
     * if info is not in that list. The cast holds because this fragment stores only ArrayList
     * instances in mFileLists.
     */
    private void playPicture(FileInfo info) {
        int posi = mFileLists.get(1).indexOf(info);

        Intent intent = new Intent(getActivity(), PlayPictureActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("picList", (ArrayList<FileInfo>)mFileLists.get(1));
        bundle.putInt("position", posi);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void showShareVideo(ArrayList<String> list) {

        // Only the first path is shared, as a single ACTION_SEND stream.
        Uri uri = getFileUri(getContext(), ShareContentType.VIDEO, new File(list.get(0)));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(ShareContentType.VIDEO);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "我分享了一些东西, 快来看看吧"));
    }

    /**
     * Each path becomes its own URI, and all of them go into one ACTION_SEND_MULTIPLE intent with
     * the image type.
     */
    private void showSharePicture(ArrayList<String> list) {

        ArrayList<Uri> imageUris = new ArrayList<>();

        for(int i = 0; i < list.size(); i++) {
            Uri uri = getFileUri(getContext(), ShareContentType.IMAGE, new File(list.get(i)));
            Log.i("showSharePicture", uri.toString());
            imageUris.add(uri);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType(ShareContentType.IMAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "我分享了一些东西, 快来看看吧"));
    }

    /**
     * 响应文件列表的item点击事件
     */
    @Override
    public void onClick(View v) {
        // The adapter stores each item's FileInfo as the view tag. A name that
        // Util.isContainExactWord matches against "JPG" opens the picture viewer; any other name
        // opens the video player.
        FileInfo info = (FileInfo) v.getTag();

        if (Util.isContainExactWord(info.getName(), "JPG"))
            playPicture(info);
        else
            playVideo(info);
    }

    /**
     * 响应文件列表的item长按事件
     */
    @Override
    public boolean onLongClick(View v) {

        ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(true);
        ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(true);
        // Returning true consumes the long press, so no click follows it.
        showEditModeController();
        return true;
    }


    /**
     * @param context     a valid context.
     * @param contentType mime type of the file.
     *                    use {@link ShareContentType} for convenience.
     * @param file        the file object.
     */
    public static Uri getFileUri(Context context, @ShareContentType String contentType, File file) {
        // A null context or a missing file yields null without trying any fallback.
        if (context == null) {
            Log.e(TAG, "getFileUri current activity is null.");
            return null;
        }
        if (file == null || !file.exists()) {
            Log.e(TAG, "getFileUri file is null or not exists.");
            return null;
        }
        Uri fileUri = null;
        // Below Android N a plain file URI is returned. From N on, the MediaStore table is picked
        // by MIME type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(file);
        } else {
            // An empty type falls back to the generic files table.
            if(TextUtils.isEmpty(contentType)) {
                contentType = ShareContentType.File;
            }
            switch (contentType) {
                case ShareContentType.IMAGE:
                    fileUri = getImageContentUri(context, file);
                    break;
                case ShareContentType.VIDEO:
                    fileUri = getVideoContentUri(context, file);
                    break;
                case ShareContentType.AUDIO:
                    fileUri = getAudioContentUri(context, file);
                    break;
                case ShareContentType.File:
                    fileUri = getFileContentUri(context, file);
                    break;
                // A type outside the four constants leaves fileUri null, so the fallback below
                // applies.
                default:
                    break;
            }
        }
        // Any failed lookup ends in forceGetFileUri, so from N on the result is a FileProvider URI
        // whenever MediaStore has no row.
        if (fileUri == null) {
            fileUri = forceGetFileUri(context, file);
        }
        return fileUri;
    }

    /**
     * This looks up the row whose DATA column equals the absolute path in the external files table
     * and builds its content URI. Unlike the image and video lookups, it never inserts a row, so
     * an unindexed file yields null.
     */
    private static Uri getFileContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String[] filePathColumn = { MediaStore.Images.Media._ID };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), filePathColumn, MediaStore
                .MediaColumns.DATA + "=? ", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = MediaStore.Files.getContentUri("external", id);
            }
            cursor.close();
        }

        return uri;
    }

    /**
     * If MediaStore already has a row for this path, the URI is built from its id. Otherwise a new
     * row keyed by the path is inserted, and insertOrNull turns a refused insert into null.
     */
    private static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        String[] filePathColumn = { MediaStore.Images.Media._ID };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore
                .Images.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            }
            cursor.close();
        }

        if (uri != null) return uri;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return insertOrNull(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Works the same way as the image lookup, but against the video table and its base URI.
     */
    private static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        String[] filePathColumn = { MediaStore.Video.Media._ID };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore
                .Video.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
            }
            cursor.close();
        }

        if (uri != null) return uri;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, filePath);
        return insertOrNull(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Works like the video lookup against the audio table, but inserts by calling
     * contentResolver.insert directly.
     */
    private static Uri getAudioContentUri(Context context, File audioFile) {
        String filePath = audioFile.getAbsolutePath();
        String[] filePathColumn = { MediaStore.Audio.Media._ID };

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filePathColumn,
                MediaStore.Audio.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), "" + id);
            }
            cursor.close();
        }

        if (uri != null) return uri;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, filePath);
        return contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * MediaStore refuses rows given by path (_data) under scoped storage; null then leads to the
     * FileProvider URI of forceGetFileUri.
     */
    private static Uri insertOrNull(ContentResolver contentResolver, Uri table, ContentValues values) {
        try {
            return contentResolver.insert(table, values);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught; any other exception still reaches the
            // caller.
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * getUriForFile throws IllegalArgumentException when the authority or the file's directory
     * does not match the app's FileProvider setup.
     */
    private static Uri forceGetFileUri(Context context, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The app's FileProvider gives a content URI, read through the grant on the intent.
            fileUri = FileProvider.getUriForFile(context, "com.tortetec.example.fileprovider", file);
        } else {
            fileUri = Uri.parse("file://" + file.getAbsolutePath());
        }
        return fileUri;
    }
}
