/*
 * Reads and toggles push-notification switches on the server. Both methods post a caller-built
 * body map with postWithTokens to a path under victory/push on the base URL, with the final flag
 * true, and report back only through the callback.
 */
package com.jalsalia.mp.data.api;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.network.HttpRequests;

import java.util.Map;

public class PushApi {
    private static PushApi instance;

    private PushApi() {
    }

    public static PushApi getInstance() {
        // The outer check skips locking after creation, and the inner check inside the lock keeps
        // racing threads from building two instances.
        if (instance == null) {
            synchronized (PushApi.class) {
                if (instance == null) {
                    instance = new PushApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取推送开关状态
     *
     * @param bodyParams   body的参数
     * @param httpCallback 回调
     */
    public void getPushSwitchStatus(Map<String, String> bodyParams, HttpCallback httpCallback) {
        // This tag starts with "url_", while the other request tags in these classes start with
        // "tag_".
        String tag = "url_post_get_push_switch_status";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/push/pushList";
        HttpRequests.postWithTokens(url, uri, tag, bodyParams, null, httpCallback, true);
    }

    /**
     * 推送开关切换
     * @param bodyParams 参数
     * @param httpCallback 回调
     */
    public void changePushSwitch(Map<String, String> bodyParams, HttpCallback httpCallback) {
        String tag = "tag_post_change_switch";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/push/switchPushConfig";
        HttpRequests.postWithTokens(url, uri, tag, bodyParams, null, httpCallback, true);
    }
}
