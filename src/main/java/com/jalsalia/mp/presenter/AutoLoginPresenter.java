/*
 * Logs in again with a stored user id and token and reports the outcome to the password view.
 * loginWithToken posts the request through LoginApi with the callback field. The callback routes
 * the "tag_post_login" result to onLoginResult. On code 200 that starts the MChat client and shows
 * success; otherwise it shows an error. The constructor registers the presenter on the view before
 * any request can be made.
 */
package com.jalsalia.mp.presenter;

import com.synerel.mchat.MChatManager;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.LoginApi;
import com.jalsalia.mp.data.bean.LoginBean;
import com.jalsalia.mp.mvp.PasswordContract;
import com.jalsalia.mp.network.DefaultHttpCallback;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginPresenter implements PasswordContract.PasswordPresenter {

    private final PasswordContract.PasswordView view;

    public AutoLoginPresenter(PasswordContract.PasswordView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public void loginWithToken(String userId, String token) {
        // Each token login also sends the device id, a fixed source name and the first
        // non-loopback IPv4 address, or "" when there is none.
        Map<String, String> params = new HashMap<>(4);
        params.put("userId", userId);
        params.put("token", token);
        params.put("deviceId", DeviceUtils.getDeviceUuid().toString());
        params.put("source", "vipstore_app_android");
        params.put("userIp", NetworkUtils.getClientIp());

        LoginApi.getInstance().login(params, callback);
    }

    private void onLoginResult(String response) {
        LoginBean data = JsonUtils.fromJson(response, LoginBean.class);
        // Null data means the response was empty or could not be parsed, and it is handled like a
        // non-200 code.
        if (data != null && data.getCode() == 200) {
            String appName = MPApplication.getInstance().getString(R.string.app_name_push);
            Map<String, String> params = new HashMap<>();
            // MChat gets the token and user id read from default preferences, not the values
            // passed to loginWithToken. It also gets a device id derived from the push app name
            // and a fixed app version string.
            params.put("supToken", SpUtils.getDefault().getString("login_sup_token"));
            params.put("userId", SpUtils.getDefault().getString("login_user_id"));
            params.put("appVersion", "2.6.2");
            params.put("deviceToken", DeviceUtils.generateDeviceUuid(MPApplication.getInstance(),appName ).toString());
            //调用mchat初始化
            MChatManager.INSTANCE.initMChat(params);
            view.showSuccess();
        } else {
            if (data != null && !StringUtils.isEmpty(data.getMsg())) {
                view.showLoginError(data.getCode(), data.getMsg());
            } else {
                // Falls back to code -1 and a generic auto-login failure text when the server gave
                // no message.
                view.showLoginError(-1, MPApplication.getInstance().getString(R.string.splash_auto_login_fail));
            }
        }
    }

    /**
     * Assigned in a field initializer, which runs before the constructor body, so the callback
     * exists before loginWithToken can be called.
     */
    private HttpCallback callback = new DefaultHttpCallback() {
        @Override
        public void onError(String tag, int status, String msg) {
            super.onError(tag, status, msg);
            // Only the login tag is handled here; any other tag ends after the default handling in
            // super.
            switch (tag) {
                case "tag_post_login":
                    view.showLoginError(-1, msg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(String tag, String msg) {
            super.onSuccess(tag, msg);
            switch (tag) {
                case "tag_post_login":
                    onLoginResult(msg);
                    break;
                default:
                    break;
            }
        }
    };
}
