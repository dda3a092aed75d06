/*
 * Screen that hosts the APK download. initViews reads the update details from the launching
 * intent, creates a DownloadPresenter with this view, and shows an MPUpdateDialog with the
 * version, log and mandatory flag. The presenter reports progress, completion or error through the
 * view callbacks; completion launches the APK install, and after either completion or error a
 * mandatory update exits the app while an optional one only closes this screen.
 */
package com.jalsalia.mp.update.view;

import android.os.Bundle;

import com.jalsalia.mp.R;
import com.jalsalia.mp.mvp.UploadContract;
import com.jalsalia.mp.presenter.DownloadPresenter;
import com.jalsalia.mp.util.AppLaunchUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.dialog.MPUpdateDialog;

import java.io.File;

public class UpdateActivity extends BaseActivity implements UploadContract.UploadView {

    private UploadContract.UploadPresenter presenter;
    private String versionName;
    private String url;
    private String updateLog;
    private String requestTag;
    private boolean mustUpdate;

    private MPUpdateDialog updateDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    public void showProgress(float process) {
        if (updateDialog != null && updateDialog.isDialogShowing()) {
            // The fraction is scaled to a percent and truncated, e.g. 0.425 gives 42.
            updateDialog.setProgress((int) (process * 100.0F));
        }
    }

    @Override
    public void attachPresenter(UploadContract.UploadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDownloaded(File file) {
        if (updateDialog != null && updateDialog.isDialogShowing()) {
            updateDialog.dismiss();
        }

        AppLaunchUtils.installApk(file);

        if (mustUpdate) {
            exitApp();
        } else {
            finish();
        }
    }

    @Override
    public void showDownloadError(String msg) {
        ToastUtils.showToast(msg);
        if (updateDialog != null && updateDialog.isDialogShowing()) {
            // Allowing state loss lets the dialog close even after the activity's state has been
            // saved.
            updateDialog.dismissAllowingStateLoss();
        }

        if (mustUpdate) {
            exitApp();
        } else {
            finish();
        }
    }

    public void startDownload() {
        // The presenter field is filled only through attachPresenter, so this needs that call to
        // have happened first.
        presenter.download(versionName, url);
    }

    public void cancelDownload() {
        presenter.cancelDownload(requestTag);
    }

    @Override
    protected void initViews() {
        new DownloadPresenter(this);

        // A missing bundle extra makes the reads below throw a NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("download_apk_bundle_key");
        versionName = bundle.getString("update_version_bundle_key");
        url = bundle.getString("update_url_bundle_key");
        updateLog = bundle.getString("update_log_bundle_key");
        mustUpdate = bundle.getBoolean("update_must_update");
        // Example: version name "2.1" gives the tag "tag_new_version_url2.1", which cancelDownload
        // passes to the presenter.
        requestTag = "tag_new_version_url" + versionName;

        // The dialog receives the version, log and mandatory flag but not the URL, which stays in
        // this activity for startDownload.
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("update_version_bundle_key", versionName);
        downloadBundle.putString("update_log_bundle_key", updateLog);
        downloadBundle.putBoolean("update_must_update", mustUpdate);

        updateDialog = new MPUpdateDialog();
        updateDialog.setArguments(downloadBundle);
        updateDialog.show(getSupportFragmentManager(), "download");
    }

}
