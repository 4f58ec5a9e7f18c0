/*
 * Shows a list of MyLocalBean as a sectioned RecyclerView. Each MyLocalBean is one section: its
 * header comes from getHeader and each entry of its getList becomes a row showing the image Glide
 * loads from the entry's path, plus the entry's name. The adapter handles no input itself: taps,
 * long presses and checkbox taps go to the one AdapterClickListener, if set, as (section,
 * position) pairs. selectedMode and the list are read on every bind, so after changing either the
 * caller must notify the adapter, using notifyItemChange to turn a (section, position) into the
 * flat position RecyclerView expects.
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
import com.dorrara.base.GlideApp;
import com.dorrara.entity.MyLocalBean;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.util.List;

public class MyPhotoHeaderAdapter extends SimpleSectionedAdapter<MyPhotoHeaderAdapter.MyItemViewHolder> {

    private Context mContext;
    private List<MyLocalBean> mList;
    /**
     * Read on every bind, so flipping it changes nothing on screen until the rows are rebound.
     */
    private boolean selectedMode = false;
    private AdapterClickListener adapterClickListener;

    public interface AdapterClickListener {
        void adapterOnClickListener(int section, int position);
        void adapterOnLongClickListener(int section, int position);
        void adapterCheckBoxListener(int section, int position);
    }

    /**
     * Stores the caller's list reference, so later edits to that list appear once the caller
     * notifies the adapter.
     */
    public MyPhotoHeaderAdapter(Context context, List<MyLocalBean> datas) {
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

    public List<MyLocalBean> getmList() {
        return mList;
    }

    public void setmList(List<MyLocalBean> mList) {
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

        // Returns before any view is touched; getItemCountForSection already calls getList on each
        // entry, so the counts would fail on a null entry first.
        MyLocalBean myBean = mList.get(sectionPosition);
        if (myBean == null) {
            return ;
        }
        // The same drawable serves as placeholder while loading and as the error image; centerCrop
        // fills the view and crops the overflow.
        GlideApp.with(mContext)
                .load(myBean.getList().get(itemPosition).getPath())
                .placeholder(R.drawable.test_item_group)
                .error(R.drawable.test_item_group)
                .centerCrop()
                .into(myItemViewHolder.iv_head);

        myItemViewHolder.tv_name.setText(myBean.getList().get(itemPosition).getName());

        // GONE takes the checkbox out of the row layout outside select mode; its state and handler
        // are bound only when it shows.
        myItemViewHolder.cb_select.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
        if (myItemViewHolder.cb_select.getVisibility() == View.VISIBLE) {
            // The handler below is an OnClickListener, not a checked-change listener, so this
            // setChecked on a recycled row fires no callback; the tap is reported, and updating
            // the entry's checked flag is left to the listener.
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

        // Each handler captures sectionPosition and itemPosition at bind time, so after the list
        // changes a row must be rebound to report its current place.
        myItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterClickListener != null) {
                    adapterClickListener.adapterOnClickListener(sectionPosition, itemPosition);
                }
            }
        });

        myItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (adapterClickListener != null) {
                    adapterClickListener.adapterOnLongClickListener(sectionPosition, itemPosition);
                }
                // Returning true consumes the long press, so a plain click is not also delivered
                // afterwards.
                return true;
            }
        });

        // INVISIBLE hides the bar but keeps its space in the row.
        myItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns (section, position) into a flat adapter position: header row and items of all earlier
     * sections, plus position, plus one for this section's header. Sections of 3 and 4 items with
     * section 1, position 2 give 4 + 2 + 1 = 7.
     */
    public void notifyItemChange(int section , int position) {
        int num = 0;
        for (int i = 0;i < section; i++) {
            num = num + mList.get(i).getList().size() + 1;
        }
        notifyItemChanged(num+position+1);
    }

    /**
     * Looks the row's views up once per inflated layout, so binding needs no findViewById calls.
     */
    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_name;
        private CheckBox cb_select;
        private ProgressBar progressBar;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.item_iv);
            tv_name = itemView.findViewById(R.id.item_tv_title);
            cb_select = itemView.findViewById(R.id.item_cb);
            progressBar = itemView.findViewById(R.id.download_progress_bar);
        }
    }

}
