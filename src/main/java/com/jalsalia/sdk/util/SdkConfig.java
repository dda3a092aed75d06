/*
 * Holds SDK-wide settings in one eagerly created instance reached through self(). Each setter
 * returns that instance so calls chain, for example self().setContext(c).setDebug(false).
 */
package com.jalsalia.sdk.util;

import android.content.Context;

import com.jalsalia.mp.env.ServerConfig;

public class SdkConfig {

  private static final SdkConfig self = new SdkConfig();

  private String notificationBaseUrl;

  private String notificationMqttHost;

  /**
   * Starts true, so JsonUtils logs parsed results until setDebug(false) is called.
   */
  private boolean debug = true;

  /**
   * Stays null until setContext is called.
   */
  private Context context = null;

  private String sessionUserName;

  private SdkConfig() {}

  public static SdkConfig self() {
    return self;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Read from ServerConfig on every call, so Constants captures whatever it returns at the moment
   * Constants is first loaded.
   */
  public String getNotificationBaseUrl() {
    return ServerConfig.getWebUrl();
  }

  public String getNotificationMqttHost() {
    return ServerConfig.getTcpUrl();
  }

  public String getSessionUserName() {
    return sessionUserName;
  }

  public boolean isDebug() {
    return debug;
  }

  public SdkConfig setContext(Context context) {
    this.context = context;
    return self();
  }

  public SdkConfig setDebug(boolean debug) {
    this.debug = debug;
    return self();
  }

  public SdkConfig setNotificationBaseUrl(String notificationBaseUrl) {
    this.notificationBaseUrl = notificationBaseUrl;
    return self();
  }

  public SdkConfig setNotificationMqttHost(String notificationMqttHost) {
    this.notificationMqttHost = notificationMqttHost;
    return self();
  }

  public SdkConfig setSessionUserName(String sessionUserName) {
    this.sessionUserName = sessionUserName;
    return self();
  }
}
