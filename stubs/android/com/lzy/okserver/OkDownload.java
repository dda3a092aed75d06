/* Stand-in for OkServer 2's download manager (not served by any registry here): tasks by tag. */
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, Request<java.io.File, ? extends Request> request) {
        DownloadTask task = INSTANCE.tasks.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            INSTANCE.tasks.put(tag, task);
        }
        return task;
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    public DownloadTask removeTask(String tag) {
        return tasks.remove(tag);
    }
}
