/*
 * Holds the response of the challenge-token login, with getters only. The token is reached through
 * data, then tokenSuccessResult, then accessToken, and any level is null when that part was not
 * set.
 */
package com.jalsalia.mp.data.bean;

/**
 * Response of the login with a challenge token.
 */
public class ChallengeLoginBean {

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

        private TokenSuccessResult tokenSuccessResult;

        public TokenSuccessResult getTokenSuccessResult() {
            return tokenSuccessResult;
        }

        public static class TokenSuccessResult {

            /**
             * Reuses LoginBean's access-token type, so this token has the same shape as the one in
             * a normal login response.
             */
            private LoginBean.Data.PassportInfo.AccessToken accessToken;

            public LoginBean.Data.PassportInfo.AccessToken getAccessToken() {
                return accessToken;
            }
        }
    }
}
