package com.jalsalia.mp.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StaffMenuBean {

    private int code;
    /**
     * Null until setData is called; every list inside Data also starts as null, so callers check
     * each level.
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

    public static class Data {
        private ArrayList<ToDoMenuInfo> displayTodoMenu;
        private ArrayList<ToDoMenuInfo> hiddenTodoMenu;
        private List<MenuInfo> menuInfo;
        private String permissionApp;
        private List<PushConfig> pushConfig;
        /**
         * The field keeps its is prefix, but the accessors are isShowTodoMenu and setShowTodoMenu,
         * following the boolean bean pattern; the field defaults to false.
         */
        private boolean isShowTodoMenu;
        private List<ToDoMenuInfo> toDoMenuInfo;

        public ArrayList<ToDoMenuInfo> getDisplayTodoMenu() {
            return displayTodoMenu;
        }

        public ArrayList<ToDoMenuInfo> getHiddenTodoMenu() {
            return hiddenTodoMenu;
        }

        public List<MenuInfo> getMenuInfo() {
            return menuInfo;
        }

        public String getPermissionApp() {
            return permissionApp;
        }

        public List<PushConfig> getPushConfig() {
            return pushConfig;
        }

        public boolean isShowTodoMenu() {
            return isShowTodoMenu;
        }

        public List<ToDoMenuInfo> getToDoMenuInfo() {
            return toDoMenuInfo;
        }

        public void setDisplayTodoMenu(ArrayList<ToDoMenuInfo> displayTodoMenu) {
            this.displayTodoMenu = displayTodoMenu;
        }

        public void setHiddenTodoMenu(ArrayList<ToDoMenuInfo> hiddenTodoMenu) {
            this.hiddenTodoMenu = hiddenTodoMenu;
        }

        public void setMenuInfo(List<MenuInfo> menuInfo) {
            this.menuInfo = menuInfo;
        }

        public void setPermissionApp(String permissionApp) {
            this.permissionApp = permissionApp;
        }

        public void setPushConfig(List<PushConfig> pushConfig) {
            this.pushConfig = pushConfig;
        }

        public void setShowTodoMenu(boolean showTodoMenu) {
            isShowTodoMenu = showTodoMenu;
        }

        public void setToDoMenuInfo(List<ToDoMenuInfo> toDoMenuInfo) {
            this.toDoMenuInfo = toDoMenuInfo;
        }

        /**
         * One menu entry; groupType is a string here but an int in PushConfig, so matching the two
         * needs a conversion.
         */
        public static class MenuInfo {
            private String appName;
            private String groupName;
            private String groupType;
            private String host;
            private String iconUrl;
            private int id;
            /**
             * Stored as given; the class never sorts entries by it, so any ordering is left to the
             * caller.
             */
            private int menuIndex;
            private String title;
            private String toDoMenuKey;
            private int type;
            private String typeName;
            private String url;

            public String getAppName() {
                return appName;
            }

            public String getGroupName() {
                return groupName;
            }

            public String getGroupType() {
                return groupType;
            }

            public String getHost() {
                return host;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public int getId() {
                return id;
            }

            public int getMenuIndex() {
                return menuIndex;
            }

            public String getTitle() {
                return title;
            }

            public String getToDoMenuKey() {
                return toDoMenuKey;
            }

            public int getType() {
                return type;
            }

            public String getTypeName() {
                return typeName;
            }

            public String getUrl() {
                return url;
            }

            public void setAppName(String appName) {
                this.appName = appName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setGroupType(String groupType) {
                this.groupType = groupType;
            }

            public void setHost(String host) {
                this.host = host;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMenuIndex(int menuIndex) {
                this.menuIndex = menuIndex;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setToDoMenuKey(String toDoMenuKey) {
                this.toDoMenuKey = toDoMenuKey;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Push settings for one group: a name, an int groupType and the list of PushModel switches
         * in that group.
         */
        public static class PushConfig {
            private String groupName;
            private int groupType;
            private List<PushModel> pushModelList;

            public String getGroupName() {
                return groupName;
            }

            public int getGroupType() {
                return groupType;
            }

            public List<PushModel> getPushModelList() {
                return pushModelList;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setGroupType(int groupType) {
                this.groupType = groupType;
            }

            public void setPushModelList(List<PushModel> pushModelList) {
                this.pushModelList = pushModelList;
            }

            /**
             * One push switch with its menu key, a display name, and int status and type fields
             * whose values are set and read elsewhere.
             */
            public static class PushModel {
                private String menuKey;
                private String name;
                private int status;
                private int type;

                public String getMenuKey() {
                    return menuKey;
                }

                public String getName() {
                    return name;
                }

                public int getStatus() {
                    return status;
                }

                public int getType() {
                    return type;
                }

                public void setMenuKey(String menuKey) {
                    this.menuKey = menuKey;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }

        /**
         * A to-do menu entry that can travel inside an Android Parcel; the protected constructor
         * and writeToParcel must handle the same five fields in the same order.
         */
        public static class ToDoMenuInfo implements Parcelable {
            private String toDoMenuKey;
            private String actionUrl;
            private String name;
            private int num;
            private int todoMenuIndex;

            public ToDoMenuInfo() {

            }
            /**
             * Reads the fields back in exactly the order writeToParcel wrote them, three strings
             * (key, action URL, name) then two ints (num, index); changing one side without the
             * other makes every later field read the wrong value.
             */
            protected ToDoMenuInfo(Parcel in) {
                toDoMenuKey = in.readString();
                actionUrl = in.readString();
                name = in.readString();
                num = in.readInt();
                todoMenuIndex = in.readInt();
            }

            /**
             * Android uses this static CREATOR to rebuild entries from a Parcel: createFromParcel
             * delegates to the Parcel constructor, and newArray returns an empty typed array of
             * the requested size.
             */
            public static final Creator<ToDoMenuInfo> CREATOR = new Creator<ToDoMenuInfo>() {
                @Override
                public ToDoMenuInfo createFromParcel(Parcel in) {
                    return new ToDoMenuInfo(in);
                }

                @Override
                public ToDoMenuInfo[] newArray(int size) {
                    return new ToDoMenuInfo[size];
                }
            };

            public String getActionUrl() {
                return actionUrl;
            }

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public String getToDoMenuKey() {
                return toDoMenuKey;
            }

            public int getTodoMenuIndex() {
                return todoMenuIndex;
            }

            public void setActionUrl(String actionUrl) {
                this.actionUrl = actionUrl;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public void setToDoMenuKey(String toDoMenuKey) {
                this.toDoMenuKey = toDoMenuKey;
            }

            public void setTodoMenuIndex(int todoMenuIndex) {
                this.todoMenuIndex = todoMenuIndex;
            }

            /**
             * Returns 0 because none of the fields is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (o == null || getClass() != o.getClass()) {
                    return false;
                }

                ToDoMenuInfo toDoMenuInfo = (ToDoMenuInfo) o;

                return toDoMenuKey != null ? toDoMenuKey.equals(toDoMenuInfo.toDoMenuKey) : toDoMenuInfo.toDoMenuKey == null;

            }

            @Override
            public int hashCode() {
                return toDoMenuKey != null ? toDoMenuKey.hashCode() : 0;
            }

            /**
             * Writes the five fields in the order the Parcel constructor reads them; flags is
             * never consulted.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(toDoMenuKey);
                dest.writeString(actionUrl);
                dest.writeString(name);
                dest.writeInt(num);
                dest.writeInt(todoMenuIndex);
            }
        }
    }
}
