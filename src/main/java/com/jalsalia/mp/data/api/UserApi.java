/*
 * Handles account requests: logout, reading the latest score, and listing or switching stores.
 * Most methods post a parameter map with postWithTokens. getLatestScore instead issues a GET with
 * an extra parameter map and both trailing flags false. Each request uses the base URL from
 * ServerConfig and delivers its result only through the caller's callback.
 */
package com.jalsalia.mp.data.api;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.network.HttpRequests;

import java.util.Map;

public final class UserApi {

    private static UserApi instance;

    private UserApi() {
    }

    /**
     * 单例模式
     *
     * @return instance
     */
    public static UserApi getInstance() {

        // The lock is taken only while the instance is still null, and the second check under it
        // keeps concurrent first callers from constructing twice.
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }

        return instance;
    }

    /**
     * 退出登陆
     *
     * @param param    参数
     * @param callback 回调
     */
    public void logout(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_logout";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/loginOut";
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

    /**
     * 获取dsr最新积分
     *
     * @param param         参数
     * @param rqParamExtend 扩展参数
     * @param callback      回调
     */
    public void getLatestScore(Map<String, String> param, Map<String, String> rqParamExtend, HttpCallback callback) {

        String tag = "tag_post_get_latest_score";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/forward/mp-rule/dsr/getLatestScore-SUP";
        // The path runs through victory/forward/, like MenuApi's home statistics call, and goes
        // through the GET helper rather than a post.
        HttpRequests.get(url, uri, tag, param, rqParamExtend, callback, false, false);
    }

    /**
     * 获取门店列表-数量
     *
     * @param param    参数
     * @param callback 回调
     */
    public void getStoreListSize(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_mine_get_store_list_size";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/store/getStoreList";
        // Same path as getStoreList below, but with a distinct tag and false in the final slot
        // where getStoreList passes true.
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, false);
    }

    /**
     * 获取门店列表-门店列表
     *
     * @param param    参数
     * @param callback 回调
     */
    public void getStoreList(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_mine_get_store_list";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/store/getStoreList";
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

    /**
     * 切换门店
     *
     * @param param    参数
     * @param callback 回调
     */
    public void switchStore(Map<String, String> param, HttpCallback callback) {
        String tag = "tag_post_switch_store";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/store/switchStoreId";
        // Tag and path are identical to LoginApi.switchStore.
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

}
