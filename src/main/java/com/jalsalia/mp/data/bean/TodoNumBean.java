/*
 * Getters-only response for one to-do count. data pairs the menu key with its count, so a caller
 * can match the number to its menu entry. count stays 0 when not set.
 */
package com.jalsalia.mp.data.bean;

/**
 * The count of one to-do menu item.
 */
public class TodoNumBean {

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

        private String toDoMenuKey;
        private int count;

        public String getToDoMenuKey() {
            return toDoMenuKey;
        }

        public int getCount() {
            return count;
        }
    }
}
