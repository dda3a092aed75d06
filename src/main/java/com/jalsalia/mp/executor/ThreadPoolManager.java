/*
 * Holds one process-wide ThreadPoolExecutor that the upload tasks run on, created lazily by the
 * first getInstance call.
 */
package com.jalsalia.mp.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static volatile ThreadPoolManager instance;
    private ThreadPoolExecutor executor;

    private ThreadPoolManager(){
        // Three core and three maximum threads over a deque with no set capacity, so further tasks
        // wait in the queue rather than start new threads.
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadPoolManager getInstance(){
        if(null == instance){
            synchronized (ThreadPoolManager.class){
                if(null == instance){
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor(){
        return executor;
    }
}
