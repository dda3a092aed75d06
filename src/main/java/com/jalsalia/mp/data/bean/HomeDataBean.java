/*
 * Holds home-page statistics as a chain of three objects: HomeDataBean, with a code and msg, wraps
 * HomepageStatistics, which holds today's TodayStatistics, which holds a list of DataModel rows.
 * Each level overrides toString, so printing the top bean walks the whole tree into one line for
 * logging.
 */
package com.jalsalia.mp.data.bean;

import java.util.List;

public class HomeDataBean {

    /**
     * Unlike the int codes in the other response beans shown, code here is a String, so a success
     * check compares text.
     */
    private String code;
    private String msg;
    private HomepageStatistics data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public HomepageStatistics getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(HomepageStatistics data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null data prints as the word null, because the conditional hands the null reference
        // itself to string concatenation.
        return "HomeDataBean{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + (data != null ? data.toString() : data) +
                '}';
    }

    public static class HomepageStatistics{
        private TodayStatistics today;
        public TodayStatistics getToday() {
            return today;
        }

        public void setToday(TodayStatistics today) {
            this.today = today;
        }

        @Override
        public String toString() {
            // Same pattern one level down: a null today prints as null, otherwise its own toString
            // is embedded.
            return "HomepageStatistics{" +
                    "today=" + (today != null ? today.toString() : today) +
                    '}';
        }
    }

    public static class TodayStatistics {
        private List<DataModel> dataList;

        public List<DataModel> getDataList() {
            return dataList;
        }

        public void setDataList(List<DataModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public String toString() {
            // List concatenation calls each DataModel's toString, giving for example
            // dataList=[DataModel{...}, DataModel{...}]. A null list prints dataList=null, and an
            // empty one prints dataList=[].
            return "TodayStatistics{" + "dataList=" + dataList + '}';
        }
    }

    /**
     * One statistics row. Every value, including month, yesterday and now, is a String, so any
     * arithmetic on them needs parsing first.
     */
    public static class DataModel {

        private String name;
        private String label;
        private String month;
        private String yesterday;
        private String now;
        private String tips;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getMonth() {
            return month;
        }

        public String getYesterday() {
            return yesterday;
        }

        public String getNow() {
            return now;
        }

        public String getTips() {
            return tips;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setYesterday(String yesterday) {
            this.yesterday = yesterday;
        }

        public void setNow(String now) {
            this.now = now;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        @Override
        public String toString() {
            // month, yesterday and now are printed without quotes, while name, label and tips are
            // quoted. With name "orders" and now "12", the output contains name='orders' and
            // now=12.
            return "DataModel{" +
                    "name='" + name + '\'' +
                    ", label='" + label + '\'' +
                    ", month=" + month +
                    ", yesterday=" + yesterday +
                    ", now=" + now +
                    ", tips='" + tips + '\'' +
                    '}';
        }
    }
}
