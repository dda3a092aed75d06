/*
 * Models a store-score reply as a tree of nested classes. LatestScoreBean wraps Data1, which has
 * its own msg and code, and Data1's Data names one store by storeId and storeName and holds a list
 * of StoreScoreMap tabs. Each tab holds StoreScoreClassifyList groups, and each group holds
 * ScoreItemModelList entries keyed by dsrScoreType. Each entry holds ScoreValueModelList leaves
 * with the score text, unit, style, cycle and dimension codes and a title. Reading a score means
 * walking getData().getData().getStoreScoreMap() and the lists below it, any of which may be null.
 * toString at every level recurses into the children.
 */
package com.jalsalia.mp.data.bean;

import java.util.List;

public class LatestScoreBean {

    /**
     * This outer code and Data1.code are separate ints. Nothing here links them, so the caller
     * decides which one signals success.
     */
    private int code;
    private Data1 data;

    public int getCode() {
        return code;
    }

    public Data1 getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Data1 data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null data prints as an empty string instead of null. With code 0 and no data, the text
        // is LatestScoreBean{code=0, data='}.
        return "LatestScoreBean{" +
                "code=" + code +
                ", data=" + (data == null ? "" : data.toString()) + '\'' +
                '}';
    }

    /**
     * Inner envelope: the data layer's own msg and code, with Data carrying the store's scores.
     */
    public static class Data1 {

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

        @Override
        public String toString() {
            // This text also starts with LatestScoreBean{, so printing the outer bean shows that
            // prefix twice, the second time as the nested data value.
            return "LatestScoreBean{" +
                    "code=" + code +
                    ", data=" + (data == null ? "" : data.toString()) +
                    ", msg='" + msg + '\'' +
                    '}';
        }

        public static class Data {

            /**
             * Store identity is kept as strings, storeId included, so ids are compared as text.
             */
            private String storeId;
            private String storeName;
            /**
             * One entry per tab, in whatever order the list was filled. The class neither sorts
             * nor deduplicates it.
             */
            private List<StoreScoreMap> storeScoreMap;

            public String getStoreId() {
                return storeId;
            }

            public String getStoreName() {
                return storeName;
            }

            public List<StoreScoreMap> getStoreScoreMap() {
                return storeScoreMap;
            }


            public void setStoreId(String storeId) {
                this.storeId = storeId;
            }

            public void setStoreName(String storeName) {
                this.storeName = storeName;
            }

            public void setStoreScoreMap(List<StoreScoreMap> storeScoreMap) {
                this.storeScoreMap = storeScoreMap;
            }

            @Override
            public String toString() {
                // Null lists print as an empty string rather than null, here and at every lower
                // level. So storeScoreMap= followed directly by the closing brace means the list
                // was null, while [] means it was empty.
                return "Data{" +
                        "storeId='" + storeId + '\'' +
                        ", storeName='" + storeName + '\'' +
                        "storeScoreMap=" + (storeScoreMap == null ? "" : storeScoreMap.toString()) +
                        '}';
            }

            public static class StoreScoreMap {

                /**
                 * tabCode, tabDesc and tabTitle are free strings. Nothing here restricts their
                 * values or checks that codes are unique across tabs.
                 */
                private String tabCode;
                private String tabDesc;
                private String tabTitle;
                private List<StoreScoreClassifyList> storeScoreClassifyList;

                public String getTabCode() {
                    return tabCode;
                }

                public String getTabDesc() {
                    return tabDesc;
                }

                public String getTabTitle() {
                    return tabTitle;
                }

                public List<StoreScoreClassifyList> getStoreScoreClassifyList() {
                    return storeScoreClassifyList;
                }


                public void setTabCode(String tabCode) {
                    this.tabCode = tabCode;
                }

                public void setTabDesc(String tabDesc) {
                    this.tabDesc = tabDesc;
                }

                public void setTabTitle(String tabTitle) {
                    this.tabTitle = tabTitle;
                }

                public void setStoreScoreClassifyList(List<StoreScoreClassifyList> storeScoreClassifyList) {
                    this.storeScoreClassifyList = storeScoreClassifyList;
                }

                @Override
                public String toString() {
                    // Nested lists print through their own toString, so one call on a tab prints
                    // every group, item and value beneath it.
                    return "StoreScoreMap{" +
                            "tabCode='" + tabCode + '\'' +
                            ", tabDesc='" + tabDesc + '\'' +
                            ", tabTitle='" + tabTitle + '\'' +
                            ", storeScoreClassifyList=" + (storeScoreClassifyList == null ? "" : storeScoreClassifyList.toString()) +
                            '}';
                }

                public static class StoreScoreClassifyList {

                    /**
                     * A group inside a tab: classifyCode, three text fields, and the score items
                     * that belong to the group.
                     */
                    private String classifyCode;
                    private String classifyDesc;
                    private String classifyTip;
                    private String classifyTitle;
                    private List<ScoreItemModelList> scoreItemModelList;

                    public String getClassifyCode() {
                        return classifyCode;
                    }

                    public String getClassifyDesc() {
                        return classifyDesc;
                    }

                    public String getClassifyTip() {
                        return classifyTip;
                    }

                    public String getClassifyTitle() {
                        return classifyTitle;
                    }

                    public List<ScoreItemModelList> getScoreItemModelList() {
                        return scoreItemModelList;
                    }


                    public void setClassifyCode(String classifyCode) {
                        this.classifyCode = classifyCode;
                    }

                    public void setClassifyDesc(String classifyDesc) {
                        this.classifyDesc = classifyDesc;
                    }

                    public void setClassifyTip(String classifyTip) {
                        this.classifyTip = classifyTip;
                    }

                    public void setClassifyTitle(String classifyTitle) {
                        this.classifyTitle = classifyTitle;
                    }

                    public void setScoreItemModelList(List<ScoreItemModelList> scoreItemModelList) {
                        this.scoreItemModelList = scoreItemModelList;
                    }

                    @Override
                    public String toString() {
                        return "StoreScoreClassifyList{" +
                                "classifyCode='" + classifyCode + '\'' +
                                ", classifyDesc='" + classifyDesc + '\'' +
                                ", classifyTip='" +
                                classifyTip + '\'' +
                                ", classifyTitle='" + classifyTitle + '\'' +
                                ", scoreItemModelList=" + (scoreItemModelList == null ? "" : scoreItemModelList.toString()) +
                                '}';
                    }

                    public static class ScoreItemModelList {

                        /**
                         * dsrScoreType keys the item, but its values are not restricted here. Two
                         * items in one group may share a type, since the list does no checking.
                         */
                        private String dsrScoreType;
                        private String dsrScoreTypeDesc;
                        private List<ScoreValueModelList> scoreValueModelList;

                        public String getDsrScoreType() {
                            return dsrScoreType;
                        }

                        public String getDsrScoreTypeDesc() {
                            return dsrScoreTypeDesc;
                        }

                        public List<ScoreValueModelList> getScoreValueModelList() {
                            return scoreValueModelList;
                        }

                        public void setDsrScoreType(String dsrScoreType) {
                            this.dsrScoreType = dsrScoreType;
                        }

                        public void setDsrScoreTypeDesc(String dsrScoreTypeDesc) {
                            this.dsrScoreTypeDesc = dsrScoreTypeDesc;
                        }

                        public void setScoreValueModelList(List<ScoreValueModelList> scoreValueModelList) {
                            this.scoreValueModelList = scoreValueModelList;
                        }

                        @Override
                        public String toString() {
                            return "ScoreItemModelList{" +
                                    "dsrScoreType='" + dsrScoreType + '\'' +
                                    ", dsrScoreTypeDesc='" + dsrScoreTypeDesc + '\'' +
                                    ", scoreValueModelList=" + (scoreValueModelList == null ? "" : scoreValueModelList.toString()) +
                                    '}';
                        }

                        /**
                         * Leaf of the tree and the only level that holds a score value.
                         */
                        public static class ScoreValueModelList {

                            /**
                             * score is a String, so a value like 4.8 arrives as the text "4.8" and
                             * must be parsed before comparison or arithmetic. A missing score
                             * stays null.
                             */
                            private String score;
                            private String scoreCycleCode;
                            private String scoreDimensionCode;
                            /**
                             * scoreStyle and scoreUnit are stored as given and never applied by
                             * this class. Formatting the score with them is left to callers.
                             */
                            private String scoreStyle;
                            private String scoreUnit;
                            private String title;
                            /**
                             * title and titleKey are independent strings. Setting one does not
                             * fill the other.
                             */
                            private String titleKey;

                            public String getScore() {
                                return score;
                            }

                            public String getScoreCycleCode() {
                                return scoreCycleCode;
                            }

                            public String getScoreDimensionCode() {
                                return scoreDimensionCode;
                            }

                            public String getScoreStyle() {
                                return scoreStyle;
                            }

                            public String getScoreUnit() {
                                return scoreUnit;
                            }

                            public String getTitle() {
                                return title;
                            }

                            public String getTitleKey() {
                                return titleKey;
                            }

                            public void setScore(String score) {
                                this.score = score;
                            }

                            public void setScoreCycleCode(String scoreCycleCode) {
                                this.scoreCycleCode = scoreCycleCode;
                            }

                            public void setScoreDimensionCode(String scoreDimensionCode) {
                                this.scoreDimensionCode = scoreDimensionCode;
                            }

                            public void setScoreStyle(String scoreStyle) {
                                this.scoreStyle = scoreStyle;
                            }

                            public void setScoreUnit(String scoreUnit) {
                                this.scoreUnit = scoreUnit;
                            }

                            public void setTitle(String title) {
                                this.title = title;
                            }

                            public void setTitleKey(String titleKey) {
                                this.titleKey = titleKey;
                            }

                            @Override
                            public String toString() {
                                // Every field is quoted, and null fields print as 'null'. With
                                // score "4.8", title "Service" and the rest unset, the text begins
                                // ScoreValueModelList{score='4.8', scoreCycleCode='null'.
                                return "ScoreValueModelList{" +
                                        "score='" + score + '\'' +
                                        ", scoreCycleCode='" + scoreCycleCode + '\'' +
                                        ", scoreDimensionCode='" + scoreDimensionCode + '\'' +
                                        ", scoreStyle='" + scoreStyle + '\'' +
                                        ", scoreUnit='" + scoreUnit + '\'' +
                                        ", title='" + title + '\'' +
                                        ", titleKey='" + titleKey + '\'' +
                                        '}';
                            }
                        }
                    }
                }
            }
        }
    }

}
