/*
 * Lists push-notification groups, each with a title over its own nested list of switches. On every
 * bind a new PushSwitchAdapter is built from the group's entries and given this adapter's current
 * listener. setListener therefore has to be called before groups are bound, or those nested lists
 * report no changes. Every group shares the one listener.
 */
package com.jalsalia.mp.view.pushswitch;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PushSwitchStatusBean;

import java.util.List;

public class PushGroupAdapter extends RecyclerView.Adapter {

    private PushSwitchStatusBean statusBean;

    private Context context;

    private PushSwitchAdapter.OnSwitchChangedListener listener;

    public PushGroupAdapter(Context context, PushSwitchStatusBean statusBean) {
        this.context = context;
        this.statusBean = statusBean;
    }

    public GroupViewHolder newViewHolder(ViewGroup viewGroup, int type) {
        return new GroupViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.push_switch_group_item, viewGroup, false));
    }

    public void setListener(PushSwitchAdapter.OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void bindGroup(GroupViewHolder holder, int position) {
        // The element is cast to PushSwitchStatusBean.Data, so every element of getData() must be
        // of that type.
        PushSwitchStatusBean.Data group = (PushSwitchStatusBean.Data) statusBean.getData().get(position);
        String groupName = group.getGroupName();
        List<PushSwitchStatusBean.Data.GroupInfo> items = group.getGroupInfo();
        holder.titleView.setText(groupName);
        // A new adapter per bind means a recycled row never keeps the switches of the group it
        // showed before.
        PushSwitchAdapter adapter = new PushSwitchAdapter(items);
        adapter.setSwitchListener(listener);
        holder.switchList.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // A missing bean and a missing data list both give zero groups.
        return statusBean == null ? 0 : statusBean.getData() != null ? statusBean.getData().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        RecyclerView switchList;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_group_name);
            switchList = itemView.findViewById(R.id.rv_switch);
            // The layout manager is set once per holder. Only the adapter changes on each bind.
            switchList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    // Turning off vertical scrolling stops the inner list from scrolling inside
                    // the outer one, so each group shows all of its switches in place.
                    return false;
                }
            });
        }
    }
}
