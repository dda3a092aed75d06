/*
 * Drop-down list of strings in which the row at the inherited selectedIndex is drawn in the
 * primary color with its icon shown. Every other row uses the general color with the icon hidden.
 * Rows are reused through a holder kept in the view tag.
 */
package com.jalsalia.mp.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.R;

public class SpinnerAdapter extends SelectableAdapter {
    private Context context;
    private String[] items;
    private LayoutInflater inflater;

    public SpinnerAdapter(Context context, String[] items) {
        this.context = context;
        // Copies the array, so later changes to the caller's array do not reach the list.
        this.items = items.clone();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder holder;
        if (convertView == null) {
            holder = new SpinnerViewHolder();
            convertView = inflater.inflate(R.layout.widget_spinner_dropdown_item, parent, false);
            holder.text = convertView.findViewById(R.id.text);
            holder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        String text = (String) getItem(position);
        holder.text.setText(text);

        // Until setSelectedIndex is called the index is -1, so no row is highlighted;
        // setSelectedIndex does not redraw, so the caller must refresh the list. Both branches set
        // color and icon visibility, so reused rows do not keep an old highlight.
        if (position == selectedIndex) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.common_color_general_1));
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class SpinnerViewHolder {
        TextView text;
        ImageView icon;
    }
}
