/*
 * Shows editable menu entries, each with a name and one action icon. Mode 0 shows a remove icon
 * and any other mode an add icon. The action icon hands the entry and its bind-time position to an
 * outside listener. getItems exposes the live list so that DragTouchCallback can reorder it in
 * place.
 */
package com.jalsalia.mp.view.menuedit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.util.ToastUtils;

import java.util.List;

public class MenuEditAdapter extends RecyclerView.Adapter {

    private List<StaffMenuBean.Data.ToDoMenuInfo> items;

    private OnMenuItemClickListener listener;

    /**
     * Decides both the icon drawn in bindItem and whether the last-item guard in the click handler
     * applies.
     */
    private int mode = 0; // 0 remove   1 add

    public MenuEditAdapter(List<StaffMenuBean.Data.ToDoMenuInfo> items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    public MenuViewHolder newViewHolder(ViewGroup viewGroup, int type) {
        return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.drag_sort_item, viewGroup, false));
    }

    public List<StaffMenuBean.Data.ToDoMenuInfo> getItems() {
        return items;
    }

    /**
     * Runs on every bind and replaces the click handler on the recycled icon, so a handler always
     * refers to the entry bound last.
     */
    public void bindItem(final MenuViewHolder holder, final int position) {
        final StaffMenuBean.Data.ToDoMenuInfo info = items.get(position);
        holder.nameView.setText(info.getName());
        if (mode == 0) {
            holder.opView.setImageResource(R.mipmap.drag_remove);
        } else {
            holder.opView.setImageResource(R.mipmap.drag_add);
        }
        holder.opView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In remove mode the last remaining entry cannot be taken away: the click shows a
                // toast and never reaches the listener.
                if (items.size() == 1 && mode == 0) {
                    ToastUtils.showToast(R.string.drag_activity_only_one_left);
                    return;
                }
                // Clicks before setListener is called, or after it is set to null, are silently
                // ignored.
                if (listener != null) {
                    listener.onItemClick(info, position);
                }
            }
        });
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItems may return null to callers.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        ImageView opView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            opView = itemView.findViewById(R.id.iv_op);
        }
    }

    public interface OnMenuItemClickListener {

        void onItemClick(StaffMenuBean.Data.ToDoMenuInfo item, int position);
    }
}
