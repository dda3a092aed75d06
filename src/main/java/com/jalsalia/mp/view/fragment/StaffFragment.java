/*
 * Builds the workbench list from the menu that MenuPresenter loads. showMenu is the presenter's
 * answer. It splits the to-do items into shown and hidden lists using the order saved in
 * preferences, then builds a new StaffHomeAdapter, then asks for each shown item's count and, with
 * permission, for the store data. showCount and showData pass those replies into the adapter.
 * onResult reloads or re-sorts on MainActivity's codes. The other callbacks assume showMenu has
 * run, because only showMenu sets staffMenu and adapter.
 */
package com.jalsalia.mp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalia.mp.R;
import com.jalsalia.mp.data.bean.HomeDataBean;
import com.jalsalia.mp.data.bean.StaffMenuBean;
import com.jalsalia.mp.data.bean.UnreadMessageBean;
import com.jalsalia.mp.mvp.HomeDataContract;
import com.jalsalia.mp.presenter.MenuPresenter;
import com.jalsalia.mp.util.SpUtils;
import com.jalsalia.mp.util.ToastUtils;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.callback.ResultListener;
import com.jalsalia.mp.view.staff.StaffHomeAdapter;
import com.jalsalia.mp.view.widget.RefreshLayout.LoadingLayout.MPRefreshLoadingLayout;
import com.jalsalia.mp.view.widget.RefreshLayout.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工作台: 门店标题, 待办事项, 门店数据和功能菜单
 */
public class StaffFragment extends Fragment implements HomeDataContract.HomeDataView, ResultListener {

