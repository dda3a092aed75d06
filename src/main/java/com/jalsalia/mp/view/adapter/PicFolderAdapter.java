/*
 * Lists picture folders for a picker, each row showing a cover image, the folder name, its picture
 * count and a tick on the selected folder. getView reuses rows through a holder kept in the view
 * tag. setSelectedIndex moves the tick by storing the new index and redrawing the whole list.
 */
package com.jalsalia.mp.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PicFolderItem;
import com.jalsalia.mp.zip.image.ImageLoader;

import java.util.List;

public class PicFolderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must not be null, since getCount and getItem use it without a check.
     */
    private List<PicFolderItem> folders;
    private int selectedIndex;

    public PicFolderAdapter(Context context, List<PicFolderItem> folders, int selectedIndex) {
        this.context = context;
        this.folders = folders;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Redraws every row so the tick leaves the old folder and appears on the new one; an index
     * outside the list leaves no row ticked.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PicFolderViewHolder picFolderViewHolder;

        if (convertView == null) {
            // Inflated with no parent, so layout parameters on the item's root element are not
            // applied.
            convertView = View.inflate(context, R.layout.select_pic_folder_pop_item, null);
            picFolderViewHolder = new PicFolderViewHolder();
            picFolderViewHolder.cover = convertView.findViewById(R.id.iv_dir);
            picFolderViewHolder.nameText = convertView.findViewById(R.id.tv_dir_name);
            picFolderViewHolder.countText = convertView.findViewById(R.id.tv_dir_img_amount);
            picFolderViewHolder.selectIcon = convertView.findViewById(R.id.iv_dir_select);
            convertView.setTag(picFolderViewHolder);
        } else {
            picFolderViewHolder = (PicFolderViewHolder) convertView.getTag();
        }

        PicFolderItem picFolderItem = folders.get(position);
        ImageLoader.loadUrl(picFolderItem.getCover(), picFolderViewHolder.cover);
        picFolderViewHolder.nameText.setText(picFolderItem.getName());
        // The count is the size of the folder's picture list followed by the unit string; for
        // example, a folder of 12 pictures shows "12" then that unit.
        picFolderViewHolder.countText.setText(picFolderItem.getPicList().size() + context.getString(R.string.select_pic_unit));
        picFolderViewHolder.selectIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class PicFolderViewHolder {
        ImageView cover;
        TextView nameText;
        TextView countText;
        ImageView selectIcon;
    }
}
