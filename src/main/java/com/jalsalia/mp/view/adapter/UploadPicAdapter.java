/*
 * Shows pictures chosen for upload, each with a thumbnail, remove button, mask, failure text and
 * circular progress view. When bound, each holder looks up the picture's task in the
 * UploadTaskManager singleton and maps its state code onto those views; a picture with no task is
 * drawn as state 3. Clicks are handled in the holder. Remove and failed-upload retry go to the
 * PicUploadService set through setUploadService, and other taps open PreviewPicActivity with the
 * whole list and the tapped index. The holder is an inner class and reads the adapter's context,
 * pictures and service directly.
 */
package com.jalsalia.mp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.upload.UploadTask;
import com.jalsalia.mp.upload.UploadTaskManager;
import com.jalsalia.mp.view.activity.PreviewPicActivity;
import com.jalsalia.mp.view.widget.CircleProgressView;
import com.jalsalia.mp.zip.image.ImageLoader;

import java.util.ArrayList;

public class UploadPicAdapter extends RecyclerView.Adapter {
    
    public class UploadPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        View removeButton;
        View maskView;
        TextView failedText;
        CircleProgressView progressView;

        /**
         * Replaced on every bind, together with position, so clicks act on the picture the row
         * currently shows.
         */
        PictureItem pictureItem;

        int position = 0;
        
        public PictureItem getPictureItem() {
            return pictureItem;
        }
        
        public UploadPicViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_selected_pic);
            removeButton = view.findViewById(R.id.remove);
            maskView = view.findViewById(R.id.view_mask);
            failedText = view.findViewById(R.id.tv_failed);
            progressView = view.findViewById(R.id.progress_view);
            removeButton.setOnClickListener(this);
            maskView.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        /**
         * Maps a state code onto the row: 0 shows the mask and progress, 1 shows the mask and
         * failure text, 2 hides both, and 3 shows the mask and resets progress to 0. Codes 0, 2
         * and 3 also hide the failure text, 1 returns before that step, and any other code leaves
         * the views unchanged.
         */
        public void updateStatus(int status) {
            switch(status) {
                case 0:
                    maskView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    maskView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    return;
                case 2:
                    maskView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    break;
                case 3:
                    maskView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    progressView.setProgress(0);
                    break;
                default:
                    return;
            }

            failedText.setVisibility(View.GONE);
        }

        /**
         * Uses the same mapping as updateStatus, but reads the code from the task and does nothing
         * when the task's picture path differs from the path of the picture bound to this row.
         */
        private void updateTaskState(UploadTask task) {
            if (!task.getPictureItem().getPath().equals(pictureItem.getPath())) {
                return;
            }

            switch (task.getState()) {
                case 0:
                    maskView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    maskView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    return;
                case 2:
                    maskView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    break;
                case 3:
                    maskView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    progressView.setProgress(0);
                    break;
                default:
                    return;
            }

            failedText.setVisibility(View.GONE);
        }

        /**
         * position is kept for openPreview. The state is drawn before the progress, and with no
         * task the row is reset to state 3.
         */
        public void bind(PictureItem pictureItem, int position) {
            this.pictureItem = pictureItem;
            this.position = position;

            UploadTask task = UploadTaskManager.getInstance().getTask(pictureItem);
            if (task != null) {
                updateTaskState(task);
                updateProgress(task);
            } else {
                // 没有上传任务的图片显示为未开始(3)，不沿用复用视图的状态
                updateStatus(3);
            }
        }

        public void setProgress(int progress) {
            progressView.setProgress(progress);
        }

        /**
         * Copies the task's progress only when the task's picture matches this row's picture by
         * path.
         */
        private void updateProgress(UploadTask task) {
            if (!task.getPictureItem().getPath().equals(pictureItem.getPath())) {
                return;
            }

            progressView.setProgress(task.getProgress());
        }

        @Override
        public void onClick(View view) {
            UploadTask task = UploadTaskManager.getInstance().getTask(pictureItem);
            // 没有上传任务时按未开始(3)处理
            int state = task != null ? task.getState() : 3;

            switch (view.getId()) {
                case R.id.remove:
                    remove(pictureItem);
                    return;
                case R.id.view_mask:
                    // a failed upload is retried from the mask
                    if (state == 1) {
                        upload(pictureItem);
                        return;
                    }
                    // States 0, 2 and 3 fall through to open the preview; any other state does
                    // nothing.
                    if (state != 0
                            && state != 3
                            && state != 2) {
                        return;
                    }
                    break;
                case R.id.iv_selected_pic:
                    // Tapping the thumbnail of a failed upload does nothing, since retry goes
                    // through the mask; every other state opens the preview.
                    if (state == 1) {
                        return;
                    }
                    break;
                default:
                    return;
            }

            openPreview(position);
        }

        /**
         * Hands removal to the upload service, which must have been set through setUploadService
         * beforehand.
         */
        private void remove(PictureItem item) {
            uploadService.removePicture(item);
        }

        private void upload(PictureItem item) {
            uploadService.uploadPicture(item);
        }

        private void openPreview(int index) {
            // Opens the preview only for a non-empty list, passing the tapped index and the full
            // picture list as extras.
            if (pictures != null && pictures.size() > 0) {
                Intent intent = new Intent(context, PreviewPicActivity.class);
                intent.putExtra("previewindexkey", index);
                intent.putParcelableArrayListExtra("previewlistkey", pictures);
                context.startActivity(intent);
            }
        }
    }

    private Context context;
    private ArrayList<PictureItem> pictures;
    private PicUploadService uploadService;

    /**
     * The upload service is not set here, so setUploadService must be called before any remove or
     * retry click.
     */
    public UploadPicAdapter(Context context, ArrayList<PictureItem> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public UploadPicViewHolder createUploadPicViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.workorder_upload_item, parent, false);
        return new UploadPicViewHolder(view);
    }

    public void setUploadService(PicUploadService service) {
        this.uploadService = service;
    }

    /**
     * The upload state is bound first, then the thumbnail is loaded from the picture's path.
     */
    public void bindUploadPicViewHolder(final UploadPicViewHolder viewHolder, int position) {
        final PictureItem pictureItem = pictures.get(position);
        viewHolder.bind(pictureItem, position);
        ImageLoader.loadUrl(pictureItem.getPath(), viewHolder.thumbnail);
    }

    /**
     * Replaces the list and redraws every row; each holder fetches its task state again when
     * rebound.
     */
    public void setPictures(ArrayList<PictureItem> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (pictures == null) {
            return 0;
        }
        return pictures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindUploadPicViewHolder((UploadPicViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUploadPicViewHolder(parent, viewType);
    }
}
