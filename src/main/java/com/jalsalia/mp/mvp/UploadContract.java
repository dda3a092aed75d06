package com.jalsalia.mp.mvp;

import java.io.File;

/**
 * uploadNamed differs from upload only by the added md5 argument.
 */
public interface UploadContract {
    interface UploadView extends View2<UploadPresenter> {
        void showProgress(float progress);
        void showUploaded(File file);
        void showUploadError(String error);
    }

    interface UploadPresenter extends Presenter {
        void upload(String path);
        void uploadNamed(String path, String md5);
    }
}
