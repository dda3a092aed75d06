/*
 * Implements every HttpCallback method as empty, for requests whose results are ignored.
 */
package com.jalsalia.mp.network;

/**
 * Http请求回调
 */
public class NoOpHttpCallback implements HttpCallback {

    @Override
    public void onFinish() {

    }

    @Override
    public void onStart(String msg) {

    }

    @Override
    public void onError(String tag, int errorCode, String msg) {

    }

    @Override
    public void onSuccess(String msg, String responseBody) {

    }
}
