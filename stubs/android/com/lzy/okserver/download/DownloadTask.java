/*
 * Stand-in for OkServer 2's download task: fetches the request's URL with OkHttp on a worker
 * thread into folder/fileName (the URL's last segment when no name is given) and reports each step
 * to the registered listeners on the main thread.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadTask {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Request<File, ? extends Request> request;
    private final Progress progress = new Progress();
    /**
     * Null until folder() is called, unlike OkServer, whose task starts with the manager's default
     * download folder.
     */
    private String folder;
    private String fileName;
    private volatile Call call;
    private volatile boolean removed;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress.tag = tag;
    }

    /**
     * Does nothing here; in OkServer it stores the task's progress in its database so that the
     * task can be restored later.
     */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Each call posts onStart and starts a new thread; OkServer instead queues the task on its
     * pool and ignores a task that is already waiting or running.
     */
    public void start() {
        post(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    public void remove(boolean deleteFile) {
        removed = true;
        OkDownload.getInstance().removeTask(progress.tag);
        if (call != null) call.cancel();
        if (deleteFile) target().delete();
        post(4);
    }

    private File target() {
        return new File(folder, fileName);
    }

    private void download() {
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(
                    new okhttp3.Request.Builder().url(request.getUrl()).header("Range", "bytes=0-").build());
            progress.url = call.request().url().toString();
            if (fileName == null) fileName = call.request().url().pathSegments().get(call.request().url().pathSize() - 1);
            Response response = call.execute();
            try {
                if (response.code() == 404 || response.code() >= 500) throw new IOException("HTTP " + response.code());
                new File(folder).mkdirs();
                progress.totalSize = response.body().contentLength();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(target());
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        if (progress.totalSize > 0) progress.fraction = progress.currentSize * 1f / progress.totalSize;
                        // Reports after every read; OkServer limits progress callbacks to a
                        // refresh interval.
                        post(1);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            progress.fraction = 1f;
            post(3);
        } catch (Exception e) {
            if (removed) return;
            progress.exception = e;
            post(2);
        }
    }

    private void post(final int step) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    switch (step) {
                        case 0: listener.onStart(progress); break;
                        case 1: listener.onProgress(progress); break;
                        case 2: listener.onError(progress); break;
                        case 3: listener.onFinish(target(), progress); break;
                        default: listener.onRemove(progress);
                    }
                }
            }
        });
    }
}
