/*
 * Sends user feedback: callers take the shared instance from getInstance and call submitFeedback,
 * which posts their form map to victory/feedback/add on the configured base URL and reports the
 * result through the callback.
 */
package com.jalsalia.mp.data.api;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.network.HttpRequests;

import java.util.Map;

/**
 * 反馈
 */
public final class FeedbackApi {

    private static FeedbackApi instance;

    private FeedbackApi() {
    }

    /**
     * 单例模式
     *
     * @return instance
     */
    public static FeedbackApi getInstance() {

        // The unlocked check skips synchronization once the instance exists, and the second check
        // inside the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (FeedbackApi.class) {
                if (instance == null) {
                    instance = new FeedbackApi();
                }
            }
        }

        return instance;
    }

    public void submitFeedback(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_feedback";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/feedback/add";
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }
}
