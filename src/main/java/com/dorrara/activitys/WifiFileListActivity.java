/*
 * Shows the camera's remote movies and photos in two swipeable tabs and lets the user open,
 * select, delete or download them. onCreate binds views, builds the two lists and tabs, starts the
 * remote listing and sets up the top bar, in that order, since filling the lists needs the
 * adapters that initView creates. mFileLists and mTabList share indices, movies at 0 and photos at
 * 1, and every handler relies on that pairing. A long press switches both adapters into select
 * mode and shows an action bar whose buttons run deletion and download through RxJava chains that
 * update the lists and adapters on the main thread.
 */
package com.dorrara.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortetec.example.R;
import com.tortetec.util.Util;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.adapter.FileListAdapter;
import com.dorrara.base.BaseAppCompatActivity;
import com.dorrara.entity.FileInfo;
import com.dorrara.network.wifimodels.ReplayService;
import com.dorrara.utils.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WifiFileListActivity extends BaseAppCompatActivity implements View.OnClickListener,
    View.OnLongClickListener {
  private String TAG = WifiFileListActivity.class.getName();

  @BindView(R.id.topbar)
  QMUITopBarLayout mTopBar;

  @BindView(R.id.contentViewPager)
  ViewPager tabViewPagers;

  @BindView(R.id.tabSegment)
  QMUITabSegment tabSegment;

  /**
   * Two slots, one per tab; initView fills them with null placeholders so doRefrushData can set()
   * them later.
   */
  private List<List<FileInfo>> mFileLists = new ArrayList<>();
  private List<RecyclerView> mTabList;
  private Button btCancel;
  private Button btSelect;
  private Button btDelete;
  private Button btDownload;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_wifi_album);
    ButterKnife.bind(this);
    initView();
    initData();
    initTopBar();
  }

  /**
   * The loading dialog is dismissed on both success and error. The result is delivered on the main
   * thread because doRefrushData touches the adapters.
   */
  private void initData() {
    QMUITipDialog tipDialog =
        new QMUITipDialog.Builder(WifiFileListActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.loading_data))
            .create();
    tipDialog.show();
    ReplayService.getRemoteFileList().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, List<FileInfo>>>() {
      @Override
      public void accept(Map<String, List<FileInfo>> map) throws Exception {
        Log.e(TAG, "getRemoteFileListok");
        doRefrushData(map);
        tipDialog.dismiss();
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        Log.e(TAG, "getRemoteFileList" + throwable);
        tipDialog.dismiss();
      }
    });
  }

  /**
   * Only the "photo" and "movie" keys are read; a missing key stores null for that tab. Movies go
   * to slot 0 and photos to slot 1 to match the tab order, and each adapter is given its new list.
   */
  private void doRefrushData(Map<String, List<FileInfo>> map) {
    List<FileInfo> photo_list = map.get("photo");
    List<FileInfo> movie_list = map.get("movie");
    mFileLists.set(0, movie_list);
    mFileLists.set(1, photo_list);
    ((FileListAdapter) mTabList.get(0).getAdapter()).updateFileListItem(mFileLists.get(0));
    ((FileListAdapter) mTabList.get(1).getAdapter()).updateFileListItem(mFileLists.get(1));
  }

  /**
   * The two placeholders are added before the loop so that mFileLists.get(i) is valid when each
   * adapter is created; the adapters start with a null list until doRefrushData replaces it.
   */
  private void initView() {
    mFileLists.add(null);
    mFileLists.add(null);
    mTabList = new ArrayList<>();
    RecyclerView movieList = new RecyclerView(this);
    RecyclerView pictureList = new RecyclerView(this);
    movieList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    pictureList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    // Keeps up to five off-screen rows cached per list before they are recycled.
    movieList.setItemViewCacheSize(5);
    pictureList.setItemViewCacheSize(5);
    mTabList.add(movieList);
    mTabList.add(pictureList);
    for (int i = 0; i < mTabList.size(); i++) {
      mTabList.get(i).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mTabList.get(i)
          .setAdapter(new FileListAdapter(WifiFileListActivity.this, false, mFileLists.get(i), this, this));
      mTabList.get(i).setLayoutManager(new LinearLayoutManager(WifiFileListActivity.this));
      ((SimpleItemAnimator) mTabList.get(i).getItemAnimator()).setSupportsChangeAnimations(false);
    }

    // The pages are the RecyclerViews themselves: instantiateItem adds the list to the pager and
    // returns it as the key, so isViewFromObject can compare by identity.
    tabViewPagers.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return mTabList.size();
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mTabList.get(position));
        return mTabList.get(position);
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mTabList.get(position));
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }
    });
    Drawable movieDrawable;
    Drawable pictureDrawable;
    Drawable movieDrawable_gray;
    Drawable pictureDrawable_gray;
    movieDrawable = getResources().getDrawable(R.drawable.ic_video_call_red_500_24dp);
    pictureDrawable = getResources().getDrawable(R.drawable.ic_photo_album_red_500_24dp);

    movieDrawable = getDrawable(R.drawable.ic_video_call_red_500_24dp);
    pictureDrawable = getDrawable(R.drawable.ic_photo_album_red_500_24dp);

    // mutate() gives the gray copies their own state, so tinting them below does not recolor the
    // red drawables used for the selected tab.
    movieDrawable_gray = getDrawable(R.drawable.ic_video_call_red_500_24dp).mutate();
    pictureDrawable_gray = getDrawable(R.drawable.ic_photo_album_red_500_24dp).mutate();

    // The icons are 60x60 px. The gray variants copy these bounds and are tinted below.
    movieDrawable.setBounds(0, 0, 60, 60);
    pictureDrawable.setBounds(0, 0, 60, 60);

    movieDrawable_gray.setBounds(movieDrawable.getBounds());
    pictureDrawable_gray.setBounds(movieDrawable.getBounds());

    movieDrawable_gray.setTint(ContextCompat.getColor(this, R.color.qmui_config_color_gray_5));
    pictureDrawable_gray.setTint(ContextCompat.getColor(this, R.color.qmui_config_color_gray_5));

    tabViewPagers.setCurrentItem(0, false);
    tabSegment.addTab(
        new QMUITabSegment.Tab(movieDrawable_gray, movieDrawable, getString(R.string.file_movie), true, false));
    tabSegment.addTab(
        new QMUITabSegment.Tab(pictureDrawable_gray, pictureDrawable, getString(R.string.file_picture), true,
            false));
    // Passing false keeps the two tabs added above rather than building tabs from the adapter's
    // page titles.
    tabSegment.setupWithViewPager(tabViewPagers, false);
    tabSegment.setMode(QMUITabSegment.MODE_FIXED);
    tabSegment.setHasIndicator(false);
    tabSegment.selectTab(0);
  }

  /**
   * Prefers a local copy: if a file with the same name exists under Util.local_movie_path it is
   * opened in MapVideoActivity by its local path; otherwise the remote URL is streamed in
   * PlaybackVlcActivity. Both receive the name as well.
   */
  private void playVideo(final FileInfo fileInfo) {
    File file = new File(Util.local_movie_path + "/" + fileInfo.getName());
    if (file.exists()) {
      Intent intent = new Intent(this, MapVideoActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("url", Util.local_movie_path + "/" + fileInfo.getName());
      bundle.putString("name", fileInfo.getName());
      intent.putExtras(bundle);
      startActivity(intent);
    } else {
      Intent intent = new Intent(this, PlaybackVlcActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("url", fileInfo.getUrl());
      bundle.putString("name", fileInfo.getName());
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  /**
   * Passes the whole photo list plus the tapped item's index so the viewer can page through all
   * photos; indexOf returns -1 if the item is not in the list.
   */
  private void playPicture(FileInfo item) {
    int index = mFileLists.get(1).indexOf(item);
    Intent intent = new Intent(this, PlayPictureActivity.class);
    Bundle bundle = new Bundle();
    ArrayList<FileInfo> mPicList = (ArrayList<FileInfo>) mFileLists.get(1);
    bundle.putSerializable("picList", mPicList);
    bundle.putInt("position", index);
    intent.putExtras(bundle);
    startActivity(intent);

  }

  /**
   * Works on the tab selected when deletion starts; tabCurIndex is final so every callback below
   * uses that same tab even if the user switches tabs meanwhile.
   */
  private void deleteSelectedFile() {
    final int tabCurIndex = tabSegment.getSelectedIndex();
    //获取要删除的文件列表
    List<FileInfo> deleteList = new ArrayList<>();
    for (FileInfo fileInfo : mFileLists.get(tabCurIndex)) {
      // A selected file whose path contains "RO" is skipped and a toast is shown for each such
      // file; unselected files are ignored.
      if (fileInfo.getFpath().contains("RO") && fileInfo.selected) {
        Toast.makeText(getApplicationContext(), R.string.skip_readonly_file, Toast.LENGTH_SHORT).show();
      } else if (fileInfo.selected) {
        deleteList.add(fileInfo);
      }
    }
    final QMUITipDialog tipDialog =
        new QMUITipDialog.Builder(WifiFileListActivity.this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getResources().getString(R.string.please_wait))
            .create();
    tipDialog.show();
    // concatMap deletes one file at a time, in list order. A file leaves the list, on the main
    // thread, only when the service reports success. The Disposable is kept so onDestroy can stop the chain.
    mDeleteDisposable = Observable.fromArray(deleteList.toArray())
        .concatMap(new Function<Object, ObservableSource<Boolean>>() {
          @Override
          public ObservableSource<Boolean> apply(final Object o) throws Exception {
            return ReplayService.deleteRemoteFile((FileInfo) o).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean success) throws Exception {
                if (success) {
                  mFileLists.get(tabCurIndex).remove(o);
                }
              }
            });
          }
        })
        .doOnNext(new Consumer<Boolean>() {
          // Each successful delete refreshes the tab on the main thread, right after its removal.
          @Override
          public void accept(Boolean success) throws Exception {
            if (success) {
              mTabList.get(tabCurIndex).getAdapter().notifyDataSetChanged();
            }
          }
        })
        .toList()
        .toObservable()
        .map(new Function<List<Boolean>, Boolean>() {
          @Override
          public Boolean apply(List<Boolean> results) throws Exception {
            return true;
          }
        })
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean aBoolean) throws Exception {
            tipDialog.dismiss();
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            tipDialog.dismiss();
          }
        });
  }

  /**
   * Kept only for the deletion chain; the download chain below is not stored and keeps running
   * after onDestroy.
   */
  private Disposable mDeleteDisposable;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mDeleteDisposable != null) mDeleteDisposable.dispose();
  }

  /**
   * Replaces whatever is in the container with a fresh action bar each time, so repeated long
   * presses do not stack bars. The buttons are looked up in the inflated view, not the activity.
   */
  private void showEditModeController() {
    Log.i(TAG, "showEditModeController");
    View view = LayoutInflater.from(this).inflate(R.layout.file_list_action_bar1, null, false);
    final LinearLayout container = findViewById(R.id.container);
    container.removeAllViews();
    container.addView(view);
    container.setVisibility(View.VISIBLE);

    btCancel = view.findViewById(R.id.cancel_action);
    btSelect = view.findViewById(R.id.select_action);
    btDelete = view.findViewById(R.id.delete_action);
    btDownload = view.findViewById(R.id.download_action);

    // Cancel clears every selection and leaves select mode on both tabs, undoing what onLongClick
    // set up.
    btCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        container.setVisibility(View.GONE);
        ((FileListAdapter) mTabList.get(0).getAdapter()).setSelection(false);
        ((FileListAdapter) mTabList.get(1).getAdapter()).setSelection(false);
        ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
        ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
      }
    });

    btSelect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The button's current text decides the action: while it reads "select all" it selects
        // every item of the current tab and flips the label, otherwise it deselects them. Both
        // adapters are then refreshed, though only one tab changed.
        if (btSelect.getText().equals(getString(R.string.action_select_all))) {
          ((FileListAdapter) mTabList.get(tabSegment.getSelectedIndex()).getAdapter()).setSelection(true);
          btSelect.setText(R.string.action_select_non);
        } else {
          ((FileListAdapter) mTabList.get(tabSegment.getSelectedIndex()).getAdapter()).setSelection(false);
          btSelect.setText(R.string.action_select_all);
        }
        mTabList.get(0).getAdapter().notifyDataSetChanged();
        mTabList.get(1).getAdapter().notifyDataSetChanged();
      }
    });
    btDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new QMUIDialog.MessageDialogBuilder(WifiFileListActivity.this).setTitle("")
            .setMessage(R.string.tip_sure_to_delect)
            .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
              @Override
              public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
              }
            })
            .addAction(0, R.string.action_confirm, QMUIDialogAction.ACTION_PROP_NEGATIVE,
                new QMUIDialogAction.ActionListener() {
                  @Override
                  public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                    // deleteSelectedFile gathers the selected files synchronously before
                    // returning, so turning off select mode right after it does not change which
                    // files are deleted.
                    deleteSelectedFile();
                    ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
                    ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
                    container.setVisibility(View.GONE);
                  }
                })
            .create(R.style.QMUI_Dialog)
            .show();
      }
    });
    btDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Captured so the files are taken from the tab the download started from.
        final int tabCurIndex = tabSegment.getSelectedIndex();
        List<FileInfo> dList = new ArrayList<>();
        // collect the selected files and clear their selection
        for (int i =
             mFileLists.get(tabCurIndex).size() - 1; i >= 0; i--) {
          if (mFileLists.get(tabCurIndex).get(i).selected) {
            dList.add(mFileLists.get(tabCurIndex).get(i));
            mFileLists.get(tabCurIndex).get(i).selected = false;
          }
        }
        Log.i(TAG, "ready to download file count =  " + dList.size());

        // Each file is flagged as downloading as it is emitted; concatMap then downloads one file
        // at a time on the io scheduler, emitting the same FileInfo with updated downloadProgress
        // for every progress value.
        Observable.fromArray(dList.toArray())
            .doOnNext(new Consumer<Object>() {
              @Override
              public void accept(Object file) throws Exception {
                ((FileInfo) file).isDownloading = true;
              }
            })
            .concatMap(new Function<Object, ObservableSource<FileInfo>>() {
              @Override
              public ObservableSource<FileInfo> apply(final Object o) throws Exception {
                return ReplayService.downloadMediaFile((FileInfo) o)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<Integer, FileInfo>() {
                      @Override
                      public FileInfo apply(Integer progress) throws Exception {
                        FileInfo fileInfo = (FileInfo) o;
                        fileInfo.downloadProgress = progress;
                        return fileInfo;
                      }
                    });
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<FileInfo>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              // Runs on the main thread for each progress step and refreshes only the row holding
              // this item, in whichever tab contains it.
              @Override
              public void onNext(FileInfo listItem) {
                //更新listView
                CommonUtil.log("listItem=" + listItem.downloadProgress);
                int index_m = mFileLists.get(0).indexOf(listItem);
                int index_p = mFileLists.get(1).indexOf(listItem);
                if (index_m != -1) {
                  mTabList.get(0).getAdapter().notifyItemChanged(index_m);
                }
                if (index_p != -1) {
                  mTabList.get(1).getAdapter().notifyItemChanged(index_p);
                }
              }

              // An error ends concatMap, so the remaining files are not downloaded. Both error and
              // completion hide the bar and leave select mode on both tabs, as the long click
              // entered it on both.
              @Override
              public void onError(Throwable e) {
                container.setVisibility(View.GONE);
                ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
                ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
              }

              @Override
              public void onComplete() {
                container.setVisibility(View.GONE);
                ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(false);
                ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(false);
              }
            });
      }
    });
  }

  /**
   * Clears the service's download flag whenever the activity leaves the screen.
   */
  @Override
  protected void onStop() {
    super.onStop();
    ReplayService.isDownloadFile = false;
  }

  /**
   * Makes the status bar translucent and adds a back button that finishes the activity.
   */
  private void initTopBar() {
    QMUIStatusBarHelper.translucent(WifiFileListActivity.this);
    mTopBar.setTitle(this.getString(R.string.list_file_item));
    mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WifiFileListActivity.this.finish();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item goes through onBackPressed; the superclass result is still returned.
    if (item.getItemId() == android.R.id.home) {
      this.onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Each row's tag must hold its FileInfo. A name containing the exact word "JPG", as
   * Util.isContainExactWord judges it, opens the picture viewer; any other name is treated as
   * video.
   */
  @Override
  public void onClick(View v) {
    FileInfo item = (FileInfo) v.getTag();
    if (Util.isContainExactWord(item.getName(), "JPG")) {
      playPicture(item);
    } else {
      playVideo(item);
    }
  }

  /**
   * Clears all selections and enters select mode on both tabs, then shows the action bar.
   * Returning true consumes the long press so no click follows it.
   */
  @Override
  public boolean onLongClick(View v) {
    ((FileListAdapter) mTabList.get(0).getAdapter()).setSelection(false);
    ((FileListAdapter) mTabList.get(1).getAdapter()).setSelection(false);
    ((FileListAdapter) mTabList.get(0).getAdapter()).setSelectMode(true);
    ((FileListAdapter) mTabList.get(1).getAdapter()).setSelectMode(true);
    showEditModeController();
    return true;
  }
}
