/*
 * A WebView base that turns on JavaScript and DOM storage and exposes one bridge object to page
 * script under the name mpapp. Script calls callBackClient with an Actions name. Query actions
 * return stored strings at once, while every other action is posted as a Message to mJSHandler.
 * That handler parses the JSON parameter into a map and passes it to the subclass's handleAction.
 * The hop through the Handler moves the work off the JavaScript bridge thread onto the thread that
 * built the view.
 */
package com.jalsalia.mp.view.widget.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractWebView extends WebView {

    /**
     * Matched by exact name through valueOf, so script must send the constant's name verbatim,
     * e.g. GET_STORE_ID. The ordinal also travels in Message.what.
     */
    public enum Actions {
        GET_IP_PORT,
        GET_SUP_TOKEN,
        GET_SUP_AF_TOKEN,
        GET_STORE_ID,
        VA_SEND,
        CLOSE_PAGE,
        RE_LOGIN,
        INTO_UPLOAD_PHOTO,
        CLOSE_UPLOAD_PHOTO,
        OPEN_ATTACHENT,
        GET_MOBILE_TOKEN,
        GET_USER_NAME,
        GET_PERMISSION,
        OPEN_THIRD_PRAT_WEB,
        OPEN_BROWSER,
        JS_ERROR_HANDLER,
        INTO_SCAN,
        GET_DEVICE_ID,
        GET_STORE_NAME,
        GET_STORE_TOKEN,
        OPEN_PUSH_SETTING;
    }

    public AbstractWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings webSettings = getSettings();
        // App cache is off, while DOM storage and databases stay on for pages that use local
        // storage.
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 仅可调试的构建允许远程调试网页
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // file 协议页面中的 js 不能访问任意来源的内容
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 不允许 https 页面加载 http 内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Lets pages shown in this view set and send cookies for other domains.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // Registered in the constructor, so the bridge is already in place before any page is
        // loaded.
        jsCallback = new AbsClientCallback();
        addJavascriptInterface(jsCallback, "mpapp");
    }

    private AbsClientCallback jsCallback;
    private class AbsClientCallback {
        @JavascriptInterface
        public String callBackClient(String key, String param) {
            switch(Actions.valueOf(key)){
                case GET_DEVICE_ID:
                    return DeviceUtils.getPushDeviceId();
                case GET_IP_PORT:
                    return ServerConfig.getBaseUrl();
                case GET_PERMISSION:
                    return SpUtils.getDefault().getString("permission");
                case GET_STORE_ID:
                    return SpUtils.getDefault().getString("login_store_id");
                case GET_STORE_NAME:
                    return SpUtils.getDefault().getString("login_store_name");
                case GET_STORE_TOKEN:
                    return SpUtils.getDefault().getString("login_shop_token_key");
                case GET_SUP_TOKEN:
                    return SpUtils.getDefault().getString("login_sup_token");
                case GET_SUP_AF_TOKEN:
                    return SpUtils.getDefault().getString("login_sup_af_token");
                case GET_USER_NAME:
                    return SpUtils.getDefault().getString("login_user_name");
                case GET_MOBILE_TOKEN:
                    return SpUtils.getDefault().getString("mobile_token");
                default:
                    try {
                        Message message = Message.obtain();
                        // handleJsMessage turns this ordinal back into the constant with
                        // Actions.values()[what].
                        message.what = AbstractWebView.Actions.valueOf(key).ordinal();
                        message.obj = param;
                        mJSHandler.sendMessage(message);
                    } catch (Exception ex) {
                        Logger.e(ex, "AbstractWebView callBackClient");
                    }
                    break;
            }
            return null;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the view. Messages are handled there in the order they were posted.
     */
    private Handler mJSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleJsMessage(msg);
        }
    };

    /**
     * Any failure, such as malformed JSON in the parameter, is logged and the action is dropped,
     * so handleAction is not called for it.
     */
    private void handleJsMessage(Message msg) {
        try {
            String params = (String) msg.obj;
            Map<String, String> paramsMap = parseParams(params);
            Actions action = Actions.values()[msg.what];
            handleAction(action, paramsMap);
        } catch (Exception ex) {
            Logger.e(ex, "AbstractWebView mJSHandler");
        }
    }

    /**
     * Turns a flat JSON object into a map of strings. Each value is read with getString, so
     * numbers and nested objects become their string form, e.g. {"url":"a","n":1} gives url to a
     * and n to "1". Returns null, not an empty map, for null, an empty string or the literal
     * "undefined".
     */
    private HashMap<String, String> parseParams(String params) throws JSONException {
        HashMap<String, String> paramsMap = null;
        if (!StringUtils.isEmpty(params) && !"undefined".equals(params)) {
            JSONObject paramsJson = new JSONObject(params);
            paramsMap = new HashMap<String, String>();
            Iterator<String> it = paramsJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = paramsJson.getString(key);
                paramsMap.put(key, value);
            }
        }
        return paramsMap;
    }

    /**
     * The handler that feeds handleAction; a Message posted to it needs what set to an Actions
     * ordinal and obj set to a JSON string or null.
     */
    public Handler getJSHandler() {
        return mJSHandler;
    }

    /**
     * Called on the handler's thread with params that may be null; only actions outside the query
     * set arrive here.
     */
    public abstract void handleAction(Actions action, Map<String, String> params);
}
