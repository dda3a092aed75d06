/*
 * Reports usage analytics to a fixed tracking server as GET requests. trackSessionStart sends a
 * device and app profile and creates the session id that later page and activity events carry, so
 * it must run before those events for them to share a session. Each public entry point takes the
 * class lock and checks the enabled flag before sending. That lock also orders the write of
 * sessionId against the reads of it.
 */
package com.jalsalia.mp.tracking;

import android.os.Build;
import android.webkit.WebView;

import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.NetworkUtils.NetworkType;
import com.jalsalia.mp.util.ScreenUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TrackingReporter {
    /**
     * Gates the three public tracking calls; when it is false, they send nothing.
     */
    private static boolean enabled = true;
    /**
     * Stays null until trackSessionStart runs, so page or activity events sent before then put a
     * null session_id into their maps.
     */
    private static String sessionId; // 启动时生成，之后每次记录用户行为都使用同一个session_id

    /**
     * Maps each listed network state to a label of the same spelling, for example NETWORK_4G gives
     * "NETWORK_4G". Any other value gives an empty string.
     */
    private static String networkTypeName(NetworkType networkType) {
        String networkTypeName; // 网络类型(2g/3g/4g /wifi)
        switch (networkType) {
        case NETWORK_WIFI:
            networkTypeName = "NETWORK_WIFI";
            break;
        case NETWORK_4G:
            networkTypeName = "NETWORK_4G";
            break;
        case NETWORK_3G:
            networkTypeName = "NETWORK_3G";
            break;
        case NETWORK_2G:
            networkTypeName = "NETWORK_2G";
            break;
        case NETWORK_UNKNOWN:
            networkTypeName = "NETWORK_UNKNOWN";
            break;
        case NETWORK_NO:
            networkTypeName = "NETWORK_NO";
            break;
        default:
            networkTypeName = "";
            break;
        }
        return networkTypeName;
    }

    private static void sendSessionStart() {
        MPApplication application = MPApplication.getInstance();
        String appName = "mp_app_android"; // app名称
        String appVersion = "2.6.2"; // app版本
        String factory = Build.MANUFACTURER; // 手机品牌
        String phoneModel = Build.MODEL; // 手机型号
        // Width comes first, for example "1080x1920".
        String screenResolution = ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight(); // 屏幕尺寸
        String sourceChannel = networkTypeName(NetworkUtils.getNetworkType()); // 网络类型(2g/3g/4g /wifi)
        String opsystem = "android";// 系统
        String opsystemVersion = Build.VERSION.RELEASE; // 系统版本
        // The imei field is always sent as an empty string.
        String vstoken = ""; // IMEI码 为空
        String appCreateTime = String.valueOf(System.currentTimeMillis()); // 当前时间
        String deviceId = DeviceUtils.getDeviceUuid().toString();
        String service = "mobile.clientbaseinfo.logger";
        Map<String, String> params = new HashMap<>();

        params.put("service", service);
        params.put("app_name", appName);
        params.put("app_version", appVersion);
        params.put("factory", factory);
        params.put("phone_model", phoneModel);
        params.put("screen_resolution", screenResolution);
        params.put("opsystem", opsystem);
        params.put("opsystem_version", opsystemVersion);
        params.put("mid", deviceId);
        params.put("source_channel", sourceChannel);
        // A new WebView is built only to read the device's default browser user agent.
        WebView webView = new WebView(application);
        String userAgent = webView.getSettings().getUserAgentString(); // 手机内本来的浏览器UA值
        // Keeps the text up to the first closing parenthesis. For example, "Mozilla/5.0 (Linux;
        // Android 10; X) AppleWebKit/537.36" becomes "Mozilla/5.0 (Linux; Android 10; X)". A user
        // agent with no ")" is sent whole.
        if (userAgent.contains(")")) {
            userAgent=userAgent.substring(0, userAgent.indexOf(")") + 1);
        }

        params.put("rom", userAgent);
        params.put("imei", vstoken);
        // userid and vipruid both carry the same stored login id, here and in every event.
        params.put("userid", SpUtils.getDefault().getString("login_user_id"));
        params.put("vipruid", SpUtils.getDefault().getString("login_user_id"));
        params.put("app_create_time", appCreateTime);
        // Joins device id, app name and current time, as "<uuid>_mp_app_android_<millis>". Each
        // later call to trackSessionStart replaces the id that subsequent events pick up.
        sessionId = deviceId + "_" + appName + "_" + System.currentTimeMillis();
        params.put("session_id", sessionId);
        params.put("user_group", ServerConfig.getStageName());
        // Sent with one fixed tag, while page and activity events build their tags from the page
        // or activity name.
        HttpRequests.get(serverUrl, trackerSuffix, "tag_get_data_collect",
                params, null, null, false);
    }

    public static void trackActivity(String activityName) {
        synchronized (TrackingReporter.class) {
            // Passes an empty property, which sendActivityEvent leaves out of the request. Java
            // monitors are reentrant, so taking the class lock again inside
            // trackActivityWithProperty does not block.
            trackActivityWithProperty(activityName, "");
        }
    }

    public static void trackSessionStart() {
        synchronized (TrackingReporter.class) {
            if (enabled) {
                sendSessionStart();
            }
        }
    }

    public static void trackActivityWithProperty(String activityName, String propety) {
        synchronized (TrackingReporter.class) {
            if (enabled) {
                sendActivityEvent(activityName, propety);
            }
        }
    }

    public static void trackPage(String pageName, String pageProperty) {
        synchronized (TrackingReporter.class) {
            if (enabled) {
                sendPageEvent(pageName, pageProperty);
            }
        }
    }

    /**
     * Every tracking request goes to this host with this path suffix.
     */
    private static final String serverUrl = "http://sc.tracking.example/";
    private static final String trackerSuffix = "mobile-tracker/router.do?";//统计数据上报

    private static void sendPageEvent(String pageName, String pageProperty) {

        String deviceId = DeviceUtils.getDeviceUuid().toString();
        String appName = "mp_app_android"; // app名称
        String appVersion = "2.6.2"; // app版本
        String service = "mobile.page.logger"; //service
        String page_start_time = String.valueOf(System.currentTimeMillis());

        // The tag is prefixed by event kind, for example "page|Home", and sendActivityEvent uses
        // "activity|" the same way.
        String tag = "page|" + pageName;
        Map<String, String> param = new HashMap<>();
        param.put("service", service);
        param.put("app_name", appName);
        param.put("app_version", appVersion);
        param.put("mid", deviceId);
        param.put("session_id", sessionId);
        param.put("userid", SpUtils.getDefault().getString("login_user_id"));
        param.put("vipruid", SpUtils.getDefault().getString("login_user_id"));
        param.put("page", pageName);
        // page_propety is always put into the map, even when pageProperty is empty, unlike
        // activity_propety.
        param.put("page_propety", pageProperty);
        param.put("page_start_time", page_start_time);
        param.put("user_group", ServerConfig.getStageName());
        HttpRequests.get(serverUrl, trackerSuffix, tag, param,
                null, null, false);
    }

    private static void sendActivityEvent(String activityName, String activityProperty) {
        String deviceId = DeviceUtils.getDeviceUuid().toString();
        String appName = "mp_app_android"; // app名称
        String appVersion = "2.6.2"; // app版本

        String service = "mobile.activityinfo.logger";
        String tag = "activity|" + activityName;
        Map<String, String> param = new HashMap<>();
        param.put("service", service);
        param.put("app_name", appName);
        param.put("app_version", appVersion);
        param.put("mid", deviceId);
        param.put("session_id", sessionId);
        param.put("userid", SpUtils.getDefault().getString("login_user_id"));
        param.put("vipruid", SpUtils.getDefault().getString("login_user_id"));
        param.put("activity", activityName);
        // An empty property leaves the activity_propety key out of the request entirely.
        if (!StringUtils.isEmpty(activityProperty)) {
            param.put("activity_propety", activityProperty);
        }
        param.put("user_group", ServerConfig.getStageName());
        // Uses the same server, suffix and argument pattern as the page and session-start
        // requests.
        HttpRequests.get(serverUrl, trackerSuffix, tag, param, null, null, false);
    }
}
