/*
 * A web page container that stacks three layers and shows one at a time: content holding a
 * BaseWebView and a back button, a loading layout with an animation, and a failure view. Its
 * WebViewClient drives the switching. Each page start shows loading, and each page finish shows
 * content unless the failure view is up. Errors whose URL starts with the current page URL show
 * the failure view unless viewType is 2. Tapping the failure view reloads when the network is
 * connected. The client also cancels on SSL errors, confines file URLs to the H5 directory and
 * loads other matching links itself.
 */
package com.jalsalia.mp.view.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsalia.mp.R;
import com.jalsalia.mp.util.NetworkUtils;
import com.jalsalia.mp.util.StoragePathUtils;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.view.activity.ThirdPartWebActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonWebPage extends FrameLayout {

    private BaseWebView webView;
    private ImageView backButton;
    private View failedView;
    private FrameLayout contentLayout;
    private RelativeLayout loadingLayout;
    private AnimationDrawable loadingAnimation = null;
    private Context context;
    /**
     * 1 by default. 2 shows the back button and keeps load errors from bringing up the failure
     * view; no other value is treated specially.
     */
    private int viewType = 1;

    public CommonWebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    // 1: 正常显示, 2: 加载中, 3: 加载失败
    private void switchState(int viewState) {
        // States 1, 2 and 3 set the visibility of all three layers, so exactly one of them shows,
        // and the animation runs only in state 2. Any other value only stops the animation and
        // leaves visibility as it was.
        switch (viewState){
            case 1:
                contentLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }

            default:
                if (loadingAnimation == null) {
                    break;

                }
                loadingAnimation.stop();
                break;

            case 2:
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
                break;

            case 3:
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                if (loadingAnimation == null) {
                    break;
                }
                loadingAnimation.stop();
                break;
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each layer is inflated with attachToRoot false so it can be cast to its own root type
        // and added later with addView. The failure view is added last, so it is drawn on top.
        contentLayout = (FrameLayout) inflater.inflate(R.layout.widget_common_web, this, false);
        webView = contentLayout.findViewById(R.id.webView);
        backButton = contentLayout.findViewById(R.id.iv_back);
        // Installing this client is what routes load events into switchState.
        webView.setWebViewClient(new MPWebViewClient());

        loadingLayout = (RelativeLayout) inflater.inflate(R.layout.widget_common_web_loading, this, false);
        ImageView loadingGif = loadingLayout.findViewById(R.id.loading_gif);
        // The loading image's background must be an AnimationDrawable, or this cast fails.
        loadingAnimation = (AnimationDrawable) loadingGif.getBackground();

        failedView = inflater.inflate(R.layout.widget_common_web_failed, this, false);
        addView(contentLayout);
        addView(loadingLayout);
        addView(failedView);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        // Starts in the same state switchState(1) would set.
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        initListeners();
    }

    private void initListeners() {
        failedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the tap is ignored and the failure view stays.
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                if (webView != null) {
                    // reload triggers onPageStarted, which switches to loading and hides the
                    // failure view, so the next onPageFinished can show content again.
                    webView.reload();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through web history first. Only with no history does it close the
                // host, and only when the host is a ThirdPartWebActivity.
                if(canGoBack()){
                    goBack();
                }else if(context instanceof ThirdPartWebActivity){
                    ((ThirdPartWebActivity)context).finish();
                }
            }
        });
    }

    public void loadUrl(String url) {
        if (null != webView) {
            webView.loadUrl(url);
        }
    }

    public void reportUploadProgress(String fileName, int percent) {
        webView.reportUploadProgress(fileName, percent);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * An inner class, so its callbacks can reach switchState, failedView and viewType of the
     * enclosing page.
     */
    class MPWebViewClient extends WebViewClient {

        /**
         * 页面加载结束时调用
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("CommonWebPage","onPageFinished..."+url);
            // Once an error has shown the failure view, a finished load leaves it up; only the
            // next onPageStarted clears it.
            if (View.GONE == failedView.getVisibility())
                switchState(1);
            super.onPageFinished(view, url);
        }

        /**
         * 页面加载开始时调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("CommonWebPage", "onPageStarted..." + url);
            // Fires for every navigation, including reloads and the loads started in
            // shouldOverrideUrlLoading.
            switchState(2);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 加载出错时调用
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.i("CommonWebPage", "onReceivedError1..." + "url..."+request.getUrl()+ "...error..." + error.getDescription());
            if (viewType != 2) {
                if (request.getUrl() != null && request.getUrl().toString() != null && view != null && (view.getUrl() == null || request.getUrl().toString().startsWith(view.getUrl()))) {
                    switchState(3);
                }
            }
                super.onReceivedError(view, request, error);
        }

        /**
         * 加载出错时调用
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("CommonWebPage", "onReceivedError2..." + "errorCode..." + errorCode + "...description..." + description + "...failingUrl..." + failingUrl);
            // The older overload applies the same rule, using failingUrl in place of the request
            // URL.
            if (viewType != 2) {
                if (failingUrl != null && view != null && (view.getUrl() == null || failingUrl.startsWith(view.getUrl()))) {
                    switchState(3);
                }
            }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            /**
             * 覆盖默认的webview加载页面的方式
             */
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url){
                Log.i("CommonWebPage", "shouldOverrideUrlLoading2..." + url);
                // 本地文件只允许 H5 目录之内的路径
                if (!StringUtils.isEmpty(url) && url.startsWith("file") && (Uri.parse(url).getPathSegments().contains("..")
                        || !String.valueOf(Uri.parse(url).getPath()).startsWith(StoragePathUtils.getH5Dir() + "/")))
                    return true;
                String regex = "(http|ftp|https|file):\\/\\/([\\w.]+\\/?)\\S*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);
                if (matcher.matches())
                    view.loadUrl(url);
                return true;
            }

            /**
             * 证书错误时取消加载
             */
            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
                Log.i("CommonWebPage", "onReceivedSslError..." + error.getUrl());
                handler.cancel();
            }

            /**
             * 加载资源时调用
             */
            @Override
            public void onLoadResource (WebView view, String url){
                Log.i("CommonWebPage", "onLoadResource..." + url);
                super.onLoadResource(view, url);
            }

            /**
             * 请求资源时调用，不拦截
             */
            @Override
            public WebResourceResponse shouldInterceptRequest (WebView view, String url){
                Log.i("CommonWebPage", "shouldInterceptRequest..." + url);
                return super.shouldInterceptRequest(view, url);
            }
        }

    /**
     * Returns the inner BaseWebView's handler, so messages posted to it reach
     * BaseWebView.handleAction.
     */
    public Handler getJSHandler() {
        return webView.getJSHandler();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * The back button is only ever made visible here and never hidden, so setting the type back to
     * 1 leaves it showing.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        if (viewType == 2) {
            backButton.setVisibility(View.VISIBLE);
        }
    }
}
