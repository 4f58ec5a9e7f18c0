/*
 * Lists photos grouped by date. Each outer row shows a group's date above a nested four-column
 * grid whose PhotoAdapter shows that group's photos. The outer list is kept as given, and setList
 * replaces it without notifying, so the caller must start the redraw.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetec.example.R;
import com.dorrara.entity.FirstDevicePhotoInfo;

import java.util.List;

public class FirstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<FirstDevicePhotoInfo> list;
    /**
     * While true, every bind builds a fresh inner adapter. This class never sets it back to false.
     */
    public boolean needRefresh = false;

    public FirstAdapter(Context context, List<FirstDevicePhotoInfo> lists){
        mContext = context;
        list = lists;
    }

    public List<FirstDevicePhotoInfo> getList() {
        return list;
    }

    public void setList(List<FirstDevicePhotoInfo> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_item_recyclerview, parent, false);
        return new FirstViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FirstViewHolder viewHolder = (FirstViewHolder) holder;
        viewHolder.tv_date.setText(list.get(position).getDate());
        // A new inner adapter is built on a holder's first bind, when a recycled holder comes to
        // another date group (its tag holds the group's list), or while needRefresh is true.
        if (viewHolder.recyclerView.getAdapter() == null || needRefresh || viewHolder.recyclerView.getTag() != list.get(position).getList()){
            // The tag holds the group's list object and is compared by reference. A new list
            // object with the same photos therefore still counts as a change and rebuilds the
            // grid.
            viewHolder.recyclerView.setTag(list.get(position).getList());
            viewHolder.recyclerView.setAdapter(new PhotoAdapter(viewHolder.itemView.getContext(),false, list.get(position).getList(), null));
        }
    }

    public void notifySecondData(){}

    @Override
    public int getItemCount() {
        // The list must not be null; each date group makes one row.
        return list.size();
    }

    class FirstViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_date;
        private RecyclerView recyclerView;
        public FirstViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.item_tv_date);
            recyclerView = itemView.findViewById(R.id.item_recyclerview);
            // The grid layout manager is made once per holder: four columns, vertical, with
            // auto-measure off. Binding only swaps the inner adapter, never the layout manager.
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 4, GridLayoutManager.VERTICAL,false);
            layoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

}
