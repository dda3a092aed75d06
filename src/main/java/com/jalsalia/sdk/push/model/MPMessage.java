/*
 * Plain holder for one pushed message: an int type plus string value, message id, url and bid. It
 * has getters and setters but no checks, so unset strings read as null and type reads as 0.
 */
package com.jalsalia.sdk.push.model;

public class MPMessage {
  private int type;

  private String value;

  private String msgId;

  private String url;

  private String bid;

  public String getBid() {
    return bid;
  }

  public String getMsgId() {
    return msgId;
  }

  public int getType() {
    return type;
  }

  public String getUrl() {
    return url;
  }

  public String getValue() {
    return value;
  }

  public void setBid(String bid) {
    this.bid = bid;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
