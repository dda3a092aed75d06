/*
 * Takes a push message from its intent, routes it and finishes straight away without showing
 * anything. When MainActivity has a live instance, it starts either the web page for type 3 or
 * MainActivity, putting the jump extras on the intent. Otherwise, unless the running-state check
 * returns 3, it stores the jump type, URL and message id in preferences and brings the app task to
 * the front.
 */
package com.jalsalia.mp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.jalsalia.mp.push.PushMessageParser;
import com.jalsalia.mp.util.AppLaunchUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.sdk.push.HttpPushMessage;
import com.jalsalia.sdk.push.model.MPMessage;

public class PushMsgResolveActivity extends AppCompatActivity {

    private void resolveIntent(HttpPushMessage message) {
        Log.i("vip", "resolveIntent..." + message);
        MPMessage mpMessage = PushMessageParser.parseMessage(message);
        // Defaults used when the message is null or does not parse: type -99 with an empty URL and
        // id, which still go through the routing below.
        int msgType = -99;
        String url = "";
        String messageId = "";
        if (mpMessage != null) {
            msgType = mpMessage.getType();
            url = mpMessage.getUrl();
            messageId = mpMessage.getMsgId();
        }

        // A non-null instance is what lets the extras go straight into an intent instead of into
        // preferences.
        if (MainActivity.getInstance() != null) {
            Intent intent;
            if (msgType == 3) {
                intent = new Intent(this, CommonWebActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            intent.putExtra("TAG_JUMP_TYPE", msgType);
            intent.putExtra("TAG_URL", url);
            intent.putExtra("TAG_MESSAGE_ID", messageId);
            startActivity(intent);
            return;
        }

        int appStatus = AppLaunchUtils.getAppRunningState(this, this.getPackageName());

        // Only a state other than 3 saves the jump data and brings the task forward. For state 3,
        // nothing further happens with the message.
        if (appStatus != 3) {
            SpUtils spUtils = SpUtils.getDefault();
            spUtils.putInt("TAG_JUMP_TYPE", msgType);
            spUtils.putString("jump_url", url);
            spUtils.putString("message_id", messageId);
            AppLaunchUtils.bringTaskToFront(this, this.getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        HttpPushMessage message = null;
        // Both the intent and its extras are checked, so a launch without them passes null to
        // resolveIntent.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            message = (HttpPushMessage) bundle.getSerializable("message");
        }
        resolveIntent(message);
        // finish runs right after routing, so this activity does not stay on the back stack.
        finish();
    }
}
