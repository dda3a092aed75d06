/*
 * Fetches the installer for a given version, or installs it straight away if that version's file
 * is already in the download directory. New downloads are written to a ".part" file. On finish,
 * the callback renames it to the final name and hands it to the view, so an interrupted download
 * never looks complete. Progress and error messages are forwarded to the view as they arrive.
 */
package com.jalsalia.mp.presenter;

import com.lzy.okgo.model.Progress;
import com.jalsalia.mp.data.api.DownloadApi;
import com.jalsalia.mp.mvp.UploadContract;
import com.jalsalia.mp.network.ProgressListener;
import com.jalsalia.mp.util.AppLaunchUtils;
import com.jalsalia.mp.util.StoragePathUtils;

import java.io.File;

public class DownloadPresenter implements UploadContract.UploadPresenter {
    private final UploadContract.UploadView view;

    public DownloadPresenter(UploadContract.UploadView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public void cancelDownload(String tag) {
        DownloadApi.getInstance().cancelDownload(tag);
    }

    @Override
    public void download(String version, String url) {
        String parentPath = StoragePathUtils.getDownloadDir();
        // The name depends only on the version, e.g. version 2.1 gives MPApp_2.1.apk, so a
        // finished file for the same version is reused instead of downloaded again.
        String fileName = "MPApp_" + version + ".apk";
        File file = new File(parentPath, fileName);
        if (file.exists()) {
            AppLaunchUtils.installApk(file);
            return;
        }
        // Built from the version, e.g. version 2.1 gives tag_new_version_url2.1.
        String tag = "tag_new_version_url" + version;
        // 下载到临时文件，完成后才改为安装包的名字，中断留下的文件不会被当作完整的安装包
        DownloadApi.getInstance().download(url, tag, parentPath, fileName + ".part", callback);
    }

    private ProgressListener callback = new ProgressListener() {
        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(float progress) {
            view.showProgress(progress);
        }

        @Override
        public void onFinish(File file) {
            // Drops the suffix to recover the final name, e.g. MPApp_2.1.apk.part becomes
            // MPApp_2.1.apk, which the exists check in download then finds.
            File apk = new File(file.getParent(), file.getName().replace(".part", ""));
            file.renameTo(apk);
            view.showDownloaded(apk);
        }

        @Override
        public void onError(String message) {
            view.showDownloadError(message);
        }
    };
}
