/*
 * Requests version information from the server and routes the reply by request tag: a manual check
 * compares only the APK version and answers with a toast or the update dialog, while an automatic
 * check silently decides between offering an APK update and starting a background H5 bundle
 * download. Both paths parse the same CheckUpdateBean, flag a newer APK in preferences, record it
 * in UpdateCancelUtils and open UpdateActivity with the details in a bundle. The installed APK
 * version is compared as the fixed integer 24.
 */
package com.jalsalia.mp.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.CheckUpdateBean;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.network.NoOpHttpCallback;
import com.jalsalia.mp.service.DownloadH5Service;
import com.jalsalia.mp.update.view.UpdateActivity;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.util.UpdateCancelUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {

    private Context context;

    /**
     * These extra keys have to match the ones DownloadH5Service reads in onStartCommand.
     */
    private void startDownloadService(float version, String url, String des) {
        Intent downloadService = new Intent(this.context, DownloadH5Service.class);
        downloadService.putExtra("update_h5_url_bundle_key", url);
        downloadService.putExtra("update_h5_version_bundle_key", version);
        downloadService.putExtra("update_h5_des_bundle_key", des);
        this.context.startService(downloadService);
    }

    private void handleApkUpdate(String response) {
        CheckUpdateBean version = JsonUtils.fromJson(response, CheckUpdateBean.class);

        // A null parse result, a code other than 200 or missing data all count as a failed check.
        if (version == null || version.getCode() != 200 || version.getData() == null) {
            ToastUtils.showToast(R.string.update_check_fail);
            return;
        }
        CheckUpdateBean.Data data = version.getData();

        // The server version must be an integer string, e.g. "25" exceeds 24 and counts as new; a
        // non-numeric value throws NumberFormatException, which is not caught here.
        int newVersion = Integer.parseInt(data.getVersion());
        int localVersion = 24;
        // 新版本
        if (localVersion < newVersion) {
            SpUtils.getDefault().putBoolean("update_has_new_version", true, true);
            UpdateCancelUtils.recordCancelVersion(newVersion);

            // Only the exact string "1" makes the update mandatory; anything else, including null,
            // is optional.
            boolean isMustUpdate = "1".equals(data.getMustUpdate());
            showUpdateDialog(data.getVersionName(), data.getUrl(), data.getDescription(), isMustUpdate);
        } else {
            ToastUtils.showToast(R.string.update_already_latest);
        }

    }

    /**
     * The keys written here are the ones UpdateActivity.initViews reads back from the
     * "download_apk_bundle_key" bundle.
     */
    private void showUpdateDialog(String versionName, String url, String description, boolean isMustUpdate) {
        Bundle bundle = new Bundle();
        bundle.putString("update_version_bundle_key", versionName);
        bundle.putString("update_url_bundle_key", url);
        bundle.putString("update_log_bundle_key", description);
        bundle.putBoolean("update_must_update", isMustUpdate);

        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("download_apk_bundle_key", bundle);
        context.startActivity(intent);
    }

    /**
     * 请求最新版本信息，手动检查时使用带提示的请求标记
     */
    private void requestVersion(boolean manual) {
        Map<String, String> params = new HashMap<>();
        String type = "2";
        params.put("type", type);

        // The tag selects the branch in onVersionResponse: the automatic tag leads to
        // handleH5Update, the manual one to handleApkUpdate.
        String tag = "tag_check_update_auto";
        if (manual) {
            tag = "tag_check_update";
        }
        HttpRequests.get(ServerConfig.getBaseUrl(), "victory/upgrade/getVersion", tag, params, null, callback, true);
    }

    private NoOpHttpCallback callback = new NoOpHttpCallback() {
        @Override
        public void onError(String requestTag, int errorCode, String errorMsg) {
            onVersionResponse(false, requestTag, errorMsg);
        }

        @Override
        public void onSuccess(String requestTag, String response) {
            onVersionResponse(true, requestTag, response);
        }
    };

    /**
     * Errors on an automatic check are ignored silently, while a manual check shows the failure
     * toast.
     */
    private void onVersionResponse(boolean success, String requestTag, String response) {
        switch (requestTag) {
            case "tag_check_update_auto":
                if (success) {
                    handleH5Update(response);
                }
                break;
            case "tag_check_update":
                if (success) {
                    handleApkUpdate(response);
                } else {
                    ToastUtils.showToast(R.string.update_check_fail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理小版本H5更新
     */
    private void handleH5Update(String response) {
        CheckUpdateBean version = JsonUtils.fromJson(response, CheckUpdateBean.class);
        if (version == null || version.getCode() != 200 || version.getData() == null) {
            return;
        }

        CheckUpdateBean.Data data = version.getData();

        float localH5Version = SpUtils.getDefault().getFloat("local_h5_version");
        int newApkVersion = Integer.parseInt(data.getVersion());
        // H5 versions compare as floats, e.g. local 1.2 and server "1.3" start a bundle download.
        float newH5Version = Float.parseFloat(data.getH5Version());
        int localApkVersion = 24;

        // An APK update takes precedence; the H5 bundle is downloaded only when the APK is not
        // behind.
        if (localApkVersion < newApkVersion) {
            SpUtils.getDefault().putBoolean("update_has_new_version", true, true);
            UpdateCancelUtils.recordCancelVersion(newApkVersion);
            boolean isMustUpdate = "1".equals(data.getMustUpdate());
            // 非强制更新时，取消次数未达上限才提示
            if (isMustUpdate || UpdateCancelUtils.getCancelCount() < 3) {
                showUpdateDialog(data.getVersionName(), data.getUrl(), data.getDescription(), isMustUpdate);
            }
        } else if (localH5Version < newH5Version) {
            startDownloadService(Float.parseFloat(data.getH5Version()), data.getH5Url(), data.getH5Description());
        }
    }


    public UpdateChecker(Context context) {
        // The context is used to start both DownloadH5Service and UpdateActivity.
        this.context = context;
    }

    public void checkUpdateManually() {
        requestVersion(true);
    }

    public void checkUpdateAutomatically() {
        requestVersion(false);
    }
}
