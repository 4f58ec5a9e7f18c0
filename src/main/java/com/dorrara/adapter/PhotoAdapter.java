/*
 * Plain RecyclerView adapter over a list of DevicePhotoInfo. onCreateViewHolder ignores itemType,
 * inflates device_photo_item for every row and passes the click listener into each
 * NormalPhotoItemHolder as it is created. getItemViewType defers to the base class, which returns
 * 0 for every position, and binding writes data only into GroupPhotoItemHolder instances.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortetec.example.R;
import com.dorrara.entity.DevicePhotoInfo;
import com.dorrara.holder.GroupPhotoItemHolder;
import com.dorrara.holder.NormalPhotoItemHolder;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int NORMAL_ITEM = 0;
    public static final int GROUP_ITEM = 1;

    private final Context mContext;
    private List<DevicePhotoInfo> devicePhotoInfoList;
    private DevicePhotoClickListener devicePhotoClickListener;
    private Boolean selectedMode;
    private Boolean isLocal;

    public interface DevicePhotoClickListener {
        void PhotoClickListener(View view);
        void PhotoLongClickListener(View view);
    }

    /**
     * The list is kept by reference; selectedMode starts false.
     */
    public PhotoAdapter(Context mContext, Boolean isLocal, List<DevicePhotoInfo> mPhotos, DevicePhotoClickListener devicePhotoClickListener) {
        this.mContext = mContext;
        this.devicePhotoInfoList = mPhotos;
        this.devicePhotoClickListener = devicePhotoClickListener;
        this.isLocal = isLocal;
        this.selectedMode = false;
    }

    public DevicePhotoClickListener getDevicePhotoClickListener() {
        return devicePhotoClickListener;
    }

    /**
     * Only holders created after this call receive the new listener; existing holders were handed
     * the earlier one.
     */
    public void setDevicePhotoClickListener(DevicePhotoClickListener devicePhotoClickListener) {
        this.devicePhotoClickListener = devicePhotoClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        return new NormalPhotoItemHolder(LayoutInflater.from(mContext).inflate(R.layout.device_photo_item, viewGroup, false), devicePhotoClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A null entry leaves the holder as it was.
        DevicePhotoInfo devicePhotoInfo = devicePhotoInfoList.get(position);
        if (devicePhotoInfo == null) {
            return;
        }
        if (viewHolder instanceof GroupPhotoItemHolder) {
            ((GroupPhotoItemHolder) viewHolder).bindViewData(devicePhotoInfoList.get(position).getDate());
        }
    }

    @Override
    public int getItemCount() {
        // Row count is read live from the list, so the caller must notify after changing it.
        return devicePhotoInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView.Adapter's default returns 0, the value of NORMAL_ITEM.
        return super.getItemViewType(position);
    }

}
