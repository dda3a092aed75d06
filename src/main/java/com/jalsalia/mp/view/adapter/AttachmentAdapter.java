/*
 * Fills a list of attachment rows, each showing the file name, an icon picked from the file
 * extension and one of four status indicators. getView inflates or reuses a row and hands its
 * cached holder to bindView. bindView sets the name, calls setFileIcon for the type icon, then
 * shows or hides the mask, spinner, failed text and success text according to the attachment's
 * status. matchesExtension is the case-insensitive lookup that both icon steps share. A cached
 * attachment has its status set to SUCCESS on the bean itself, so that change lasts beyond the
 * row.
 */
package com.jalsalia.mp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.Attachment;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.zip.image.ImageLoader;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes show up after notifyDataSetChanged; a null
     * list shows as empty.
     */
    private ArrayList<Attachment> attachments;
    private LayoutInflater inflater;

    public AttachmentAdapter(Context context, ArrayList<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Checks the extension against the resource arrays in a fixed order and keeps the first match.
     * Audio, video and web text get the same default icon as an unknown extension. For example, if
     * the image array held "jpg", an extName of "JPG" would pick the image icon before any later
     * array is checked.
     */
    private void setFileIcon(Context context, ImageView imageView, String extName) {
        int resId = R.mipmap.attachment_default;
        if (matchesExtension(extName, context.getResources().getStringArray(R.array.image))) {
            resId = R.mipmap.attachment_image_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.audio)) ||
                matchesExtension(extName, context.getResources().getStringArray(R.array.video))) {
            resId = R.mipmap.attachment_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.compressedFile))) {
            resId = R.mipmap.attachment_zip_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.webText))) {
            resId = R.mipmap.attachment_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.text))) {
            resId = R.mipmap.attachment_txt_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.word))) {
            resId = R.mipmap.attachment_doc_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.excel))) {
            resId = R.mipmap.attachment_excel_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.ppt))) {
            resId = R.mipmap.attachment_ppt_default;
        } else if (matchesExtension(extName, context.getResources().getStringArray(R.array.pdf))) {
            resId = R.mipmap.attachment_pdf_default;
        }
        ImageLoader.loadResId(imageView, resId);
    }

    /**
     * Each of the four status branches sets all four indicator views, so a reused row never keeps
     * the previous attachment's indicators.
     */
    private void bindView(AttachmentViewHolder holder, Attachment attachment) {
        holder.nameText.setText(attachment.getFileName());
        setFileIcon(context, holder.icon, attachment.getExtName());
        // a cached attachment is shown as finished
        if (attachment.isCached()) {
            attachment.setStatus(Attachment.SUCCESS);
        }
        switch (attachment.getStatus()) {
            case Attachment.PENDING:
                holder.maskView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.failedText.setVisibility(View.GONE);
                holder.successText.setVisibility(View.GONE);
                break;
            case Attachment.DOWNLOADING:
                holder.maskView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failedText.setVisibility(View.GONE);
                holder.successText.setVisibility(View.GONE);
                break;
            case Attachment.SUCCESS:
                holder.maskView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.failedText.setVisibility(View.GONE);
                holder.successText.setVisibility(View.VISIBLE);

                // For a finished image, the local file replaces the type icon that setFileIcon set
                // above, which is why the icon is set first and this load comes after it.
                if (matchesExtension(attachment.getExtName(), context.getResources().getStringArray(R.array.image))) {
                    ImageLoader.loadUrl(attachment.getLocalPath(), holder.icon);
                }

                break;
            case Attachment.FAIL:
                holder.maskView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.failedText.setVisibility(View.VISIBLE);
                holder.successText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns false for an extension that StringUtils.isEmpty rejects. Otherwise it compares
     * lowercased forms, so "PDF" and "pdf" count as equal; an empty array never matches.
     */
    private boolean matchesExtension(String extName, String[] matchExts) {
        if (StringUtils.isEmpty(extName)) {
            return false;
        }

        for (String matchExt : matchExts) {
            if (extName.toLowerCase().equals(matchExt.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no rows and never reaches the
        // null return in getItem.
        if (attachments == null) {
            return 0;
        }
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        if (attachments == null) {
            return null;
        }
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentViewHolder holder;
        // A new row is inflated against the parent without attaching it, and its views are looked
        // up once and stored as the tag. A recycled row reads them back from the tag instead.
        if (convertView == null) {
            holder = new AttachmentViewHolder();
            convertView = inflater.inflate(R.layout.workorder_attachment_item, parent, false);
            holder.icon = convertView.findViewById(R.id.attachment_legend);
            holder.nameText = convertView.findViewById(R.id.attachment_name);
            holder.progressBar = convertView.findViewById(R.id.progress_bar);
            holder.failedText = convertView.findViewById(R.id.tv_failed);
            holder.successText = convertView.findViewById(R.id.tv_success);
            holder.maskView = convertView.findViewById(R.id.view_mask);
            convertView.setTag(holder);
        } else {
            holder = (AttachmentViewHolder) convertView.getTag();
        }

        bindView(holder, (Attachment) getItem(position));

        return convertView;
    }

    /**
     * Caches a row's child views between getView calls; the fields are filled once, when the row
     * is inflated.
     */
    public class AttachmentViewHolder {
        ImageView icon;
        TextView nameText;
        View maskView;
        SpinKitView progressBar;
        TextView failedText;
        TextView successText;
    }
}
