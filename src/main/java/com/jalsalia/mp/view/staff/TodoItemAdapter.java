package com.jalsalia.mp.view.staff;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;

import java.util.List;

public class TodoItemAdapter extends RecyclerView.Adapter {
    private List<StaffMenuBean.Data.ToDoMenuInfo> items;

    public TodoItemAdapter(List<StaffMenuBean.Data.ToDoMenuInfo> items) {
        this.items = items;
    }

    private void openMenuItem(StaffMenuBean.Data.ToDoMenuInfo info) {
        Intent intent = new Intent(BaseActivity.topActivity(), CommonWebActivity.class);
        String url = ServerConfig.getLocalIndexUrl() + info.getActionUrl();

        if (!url.endsWith("/")) {
            url = url + "/";
        }

        url = url + "?toDoMenuKey=" + info.getToDoMenuKey();

        intent.putExtra("TAG_URL", url);
        BaseActivity.topActivity().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((TodoItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    public TodoItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TodoItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_todo_item, parent, false));
    }

    public void bindItemViewHolder(TodoItemViewHolder holder, int position) {
        final StaffMenuBean.Data.ToDoMenuInfo info = items.get(position);
        holder.nameText.setText(info.getName());
        int number = info.getNum();
        holder.numberText.setText(String.valueOf(number));

        // Entries with a positive count use the highlight colors, and zero or negative counts use
        // the secondary text color for both texts; setting both cases also resets colors on a
        // recycled cell.
        if (number > 0) {
            holder.nameText.setTextColor(MPApplication.getInstance().getResources().getColor(R.color.staff_todo_name_text_color_has_number));
            holder.numberText.setTextColor(MPApplication.getInstance().getResources().getColor(R.color.staff_todo_number_text_color_has_number));
        } else {
            holder.nameText.setTextColor(MPApplication.getInstance().getResources().getColor(R.color.common_text_color_secondary));
            holder.numberText.setTextColor(MPApplication.getInstance().getResources().getColor(R.color.common_text_color_secondary));
        }

        // Captured at bind time, so the click follows the count as it was when the cell was bound.
        final boolean hasNumber = number > 0;

        // only items with pending entries open their page
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNumber) {
                    openMenuItem(info);
                }
            }
        });
    }

    class TodoItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView numberText;
        ConstraintLayout itemLayout;

        public TodoItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            numberText = itemView.findViewById(R.id.tv_num);
            itemLayout = itemView.findViewById(R.id.todo_item_layout);
        }
    }


}
