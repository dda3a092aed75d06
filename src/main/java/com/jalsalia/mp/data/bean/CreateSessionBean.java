/*
 * Carries the result of creating a session: a code, a msg, and a Data section with the session's
 * user names, ids and several token strings. Everything is plain storage behind getters and
 * setters, and nothing here checks, combines or refreshes the tokens.
 */
package com.jalsalia.mp.data.bean;

public class CreateSessionBean {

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

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * userName with userId and loginUserName with loginUserId are two independent pairs. The
         * class does not keep them equal, so a caller must choose which pair it means.
         */
        private String userName;
        private String mobileToken;
        private String tokenCsrf;
        private String token;
        private String supAfToken;
        /**
         * Int ids read 0 when never set, and this class alone cannot tell that apart from a real
         * id of 0.
         */
        private int userId;
        private String loginUserName;
        private int loginUserId;

        public String getUserName() {
            return userName;
        }

        public String getMobileToken() {
            return mobileToken;
        }

        public String getTokenCsrf() {
            return tokenCsrf;
        }

        public String getToken() {
            return token;
        }

        public String getSupAfToken() {
            return supAfToken;
        }

        public int getUserId() {
            return userId;
        }

        public String getLoginUserName() {
            return loginUserName;
        }

        public int getLoginUserId() {
            return loginUserId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setMobileToken(String mobileToken) {
            this.mobileToken = mobileToken;
        }

        public void setTokenCsrf(String tokenCsrf) {
            this.tokenCsrf = tokenCsrf;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setSupAfToken(String supAfToken) {
            this.supAfToken = supAfToken;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setLoginUserName(String loginUserName) {
            this.loginUserName = loginUserName;
        }

        public void setLoginUserId(int loginUserId) {
            this.loginUserId = loginUserId;
        }
    }
}
