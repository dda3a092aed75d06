/*
 * Holds an update-check reply: a code and msg plus a Data section describing the newest available
 * build. Data has two parallel groups of the same kinds of value, all stored as strings. One group
 * is plain (url, description, mustUpdate, version with versionName), and the other is prefixed h5
 * (h5Url, h5Description, h5MustUpdate, h5Version).
 */
package com.jalsalia.mp.data.bean;

public class CheckUpdateBean {

    private String msg;
    private int code;
    private Data data;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private String url;
        private String description;
        /**
         * Must-update flags are strings, not booleans, so callers have to compare or parse the
         * text themselves. A missing value is null, not false.
         */
        private String mustUpdate;
        /**
         * version is a String too, so comparing versions by string order puts "10" before "9". A
         * numeric comparison needs parsing first.
         */
        private String version;
        private String versionName;
        private String h5Version;
        private String h5Url;
        private String h5Description;
        private String h5MustUpdate;

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public String getMustUpdate() {
            return mustUpdate;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getH5Version() {
            return h5Version;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getH5Description() {
            return h5Description;
        }

        public String getH5MustUpdate() {
            return h5MustUpdate;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setMustUpdate(String mustUpdate) {
            this.mustUpdate = mustUpdate;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setH5Version(String h5Version) {
            this.h5Version = h5Version;
        }

        public void setH5Url(String h5Url) {
            this.h5Url = h5Url;
        }

        public void setH5Description(String h5Description) {
            this.h5Description = h5Description;
        }

        public void setH5MustUpdate(String h5MustUpdate) {
            this.h5MustUpdate = h5MustUpdate;
        }
    }
}
