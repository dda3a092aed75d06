/*
 * Checks the main screen's workbench tab. It covers the store name, to-do counts, store data,
 * function menus with icons loaded through Glide, the message badge, pull-to-refresh, to-do
 * clicks, permission-dependent rows, the bottom tabs, and the sort screen that hides and restores
 * to-dos. Tests change the server's workbench data for a store, sign in through TestApp.main, and
 * read the rows as text. workbench waits for the adapter and lays the list out tall. texts joins
 * the shown TextViews with '|' so assertions can match runs such as a count followed by its label.
 * The sort screen is built from a parcelled copy of its intent, and its result is delivered to the
 * main screen by hand.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.SortActivity;
import com.jalsalia.mp.view.fragment.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.Workbench;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {

    /** The workbench's rows, laid out tall enough for all of them. */
    private static RecyclerView workbench(MainActivity main) {
        // Waits for the adapter, then pauses so further answers can arrive, before laying the list
        // out so every row is bound.
        RecyclerView home = main.findViewById(R.id.rv_staff);
        TestApp.waitFor(() -> home.getAdapter() != null);
        TestApp.pause(500);
        TestApp.layout(home);
        return home;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Every shown TextView counts, an empty one adding a bare '|'. isShown also requires each
        // ancestor to be visible.
        if (view instanceof TextView && view.isShown()) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The intent as the system hands it to the started screen: its extras are copies, not the sender's lists. */
    private static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Brings the first hidden to-do back on the sort screen and returns to the workbench. */
    private static void bringBackTheFirstHiddenToDo(MainActivity main, RecyclerView home) {
        // The settings icon on the workbench opens the sort screen. Its intent is read from the
        // main screen's shadow.
        home.findViewById(R.id.iv_setting).performClick();
        Intent sortIntent = shadowOf(main).getNextStartedActivity();
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, parcelled(sortIntent)).setup().get();
        RecyclerView hidden = sort.findViewById(R.id.rv_rest);
        TestApp.layout(hidden);
        // The first row of the hidden list is the first hidden to-do. Its op icon moves it back to
        // the shown list.
        hidden.getChildAt(0).findViewById(R.id.iv_op).performClick();
        sort.onBackPressed();
        // Robolectric does not deliver results itself. The main screen is handed RESULT_CANCELED,
        // which is what a back press without setResult gives, and the workbench then shows the
        // saved order.
        shadowOf(main).receiveResult(sortIntent, SortActivity.RESULT_CANCELED, null);
    }

    @Test
    public void workbenchShowsTheStoreMenusCountsFiguresAndMessageBadge() {
        StandInServer server = TestApp.server();
        // A message for store 8001, so the badge appears once the main screen loads it.
        server.workbench.store("8001").messages.add(new Workbench.Message("m1", "新订单", "/message/m1"));
        MainActivity main = TestApp.main("shop");
        RecyclerView home = workbench(main);
        assertTrue(main.findViewById(R.id.tv_staff).isSelected());
        TestApp.waitFor(() -> home.findViewById(R.id.badge_view).getVisibility() == View.VISIBLE);
        TestApp.layout(home);
        String shown = texts(home);
        // Rows read from top to bottom: the store name first, then each to-do count before its
        // label.
        assertTrue(shown, shown.startsWith("城南旗舰店|"));
        assertTrue(shown, shown.contains("3|待发货|0|待审核退款|2|待处理工单|"));
        assertTrue(shown, shown.contains("店铺数据|"));
        assertTrue(shown, shown.contains("商品管理|订单管理|售后工单|"));
        // Store figures arrive separately, so their text is waited for rather than asserted after
        // this layout.
        TestApp.waitFor(() -> texts(home).contains("支付金额"));
        // the function icons come from the server through Glide
        TestApp.waitFor(() -> {
            // Layout runs inside the wait so that rows bound after the icons load have views to
            // inspect.
            TestApp.layout(home);
            android.widget.ImageView icon = home.findViewById(R.id.iv_func);
            return icon != null && icon.getDrawable() != null;
        });
    }

    @Test
    public void pullingTheWorkbenchDownReloadsTheMenu() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        RecyclerView home = workbench(main);
        TestApp.waitFor(() -> texts(home).contains("3|待发货|"));
        // Changes the first to-do's count on the server after the first load. Only a reload can
        // show 5.
        server.workbench.store("8001").todos.get(0).open = 5;
        View refresh = main.findViewById(R.id.refresh_layout);
        TextView state = refresh.findViewById(R.id.tv_header_refresh_state);
        // Y positions for a down event and three moves. At 120, 20 below the touch at 100, the
        // header still shows the pull text. At 400 it must show the release text.
        float[] pull = {100, 130, 120, 400};
        for (int i = 0; i < pull.length; i++) {
            // Each event is 10 ms after the previous one. Event 0 is ACTION_DOWN and the rest are
            // moves.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, pull[i], 0));
            if (i == 2) assertEquals("下拉刷新", state.getText().toString());
        }
        assertEquals("释放立即刷新", state.getText().toString());
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 400, 0));
        // Lifting past the threshold switches the header to the refreshing text at once.
        assertEquals("正在刷新...", state.getText().toString());
        TestApp.waitFor(() -> {
            TestApp.layout(home);
            return texts(home).contains("5|待发货|");
        });
        // Once the reload ends, the header's container is gone.
        assertEquals(View.GONE, ((View) state.getParent()).getVisibility());
    }

    @Test
    public void aToDoItemWithACountOpensItsPageAndOneWithoutDoesNot() {
        MainActivity main = TestApp.main("shop");
        RecyclerView home = workbench(main);
        TestApp.waitFor(() -> texts(home).contains("3|待发货|"));
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The pager's first page. Row 0 is the to-do with count 3 and row 1 the one with count 0,
        // as the text run in the first test shows.
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        TestApp.layout(page);
        page.getChildAt(1).findViewById(R.id.todo_item_layout).performClick();
        // A to-do with count 0 starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        page.getChildAt(0).findViewById(R.id.todo_item_layout).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The URL ends in the H5 route for orders to ship, with the to-do's key as a query value.
        assertTrue(web.getStringExtra("TAG_URL").endsWith("/H5/index.html#/orders/to_ship/?toDoMenuKey=ORDER_TO_SHIP"));
    }

    @Test
    public void storeDataIsHiddenWithoutThePermissionAndAStoreWithoutToDosShowsItsMenu() {
        StandInServer server = TestApp.server();
        // Account 10009 with one store whose workbench has no permissions and no to-dos.
        server.accounts.addAccount(10009, "plain", "123456").stores.add(new standin.Accounts.Store("8901", "无数据店"));
        server.workbench.store("8901").permissions.clear();
        server.workbench.store("8901").todos.clear();
        MainActivity main = TestApp.main("plain");
        RecyclerView home = workbench(main);
        // Position 2 is the store data row. Without the permission it stays in the list with a
        // height of 0.
        View storeData = home.getLayoutManager().findViewByPosition(2);
        assertEquals(0, storeData.getLayoutParams().height);
        assertTrue(texts(home), texts(home).contains("商品管理|订单管理|售后工单|"));
    }

    @Test
    public void withEveryToDoHiddenTheHintShowsAndAToDoBroughtBackShowsInItsPlace() {
        TestApp.server();
        // Written before signing in, so the first load already has all three to-dos in the hidden
        // list under this user and store key.
        TestApp.prefs().edit().putString("rest_items100018001", "ORDER_TO_SHIP,REFUND_TO_AUDIT,WORK_ORDER_OPEN").commit();
        MainActivity main = TestApp.main("shop");
        RecyclerView home = workbench(main);
        // With no to-do shown, the hint text appears in their place.
        assertTrue(texts(home), texts(home).contains("暂无待办事项"));
        bringBackTheFirstHiddenToDo(main, home);
        TestApp.waitFor(() -> {
            TestApp.layout(home);
            return texts(home).contains("|待发货|");
        });
        assertTrue(texts(home), !texts(home).contains("暂无待办事项"));
        // The to-do pager becomes visible again once one to-do is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_pager).getVisibility());
    }

    @Test
    public void theTabsSwitchTheirFragments() {
        MainActivity main = TestApp.main("shop");
        workbench(main);
        // The mine tab must show fragment 2 and hide fragment 1. The service tab then shows
        // fragment 0 and selects its label.
        main.findViewById(R.id.ll_mine).performClick();
        TestApp.pause(100);
        assertTrue(FragmentFactory.getFragment(2).isVisible());
        assertTrue(FragmentFactory.getFragment(1).isHidden());
        main.findViewById(R.id.ll_service).performClick();
        TestApp.pause(100);
        assertTrue(FragmentFactory.getFragment(0).isVisible());
        assertTrue(main.findViewById(R.id.tv_service).isSelected());
    }

    @Test
    public void theSortScreenOrderIsShownOnReturnAndKeptForUserAndStoreAndABroughtBackItemShowsItsLiveCount() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        RecyclerView home = workbench(main);
        home.findViewById(R.id.iv_setting).performClick();
        Intent sortIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SortActivity.class.getName(), sortIntent.getComponent().getClassName());
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, parcelled(sortIntent)).setup().get();
        RecyclerView shown = sort.findViewById(R.id.rv_todo);
        TestApp.layout(shown);
        // the first item moves to the hidden list; the last shown one cannot be removed
        shown.getChildAt(0).findViewById(R.id.iv_op).performClick();
        TestApp.pause(100);
        RecyclerView hidden = sort.findViewById(R.id.rv_rest);
        TestApp.layout(hidden);
        assertEquals(1, hidden.getAdapter().getItemCount());
        // Back saves both lists under keys that end with the same user and store suffix.
        sort.onBackPressed();
        assertEquals("REFUND_TO_AUDIT,WORK_ORDER_OPEN", TestApp.prefs().getString("todo_items100018001", ""));
        assertEquals("ORDER_TO_SHIP", TestApp.prefs().getString("rest_items100018001", ""));
        shadowOf(main).receiveResult(sortIntent, SortActivity.RESULT_CANCELED, null);
        TestApp.pause(200);
        TestApp.layout(home);
        // After return the workbench shows the two remaining to-dos and drops the to-ship one.
        assertTrue(texts(home), texts(home).contains("|0|待审核退款|2|待处理工单|"));
        assertTrue(texts(home), !texts(home).contains("待发货"));

        // brought back, the item shows the count it has now
        server.workbench.store("8001").todos.get(0).open = 7;
        bringBackTheFirstHiddenToDo(main, home);
        TestApp.waitFor(() -> {
            TestApp.layout(home);
            return texts(home).contains("7|待发货|");
        });
    }
}
