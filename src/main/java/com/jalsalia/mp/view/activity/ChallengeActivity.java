/*
 * Loads a challenge page in a WebView using the challengeId and challengeSign from the intent, and
 * returns to the caller once the page navigates to a URL carrying a challengeToken. The
 * WebViewClient checks each navigation; a matching URL yields result 101 with the token under
 * challenge_token_key. The back button finishes the activity without setting a result.
 */
package com.jalsalia.mp.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.activity.base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class ChallengeActivity extends BaseActivity {

    private String challengeId;
    private String challengeSign;

    @BindView(R.id.webview)
    WebView webview;

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    private void initWebView() {
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors do not load, because the handler is cancelled.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that contains the key anywhere is treated as the callback.
                if (url.contains("challengeToken=")) {
                    // Stays empty if no query part starts with the key; a URL that fails to parse ends with 102.
                    String token = "";
                    try {
                        URL u = new URL(url);
                        // For example, the query "a=1&challengeToken=abc" splits into two parts;
                        // the second starts with the key, and cutting off the 15-character prefix
                        // leaves the token "abc".
                        String[] parts = u.getQuery().split("&");
                        for (int i = 0; parts != null && parts.length > 0 && i < parts.length; i++) {
                            String part = parts[i];
                            if (part.startsWith("challengeToken=")) {
                                token = part.substring(15);
                                break;
                            }
                        }
                    } catch (MalformedURLException e) {
                        setResult(102, null);
                        finish();
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("challenge_token_key", token);
                    setResult(101, intent);

                    finish();
                }
                // The activity is finishing at this point, but the default handling still decides
                // whether the WebView loads the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        WebChromeClient chromeClient = new WebChromeClient();
        webview.setWebViewClient(client);
        webview.setWebChromeClient(chromeClient);
        // Mixed content is blocked, and JavaScript is enabled so that the challenge page can run.
        webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webview.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chanllenge;
    }

    @Override
    protected void initViews() {
        challengeId = intent.getStringExtra("challengeId");
        challengeSign = intent.getStringExtra("challengeSign");

        initWebView();
        // The numbered placeholders take the id, the sign and then a fixed callback URL, in that
        // order.
        String url = String.format("https://guard.example/index/app/?challengeId=%1$s&sign=%2$s&callback=%3$s",
                challengeId, challengeSign, "https://www.store.example/");

        webview.loadUrl(url);
    }
}
