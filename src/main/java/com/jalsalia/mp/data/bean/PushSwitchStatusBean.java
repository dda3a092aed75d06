/*
 * Holds a list of push switch groups under an outer code and message. Each Data entry has a group
 * name and a list of GroupInfo rows, and each row keeps one switch's fields as plain values. There
 * is no logic: getters return stored references, lists start as null, and int fields default to 0
 * when never set.
 */
package com.jalsalia.mp.data.bean;

import java.util.List;

public class PushSwitchStatusBean {

    private int code;
    /**
     * A list of groups rather than a single object, so callers iterate it; null until setData is
     * called.
     */
    private List<Data> data;
    private String msg;

    public int getCode() {
        return code;
    }

    public List<Data> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class Data {
        /**
         * Rows for this group; each row also carries its own groupName, which this class never
         * checks against the outer one.
         */
        private List<GroupInfo> groupInfo;
        private String groupName;

        public List<GroupInfo> getGroupInfo() {
            return groupInfo;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupInfo(List<GroupInfo> groupInfo) {
            this.groupInfo = groupInfo;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        /**
         * One switch row; status, isDeleted, type, groupType and source are ints whose meaning is
         * decided outside this class, which only stores them.
         */
        public static class GroupInfo {
            /**
             * A raw string; nothing here parses it or orders rows by it.
             */
            private String createTime;
            private String deviceId;
            private String groupName;
            private int groupType;
            /**
             * Held as an int rather than a boolean, so any check needs an explicit comparison with
             * whatever value the rest of the program uses.
             */
            private int isDeleted;
            private String menuKey;
            private int source;
            private int status;
            /**
             * storeId, deviceId and supToken are free text stored as given, with no format check.
             */
            private String storeId;
            private String supToken;
            private int type;
            private String typeName;
            private String updateBy;

            public String getCreateTime() {
                return createTime;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getGroupName() {
                return groupName;
            }

            public int getGroupType() {
                return groupType;
            }

            public int getIsDeleted() {
                return isDeleted;
            }

            public String getMenuKey() {
                return menuKey;
            }

            public int getSource() {
                return source;
            }

            public int getStatus() {
                return status;
            }

            public String getStoreId() {
                return storeId;
            }

            public String getSupToken() {
                return supToken;
            }

            public int getType() {
                return type;
            }

            public String getTypeName() {
                return typeName;
            }

            public String getUpdateBy() {
                return updateBy;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setGroupType(int groupType) {
                this.groupType = groupType;
            }

            public void setIsDeleted(int isDeleted) {
                this.isDeleted = isDeleted;
            }

            public void setMenuKey(String menuKey) {
                this.menuKey = menuKey;
            }

            public void setSource(int source) {
                this.source = source;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setStoreId(String storeId) {
                this.storeId = storeId;
            }

            public void setSupToken(String supToken) {
                this.supToken = supToken;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }

            public void setUpdateBy(String updateBy) {
                this.updateBy = updateBy;
            }
        }
    }
}
