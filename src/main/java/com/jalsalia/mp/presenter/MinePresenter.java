/*
 * Backs the personal page. It loads the latest score, the store count and the store list, switches
 * store and logs out, reporting each result to the ScoreView. All requests share mineCallback,
 * which sends each reply by tag to its parser. Store id, session token and af token are read from
 * the preference store written during login. Logout runs in two stages: the chat session is left
 * first, and the logout request is sent from that exit callback's success branch.
 */
package com.jalsalia.mp.presenter;

import android.provider.Settings;

import com.synerel.mchat.MChatManager;
import com.synerel.mchat.interfaces.ExitMChatCallBack;
import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.UserApi;
import com.jalsalia.mp.data.bean.LatestScoreBean;
import com.jalsalia.mp.data.bean.LogoutBean;
import com.jalsalia.mp.data.bean.StoreBean;
import com.jalsalia.mp.data.bean.SwitchStoreBean;
import com.jalsalia.mp.mvp.ScoreContract.ScorePresenter;
import com.jalsalia.mp.mvp.ScoreContract.ScoreView;
import com.jalsalia.mp.network.DefaultHttpCallback;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinePresenter implements ScorePresenter {

    public MinePresenter(ScoreView view) {
        this.view = view;
        this.view.attachPresenter(this);
        // Gives access to the values saved by the login flow, such as login_store_id.
        preferenceStore = SpUtils.getDefault();
    }


    private SpUtils preferenceStore;
    private ScoreView view;

    /**
     * Error and success cases differ: the store-count tag has a success case but no error case, so
     * a failed count request shows nothing.
     */
    private HttpCallback mineCallback = new DefaultHttpCallback() {
        @Override
        public void onError(String tag, int errorCode, String errorMessage) {
            super.onError(tag, errorCode, errorMessage);
            switch (tag) {
                case "tag_post_logout":
                    view.showLogoutError(errorMessage);
                    break;
                case "tag_post_mine_get_store_list":
                    view.showMessage(errorMessage);
                    break;
                case "tag_post_get_latest_score":
                    view.showNotice(errorMessage);
                    break;
                case "tag_post_switch_store":
                    view.showSwitchStoreError();
                    break;
            }
        }

        @Override
        public void onSuccess(String tag, String responseBody) {
            super.onSuccess(tag, responseBody);
            switch (tag) {
                case "tag_post_logout":
                    onLogoutResponse(responseBody);
                    break;
                // Count and list use separate tags, so the same StoreBean body leads to
                // showStoreCount in one case and showStoreChoice in the other.
                case "tag_post_mine_get_store_list_size":
                    onMineStoreCountResponse(responseBody);
                    break;
                case "tag_post_mine_get_store_list":
                    onMineStoreListResponse(responseBody);
                    break;
                case "tag_post_switch_store":
                    onSwitchStoreResponse(responseBody);
                    break;
                case "tag_post_get_latest_score":
                    onLatestScoreResponse(responseBody);
                    break;
            }
        }
    };

    private void onLogoutResponse(String responseBody) {
        LogoutBean result = JsonUtils.fromJson(responseBody, LogoutBean.class);
        if (result != null && result.getCode() == 200) {
            view.showLoggedOut();
        } else {
            if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                view.showLogoutError(result.getMsg());
            } else {
                view.showLogoutError(MPApplication.getInstance().getString(R.string.logout_fail));
            }
        }
    }

    private void onMineStoreCountResponse(String responseBody) {

        StoreBean result = JsonUtils.fromJson(responseBody, StoreBean.class);

        // A non-200 reply or an empty list gives no feedback; otherwise the whole list is passed
        // and the view derives the count.
        if (result != null && result.getCode() == 200) {
            if (result.getData() != null && result.getData().size() > 0) {
                List<StoreBean.Data> storeList = result.getData();
                view.showStoreCount(storeList);
            }
        }
    }

    private void onMineStoreListResponse(String responseBody) {
        StoreBean result = JsonUtils.fromJson(responseBody, StoreBean.class);
        // Success needs a non-empty list; a failure with an empty message is silent.
        if (result != null && result.getCode() == 200
                && result.getData() != null && result.getData().size() > 0) {
            List<StoreBean.Data> storeList = result.getData();
            view.showStoreChoice(storeList);
        } else {
            if (result != null  && !StringUtils.isEmpty(result.getMsg())) {
                view.showMessage(result.getMsg());
            }
        }
    }

    private void onSwitchStoreResponse(String responseBody) {

        SwitchStoreBean result = JsonUtils.fromJson(responseBody, SwitchStoreBean.class);

        // Any failed check, including a 200 reply without data, shows the generic switch error.
        if (result != null && result.getCode() == 200 && result.getData() != null) {
            view.showStoreSwitched(result.getData().getStoreId(), result.getData().getStoreName());
        } else {
            view.showSwitchStoreError();
        }
    }

    /**
     * The response wraps a second result whose code is checked as well;
     * its message is shown when present, a default message otherwise.
     */
    private void onLatestScoreResponse(String responseBody) {
        LatestScoreBean result = JsonUtils.fromJson(responseBody, LatestScoreBean.class);
        // The outer code must be 200 before the inner result is examined; otherwise the default
        // failure notice is shown.
        if (result != null && result.getCode() == 200 && result.getData() != null) {

            LatestScoreBean.Data1 tmpData = result.getData();

            // E.g. outer 200 with inner 500 and message "busy" shows "busy" as a notice, while
            // inner 200 with data shows the score.
            if (tmpData != null && tmpData.getCode() == 200
                    && tmpData.getData() != null) {
                view.showLatestScore(result.getData().getData());
            } else if (tmpData != null && !StringUtils.isEmpty(tmpData.getMsg())) {
                view.showNotice(tmpData.getMsg());
            } else {
                view.showNotice(MPApplication.getInstance().getString(R.string.mine_get_latest_score_fail));
            }
        } else {
            view.showNotice(MPApplication.getInstance().getString(R.string.mine_get_latest_score_fail));
        }
    }

    /**
     * Requests the latest score, sending the session tokens as cookies.
     */
    @Override
    public void loadScore() {

        String storeId = SpUtils.getDefault().getString("login_store_id");
        String supToken = SpUtils.getDefault().getString("login_sup_token");
        String afToken = SpUtils.getDefault().getString("login_sup_af_token");
        Map<String, String> headers = new HashMap<>();

        StringBuilder buffer = new StringBuilder();
        // The cookie string has the form sup_token=<sup>;sup_af_token=<af>;storeId=<id>, e.g.
        // tokens A and B with store 7 give sup_token=A;sup_af_token=B;storeId=7.
        buffer.append("sup_token").append('=')
                .append(supToken).append(';')
                .append("sup_af_token").append('=')
                .append(afToken).append(';')
                .append("storeId").append('=')
                .append(storeId);
        headers.put("Cookie", buffer.toString());
        // The af token is sent a second time as its own header next to the cookie.
        headers.put("Sup-Af-Token", afToken);
        // No body parameters; the session travels only in the headers built above.
        UserApi.getInstance().getLatestScore(null, headers, mineCallback);
    }


    /** Requests the store list to get the number of stores */
    @Override
    public void loadStoreCount(String userId) {
        // Reuses the store list to count stores; the userId argument is not part of the request.
        UserApi.getInstance().getStoreListSize(null, mineCallback);
    }

    /**
     * Leaves the chat, then logs out.
     */
    @Override
    public void logout(String userId, final String storeToken) {

        // On exit failure only a log entry and a toast result, and no logout request is sent.
        MChatManager.INSTANCE.exitMChat(new ExitMChatCallBack() {
            @Override
            public void fail() {
                Logger.e("ExitMChatCallBack failed...");
                ToastUtils.showToast(R.string.logout_chat_failed);
            }

            @Override
            public void success() {

                Logger.e("ExitMChatCallBack success...");
                Map<String, String> params = new HashMap<String, String>();
                // The push device id is sent twice, as deviceId and device_token; the Android ID
                // from Settings.Secure goes in mars_cid and the stored store id in vipruid.
                params.put("deviceId", DeviceUtils.getPushDeviceId());
                params.put("storeToken", storeToken);
                params.put("app_name", MPApplication.getInstance().getString(R.string.app_name_push));
                // The app version is a fixed string, the same one the login flow passes when
                // initialising chat.
                params.put("app_version", "2.6.2");
                params.put("device_token", DeviceUtils.getPushDeviceId());
                String android_id = Settings.Secure.getString(MPApplication.getInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("mars_cid", android_id);
                params.put("vipruid", preferenceStore.getString("login_store_id"));

                // The reply is parsed by onLogoutResponse, which calls showLoggedOut on code 200.
                UserApi.getInstance().logout(params, mineCallback);
            }
        });
    }

    // 在这里去旧 店铺id，新店铺id
    @Override
    public void switchStore(String supToken, String storeId, String storeName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("supToken", supToken);
        params.put("storeId", storeId);
        params.put("storeName", storeName);
        // The push device id is sent here instead of the device UUID that the login flow's switch
        // request omits.
        params.put("device_id", DeviceUtils.getPushDeviceId());
        // The current store id is read from storage at call time, before any reply of this switch
        // is handled.
        params.put("oldStoreId", preferenceStore.getString("login_store_id"));

        UserApi.getInstance().switchStore(params, mineCallback);
    }

    @Override
    public void loadStoreList(String userId) {
        // Store list for the chooser; the reply, or its error message, reaches the view through
        // the store-list tag.
        UserApi.getInstance().getStoreList(null, mineCallback);
    }
}
