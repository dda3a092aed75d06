/*
 * Models a response with a top-level code and msg and a data section that carries a second result
 * code and a challenge description. Data splits into CodeResult, which has its own code and msg,
 * and ChallengeInfo. ChallengeInfo holds pid, userId, challengeId and challengeSign beside an
 * AccessToken object, which has token strings, a type, an expiry count and the user's ids. The
 * classes only hold values: every field is set and read through plain accessors, and nothing
 * validates or links them.
 */
package com.jalsalia.mp.data.bean;

public class ChallengeBean {

    /**
     * The outer code and msg are separate from Data.CodeResult's code and msg, and the shown code
     * never compares them. A caller deciding success must pick which level to check.
     */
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
         * Either member is null when never set, so reading nested values such as
         * getChallengeinfo().getAccessToken().getAccessToken() needs a null check at each level.
         */
        private CodeResult codeResult;
        private ChallengeInfo challengeinfo;

        public CodeResult getCodeResult() {
            return codeResult;
        }

        public ChallengeInfo getChallengeinfo() {
            return challengeinfo;
        }

        public void setCodeResult(CodeResult codeResult) {
            this.codeResult = codeResult;
        }

        public void setChallengeinfo(ChallengeInfo challengeinfo) {
            this.challengeinfo = challengeinfo;
        }

        public static class CodeResult {

            private int code;
            private String msg;

            public int getCode() {
                return code;
            }

            public String getMsg() {
                return msg;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }

        public static class ChallengeInfo {

            private String pid;
            /**
             * This userId and AccessToken.userId are independent int fields. Setting one leaves
             * the other unchanged, and both default to 0.
             */
            private int userId;
            private String challengeId;
            private String challengeSign;
            /**
             * Nested object rather than a string. It stays null until setAccessToken is called,
             * even when the challenge fields are filled.
             */
            private AccessToken accessToken;

            public String getPid() {
                return pid;
            }

            public int getUserId() {
                return userId;
            }

            public String getChallengeId() {
                return challengeId;
            }

            public String getChallengeSign() {
                return challengeSign;
            }

            public AccessToken getAccessToken() {
                return accessToken;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setChallengeId(String challengeId) {
                this.challengeId = challengeId;
            }

            public void setChallengeSign(String challengeSign) {
                this.challengeSign = challengeSign;
            }

            public void setAccessToken(AccessToken accessToken) {
                this.accessToken = accessToken;
            }

            public static class AccessToken {

                private String accessToken;
                private String accessTokenSecret;
                private String tokenType;
                /**
                 * The field and its accessors keep the underscore name expires_in. It is a plain
                 * int with no unit fixed by this class, and it reads 0 when never set.
                 */
                private int expires_in;
                private int userId;
                private String openId;

                public String getAccessToken() {
                    return accessToken;
                }

                public String getAccessTokenSecret() {
                    return accessTokenSecret;
                }

                public String getTokenType() {
                    return tokenType;
                }

                public int getExpires_in() {
                    return expires_in;
                }

                public int getUserId() {
                    return userId;
                }

                public String getOpenId() {
                    return openId;
                }

                public void setAccessToken(String accessToken) {
                    this.accessToken = accessToken;
                }

                public void setAccessTokenSecret(String accessTokenSecret) {
                    this.accessTokenSecret = accessTokenSecret;
                }

                public void setTokenType(String tokenType) {
                    this.tokenType = tokenType;
                }

                public void setExpires_in(int expires_in) {
                    this.expires_in = expires_in;
                }

                public void setUserId(int userId) {
                    this.userId = userId;
                }

                public void setOpenId(String openId) {
                    this.openId = openId;
                }
            }
        }
    }
}
