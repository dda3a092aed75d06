/*
 * Bound Android service that starts attachment downloads through the shared DownloadManager. It
 * passes itself along so each task can send its status broadcasts, and destroying the service
 * cancels all downloads.
 */
package com.jalsalia.mp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jalsalia.mp.data.bean.Attachment;
import com.jalsalia.mp.download.DownloadManager;

/**
 * 附件下载服务, 下载状态通过广播发出
 */
public class DownloadService extends Service {

    public void startDownload(Attachment attachment) {
        DownloadManager.getInstance().start(attachment, this);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client casts the returned binder to DownloadBinder and calls getService to reach
        // startDownload directly.
        return new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running tasks check the attachment status between reads, so they stop at their next
        // chunk.
        DownloadManager.getInstance().cancelAll();
    }
}
