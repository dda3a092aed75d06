/*
 * Holds a login result as a tree of plain mutable objects. An outer code and message sit above a
 * Data node. Data carries a second code and message pair in CodeResult and the account details in
 * PassportInfo, which nests an AccessToken and a list of Passport entries. No class here checks,
 * converts or derives anything: every setter stores its argument, and every getter returns the
 * stored value or reference, so callers share lists and nested objects rather than getting copies.
 */
package com.jalsalia.mp.data.bean;

import java.util.List;

public class LoginBean {
    /**
     * Primitive int, so an instance that was never given a code reports 0, and a caller cannot
     * tell an explicit 0 from an absent one.
     */
    private int code;
    /**
     * Null until setData is called; every nested reference below also starts as null, so a caller
     * walking down to the token must check each level.
     */
    private Data data;
    private String msg;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Groups two independent parts, CodeResult with its own status pair and PassportInfo with the
     * account data, and either may be null on its own.
     */
    public static class Data {

        private CodeResult codeResult;
        private PassportInfo passportInfo;

        public CodeResult getCodeResult() {
            return codeResult;
        }

        public PassportInfo getPassportInfo() {
            return passportInfo;
        }

        public void setCodeResult(CodeResult codeResult) {
            this.codeResult = codeResult;
        }

        public void setPassportInfo(PassportInfo passportInfo) {
            this.passportInfo = passportInfo;
        }

        /**
         * A second code and msg pair below the outer one, so one result can carry an overall
         * status and a separate status for this step; nothing here ties the two together.
         */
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

        /**
         * Account details: the token object, a challenge id and sign pair, a message, the passport
         * list and a pid string, all stored exactly as given.
         */
        public static class PassportInfo {
            private AccessToken accessToken;
            private String challengeId;
            private String challengeSign;
            private String msg;
            /**
             * Stored and returned by reference; both null and an empty list are possible, and this
             * class treats them no differently.
             */
            private List<Passport> passports;
            private String pid;

            public AccessToken getAccessToken() {
                return accessToken;
            }

            public String getChallengeId() {
                return challengeId;
            }

            public String getChallengeSign() {
                return challengeSign;
            }

            public String getMsg() {
                return msg;
            }

            public List<Passport> getPassports() {
                return passports;
            }

            public String getPid() {
                return pid;
            }

            public void setAccessToken(AccessToken accessToken) {
                this.accessToken = accessToken;
            }

            public void setChallengeId(String challengeId) {
                this.challengeId = challengeId;
            }

            public void setChallengeSign(String challengeSign) {
                this.challengeSign = challengeSign;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setPassports(List<Passport> passports) {
                this.passports = passports;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            /**
             * Token data; expires_in keeps its underscore in the accessor names (getExpires_in,
             * setExpires_in), so the property name matches the field exactly.
             */
            public static class AccessToken {
                private String accessToken;
                private String accessTokenSecret;
                /**
                 * Plain int with no unit conversion or expiry tracking; the class stores whatever
                 * number it is given and never compares it with the clock.
                 */
                private int expires_in;
                private String openId;
                private String tokenType;
                private int userId;

                public String getAccessToken() {
                    return accessToken;
                }

                public String getAccessTokenSecret() {
                    return accessTokenSecret;
                }

                public int getExpires_in() {
                    return expires_in;
                }

                public String getOpenId() {
                    return openId;
                }

                public String getTokenType() {
                    return tokenType;
                }

                public int getUserId() {
                    return userId;
                }

                public void setAccessToken(String accessToken) {
                    this.accessToken = accessToken;
                }

                public void setAccessTokenSecret(String accessTokenSecret) {
                    this.accessTokenSecret = accessTokenSecret;
                }

                public void setExpires_in(int expires_in) {
                    this.expires_in = expires_in;
                }

                public void setOpenId(String openId) {
                    this.openId = openId;
                }

                public void setTokenType(String tokenType) {
                    this.tokenType = tokenType;
                }

                public void setUserId(int userId) {
                    this.userId = userId;
                }
            }

            /**
             * One entry of the passport list; createTime, updateTime and expireTime are raw
             * strings, so any ordering or expiry check needs parsing by the caller.
             */
            public static class Passport {
                private String channel;
                private String createTime;
                private String expireTime;
                private int id;
                /**
                 * A list of strings rather than a single value, so one passport can carry several
                 * states at once.
                 */
                private List<String> status;
                private String updateTime;
                private String username;

                public String getChannel() {
                    return channel;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public String getExpireTime() {
                    return expireTime;
                }

                public int getId() {
                    return id;
                }

                public List<String> getStatus() {
                    return status;
                }

                public String getUpdateTime() {
                    return updateTime;
                }

                public String getUsername() {
                    return username;
                }

                public void setChannel(String channel) {
                    this.channel = channel;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }

                public void setExpireTime(String expireTime) {
                    this.expireTime = expireTime;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setStatus(List<String> status) {
                    this.status = status;
                }

                public void setUpdateTime(String updateTime) {
                    this.updateTime = updateTime;
                }

                public void setUsername(String username) {
                    this.username = username;
                }
            }
        }
    }
}
