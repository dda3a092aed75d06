/*
 * Shows each to-do figure as a label above a formatted value, and is used for a single page of
 * StaffTodoPagerAdapter. formatNumber turns the raw value string into a number with thousands
 * grouping and as many decimals as the string had, up to five, and that result is the text shown
 * in the value view. The text colours are set again on every bind.
 */
package com.jalsalia.mp.view.staff;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.bean.HomeDataBean;

import java.text.DecimalFormat;
import java.util.List;

public class TodoAdapter extends RecyclerView.Adapter {

    private List<HomeDataBean.DataModel> models;

    public TodoAdapter(List<HomeDataBean.DataModel> models) {
        this.models = models;
    }

    // Groups thousands and keeps the number of decimals of the input, up to five.
    public static String formatNumber(String pattern) {
        // The pattern must not be null: indexOf would throw. A string that starts with "." has its
        // dot at index 0 and so takes the whole-number branch.
        DecimalFormat nf = null;
        if (pattern.indexOf(".") > 0) {
            // The number of characters after the dot picks the pattern. "1234.5" has the dot at
            // index 4 and length 6, so 6-4-1 = 1 decimal and the output is "1,234.5". "12." has 0
            // decimals and gives "12". Six or more decimals, as in "0.1234567", fall to five
            // places.
            switch (pattern.length() - pattern.indexOf(".") - 1) {
                case 0:
                    nf = new DecimalFormat("###,##0");
                    break;
                case 1:
                    nf = new DecimalFormat("###,##0.0");
                    break;
                case 2:
                    nf = new DecimalFormat("###,##0.00");
                    break;
                case 3:
                    nf = new DecimalFormat("###,##0.000");
                    break;
                case 4:
                    nf = new DecimalFormat("###,##0.0000");
                    break;
                default:
                    nf = new DecimalFormat("###,##0.00000");
                    break;
            }
        } else {
            // Whole numbers get grouping only: "1234567" becomes "1,234,567".
            nf = new DecimalFormat("###,##0");
        }
        double num = 0;
        // Text that does not parse as a double leaves num at 0, so "abc" is shown as "0". The
        // chosen pattern still applies, so "x.12" gives "0.00".
        try {
            num = Double.parseDouble(pattern);
        } catch (Exception e) {
        }
        // DecimalFormat rounds with its default half-even mode and uses the grouping and decimal
        // symbols of the default locale.
        return nf.format(num);
    }

    public TodoViewHolder newViewHolder(ViewGroup viewGroup, int type) {
        return new TodoViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.staff_todo_item, viewGroup, false));
    }

    public void bindItem(TodoViewHolder holder, int position) {
        HomeDataBean.DataModel item = models.get(position);
        holder.labelView.setText(item.getLabel());
        holder.valueView.setText(formatNumber(item.getNow()));
        // The colours are set on each bind, so a recycled cell never keeps colours set elsewhere.
        holder.labelView.setTextColor(MPApplication.getInstance().getResources().getColor(R.color.common_text_color_secondary));
        holder.valueView.setTextColor(MPApplication.getInstance().getResources().getColor(R.color.common_text_color_important));
    }


    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TodoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    class TodoViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;

        TextView valueView;

        ConstraintLayout itemLayout;

        public TodoViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_name);
            valueView = itemView.findViewById(R.id.tv_num);
            itemLayout = itemView.findViewById(R.id.todo_item_layout);
        }
    }
}
