/*
 * Reacts to connectivity-change broadcasts by re-enabling notices and starting the push service
 * through NotificationManage; every other action is ignored.
 */
package com.jalsalia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 监听手机网络状态.
 */
public class VipsPushReceiver extends BroadcastReceiver {

  protected int messageId = 10001;
  protected String messageTitle = "唯客多";
  protected String messageContent = "";
  protected String messageSound = "";
  protected String messageImage = "";
  protected String messageVideo = "";
  protected String messageNum = "";
  protected String messageArgs = "";
  protected Intent contentIntent = null;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Fires on any connectivity change, connect or disconnect alike, because the network state
    // itself is never inspected.
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
        .getAction())) {
      MqttService.log("网络状态切换...");
      NotificationManage.setAcceptNotice(true);
      NotificationManage.startPushService(context);
    }
  }
}
