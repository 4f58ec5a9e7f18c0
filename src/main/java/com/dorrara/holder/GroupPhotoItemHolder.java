/*
 * Holds the date header row of a photo list: the two-argument constructor looks up the date
 * TextView once, and bindViewData writes the given string into it on each bind.
 */
package com.dorrara.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortetec.example.R;
import com.dorrara.adapter.PhotoAdapter;

public class GroupPhotoItemHolder extends RecyclerView.ViewHolder{
    private TextView tvDate;
    private PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener;

    public GroupPhotoItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public GroupPhotoItemHolder(@NonNull View itemView, PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener) {
        super(itemView);
        this.devicePhotoClickListener = devicePhotoClickListener;
        tvDate = itemView.findViewById(R.id.item_tv_date);
    }

    /**
     * Works only on holders built with the two-argument constructor, because the one-argument
     * constructor never sets tvDate and this call would then throw a NullPointerException.
     */
    public void bindViewData(String date) {
        tvDate.setText(date);
    }
}
