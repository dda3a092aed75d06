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
    public void upload(String filePath) {
        DownloadApi.getInstance().upload(filePath);
    }

    @Override
    public void uploadNamed(String version, String url) {
        String parentPath = StoragePathUtils.getDownloadDir();
        String fileName = "MPApp_" + version + ".apk";
        File file = new File(parentPath, fileName);
        if (file.exists()) {
            AppLaunchUtils.installApk(file);
            return;
        }
        String tag = "tag_new_version_url" + version;
        DownloadApi.getInstance().download(url, tag, parentPath, fileName, callback);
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
            view.showUploaded(file);
        }

        @Override
        public void onError(String message) {
            view.showUploadError(message);
        }
    };
}
