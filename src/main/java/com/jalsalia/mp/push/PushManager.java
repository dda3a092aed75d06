/*
 * Configures the push SDK for this app and reports the device to the push server. initPush copies
 * the server URLs, the push app name, a device id and the stored login user id into
 * NotificationManage, creates the PushNotifier, may show a one-time hint toast, and only then
 * calls startPushService. reportDeviceRegistration sends device and build details, together with a
 * caller-given user, status, warehouse and vipruid, as query parameters of one GET request.
 */
package com.jalsalia.mp.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.sdk.push.HttpPushMessage;
import com.jalsalia.sdk.push.NotificationManage;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

    public void initPush(Context context){
        String appName = context.getString(R.string.app_name_push);
        // mid is the string form of the UUID that DeviceUtils generates for this context and push
        // app name; reportDeviceRegistration sends a value from the same call as device_token.
        String mid = String.valueOf(DeviceUtils.generateDeviceUuid(context, appName));
        NotificationManage.setNotificationBaseUrl(context, ServerConfig.getWebUrl());
        NotificationManage.setNotificationMqttHost(context, ServerConfig.getTcpUrl());
        NotificationManage.setAcceptNotice(true);
        NotificationManage.setAppName(context, appName);
        NotificationManage.setChannelId(context, null);
        NotificationManage.setMid(context, mid);
        NotificationManage.setVipruid(context,SpUtils.getDefault().getString("login_user_id"));
        NotificationManage.setWareHouse(context, null);
        NotificationManage.setBroadcastMsgReceived(context, "broadcast_message_arrived");

        // Posts an empty message through the notifier before the push service starts
        PushNotifier.getInstance(context).showNotification(new HttpPushMessage());
        // The flag is cleared right after the toast, so the hint shows at most once until
        // something sets MPApplication.enabled again.
        if(MPApplication.enabled){
            ToastUtils.showToast(R.string.push_hint, Toast.LENGTH_LONG);
            MPApplication.enabled = false;
        }

        NotificationManage.startPushService(context);
    }

    public void reportDeviceRegistration(Context context, String userId, String status,
                                         String warehouse, String vipruid){
        String appName = context.getResources().getString(R.string.app_name_push);
        String deviceUuid = DeviceUtils.generateDeviceUuid(context, appName).toString();
        String marsCid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("app_name", appName);
        params.put("app_version", "2.6.2");
        params.put("user_id", userId);
        params.put("device_token", deviceUuid);
        params.put("mars_cid", marsCid);
        params.put("status", status);
        params.put("warehouse", warehouse);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("device", Build.MODEL);
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("channel", null);
        params.put("vipruid", vipruid);
        // Null values such as channel go into the map as they are; how they are encoded is left to
        // HttpRequests.
        HttpRequests.get(ServerConfig.getWebUrl() + "/apns/device_reg", "", "tag_get_reg_push",
                 params, null, null, false);
    }
}
