/*
 * Response of switching store, with getters only. code and msg give the outcome, and data, which
 * is null unless set, carries the store id and name.
 */
package com.jalsalia.mp.data.bean;

/**
 * Response of the store switch: the store now in use.
 */
public class SwitchStoreBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String storeId;
        private String storeName;

        public String getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }
    }
}
