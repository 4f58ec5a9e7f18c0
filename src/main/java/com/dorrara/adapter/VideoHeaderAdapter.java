/*
 * Feeds a sectioned RecyclerView of device videos. Each MyBean in the list is one section, with
 * its header text from getHeader and one row per entry of its inner list. Each row gets a
 * thumbnail from a local path derived from the event filename, plus its name, size, lock icon,
 * optional checkbox and download progress. Row and checkbox taps go to the AdapterClickListener as
 * (section, position), and notifyItemChange turns that pair back into a flat index to redraw one
 * row.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.example.R;
import com.dorrara.activitys.g4module.G4DeviceVideoActivity;
import com.dorrara.base.GlideApp;
import com.dorrara.entity.MyBean;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.io.File;
import java.util.List;

public class VideoHeaderAdapter extends SimpleSectionedAdapter<VideoHeaderAdapter.MyItemViewHolder> {

    private Context mContext;
    private List<MyBean> mList;
    private AdapterClickListener adapterClickListener;

    /**
     * When true, rows show the checkbox and forward its taps. setSelectedMode only stores the
     * flag, so rows change only when they are rebound after a notify call.
     */
    private boolean selectedMode = false;

    public VideoHeaderAdapter(Context context, List<MyBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public AdapterClickListener getAdapterClickListener() {
        return adapterClickListener;
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public boolean getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }


    public List<MyBean> getmList() {
        return mList;
    }

    /**
     * Replaces the backing list without notifying. The section and item counts read it live, so a
     * notify call is needed afterwards.
     */
    public void setmList(List<MyBean> mList) {
        this.mList = mList;
    }


    @Override
    protected String getSectionHeaderTitle(int section) {
        return mList.get(section).getHeader();
    }

    @Override
    protected int getSectionCount() {
        return mList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Reads the MyBean's inner list directly, so every section's inner list must be non-null.
        return mList.get(section).getList().size();
    }

    @Override
    protected VideoHeaderAdapter.MyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_content_linear, parent, false);
        return new MyItemViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyItemViewHolder holder, final int section, final int position) {
        final MyBean myBean = mList.get(section);
        if (myBean == null) return;
        final String saFilename= myBean.getList().get(position).getSaEvent().getStringFilename();
        int index=saFilename.indexOf("Movie");
        // Filenames without "Movie" return here, before any text, checkbox, listener or progress
        // is bound for the row.
        if(index<0)return;
        // 本地缩略图路径：去掉 "Movie" 及其后的分隔符
        String filePath="/"+saFilename.substring(index+6, saFilename.length());
        // Example: "A:/Movie/clip.mp4" has "Movie" at index 3, so the substring starts at 9, gives
        // "clip.mp4" and is checked as G4DeviceVideoActivity.FilePath + "/clip.mp4".
        File videoFile = new File(G4DeviceVideoActivity.FilePath+filePath);
        // Glide loads the thumbnail only when that file exists on disk, and uses the same drawable
        // as placeholder and error image.
        if (videoFile.exists()) {
            GlideApp.with(mContext).load(videoFile)
                    .placeholder(R.drawable.test_item_group).error(R.drawable.test_item_group)
                    .fitCenter()
                    .into(holder.iv_head);
        }


        holder.tv_name.setText(myBean.getList().get(position).getFilename());
        // Shows the stored size with an "M" suffix; no unit conversion happens here.
        holder.tv_size.setText(myBean.getList().get(position).getFilesize() + "M");
        holder.tv_title.setText(myBean.getList().get(position).getContent());
        holder.cb_select.setVisibility(selectedMode ? View.VISIBLE : View.INVISIBLE);
        holder.iv_lock.setVisibility(myBean.getList().get(position).isLocked()?View.VISIBLE:View.INVISIBLE);
        // The checkbox state and its click listener are bound only in selection mode.
        if (holder.cb_select.getVisibility() == View.VISIBLE){
            holder.cb_select.setChecked(myBean.getList().get(position).isChecked());
            // Listeners capture section and position at bind time, so after items move the rows
            // must be rebound to report the new indices.
            holder.cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterClickListener != null)
                        adapterClickListener.adapterCheckBoxListener(section, position);
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterClickListener != null)
                    adapterClickListener.adapterOnClickListener(section, position);
            }
        });

        // A row being downloaded shows its bar, filled by getDownloadingProgress as a share of the
        // event's getFileSize; other rows hide the bar.
        if (myBean.getList().get(position).isDownloading()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            int currentFileSize = myBean.getList().get(position).getDownloadingProgress();
            int totalFileSize = myBean.getList().get(position).getSaEvent().getFileSize();
            // Integer percentage: 30 of 120 gives 3000 / 120 = 25, worked in long so a large
            // current value cannot overflow. A total of 0 shows 0.
            holder.progressBar.setProgress(totalFileSize > 0 ? (int) (currentFileSize * 100L / totalFileSize) : 0);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Flat index = header row and items of the earlier sections + position + 1 for this section's
     * header. With sections of 3 and 4 items, (1, 2) gives 4 + 2 + 1 = 7.
     */
    public void notifyItemChange(int section, int position) {
        int start = 0;
        for (int i = 0; i < section; i++) {
            start += mList.get(i).getList().size() + 1;
        }
        notifyItemChanged(start + position + 1);
    }

    /**
     * Holds the views of one item row, looked up once when the holder is created so that binding
     * only sets values.
     */
    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head, iv_lock;
        private ProgressBar progressBar;
        private TextView tv_title, tv_name, tv_size;
        private CheckBox cb_select;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.item_iv);
            tv_name = itemView.findViewById(R.id.item_tv_name);
            tv_size = itemView.findViewById(R.id.item_tv_size);
            tv_title = itemView.findViewById(R.id.item_tv_title);
            cb_select = itemView.findViewById(R.id.item_cb);
            iv_lock = itemView.findViewById(R.id.isLocked);
            progressBar = itemView.findViewById(R.id.download_progress_bar);
        }
    }

    /**
     * Receives row events as a section index into the adapter's list and a position within that
     * section's inner list.
     */
    public interface AdapterClickListener {
        void adapterOnClickListener(int section, int position);

        void adapterOnLongClickListener(int section, int position);

        void adapterCheckBoxListener(int section, int position);
    }

}
