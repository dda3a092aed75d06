/*
 * Groups menu, to-do, home-statistics, unread-message and push-config requests behind one lazily
 * created instance. The push-config and menu calls post a body map with postWithTokens. The to-do
 * count posts a body map together with a second map of extra parameters. The home statistics and
 * unread-message calls go through HttpRequests.get with both trailing flags false. Every path
 * hangs off ServerConfig's base URL, and results come back only through the supplied callback.
 */
package com.jalsalia.mp.data.api;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.network.HttpRequests;

import java.util.Map;

public class MenuApi {
    private static MenuApi instance;

    private MenuApi() {
    }

    public static MenuApi getInstance() {
        // Double-checked creation: once the instance is set, the lock is skipped, and the inner
        // check stops a second construction by a thread that waited on the lock.
        if (instance == null) {
            synchronized (MenuApi.class) {
                if (instance == null) {
                    instance = new MenuApi();
                }
            }
        }
        return instance;
    }

    /**
     * 插入推送配置
     *
     * @param bodyParams   body的参数
     * @param httpCallback 回调
     */
    public void insertPushConfig(Map<String, String> bodyParams, HttpCallback httpCallback) {
        String tag = "tag_post_push_switch";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/push/insterPushConfig";
        HttpRequests.postWithTokens(url, uri, tag, bodyParams, null, httpCallback, true);
    }

    /**
     * 获取菜单
     *
     * @param param    参数
     * @param callback 回调
     */
    public void getAppMenu(Map<String, String> param, HttpCallback callback, boolean needLoading) {
        String tag = "tag_post_get_app_menu";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/menu/getMenu";
        // needLoading is forwarded into the final slot, which the other methods here fill with a
        // fixed true or false.
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, needLoading);
    }

    /**
     * 获取待办数量
     *
     * @param param    参数
     * @param rqParam  扩展参数
     * @param callback 回调
     */
    public void getTodoNum(Map<String, String> param, Map<String, String> rqParam, HttpCallback callback) {
        String tag = "tag_post_get_todo_num";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/menu/forwardList";
        // rqParam travels as a separate map next to param, while the other post calls in this
        // class pass null there.
        HttpRequests.postWithTokens(url, uri, tag, param, rqParam, callback, false);
    }

    /**
     * 获取首页统计数据
     */
    public void getHomeData(Map<String, String> param, Map<String, String> rqParam, HttpCallback httpCallback) {
        String tag = "tag_post_get_home_data";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/forward/mpdata/homepage/homepageStatistics";
        // Uses the eight-argument GET helper instead of a post; both trailing flags are false, as
        // in getUnreadMessages.
        HttpRequests.get(url, uri, tag, param, rqParam, httpCallback, false, false);
    }

    /**
     * 获取未读消息
     *
     * @param param        参数
     * @param rqParam      扩展参数
     * @param httpCallback 回调
     */
    public void getUnreadMessages(Map<String, String> param, Map<String, String> rqParam, HttpCallback httpCallback) {
        String tag = "tag_post_get_unread_message";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/pushMsg/getList";
        HttpRequests.get(url, uri, tag, param, rqParam, httpCallback, false, false);
    }
}
