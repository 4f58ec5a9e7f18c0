/*
 * Shows a list of MyBean as a sectioned RecyclerView. Each section gets its header from getHeader
 * and one row per entry, showing the entry's content text next to a fixed bundled drawable rather
 * than any image from the entry. Taps on that image and on the checkbox are forwarded as (section,
 * position) pairs to the AdapterClickListener, if set; taps elsewhere in the row report nothing.
 * selectedMode and the list are read when rows bind, so callers notify the adapter after changing
 * them.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.example.R;
import com.dorrara.base.GlideApp;
import com.dorrara.entity.MyBean;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.util.List;

public class SimpleHeaderAdapter extends SimpleSectionedAdapter<SimpleHeaderAdapter.MyItemViewHolder> {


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
     * The list is held by reference; section and row counts are read from it at layout time.
     */
    public SimpleHeaderAdapter(Context context, List<MyBean> datas) {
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
        View view =  LayoutInflater.from(mContext).inflate(R.layout.item_photo_content, viewGroup, false);
        return new MyItemViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(MyItemViewHolder myItemViewHolder, int sectionPosition, int itemPosition) {

        MyBean myBean = mList.get(sectionPosition);
        if (myBean == null) {
            return ;
        }
        // tv_name shows the entry's content text.
        myItemViewHolder.tv_name.setText(myBean.getList().get(itemPosition).getContent());

        // Glide always loads test_item_group here, so every row shows the same picture;
        // ic_launcher appears only while that loads or if it fails.
        GlideApp.with(mContext)
                .load(R.drawable.test_item_group)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .centerCrop()
                .into(myItemViewHolder.iv_head);

        // GONE drops the checkbox from layout outside select mode; its checked state and handler
        // are bound only when it shows, and because a click listener is used, setChecked fires
        // nothing.
        myItemViewHolder.cb_select.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
        if (myItemViewHolder.cb_select.getVisibility() == View.VISIBLE) {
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

        // Only the image takes clicks; the captured positions are those of the last bind, so the
        // row must be rebound after the list changes.
        myItemViewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterClickListener != null) {
                    adapterClickListener.adapterOnClickListener(sectionPosition, itemPosition);
                }
            }
        });
    }

    /**
     * Caches three views from item_photo_content, the layout MyPhotoHeaderAdapter also inflates;
     * its progress bar is not looked up here.
     */
    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_name;
        private CheckBox cb_select;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.item_iv);
            tv_name = itemView.findViewById(R.id.item_tv_title);
            cb_select = itemView.findViewById(R.id.item_cb);
        }
    }

}
