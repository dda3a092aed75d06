/*
 * Loads the home screen content for the logged-in store: menus, to-do counts, daily store data,
 * unread messages and push settings. Each load method reads login values saved in SpUtils, builds
 * request parameters and, for some calls, Cookie headers, then calls MenuApi with one shared
 * callback. The callback switches on the tag string and hands the raw response to a handler that
 * parses it into a bean and updates the view. Calls chain: a menu response carrying push config
 * triggers updatePushSwitch, and a successful push update triggers loadUnreadMessage.
 */
package com.jalsalia.mp.presenter;

import com.jalsalia.mp.R;
import com.jalsalia.mp.app.MPApplication;
import com.jalsalia.mp.data.api.MenuApi;
import com.jalsalia.mp.data.bean.HomeDataBean;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.data.bean.TodoNumBean;
import com.jalsalia.mp.data.bean.UnreadMessageBean;
import com.jalsalia.mp.mvp.HomeDataContract;
import com.jalsalia.mp.network.DefaultHttpCallback;
import com.jalsalia.mp.network.HttpCallback;
import com.jalsalia.mp.util.DateFormatUtils;
import com.jalsalia.mp.util.DeviceUtils;
import com.jalsalia.mp.util.JsonUtils;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.StringUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuPresenter implements HomeDataContract.HomeDataPresenter {

    private final HomeDataContract.HomeDataView view;
    /**
     * Login values (store id, tokens, user id, store name) are read from here on every call, so
     * requests always use whatever was last saved.
     */
    private SpUtils prefs;

    public MenuPresenter(HomeDataContract.HomeDataView view) {
        this.view = view;
        this.view.attachPresenter(this);
        this.prefs = SpUtils.getDefault();
    }

    @Override
    public void loadHomeData() {
        String storeId = prefs.getString("login_store_id");
        String supToken = prefs.getString("login_sup_token");
        String supAfToken = prefs.getString("login_sup_af_token");
        // No body parameters are sent for home data; the store and tokens travel only in the
        // Cookie and token headers.
        Map<String, String> params = null;
        Map<String, String> headers = new HashMap<>();
        // The three values are joined into one Cookie string, e.g. store 7 gives
        // sup_token=...;sup_af_token=...;storeId=7.
        headers.put("Cookie", "sup_token=" + supToken + ";sup_af_token=" + supAfToken + ";storeId=" + storeId);
        headers.put("Sup-Af-Token", supAfToken);
        MenuApi.getInstance().getHomeData(params, headers, callback);
    }

    @Override
    public void loadUnreadCount(String todoMenuKey) {
        String storeId = prefs.getString("login_store_id");
        String supToken = prefs.getString("login_sup_token");
        String supAfToken = prefs.getString("login_sup_af_token");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        // The key is echoed back in the response and passed to showCount, which lets the view tell
        // which to-do entry the count belongs to.
        params.put("toDoMenuKey", todoMenuKey);

        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", "sup_token=" + supToken + ";sup_af_token=" + supAfToken + ";storeId=" + storeId);
        headers.put("sup-af-token", supAfToken);
        headers.put("Referer", "http://vendor.example/portal.php");
        MenuApi.getInstance().getTodoNum(params, headers, callback);
    }

    //获取菜单栏是哟相关功能的接口
    @Override
    public void loadMenu(boolean needLoading) {
        String mobileToken = prefs.getString("mobile_token");
        String supToken = prefs.getString("login_sup_token");
        String storeId = prefs.getString("login_store_id");
        // The same push device id is sent by loadMenu, loadUnreadMessage and updatePushSwitch.
        String distinctId = DeviceUtils.getPushDeviceId();

        Map<String, String> params = new HashMap<>();
        params.put("mobileToken", mobileToken);
        params.put("supToken", supToken);
        params.put("storeId", storeId);
        params.put("deviceId", distinctId);
        MenuApi.getInstance().getAppMenu(params, callback, needLoading);
    }

    public void loadUnreadMessage() {
        String storeId = prefs.getString("login_store_id");
        String deviceId = DeviceUtils.getPushDeviceId();

        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("deviceId", deviceId);
        // Page 1 with page size 1 asks for at most one record matching readStatus 0.
        params.put("readStatus", "0");
        params.put("pageNum", "1");
        params.put("pageSize", "1");
        MenuApi.getInstance().getUnreadMessages(params, null, callback);
    }

    /**
     * The menuKey parameter carries the JSON array text built by buildPushConfigJson. createTime
     * is the current time in the yyyy-MM-dd HH:mm:ss pattern.
     */
    public void updatePushSwitch(String mmenuList) {
        String storeId = prefs.getString("login_store_id");
        String supToken = prefs.getString("login_sup_token");
        String deviceId = DeviceUtils.getPushDeviceId();
        String currentTime = DateFormatUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
        String supAfToken = prefs.getString("login_sup_af_token");
        String userId = prefs.getString("login_user_id");
        String storeName = prefs.getString("login_store_name");

        Map<String, String> params = new HashMap<>();
        params.put("source", "1");
        params.put("storeId", storeId);
        params.put("createTime", currentTime);
        params.put("menuKey", mmenuList);
        params.put("supToken", supToken);
        params.put("supAfToken", supAfToken);
        params.put("deviceId", deviceId);
        params.put("userId", userId);
        params.put("storeName", storeName);

        MenuApi.getInstance().insertPushConfig(params, callback);
    }

    /**
     * Both overrides call super first so the default handling runs, then route by tag.
     */
    private HttpCallback callback = new DefaultHttpCallback() {
        @Override
        public void onError(String tag, int status, String msg) {
            super.onError(tag, status, msg);
            // Only the menu tag and the home-data or unknown tags reach the view. Errors for to-do
            // counts, push updates and unread messages show nothing beyond what super does.
            switch (tag) {
                case "tag_post_get_app_menu":
                    view.showHomeError(msg);
                    break;
                case "tag_post_get_todo_num":
                case "tag_post_push_switch":
                    break;
                case "tag_post_get_unread_message":
                    break;
                case "tag_post_get_home_data":
                default:
                    view.showMessage(msg);
                    break;
            }
        }

        @Override
        public void onSuccess(String tag, String msg) {
            super.onSuccess(tag, msg);
            // Unknown tags fall through to the home-data handler, so any new request tag must get
            // its own case or its response will be parsed as home data.
            switch (tag) {
                case "tag_post_get_app_menu":
                    handleMenuResponse(msg);
                    break;
                case "tag_post_get_todo_num":
                    handleTodoNumResponse(msg);
                    break;
                case "tag_post_push_switch":
                    loadUnreadMessage();
                    break;
                case "tag_post_get_unread_message":
                    handleUnreadMessageResponse(msg);
                    break;
                case "tag_post_get_home_data":
                default:
                    handleHomeDataResponse(msg);
                    break;
            }
        }
    };

    private void handleMenuResponse(String response) {
        StaffMenuBean data = JsonUtils.fromJson(response, StaffMenuBean.class);
        // Success needs a parsed bean, code 200 and a non-null data block. Anything else falls to
        // the error branch with the server message or a local fallback string.
        if (data != null && data.getCode() == 200 && data.getData() != null) {
            StaffMenuBean.Data data1 = data.getData();
            // 缺少的列表按空列表处理
            List<StaffMenuBean.Data.ToDoMenuInfo> toDoMenuInfo = data1.getToDoMenuInfo() != null ? data1.getToDoMenuInfo() : new ArrayList<StaffMenuBean.Data.ToDoMenuInfo>();
            List<StaffMenuBean.Data.MenuInfo> menuInfo2 = data1.getMenuInfo() != null ? data1.getMenuInfo() : new ArrayList<StaffMenuBean.Data.MenuInfo>();
            // Sorts to-do entries ascending by index, e.g. indexes 3, 1, 2 become 1, 2, 3.
            // Collections.sort keeps equal indexes in their received order.
            Collections.sort(toDoMenuInfo, new Comparator<StaffMenuBean.Data.ToDoMenuInfo>() {
                @Override
                public int compare(StaffMenuBean.Data.ToDoMenuInfo lhs, StaffMenuBean.Data.ToDoMenuInfo rhs) {
                    int lh = lhs.getTodoMenuIndex();
                    int rh = rhs.getTodoMenuIndex();
                    if (lh < rh)
                        return -1;
                    else if (lh == rh)
                        return 0;
                    else if (lh > rh)
                        return 1;
                    return 0;
                }
            });
            Collections.sort(menuInfo2, new Comparator<StaffMenuBean.Data.MenuInfo>() {
                @Override
                public int compare(StaffMenuBean.Data.MenuInfo lhs, StaffMenuBean.Data.MenuInfo rhs) {
                    int lh = lhs.getMenuIndex();
                    int rh = rhs.getMenuIndex();
                    if (lh < rh)
                        return -1;
                    else if (lh == rh)
                        return 0;
                    else if (lh > rh)
                        return 1;
                    return 0;
                }
            });

            // Set back because either list may be the new empty list created above, so the view
            // never receives a null list.
            data1.setMenuInfo(menuInfo2);
            data1.setToDoMenuInfo(toDoMenuInfo);

            // Store the app permission
            SpUtils.getDefault().putString("permission", data1.getPermissionApp(), true);
            // The view is updated before push config is sent, so a push failure cannot block the
            // menu from showing.
            view.showMenu(data);

            // Config push
            List<StaffMenuBean.Data.PushConfig> pushConfig = data1.getPushConfig();
            // The push update, and the unread-message query chained after it, run only when at
            // least one push group is present.
            if (pushConfig != null && pushConfig.size() > 0) {
                String menuJson = buildPushConfigJson(pushConfig);
                updatePushSwitch(menuJson);
            }
        } else {
            String message = data != null && !StringUtils.isEmpty(data.getMsg()) ? data.getMsg() : MPApplication.getInstance().getString(R.string.staff_menu_data_fail);
            view.showHomeError(message);
        }
    }

    private void handleTodoNumResponse(String response) {
        TodoNumBean data = JsonUtils.fromJson(response, TodoNumBean.class);
        if (data != null && data.getCode() == 200 && data.getData() != null) {
            view.showCount(data.getData().getToDoMenuKey(), data.getData().getCount());
        } else {
            String message = data != null && !StringUtils.isEmpty(data.getMsg()) ? data.getMsg() : MPApplication.getInstance().getString(R.string.staff_menu_data_num_fail);
            view.showHomeError(message);
        }
    }

    private void handleHomeDataResponse(String response) {
        HomeDataBean data = JsonUtils.fromJson(response, HomeDataBean.class);
        String errorMsg = MPApplication.getInstance().getString(R.string.staff_store_data_fail);
        // Here code is a string compared with "200", unlike the int codes of the menu and to-do
        // beans.
        if (data != null && !StringUtils.isEmpty(data.getCode())) {
            if ("200".equals(data.getCode())) {
                if (data.getData() != null && data.getData().getToday() != null
                        && data.getData().getToday().getDataList() != null) {
                    view.showData(data.getData().getToday().getDataList());
                } else {
                    view.showMessage(errorMsg);
                }
            } else {
                // Failure text is the local prefix plus the server message, or plus the code when
                // the message is empty, e.g. prefix + "500".
                if (!StringUtils.isEmpty(data.getMsg())) {
                    view.showMessage(errorMsg + data.getMsg());
                } else {
                    view.showMessage(errorMsg + data.getCode());
                }
            }
        } else {
            view.showMessage(errorMsg);
        }
    }

    private void handleUnreadMessageResponse(String response) {
        UnreadMessageBean data = JsonUtils.fromJson(response, UnreadMessageBean.class);
        // Failures are ignored here, so the unread badge simply keeps its old state.
        if (data != null && !StringUtils.isEmpty(data.getCode())
                && "200".equals(data.getCode())) {
            view.showUnread(data.getData());
        }
    }

    /**
     * Produces one object per group, e.g.
     * [{"pushModelList":[{"menuKey":..,"type":..,"name":..}],"groupName":..,"groupType":..}].
     */
    private String buildPushConfigJson(List<StaffMenuBean.Data.PushConfig> listPush) {
        JSONArray befModelPush = null;
        JSONArray jsonArray = new JSONArray();
        //需要对Json进行拼接
        try {
            for (StaffMenuBean.Data.PushConfig modelPush : listPush) {
                befModelPush = new JSONArray();
                // A group with a null or empty model list still gets an empty pushModelList array
                // rather than losing the key.
                if (modelPush.getPushModelList() != null && modelPush.getPushModelList().size() > 0) {
                    for (StaffMenuBean.Data.PushConfig.PushModel pushModel : modelPush.getPushModelList()) {
                        JSONObject pushmodelJosn = new JSONObject();
                        pushmodelJosn.put("menuKey", pushModel.getMenuKey());
                        pushmodelJosn.put("type", pushModel.getType());
                        pushmodelJosn.put("name", pushModel.getName());
                        befModelPush.put(pushmodelJosn);
                    }
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pushModelList", befModelPush);
                jsonObject.put("groupName", modelPush.getGroupName());
                jsonObject.put("groupType", modelPush.getGroupType());

                jsonArray.put(jsonObject);

            }
        } catch (JSONException e) {

            Logger.e(e.getMessage());
            // Any JSONException discards the partial result and sends an empty array text instead.
            return "[]";
        }

        return jsonArray.toString();
    }
}
