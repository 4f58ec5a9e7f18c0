/*
 * Shows a list of FileInfo entries as rows with a name, time, size, thumbnail, lock icon, download
 * progress and selection checkbox. The adapter keeps the caller's list and reads and writes each
 * item's selected and downloadProgress fields in place. updateFileListItem swaps in a new list and
 * redraws it. Row clicks and long clicks go to the listeners passed in, with the tapped FileInfo
 * set as the view's tag. setSelectMode shows or hides the checkboxes on all rows, while
 * setSelection changes the flags without redrawing.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.tortetec.example.R;
import com.tortetec.util.Util;
import com.dorrara.base.GlideApp;
import com.dorrara.entity.FileInfo;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {
    private static final String TAG = FileListAdapter.class.getName();
    private final Context mContext;
    private Boolean selectedMode;
    /**
     * When true, a row for a file already saved locally hides its progress bar unless a download
     * is running; see onBindViewHolder.
     */
    private Boolean isLocal;
    private List<FileInfo> mFileLists;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    public FileListAdapter(Context context,  Boolean isLocal, List<FileInfo> fileLists,  View.OnLongClickListener longListener, View.OnClickListener listener) {
        mContext = context;
        mFileLists = fileLists;
        onLongClickListener = longListener;
        onClickListener = listener;
        this.isLocal = isLocal;
        selectedMode = false;
    }

    public void setSelectMode(boolean isSelectedMode) {
        selectedMode = isSelectedMode;
        notifyDataSetChanged();
    }

    public void updateFileListItem(List<FileInfo> fileLists) {
        mFileLists = fileLists;
        notifyDataSetChanged();
    }

    /**
     * Sets the selected flag on every item, walking from the end. It does not notify, so
     * checkboxes change only when rows are bound again, for example after setSelectMode. A null
     * list is left alone.
     */
    public void setSelection(boolean selection) {
        if (mFileLists == null) return;
        for (int i=mFileLists.size()-1; i>=0; i--)mFileLists.get(i).selected=selection;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.listview_item_file, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileInfo file = mFileLists.get(position);
        if (null != file) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            // A path containing "RO" anywhere shows the lock icon. Any other path hides it, which
            // also clears the icon on a reused row.
            if(file.getFpath().contains("RO"))
                myHolder.isLocked.setVisibility(View.VISIBLE);
            else
                myHolder.isLocked.setVisibility(View.GONE);
            myHolder.name.setText(file.getName());
            myHolder.time.setText(file.getTime());
            myHolder.size.setText(file.getSize());
            // The position is stored before setChecked below, so the checkbox listener that
            // setChecked fires writes back to this same item.
            myHolder.position = position;
            myHolder.listItem = file;
            // The thumbnail is requested from the item's URL with a fixed query appended. It loads
            // first at a tenth of its size, shows over a placeholder and is decoded at 480 by 320.
            GlideApp.with(mContext)
                    .load(Uri.parse(file.getUrl() + "?custom=1&cmd=4001"))
                    .thumbnail(0.1f)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .apply(RequestOptions.overrideOf(480, 320))
                    .into(myHolder.thumbnail);

            Boolean  b_downloaded = false;

            // Names that Util.isContainExactWord matches against "JPG" are looked up in the photo
            // folder, and all others in the movie folder. Finding a local copy sets the item's
            // progress to 100.
            if(Util.isContainExactWord(file.getName(), "JPG")){
                b_downloaded = Util.checkIsFileExist(Util.local_photo_path + "/" +  file.getName());
                if(b_downloaded)
                    file.downloadProgress = 100;
            }else{
                b_downloaded = Util.checkIsFileExist(Util.local_movie_path + "/" +  file.getName());
                if(b_downloaded)
                    file.downloadProgress = 100;
            }

            // Progress stays hidden unless a download is running or, in a non-local list, a local
            // copy exists. Example: in a non-local list, a file already saved and not downloading
            // shows the bar and "100%"; in a local list the same file hides them.
            if(file.isDownloading == false && (b_downloaded == false || isLocal == true)) {
                myHolder.progress.setVisibility(View.GONE);
                myHolder.progress_num.setVisibility(View.GONE);
            }else {
                myHolder.progress.setProgress(file.downloadProgress);
                myHolder.progress_num.setText(file.downloadProgress + "%");
                myHolder.progress.setVisibility(View.VISIBLE);
                myHolder.progress_num.setVisibility(View.VISIBLE);
            }

            if (selectedMode) {
                myHolder.checkBox.setVisibility(View.VISIBLE);
                if (file.selected)myHolder.checkBox.setChecked(true);
                else myHolder.checkBox.setChecked(false);
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout stays
                // the same in both modes.
                myHolder.checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFileLists != null ? mFileLists.size() : 0;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    /**
     * The holder keeps the bound item and position. The listeners are set once in the constructor
     * and read position each time they fire, so they act on the item last bound here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public FileInfo listItem;
        public int position = -1;
        View rootView;
        ImageView isLocked;
        TextView name, time, size, progress_num;
        ImageView thumbnail;
        ProgressBar progress;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            isLocked = itemView.findViewById(R.id.isLocked);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            size = itemView.findViewById(R.id.size);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            progress = itemView.findViewById(R.id.download_progress);
            progress_num = itemView.findViewById(R.id.progress_txt);
            checkBox = itemView.findViewById(R.id.checkbox_id);
            // Copies the checkbox state into the list item at the holder's bound position. It also
            // fires when onBindViewHolder calls setChecked.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mFileLists.get(position).selected = isChecked;
                }
            });
            // A long click marks the item selected, tags the view with the item at the adapter
            // position and passes the view to the outer long-click listener.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mFileLists.get(position).selected = true;
                    if (mFileLists.size() > 0){
                        view.setTag(mFileLists.get(getAdapterPosition()));
                        onLongClickListener.onLongClick(view);
                        mFileLists.get(position).selected = true;
                    }
                    return true; //消费掉事件
                }
            });

            // Outside selection mode, a click tags the view with the bound item and forwards it.
            // In selection mode the click is ignored here.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedMode == false){
                        view.setTag(mFileLists.get(position));
                        onClickListener.onClick(view);
                    }
                }
            });
        }

        /**
         * Updates the bar and percent text of a visible row directly, without rebinding it.
         */
        public void updateProgress(int percent) {
            progress.setProgress(percent);
            progress_num.setText(percent + "%");
        }
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position and its
     * stored position stays right.
     */
    @Override
    public int getItemViewType(int position) { return position; }
}
