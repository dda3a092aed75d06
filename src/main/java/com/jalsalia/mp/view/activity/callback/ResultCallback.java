/*
 * Callback pair: a request-coded result plus a separate completion signal.
 */
package com.jalsalia.mp.view.activity.callback;

public interface ResultCallback {
    void onFinish();
    void onResult(int requestCode, Object result);
}
