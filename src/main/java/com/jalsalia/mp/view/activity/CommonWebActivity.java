/*
 * Hosts a CommonWebPage that loads the URL from the launching intent and from any later intent
 * delivered to this instance. It passes the result and count of each single-task-complete
 * broadcast on to the page. It also marks a push message as read on the server when a message id
 * is given, and lets the back key move through the page history. A scan result returned under
 * request code 1 is injected into the page through its setScanCode JavaScript function.
 */
package com.jalsalia.mp.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import butterknife.BindView;

import com.jalsalia.mp.R;
import com.jalsalia.mp.env.ServerConfig;
import com.jalsalia.mp.network.HttpRequests;
import com.jalsalia.mp.service.PicUploadService;
import com.jalsalia.mp.util.StringUtils;
import com.jalsalia.mp.view.activity.base.BaseActivity;
import com.jalsalia.mp.view.widget.webview.CommonWebPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonWebActivity extends BaseActivity {

    private IntentFilter filter;

    @BindView(R.id.content_view)
    CommonWebPage mContentView;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "action_single_task_complete":
                    String result = intent.getStringExtra("result");
                    // count defaults to 0 when the broadcast omits it.
                    int count = intent.getIntExtra("count", 0);

                    mContentView.reportUploadProgress(result, count);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initViews() {
        filter = new IntentFilter();
        filter.addAction("action_single_task_complete");

        // The receiver is registered here and unregistered in onBeforeDestroy, so upload progress
        // reaches the page while the activity exists.
        registerReceiver(receiver, filter);

        String url = intent.getStringExtra("TAG_URL");
        String messageId = intent.getStringExtra("TAG_MESSAGE_ID");
        mContentView.loadUrl(url);

        if (!StringUtils.isEmpty(messageId)) { // 若需要标为已读
            Map<String, String> params = new HashMap<>();
            params.put("msgId", messageId);
            // The request runs alongside the page load, and no result from it is used here.
            HttpRequests.postWithTokens(ServerConfig.getBaseUrl(),
                    "victory/pushMsg/setIsRead", "tag_post_set_message_read", params, null, null, false);
        }
    }

    @Override
    protected void onBeforeDestroy() {
        super.onBeforeDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles only the key-up of back while the page has history; every other event goes to
        // the default dispatch.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && KeyEvent.ACTION_UP == event.getAction()
                && mContentView != null && mContentView.canGoBack()) {
            // Going back from a page whose URL contains work_order/creat stops PicUploadService
            // first.
            if (mContentView.getUrl().contains("work_order/creat")) {
                Intent it = new Intent(this, PicUploadService.class);
                stopService(it);
            }

            mContentView.goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (data != null && !StringUtils.isEmpty(data.getStringExtra("shipmentsOrder"))) {
                // quoted as a JS string literal; '%' escaped because javascript: URLs are percent-decoded
                String scanCode = JSONObject.quote(data.getStringExtra("shipmentsOrder")).replace("%", "%25");
                mContentView.loadUrl("javascript:setScanCode(" + scanCode + ")");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("TAG_URL");
        // Loads the new intent's URL in the existing page; the message-read step from initViews
        // does not run here.
        mContentView.loadUrl(url);
    }
}
