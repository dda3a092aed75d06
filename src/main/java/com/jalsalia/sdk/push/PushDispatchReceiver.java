/*
 * Handles a tap on a push notification. When AppLaunchUtils reports running state 3 for the app
 * package, it starts the app's launch intent and adds the jump type, URL and message id that
 * PushMessageParser extracts. Otherwise it opens PushMsgResolveActivity with the serialized
 * message itself.
 */
package com.jalsalia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalsalia.mp.push.PushMessageParser;
import com.jalsalia.mp.view.activity.PushMsgResolveActivity;
import com.jalsalia.sdk.push.model.MPMessage;
import com.jalsalia.sdk.util.Constants;
import com.jalsalia.mp.util.AppLaunchUtils;

public class PushDispatchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle arguments = intent.getExtras();
		HttpPushMessage messageObj = null; 
		if (arguments != null) {
			messageObj = (HttpPushMessage) arguments
					.getSerializable("message");
		}
		Intent intentToView = null;
		if (AppLaunchUtils.getAppRunningState(context, Constants.APPLICATION_PACKAGE_NAME) == 3) {
			intentToView = context.getPackageManager()
					.getLaunchIntentForPackage(
							Constants.APPLICATION_PACKAGE_NAME);
			// With no launch intent for the package, nothing is started.
			if (intentToView == null) {
				return;
			}
			intentToView
					.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			MPMessage result = PushMessageParser
					.parseMessage(messageObj);
			int jumpType = 0;
			// -99 with empty URL and id tells the launched app that the message could not be
			// parsed.
			if(result == null)
				jumpType = - 99;
			else
				jumpType = result.getType();
			
			String jump_url = "";
			if(result != null)
				jump_url = result.getUrl();
			
			String message_id  ="";
			if(result != null)
				message_id = result.getMsgId();
			
			intentToView.putExtra("TAG_JUMP_TYPE", jumpType);
			intentToView.putExtra(Constants.JUMP_URL, jump_url);
			intentToView.putExtra(Constants.MESSAGE_ID, message_id);
		} else {
			intentToView = new Intent(context,
					PushMsgResolveActivity.class);
			// Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
			intentToView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle args = new Bundle();
			args.putSerializable("message",
					messageObj);
			intentToView.putExtras(args);
		}
		context.startActivity(intentToView);
	}
}
