/*
 * Gives one shared entry point for file downloads and forwards each call to HttpRequests. The tag
 * given to download is the same key that cancelDownload later uses to stop that download.
 */
package com.jalsalia.mp.data.api;

import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.network.ProgressListener;

/**
 * File downloads by tag.
 */
public final class DownloadApi {

    private static DownloadApi instance;

    private DownloadApi() {
    }

    /**
     * 单例模式
     *
     * @return instance
     */
    public static DownloadApi getInstance() {

        // The unlocked check skips the lock once the instance exists. The check repeated inside
        // the lock stops a thread that waited on the lock from making a second instance.
        if (instance == null) {
            synchronized (DownloadApi.class) {
                if (instance == null) {
                    instance = new DownloadApi();
                }
            }
        }

        return instance;
    }

    /**
     * 下载文件到 folder/fileName
     */
    public void download(String url, String tag, String folder, String fileName, ProgressListener listener) {
        HttpRequests.downloadFile(url, tag, folder, fileName, listener);
    }

    /**
     * 取消以 tag 发起的下载
     */
    public void cancelDownload(String tag) {
        HttpRequests.cancelDownload(tag);
    }
}
