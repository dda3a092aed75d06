/*
 * Bound service that keeps the shared upload tasks in step with a picture list supplied by its
 * client and broadcasts status after each change. Clients bind through LocalBinder and call
 * setPictureList, or removePicture, which edits the list and resyncs; syncUploads diffs the new
 * list against the previous snapshot in currentPictures, starting uploads for additions and
 * cancelling those for removed pictures, and the snapshot is replaced only after the diff. Actual
 * uploading is delegated to UploadTaskManager, which cancels everything when the service is
 * destroyed.
 */
package com.jalsalia.mp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import com.jalsalia.mp.data.bean.PictureItem;
import com.jalsalia.mp.upload.UploadTaskManager;

import java.util.ArrayList;

public class PicUploadService extends Service {

    /**
     * Holds the client's list object itself, so removePicture edits the caller's list.
     */
    private ArrayList<PictureItem> pictureList;
    /**
     * Snapshot of the previous list that syncUploads diffs against; it is refilled only after the
     * diff has run.
     */
    private ArrayList<PictureItem> currentPictures = new ArrayList<>();
    /**
     * "0" and "1" choose which JSON summary broadcastTaskComplete sends; other values, including
     * unset, send "[]".
     */
    private String uploadType;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 系统重启服务时 intent 为 null，沿用原有的上传类型
        if (intent != null) {
            uploadType = intent.getStringExtra("uploadType");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastTaskComplete() {
        String result = "[]";
        if ("0".equals(uploadType)) {
            result = UploadTaskManager.getInstance().getUploadedFilesJson();
        } else if ("1".equals(uploadType)) {
            result = UploadTaskManager.getInstance().getUploadedFilesDetailJson();
        }
        // The count comes from the manager's tasks, not from the picture list.
        int count = UploadTaskManager.getInstance().getTaskCount();

        Intent intent = new Intent("action_single_task_complete");
        intent.putExtra("result", result);
        intent.putExtra("count", count);

        sendBroadcast(intent);
    }

    /**
     * Example: previous [A, B] and new [B, C] give uploaded [B], start C and cancel A, while B
     * keeps running; matching uses contains, so PictureItem.equals decides which items are the
     * same.
     */
    private void syncUploads() {
        // Items present in both the new list and the previous snapshot; their uploads are left
        // alone.
        final ArrayList<PictureItem> uploaded = new ArrayList<>();

        // 新列表中已在上传的图片
        Observable.from(pictureList)
                .filter(new Func1<PictureItem, Boolean>() {
                    @Override
                    public Boolean call(PictureItem pictureItem) {
                        return currentPictures.contains(pictureItem);
                    }
                })
                .subscribe(new Action1<PictureItem>() {
                    @Override
                    public void call(PictureItem pictureItem) {
                        uploaded.add(pictureItem);
                    }
                });

        // 新增的图片开始上传
        Observable.from(pictureList)
                .filter(new Func1<PictureItem, Boolean>() {
                    @Override
                    public Boolean call(PictureItem pictureItem) {
                        return !uploaded.contains(pictureItem);
                    }
                })
                .subscribe(new Action1<PictureItem>() {
                    @Override
                    public void call(PictureItem pictureItem) {
                        // The service itself is passed as the context for the new task.
                        UploadTaskManager.getInstance().startUpload(PicUploadService.this, pictureItem, uploadType);
                    }
                });

        // 已移除的图片取消上传
        Observable.from(currentPictures)
                .filter(new Func1<PictureItem, Boolean>() {
                    @Override
                    public Boolean call(PictureItem pictureItem) {
                        return !uploaded.contains(pictureItem);
                    }
                })
                .subscribe(new Action1<PictureItem>() {
                    @Override
                    public void call(PictureItem pictureItem) {
                        UploadTaskManager.getInstance().cancelUpload(pictureItem);
                    }
                });

    }

    private void broadcastUploadStatus(ArrayList<PictureItem> list) {
        Intent intent = new Intent("sync_upload_status");
        intent.putExtra("list", list);
        sendBroadcast(intent);
    }

    public void uploadPicture(PictureItem item) {
        // Cancelling first means a retry replaces any existing task for this item rather than
        // running beside it.
        UploadTaskManager.getInstance().cancelUpload(item);
        UploadTaskManager.getInstance().startUpload(this, item, uploadType);
    }

    public void setPictureList(ArrayList<PictureItem> list) {
        pictureList = list;
        syncUploads();
        // syncUploads must run before currentPictures is overwritten, otherwise the diff would
        // compare the list with itself and start or cancel nothing.
        broadcastUploadStatus(list);

        // Copying instead of aliasing keeps the snapshot unchanged when the client's list is
        // edited later.
        currentPictures.clear();
        currentPictures.addAll(list);

        broadcastTaskComplete();
    }

    public void removePicture(PictureItem item) {
        // The diff still finds the removed item because currentPictures is a separate copy of the
        // old list.
        pictureList.remove(item);
        setPictureList(pictureList);
    }

    public class LocalBinder extends Binder {
        public PicUploadService getService() {
            return PicUploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadTaskManager.getInstance().cancelAll();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on later binds, which re-sends the current
        // list.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        if (pictureList != null) {
            broadcastUploadStatus(pictureList);
        }
    }
}
