/*
 * Holds a plain photo row and keeps the click listener given to the two-argument constructor; it
 * looks up no child views, so bindView leaves the row as its layout was inflated.
 */
package com.dorrara.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrara.adapter.PhotoAdapter;

public class NormalPhotoItemHolder extends RecyclerView.ViewHolder {

    private PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener;
    public NormalPhotoItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public NormalPhotoItemHolder(@NonNull View itemView, PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener) {
        super(itemView);
        this.devicePhotoClickListener = devicePhotoClickListener;
    }

    public void bindView() {
    }
}
