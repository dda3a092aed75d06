/*
 * Response of a feedback request: only a result code and message.
 */
package com.jalsalia.mp.data.bean;

public class FeedbackBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
