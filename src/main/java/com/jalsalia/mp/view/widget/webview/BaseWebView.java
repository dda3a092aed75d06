/*
 * A concrete bridge-backed WebView that turns script actions into app behaviour: tracking reports,
 * closing the top activity, re-login, opening upload, attachment, scan, push-setting and
 * third-party web screens, launching a browser, stopping the upload service, and reporting script
 * errors. Screen launches and closes go through BaseActivity.topActivity() rather than this view's
 * context. reportUploadProgress works in the other direction, calling a page function with upload
 * progress.
 */
package com.jalsalia.mp.view.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;

import com.jalsalia.mp.R;
import com.jalsalia.mp.tracking.TrackingReporter;
import com.jalsalia.mp.util.CrashHandler;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.view.activity.AttachmentActivity;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.PushSwitchActivity;
import com.jalsalia.mp.view.activity.ThirdPartWebActivity;
import com.jalsalia.mp.view.activity.UploadPicActivity;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.zxing.activity.CaptureActivity;

import java.util.Map;

public class BaseWebView extends AbstractWebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both classes declare a private initSettings, and private methods are not overridden. The
        // base constructor runs its own version, then this one adds the chrome client.
        initSettings();
    }

    private void initSettings() {
        // A default WebChromeClient lets the WebView handle browser-chrome events such as script
        // dialogs.
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * Sends a tracking event only when params hold both type and activity. Type "1" reports a page
     * and type "2" an activity with its property. Any other type, or a missing key, sends nothing.
     * activity_property may be absent and is then passed as null.
     */
    private void routeActivity(Map<String, String> params){
        if(params!=null&&params.size()>0){
            if(params.get("type")!=null&&params.get("activity")!=null) {
                String type = String.valueOf(params.get("type"));
                String record_point = params.get("activity");
                String record_property = params.get("activity_property");
                if("1".equals(type)){
                    TrackingReporter.trackPage(record_point,record_property);
                }else if("2".equals(type)){
                    TrackingReporter.trackActivityWithProperty(record_point, record_property);
                }
            }
        }
    }

    /**
     * Sets the stored user id, store and token entries to empty strings, then opens LoginActivity.
     */
    private void logout(){
        SpUtils spUtils = SpUtils.getDefault();
        spUtils.putString("login_user_id","", true);
        spUtils.putString("login_store_id","", true);
        spUtils.putString("login_store_name","", true);
        spUtils.putString("login_sup_token","", true);
        spUtils.putString("login_sup_af_token","", true);
        spUtils.putString("mobile_token", "", true);
        BaseActivity.intentFor(BaseActivity.topActivity()).setTargetClass(LoginActivity.class).start(true);
    }

    @Override
    public void handleAction(Actions action, Map<String, String> params) {
        switch (action) {
            case VA_SEND:
                routeActivity(params);
                break;
            case CLOSE_PAGE:
                BaseActivity.topActivity().finish();
                break;
            case RE_LOGIN:
                // The current top activity is finished first, then logout clears the stored values
                // and opens the login screen.
                BaseActivity.topActivity().finish();
                logout();
                break;
            case OPEN_THIRD_PRAT_WEB:
                // params is read without a null check, so script must pass a JSON object for this
                // action.
                Intent intent1 = new Intent(BaseActivity.topActivity(), ThirdPartWebActivity.class);
                intent1.putExtra("TAG_URL", params.get("url"));
                BaseActivity.topActivity().startActivity(intent1);
                break;
            case INTO_UPLOAD_PHOTO:
                // uploadType is passed on as is, and is null when the key is absent.
                String uploadType = params.get("uploadType");
                BaseActivity.intentFor(BaseActivity.topActivity())
                        .putStringExtra("uploadType", uploadType).setTargetClass(UploadPicActivity.class).start(false);
                break;
            case CLOSE_UPLOAD_PHOTO:
                // Stops PicUploadService through this view's context, whichever activity is on
                // top.
                Intent picServiec = new Intent(getContext(),
                        PicUploadService.class);
                getContext().stopService(picServiec);
                break;
            case OPEN_ATTACHENT:
                String title = params.get("title");
                String urls = params.get("urls");
                BaseActivity.intentFor(BaseActivity.topActivity())
                        .setTargetClass(AttachmentActivity.class).putStringExtra("download_page_title", title)
                        .putStringExtra("download_page_urls", urls).start(false);
                break;
            case JS_ERROR_HANDLER:
                // Forwards the page's error text under the fixed tag jsError.
                CrashHandler.getInstance().reportError("jsError", params.get("error"));
                break;
            case INTO_SCAN:
                // The scan source is passed as an ordinal int, and request code 1 sends the result
                // to the top activity's onActivityResult.
                Intent intent = new Intent(BaseActivity.topActivity(), CaptureActivity.class);
                intent.putExtra("source", CaptureActivity.ScanSource.ORDER_DELIVER.ordinal());
                BaseActivity.topActivity().startActivityForResult(intent, 1);
                break;
            case OPEN_BROWSER:
                // A missing or empty url shows an error toast instead; a non-empty one is opened
                // with ACTION_VIEW, letting the system choose the app.
                if(!StringUtils.isEmpty(params.get("url"))) {
                    Uri uri = Uri.parse(params.get("url"));
                    Intent openBrowser = new Intent("android.intent.action.VIEW", uri);
                    BaseActivity.topActivity().startActivity(openBrowser);
                }else{
                    ToastUtils.showToast(R.string.goods_summary_error_url);
                }
                break;
            case OPEN_PUSH_SETTING:
                BaseActivity.topActivity().startActivity(new Intent(BaseActivity.topActivity(), PushSwitchActivity.class));
                break;
        }
    }

    /**
     * Calls the page function uploadProgress with the name and percent as quoted strings.
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; e.g. a'b becomes a\'b. A null name becomes the text null inside the
     * quotes.
     */
    public void reportUploadProgress(String fileName, int percent) {
        // 转义文件名，避免破坏 js 字符串
        String safeName = fileName == null ? null : fileName.replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:uploadProgress('" + safeName + "','" + percent + "')");
    }


}
