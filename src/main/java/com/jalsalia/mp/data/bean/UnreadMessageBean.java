package com.jalsalia.mp.data.bean;

/**
 * The first page of unread push messages. code is a string here.
 */
public class UnreadMessageBean {

    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private int total;

        public int getTotal() {
            return total;
        }
    }
}
