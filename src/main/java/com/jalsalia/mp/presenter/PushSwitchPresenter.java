/*
 * Reads and changes the push-notification switches for the current store and device. Both requests
 * send the store id saved at login and the push device id. Only the status reply, tagged
 * url_post_get_push_switch_status, has a handler; it is checked and then passed whole to the view.
 * Other replies and all errors go no further than the DefaultHttpCallback base handling.
 */
package com.jalsalia.mp.presenter;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.PushApi;
import com.jalsalia.mp.data.bean.PushSwitchStatusBean;
import com.jalsalia.mp.mvp.PushSettingContract.PushSettingPresenter;
import com.jalsalia.mp.mvp.PushSettingContract.PushSettingView;
import com.jalsalia.mp.network.DefaultHttpCallback;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PushSwitchPresenter implements PushSettingPresenter {

    public PushSwitchPresenter(PushSettingView view) {
        this.view = view;
        this.view.attachPresenter(this);
        preferenceStore = SpUtils.getDefault();
    }

    private PushSettingView view;
    private SpUtils preferenceStore;

    /**
     * Only one success tag is handled, so the reply to updateStatus produces no view call here.
     */
    private HttpCallback pushCallback = new DefaultHttpCallback() {

        @Override
        public void onError(String tag, int errorCode, String errorMessage) {
            // Errors get only the base handling; the view is not told when a request fails in
            // transport.
            super.onError(tag, errorCode, errorMessage);
        }


        @Override
        public void onSuccess(String tag, String responseBody) {
            super.onSuccess(tag, responseBody);
            switch (tag) {
                case "url_post_get_push_switch_status":
                    onPushStatusResponse(responseBody);
                    break;
            }
        }
    };


    private void onPushStatusResponse(String responseBody) {
        PushSwitchStatusBean result = JsonUtils.fromJson(responseBody, PushSwitchStatusBean.class);

        // Success needs code 200 and a non-empty status list; an empty list is treated like a
        // failure.
        if (result != null && result.getCode() == 200
                && result.getData() != null && result.getData().size() > 0) {
            view.showStatus(result);
        } else {
            // The server message is preferred; a missing reply or an empty message falls back to
            // the local text.
            String message = result != null && !StringUtils.isEmpty(result.getMsg()) ?
                    result.getMsg() : MPApplication.getInstance().getString(R.string.push_switch_status_get_fail);
            view.showSettingError(message);
        }

    }

    @Override
    public void loadStatus() {

        Map<String, String> params = new HashMap<String, String>(6);

        String deviceId = DeviceUtils.getPushDeviceId();
        String storeId = preferenceStore.getString("login_store_id");
        // The store id comes from storage written at login, so the status shown belongs to the
        // store selected last.
        params.put("storeId", storeId);
        params.put("deviceId", deviceId);

        PushApi.getInstance().getPushSwitchStatus(params, pushCallback);
    }


    @Override
    public void updateStatus(String menuKey, String type, String status) {

        Map<String, String> params = new HashMap<String, String>(5);
        String storeId = preferenceStore.getString("login_store_id");
        String deviceId = DeviceUtils.getPushDeviceId();
        params.put("storeId", storeId);
        params.put("deviceId", deviceId);
        // menuKey, type and status are passed as given, as strings, together with the store and
        // device ids.
        params.put("menuKey", menuKey);
        params.put("type", type);
        params.put("status", status);

        // The view is not refreshed from this reply; a later loadStatus is needed to show the new
        // state.
        PushApi.getInstance().changePushSwitch(params, pushCallback);

    }

}