    private RefreshLayout refreshLayout;
    private RecyclerView rvStaff;
    private MainActivity mainActivity;
    private SpUtils prefs;
    private MenuPresenter presenter;
    /**
     * Holds the last menu loaded. splitTodoMenu writes its display and hidden to-do lists in
     * place.
     */
    private StaffMenuBean staffMenu;
    private StaffHomeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_staff, container, false);
        rvStaff = v.findViewById(R.id.rv_staff);
        rvStaff.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout = v.findViewById(R.id.refresh_layout);
        // Replaces the default header that RefreshLayout created in onFinishInflate.
        refreshLayout.setLoadingLayout(new MPRefreshLoadingLayout());
        // a pull shows the header instead of the loading dialog
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadMenu(false);
            }
        });
        // The host must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity();
        prefs = SpUtils.getDefault();
        // presenter is assigned only in attachPresenter. That must have run by the next line,
        // which dereferences presenter.
        new MenuPresenter(this);
        presenter.loadMenu(true);
        mainActivity.pushActivity(this);
        return v;
    }

    @Override
    public void attachPresenter(HomeDataContract.HomeDataPresenter presenter) {
        this.presenter = (MenuPresenter) presenter;
    }

    /**
     * Shows the items in the order SortActivity saved for this user and store, hides the ones it
     * saved as hidden, and shows any item it does not know yet at the end.
     */
    private void splitTodoMenu() {
        String userKey = prefs.getString("login_user_id") + prefs.getString("login_store_id");
        List<StaffMenuBean.Data.ToDoMenuInfo> all = staffMenu.getData().getToDoMenuInfo();
        ArrayList<StaffMenuBean.Data.ToDoMenuInfo> shown = pick(all, prefs.getString("todo_items" + userKey));
        ArrayList<StaffMenuBean.Data.ToDoMenuInfo> hidden = pick(all, prefs.getString("rest_items" + userKey));
        // Items in neither saved list are appended in menu order. Saved keys with no matching item
        // drop out. With items a, b, c, d, shown saved as "b,a" and hidden as "c", the shown list
        // becomes b, a, d.
        for (StaffMenuBean.Data.ToDoMenuInfo item : all) {
            if (!shown.contains(item) && !hidden.contains(item)) {
                shown.add(item);
            }
        }
        staffMenu.getData().setDisplayTodoMenu(shown);
        staffMenu.getData().setHiddenTodoMenu(hidden);
    }

    /**
     * Returns every item whose key appears in the comma-separated keys, in the order of the keys,
     * so "b,a" gives b then a. A key listed twice adds its item twice.
     */
    private ArrayList<StaffMenuBean.Data.ToDoMenuInfo> pick(List<StaffMenuBean.Data.ToDoMenuInfo> all, String keys) {
        ArrayList<StaffMenuBean.Data.ToDoMenuInfo> result = new ArrayList<>();
        for (String key : Arrays.asList(keys.split(","))) {
            for (StaffMenuBean.Data.ToDoMenuInfo item : all) {
                if (key.equals(item.getToDoMenuKey())) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public void showMenu(StaffMenuBean staffMenu) {
        refreshLayout.finishRefresh();
        this.staffMenu = staffMenu;
        // Runs before the adapter is built, so the adapter sees the new display and hidden lists.
        splitTodoMenu();
        List<StaffMenuBean.Data.PushConfig> pushConfig = staffMenu.getData().getPushConfig();
        boolean hasPushConfig = pushConfig != null && pushConfig.size() > 0;
        // Stored so that onResult can send the same flag again later.
        prefs.putBoolean("display_switch_entrance", hasPushConfig, true);
        mainActivity.sendMessage(12, hasPushConfig);

        adapter = new StaffHomeAdapter(mainActivity, staffMenu);
        adapter.setTitle(prefs.getString("login_store_name"));
        rvStaff.setAdapter(adapter);
        // Counts are requested only after the adapter exists, because showCount refreshes the
        // adapter.
        loadTodoCounts();
        if (StaffHomeAdapter.hasTradeSummaryPermission(staffMenu)) {
            presenter.loadHomeData();
        }
    }

    /** The live count of each shown to-do item; hidden ones keep the menu's num until shown. */
    private void loadTodoCounts() {
        // Sends one request per shown item. The replies are matched by key in showCount.
        for (StaffMenuBean.Data.ToDoMenuInfo item : staffMenu.getData().getDisplayTodoMenu()) {
            presenter.loadUnreadCount(item.getToDoMenuKey());
        }
    }

    @Override
    public void showCount(String type, int count) {
        // Every shown item with this key takes the count. A type matching no shown item changes
        // nothing, but the adapter still refreshes.
        for (StaffMenuBean.Data.ToDoMenuInfo item : staffMenu.getData().getDisplayTodoMenu()) {
            if (item.getToDoMenuKey().equals(type)) {
                item.setNum(count);
            }
        }
        adapter.refreshTodo();
    }

    @Override
    public void showData(List<HomeDataBean.DataModel> dataModels) {
        adapter.setDataModels(dataModels);
    }

    @Override
    public void showUnread(UnreadMessageBean.Data data) {
        // A null data or a total of 0 hides the badge.
        adapter.setBadgeVisibility(data != null && data.getTotal() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void showHomeError(String error) {
        refreshLayout.finishRefresh();
        ToastUtils.showToast(error);
    }

    /**
     * 1: the store was switched; 11: the tab was chosen again; both load the menu anew. 10: back
     * from SortActivity, so the to-do order is read again, the shown items load their counts again,
     * and the push entrance state is sent again after the false that MainActivity sends with it.
     */
    @Override
    public void onResult(int code, Object value) {
        switch (code) {
            case 1:
            case 11:
                presenter.loadMenu(true);
                break;
            case 10:
                // staffMenu stays null until the first showMenu, so before that there is nothing
                // to re-sort.
                if (staffMenu != null) {
                    // The split runs first so the counts that follow are requested for the newly
                    // shown items. refreshTodo meanwhile shows the new order with the counts
                    // already held.
                    splitTodoMenu();
                    adapter.refreshTodo();
                    loadTodoCounts();
                }
                mainActivity.sendMessage(12, prefs.getBoolean("display_switch_entrance"));
                break;
            default:
                break;
        }
    }
}
