/*
 * Wraps the login-flow endpoints in one shared object. Each method posts the caller-built
 * parameter map through HttpRequests.postWithTokens to a fixed path under ServerConfig's base URL,
 * using its own request tag, and hands the response to the caller's callback. Nothing is stored
 * between calls, so nothing here enforces an order between the captcha, login, challenge, session
 * and store steps.
 */
package com.jalsalia.mp.data.api;

import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.network.HttpRequests;

import java.util.Map;

/**
 * 登陆
 */
public final class LoginApi {

    private static LoginApi instance;

    private LoginApi() {
    }

    /**
     * 单例模式
     *
     * @return instance
     */
    public static LoginApi getInstance() {

        // The first null check avoids taking the lock on every call; the repeat inside the lock
        // keeps two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LoginApi.class) {
                if (instance == null) {
                    instance = new LoginApi();
                }
            }
        }

        return instance;
    }

    /**
     * 登陆
     *
     * @param param    参数
     * @param callback 回调
     */
    public void login(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_login";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/login";
        // The final argument is true for every call in this class except requestCaptcha. It is the
        // same slot that MenuApi.getAppMenu fills from its needLoading parameter.
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

    /**
     * 获取验证码
     *
     * @param param    参数
     * @param callback 回调
     */
    public void requestCaptcha(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_get_login_verification_code";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/getCaptcha";
        // Passes false in the final slot, unlike the other login requests.
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, false);
    }

    /**
     * 获取门店列表
     *
     * @param param    参数
     * @param callback 回调
     */
    public void getStoreList(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_login_get_store_list";
        String url = ServerConfig.getBaseUrl();
        // UserApi.getStoreList and getStoreListSize post to this same path under different tags,
        // so each caller's request can be told apart by its tag.
        String uri = "victory/store/getStoreList";
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

    /**
     * 计算并创建challenge
     *
     * @param param    参数
     * @param callback 回调
     */
    public void createChallenge(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_calculate_and_create_challenge";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/calculateAndCreateChallenge";
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

    /**
     * 通过用户id和challenge token登陆
     *
     * @param param    参数
     * @param callback 回调
     */
    public void loginByUserIdAndChallengeToken(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_login_by_userid_and_challengetoken";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/loginByUserIdAndChallengeToken";
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }

    /**
     * 创建会话
     *
     * @param param    参数
     * @param callback 回调
     */
    public void createSession(Map<String, String> param, HttpCallback callback) {

        String tag = "tag_post_session_create";
        String url = ServerConfig.getBaseUrl();
        String uri = "victory/sessionCreate";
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
        // Uses the same tag and path as UserApi.switchStore, so requests from either class carry
        // an identical tag.
        HttpRequests.postWithTokens(url, uri, tag, param, null, callback, true);
    }
}
