/*
 * Background service that downloads an H5 bundle, unpacks it off the main thread and reports the
 * result in a local broadcast whose "h5_download_status" extra is 0 for success and 1 for failure.
 * onStartCommand reads the URL and version and starts the download; the listener hands completion
 * to extractBundle, whose worker thread posts message 7 or 8 to a main-looper handler. Each
 * terminal path clears the application's downloading flag and stops the service, and the new
 * version is written to preferences only after a successful unpack.
 */
package com.jalsalia.mp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;
import com.lzy.okgo.model.Progress;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.network.ProgressListener;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.util.ZipUtil;

import java.io.File;

public class DownloadH5Service extends Service {

    private String url;
    private float version;

    private Intent resultIntent;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Bound to the main looper so results from the unpack thread are broadcast and handled on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 对指定Msg类型的处理
            switch (msg.what) {
                case 7:
                    onDownloadSuccess();
                    break;
                case 8:
                    onDownloadFailed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始下载H5
     */
    private void startDownload() {
        String destDir = StoragePathUtils.getH5Dir();
        // The file name is the text after the last slash, e.g. ".../h5/build.zip" gives
        // "build.zip".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // The second argument appends the version to a fixed prefix, e.g. version 1.5 gives
        // "com.jalsalia.mp1.5".
        HttpRequests.downloadFile(url, "com.jalsalia.mp" + String.valueOf(version), destDir, fileName, downloadListener);
    }

    private ProgressListener downloadListener = new ProgressListener() {
        @Override
        public void onProgress(float fraction) {

        }

        @Override
        public void onStart(Progress progress) {
            // Set here and cleared again in onError, onDownloadSuccess and onDownloadFailed.
            MPApplication.setH5Downloading(true);
        }

        @Override
        public void onFinish(File src) {
            // The finished file argument is not used; extraction works from the fixed H5 directory
            // path.
            extractBundle();
        }

        @Override
        public void onError(String error) {
            resultIntent.putExtra("h5_download_status", 1);
            localBroadcastManager.sendBroadcast(resultIntent);

            MPApplication.setH5Downloading(false);
            stopSelf();
        }
    };

    /**
     * 解压下载的H5包
     */
    private void extractBundle() {
        new Thread() {
            @Override
            public void run() {
                String filePath = StoragePathUtils.getH5Dir();
                // The archive path is build.zip inside the H5 directory, and its contents are
                // unpacked into that same directory.
                String outputPath = filePath + File.separator + "build.zip";

                try {
                    ZipUtil.decryptAndUnzip(outputPath, filePath, true, true);
                    // Only the message code crosses back to the main thread: 7 leads to
                    // onDownloadSuccess, 8 to onDownloadFailed.
                    handler.sendEmptyMessage(7);
                } catch (Exception ex) {
                    Logger.e(ex.getMessage());
                    handler.sendEmptyMessage(8);
                }
            }
        }.start();
    }

    /**
     * 下载H5成功后，修改本地H5版本信息，并告知主线程
     */
    private void onDownloadSuccess() {
        MPApplication.setH5Downloading(false);
        // 修改本地H5版本
        SpUtils.getDefault().putFloat("local_h5_version", version, true);
        // 通知主线程H5下载成功
        resultIntent.putExtra("h5_download_status", 0);
        localBroadcastManager.sendBroadcast(resultIntent);
        stopSelf();
    }

    /**
     * 解压H5失败，结束服务
     */
    private void onDownloadFailed() {
        MPApplication.setH5Downloading(false);
        resultIntent.putExtra("h5_download_status", 1);
        localBroadcastManager.sendBroadcast(resultIntent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            url = intent.getStringExtra("update_h5_url_bundle_key");
            // A missing version extra reads as -1.0; a null intent skips the download entirely.
            version = intent.getFloatExtra("update_h5_version_bundle_key", -1.0F);
            startDownload();
        }

        // These are assigned after startDownload has been called, yet the listener and handler
        // methods use them, so those callbacks depend on arriving after this method returns.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        resultIntent = new Intent("h5_download_receiver_intent_action");

        // The start mode is left as the base class returns it.
        return super.onStartCommand(intent, flags, startId);
    }
}
