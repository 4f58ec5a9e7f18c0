/*
 * Shows message entries as rows of time, title and content, plus a read-state image. The list
 * passed in is kept as given; notifyDataSetChanged(list) swaps in a new one and redraws every row.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.example.R;
import com.dorrara.entity.CenterMessage;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<CenterMessage> mDataList;

    public MessageAdapter(Context mContext, ArrayList<CenterMessage> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    /**
     * This overload replaces the list reference and then calls the base full refresh. A null list
     * then shows as empty, because getItemCount returns 0 for it.
     */
    public void notifyDataSetChanged(ArrayList<CenterMessage> mDataList) {
        this.mDataList = mDataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.message_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each row takes its texts and read flag from the CenterMessage at the same position,
        // reading the list again for each getter.
        holder.setData(mDataList.get(position).getTime(), mDataList.get(position).getTitle(), mDataList.get(position).getContent());
        holder.setIvHasRead(mDataList.get(position).isHasRead());
    }


    /**
     * The holder looks up its five views once, so binding only sets text, visibility and an image.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivHasRead;
        ImageView ivLeftImage;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivHasRead = itemView.findViewById(R.id.iv_hasread);
            ivLeftImage = itemView.findViewById(R.id.left_image);
        }

        public void setData(String time, String title,String content) {
            tvTime.setText(time);
            tvTitle.setText(title);
            tvContent.setText(content);
        }

        public void setIvHasRead(boolean hasRead) {
            ivHasRead.setVisibility(View.INVISIBLE);
            ivLeftImage.setImageResource(R.drawable.message_icon_read);
        }
    }

}
