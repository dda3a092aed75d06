/*
 * Holds a list of stores under an outer code and message. Each Data entry keeps one store's ids,
 * name, type, status and counters as stored values, and StoreLogo groups three logo strings. No
 * method converts or checks anything: getters return what the setters stored.
 */
package com.jalsalia.mp.data.bean;

import java.util.List;

public class StoreBean {

    private int code;
    /**
     * Null until setData is called; getData returns this same list, so edits made through it
     * change this object.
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
         * salesNo and scheduledSellingId are ints that default to 0 when never set, so 0 cannot be
         * told apart from a missing value.
         */
        private int salesNo;
        private int scheduledSellingId;
        /**
         * sellerId and storeId are kept as text, so ids with leading zeros or letters pass through
         * unchanged.
         */
        private String sellerId;
        private String storeId;
        private String storeName;
        /**
         * A number while storeType and storeStatus are strings, so checks on source compare ints
         * and the others compare text.
         */
        private int storeSource;
        /**
         * storeStatus and storeType are free strings, not enums; this class accepts any value and
         * leaves their meaning to callers.
         */
        private String storeStatus;
        private String storeType;

        public int getSalesNo() {
            return salesNo;
        }

        public int getScheduledSellingId() {
            return scheduledSellingId;
        }

        public String getSellerId() {
            return sellerId;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public int getStoreSource() {
            return storeSource;
        }

        public String getStoreStatus() {
            return storeStatus;
        }

        public String getStoreType() {
            return storeType;
        }

        public void setSalesNo(int salesNo) {
            this.salesNo = salesNo;
        }

        public void setScheduledSellingId(int scheduledSellingId) {
            this.scheduledSellingId = scheduledSellingId;
        }

        public void setSellerId(String sellerId) {
            this.sellerId = sellerId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public void setStoreSource(int storeSource) {
            this.storeSource = storeSource;
        }

        public void setStoreStatus(String storeStatus) {
            this.storeStatus = storeStatus;
        }

        public void setStoreType(String storeType) {
            this.storeType = storeType;
        }

        /**
         * Three logo variants held as plain strings, with no check on their format.
         */
        public static class StoreLogo {
            private String blackLogo;
            private String originLogo;
            private String whiteLogo;

            public String getBlackLogo() {
                return blackLogo;
            }

            public String getOriginLogo() {
                return originLogo;
            }

            public String getWhiteLogo() {
                return whiteLogo;
            }

            public void setBlackLogo(String blackLogo) {
                this.blackLogo = blackLogo;
            }

            public void setOriginLogo(String originLogo) {
                this.originLogo = originLogo;
            }

            public void setWhiteLogo(String whiteLogo) {
                this.whiteLogo = whiteLogo;
            }
        }
    }
}
