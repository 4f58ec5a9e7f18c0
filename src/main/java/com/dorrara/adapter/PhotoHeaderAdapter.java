/*
 * Shows a list of MyBean as a sectioned RecyclerView. Each section's header comes from getHeader,
 * and each entry becomes a row with a thumbnail read from local storage, its file name, size and
 * content text, a lock mark, and a progress percentage while a download runs. The thumbnail path
 * is rebuilt from the event's photo filename by taking what follows "Photo" and placing it under
 * G4DevicePhotoActivity.FilePath. Clicks and checkbox taps go to the AdapterClickListener as
 * (section, position) pairs. selectedMode and each entry's downloading fields are read at bind
 * time, so callers change them and then call notifyItemChange for the affected row.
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
import com.dorrara.activitys.g4module.G4DevicePhotoActivity;
import com.dorrara.base.GlideApp;
import com.dorrara.entity.MyBean;
import com.dorrara.utils.CommonUtil;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.io.File;
import java.util.List;

public class PhotoHeaderAdapter extends SimpleSectionedAdapter<PhotoHeaderAdapter.MyItemViewHolder> {

    private Context mContext;
    private List<MyBean> mList;
    private boolean selectedMode = false;
    private AdapterClickListener adapterClickListener;

    public interface AdapterClickListener {
        void adapterOnClickListener(int section, int position);
        void adapterOnLongClickListener(int section, int position);
        void adapterCheckBoxListener(int section, int position);
    }

    /**
     * Keeps the caller's list, not a copy, so edits made through getmList are what the next bind
     * shows.
     */
    public PhotoHeaderAdapter(Context context, List<MyBean> datas) {
        mContext = context;
        mList = datas;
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

    public void setmList(List<MyBean> mList) {
        this.mList = mList;
    }

    @Override
    protected String getSectionHeaderTitle(int sectionPosition) {
        return mList.get(sectionPosition).getHeader();
    }

    @Override
    protected int getSectionCount() {
        return mList.size();
    }

    @Override
    protected int getItemCountForSection(int sectionPosition) {
        return mList.get(sectionPosition).getList().size();
    }

    @Override
    protected MyItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int itemType) {
        View view =  LayoutInflater.from(mContext).inflate(R.layout.item_photo_content_linear, viewGroup, false);
        return new MyItemViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyItemViewHolder myItemViewHolder, int sectionPosition, int itemPosition) {

        MyBean myBean = mList.get(sectionPosition);
        if (myBean == null) {
            return ;
        }
        String path = myBean.getList().get(itemPosition).getSaEvent().getPhotoFilename();
        // indexOf finds the first "Photo"; with none, binding stops before any text is set. When
        // it is found, at least one character must follow it, or the substring start passes the
        // string's length and substring throws.
        int index = path.indexOf("Photo");
        if (index < 0) {
            return ;
        }
        // skip "Photo" and the separator after it
        path = path.substring(index + 5 + 1, path.length());
        // Example: "A:/Photo/img01.jpg" has "Photo" at 3, so the substring starts at 9 and yields
        // "img01.jpg", which becomes "/img01.jpg" here before being appended to FilePath.
        path = "/" + path;
        File file = new File(G4DevicePhotoActivity.FilePath + path);
        CommonUtil.log("PhotoHeaderAdapter path==>"+ file.getAbsolutePath() );
        // Glide is called only when the file exists, so otherwise iv_head is not touched on this
        // bind; fitCenter scales the whole image inside the view without cropping.
        if (file.exists()) {
            GlideApp.with(mContext)
                    .load(file)
                    .placeholder(R.drawable.test_item_group)
                    .error(R.drawable.test_item_group)
                    .fitCenter()
                    .into(myItemViewHolder.iv_head);
        }
        myItemViewHolder.tv_name.setText(myBean.getList().get(itemPosition).getFilename());
        // The filesize value is shown as-is with a "K" suffix; no unit conversion happens here.
        myItemViewHolder.tv_size.setText(myBean.getList().get(itemPosition).getFilesize() + "K");
        myItemViewHolder.tv_title.setText(myBean.getList().get(itemPosition).getContent());
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row's text does not shift
        // when select mode toggles; the lock icon uses the same rule.
        myItemViewHolder.cb_select.setVisibility(selectedMode ? View.VISIBLE : View.INVISIBLE);
        myItemViewHolder.iv_lock.setVisibility(myBean.getList().get(itemPosition).isLocked() ? View.VISIBLE : View.INVISIBLE);
        if (myItemViewHolder.cb_select.getVisibility() == View.VISIBLE) {
            // The click listener reports the tap without changing the entry, and setChecked on a
            // recycled view triggers no click callback.
            myItemViewHolder.cb_select.setChecked(myBean.getList().get(itemPosition).isChecked());
            myItemViewHolder.cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterClickListener != null) {
                        adapterClickListener.adapterCheckBoxListener(sectionPosition, itemPosition);
                    }
                }
            });
        }

        // Positions are captured at bind time, so rows must be rebound after the list changes for
        // clicks to report the current place.
        myItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterClickListener != null) {
                    adapterClickListener.adapterOnClickListener(sectionPosition, itemPosition);
                }
            }
        });

        // The percentage is recomputed from the entry on each bind, so progress is updated by
        // setting it on the entry and then calling notifyItemChange; when not downloading, GONE
        // removes the bar from the layout.
        if (myBean.getList().get(itemPosition).isDownloading()) {
            myItemViewHolder.progressBar.setVisibility(View.VISIBLE);
            int progress = myBean.getList().get(itemPosition).getDownloadingProgress();
            int total = myBean.getList().get(itemPosition).getSaEvent().getFileSize();
            // Integer percentage: progress 512 of 2048 gives 51200 / 2048 = 25, worked in long so
            // a large progress cannot overflow; a total of 0 shows 0. Both values must use the
            // same unit.
            myItemViewHolder.progressBar.setProgress(total > 0 ? (int) (progress * 100L / total) : 0);
        } else {
            myItemViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Flat position is the header row and items of each earlier section, plus position, plus one
     * for this section's header. Sections of 2 and 5 items with section 1, position 0 give
     * 3 + 0 + 1 = 4.
     */
    public void notifyItemChange(int section , int position) {
        int num = 0;
        for (int i = 0;i < section; i++) {
            num = num + mList.get(i).getList().size() + 1;
        }
        notifyItemChanged(num+position+1);
    }

    /**
     * Caches the row's seven views once per inflated layout; item_photo_content_linear must
     * contain every id looked up here, or binding hits a null view.
     */
    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private ImageView iv_lock;
        private TextView tv_name;
        private TextView tv_size;
        private TextView tv_title;
        private CheckBox cb_select;
        private ProgressBar progressBar;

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

}
