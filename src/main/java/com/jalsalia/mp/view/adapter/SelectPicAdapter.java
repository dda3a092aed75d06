/*
 * Shows a grid of picture thumbnails in which chosen pictures appear with a mask and a ticked
 * check box. The adapter holds two lists: the pictures shown, replaced through setPictures, and
 * the chosen ones, set through setCheckedPictures. Each getView looks up its picture in the chosen
 * list with contains.
 */
package com.jalsalia.mp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.zip.image.ImageLoader;

import java.util.List;

public class SelectPicAdapter extends BaseAdapter {

    class SelectPicViewHolder {
        ImageView thumb;
        View mask;
        CheckBox checkBox;
    }

    private Context context;
    private List<PictureItem> pictures;
    /**
     * Must be set before the first row is drawn, because getView calls contains on it; membership
     * depends on PictureItem equality.
     */
    private List<PictureItem> checkedPictures;

    public SelectPicAdapter(Context context, List<PictureItem> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public void setPictures(List<PictureItem> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    /**
     * Stores the list without redrawing, so rows already on screen change only after the caller
     * refreshes the adapter.
     */
    public void setCheckedPictures(List<PictureItem> pictures) {
        this.checkedPictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectPicViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.select_pic_item, null);
            viewHolder = new SelectPicViewHolder();
            viewHolder.thumb = convertView.findViewById(R.id.iv_thumb);
            viewHolder.mask = convertView.findViewById(R.id.mask);
            viewHolder.checkBox = convertView.findViewById(R.id.cb_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectPicViewHolder) convertView.getTag();
        }

        PictureItem item = pictures.get(position);
        ImageLoader.loadUrl(item.getPath(), viewHolder.thumb);

        // Both branches set the mask and the check box, so a reused row never keeps the previous
        // picture's marks.
        if (checkedPictures.contains(item)) {
            viewHolder.mask.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.mask.setVisibility(View.GONE);
            viewHolder.checkBox.setChecked(false);
        }

        return convertView;
    }
}
