/*
 * Drives the loading indicator of whichever BaseActivity is on top. It is shown when a request
 * starts, hidden on error or success, and skipped when no activity is on top. onFinish does
 * nothing, so hiding depends on the error and success paths.
 */
package com.jalsalia.mp.network;

import com.jalsalia.mp.view.activity.base.BaseActivity;

public class DefaultHttpCallback implements HttpCallback {

    @Override
    public void onFinish() {

    }

    @Override
    public void onStart(String msg) {
        if (BaseActivity.topActivity() != null) {
            BaseActivity.topActivity().showLoading();
        }
    }

    @Override
    public void onError(String tag, int errorCode, String msg) {
        if (BaseActivity.topActivity() != null) {
            BaseActivity.topActivity().hideLoading();
        }
    }

    @Override
    public void onSuccess(String msg, String responseBody) {
        if (BaseActivity.topActivity() != null) {
            BaseActivity.topActivity().hideLoading();
        }
    }
}
