/*
 * Loads the url from the TAG_URL extra into a CommonWebPage set to view type 2, and lets the back
 * key step back through the page's history before leaving the screen.
 */
package com.jalsalia.mp.view.activity;

import android.view.KeyEvent;

import butterknife.BindView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.widget.webview.CommonWebPage;

public class ThirdPartWebActivity extends BaseActivity {

    @BindView(R.id.content_view)
    CommonWebPage mContentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initViews() {
        String url = intent.getStringExtra("TAG_URL");
        mContentView.setViewType(2);
        mContentView.loadUrl(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up is consumed when there is history; the key-down still reaches the
        // default handling, and once history runs out both go to super.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mContentView != null && mContentView.canGoBack()) {
                    mContentView.goBack();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
