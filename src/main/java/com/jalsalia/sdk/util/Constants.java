/*
 * Builds the push server endpoints once, when the class is first loaded, from SdkConfig: the MQTT
 * host and three paths under the notification base URL.
 */
package com.jalsalia.sdk.util;

public class Constants {

  public static String NOTIFICATION_MQTT_HOST = "";
  public static String NOTIFICATION_REGISTER = "";
  public static String NOTIFICATION_RECEIVE_LINK = "";
  public static String NOTIFICATION_GET_PUSH_MODE = "";

  static {
    NOTIFICATION_MQTT_HOST =
        SdkConfig.self().getNotificationMqttHost();
    // With base URL B this yields B/apns/device_reg?; the trailing question mark lets query
    // parameters be appended directly, while the push-mode URL has none.
    NOTIFICATION_REGISTER =
        SdkConfig.self().getNotificationBaseUrl()
            + "/apns/device_reg?";
    NOTIFICATION_RECEIVE_LINK =
        SdkConfig.self().getNotificationBaseUrl()
            + "/apns/get_single_msg?";
    NOTIFICATION_GET_PUSH_MODE =
        SdkConfig.self().getNotificationBaseUrl()
            + "/apns/message_delivery_mode";
  }

  public static String APPLICATION_PACKAGE_NAME = "com.jalsalia.mp";

  public static String JUMP_URL = "jump_url";
  public static String MESSAGE_ID = "message_id";
}
