/*
 * Receives start, fractional progress, the finished file or an error message from downloadFile.
 */
package com.jalsalia.mp.network;

import com.lzy.okgo.model.Progress;

import java.io.File;

public interface ProgressListener {
    void onStart(Progress progress);
    void onProgress(float progressFloat);
    void onFinish(File file);
    void onError(String msg);
}
