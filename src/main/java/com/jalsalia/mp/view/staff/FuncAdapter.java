/*
 * Shows staff function entries as an icon with a title. A tap on either opens CommonWebActivity on
 * a URL made from the server's local index URL and the entry's path. The activity is started from
 * BaseActivity.topActivity() rather than from the item view's own context.
 */
package com.jalsalia.mp.view.staff;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.zip.image.ImageLoader;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;

import java.util.List;

public class FuncAdapter extends RecyclerView.Adapter {

    private List<StaffMenuBean.Data.MenuInfo> menus;

    public FuncAdapter(List<StaffMenuBean.Data.MenuInfo> menus) {
        this.menus = menus;
    }

    private void openMenu(StaffMenuBean.Data.MenuInfo info) {
        // topActivity() is called twice, once for the intent and once to start it, so both calls
        // must return an activity.
        Intent intent = new Intent(BaseActivity.topActivity(), CommonWebActivity.class);
        intent.putExtra("TAG_URL", ServerConfig.getLocalIndexUrl() + info.getUrl());
        BaseActivity.topActivity().startActivity(intent);
    }

    public FuncViewHolder newViewHolder(ViewGroup viewGroup, int type) {
        return new FuncViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.staff_func_item, viewGroup, false));
    }

    public void bindItem(FuncViewHolder holder, int position) {

        final StaffMenuBean.Data.MenuInfo menu = menus.get(position);
        holder.titleView.setText(menu.getTitle());
        ImageLoader.loadUrl(menu.getIconUrl(), holder.iconView);
        // The icon and the title both get a handler that opens the same entry; any other part of
        // the cell does nothing on tap.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(menu);
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(menu);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null menu list shows as an empty grid.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FuncViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }


    class FuncViewHolder extends RecyclerView.ViewHolder {


        ImageView iconView;

        TextView titleView;

        public FuncViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_func);
            titleView = itemView.findViewById(R.id.tv_func_name);
        }
    }
}
