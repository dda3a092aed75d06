/*
 * Single-method listener receiving a result object tagged with its request code.
 */
package com.jalsalia.mp.view.activity.callback;

public interface ResultListener {
    void onResult(int requestCode, Object result);
}
