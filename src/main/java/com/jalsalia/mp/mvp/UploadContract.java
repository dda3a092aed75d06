package com.jalsalia.mp.mvp;

import java.io.File;

/**
 * Downloads the new version's APK, or cancels that download by its tag.
 */
public interface UploadContract {
    interface UploadView extends BaseView<UploadPresenter> {
        void showProgress(float progress);
        void showDownloaded(File file);
        void showDownloadError(String error);
    }

    interface UploadPresenter extends Presenter {
        void cancelDownload(String tag);
        void download(String version, String url);
    }
}
