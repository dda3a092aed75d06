/*
 * Checks the personal-centre tab of MainActivity and the screens it opens. Each test signs in with
 * TestApp.main, switches to the tab with mine(), then drives views by id and checks the shown
 * text, the latest toast, the saved preferences or the server's records of sessions, feedback and
 * push switches. Some tests change the server's data first to reach other paths: a new account
 * whose store has no scores, expired sessions, or removed push switches.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsalia.mp.view.activity.FeedbackActivity;
import com.jalsalia.mp.view.activity.LoginActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.activity.PushSwitchActivity;
import com.jalsalia.mp.view.fragment.FragmentFactory;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Robolectric runs each activity in the simulated framework, so started activities and popups are
 * read back through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** The main screen after signing in, on its personal centre tab. */
    private static View mine(MainActivity main) {
        // The tab click starts a fragment change, and the 300 ms pause lets it settle before the
        // view is read.
        main.findViewById(R.id.ll_mine).performClick();
        TestApp.pause(300);
        // FragmentFactory's fragment at index 2 is the personal-centre tab as these tests use it;
        // its view is null until that fragment has been created.
        return FragmentFactory.getFragment(2).getView();
    }

    private static String text(View root, int id) {
        // Casts to TextView, so it throws if the id names another kind of view, and throws
        // NullPointerException if the id is missing from root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsUserStoreStoreCountAndScores() {
        View mine = mine(TestApp.main("chain"));
        // The chain account's user name and first store are shown as soon as the tab opens.
        assertEquals("chain", text(mine, R.id.tv_user_name));
        assertEquals("连锁一店", text(mine, R.id.tv_store_name));
        // The switch icon shows once the store count is known; the chain account has more than one
        // store.
        TestApp.waitFor(() -> mine.findViewById(R.id.iv_switch).getVisibility() == View.VISIBLE);
        // Scores arrive later; startsWith lets any text after the number pass, so 4.85 shown with
        // extra digits or a suffix still matches.
        TestApp.waitFor(() -> text(mine, R.id.tv_score_product).startsWith("4.85"));
        assertTrue(text(mine, R.id.tv_score_logistic).startsWith("4.78"));
    }

    @Test
    public void aStoreWithoutScoresShowsTheNotice() {
        StandInServer server = TestApp.server();
        // Adds user 10010 with a single store 8910, so existing accounts are left as they are.
        server.accounts.addAccount(10010, "newshop", "123456").stores.add(new standin.Accounts.Store("8910", "新开店"));
        // Clearing the scores of store 8910 makes the score request return none, which must show
        // the no-score notice.
        server.workbench.store("8910").scores.clear();
        mine(TestApp.main("newshop"));
        TestApp.waitFor(() -> "暂无店铺评分".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchingTheStoreShowsItOnTheTabAndTheWorkbench() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("chain");
        View mine = mine(main);
        // Switching is only offered once the icon shows that several stores exist.
        TestApp.waitFor(() -> mine.findViewById(R.id.iv_switch).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.tv_switch_store).performClick();
        // The chooser is a dialog fragment, so it is looked up by its tag and the short pause lets
        // its view be built.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("storeList") != null);
        TestApp.pause(100);
        View dialog = ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("storeList")).getView();
        RecyclerView stores = dialog.findViewById(R.id.dialog_list);
        // A RecyclerView creates its rows only during layout, which the test runs by hand before
        // reading children.
        TestApp.layout(stores);
        // Row index 1 is the second store, whose expected id is 8102.
        stores.getChildAt(1).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        // The tab's store name updates after the switch completes, so it is polled.
        TestApp.waitFor(() -> "连锁二店".equals(text(mine, R.id.tv_store_name)));
        assertEquals("8102", TestApp.prefs().getString("login_store_id", ""));
        RecyclerView home = main.findViewById(R.id.rv_staff);
        // The workbench list on the main screen is laid out again on every poll, because its rows
        // reflect new data only after layout.
        TestApp.waitFor(() -> {
            TestApp.layout(home);
            TextView title = home.findViewById(R.id.tv_store_name);
            return title != null && "连锁二店".equals(title.getText().toString());
        });
        // The server session for the saved supToken must also have moved to store 8102.
        for (standin.Accounts.Session session : server.accounts.sessions) {
            if (session.supToken.equals(TestApp.prefs().getString("login_sup_token", ""))) assertEquals("8102", session.store.storeId);
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensLoginAndAnErrorShowsItsMessage() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        View mine = mine(main);
        TestApp.waitFor(() -> text(mine, R.id.tv_score_product).startsWith("4.85"));
        String supToken = TestApp.prefs().getString("login_sup_token", "");
        // Expiring the shop sessions first makes the coming logout request fail on the server.
        server.accounts.expireSessions("shop");
        mine.findViewById(R.id.tv_logout).performClick();
        TestApp.confirm(main, "logout");
        TestApp.waitFor(() -> "登录会话不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A failed logout keeps the local supToken unchanged.
        assertEquals(supToken, TestApp.prefs().getString("login_sup_token", ""));

        // A fresh sign-in creates a new session for the second, successful logout.
        MainActivity second = TestApp.main("shop");
        View again = mine(second);
        again.findViewById(R.id.tv_logout).performClick();
        // the confirmation is not cancelable: the back key leaves it open
        TestApp.waitFor(() -> second.getSupportFragmentManager().findFragmentByTag("logout") != null);
        // The short pause lets the dialog fragment build its Dialog before getDialog is called.
        TestApp.pause(50);
        android.app.Dialog confirm = ((android.support.v4.app.DialogFragment) second.getSupportFragmentManager().findFragmentByTag("logout")).getDialog();
        // The back key must leave the confirmation showing.
        confirm.onBackPressed();
        assertTrue(confirm.isShowing());
        TestApp.confirm(second, "logout");
        Intent login = TestApp.next(second);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A successful logout clears the saved supToken, and no server session for shop may
        // remain.
        assertEquals("", TestApp.prefs().getString("login_sup_token", ""));
        assertTrue(server.accounts.sessions.stream().noneMatch(s -> s.account.userName.equals("shop")));
    }

    @Test
    public void feedbackIsStoredAndTheScreenChecksContent() {
        StandInServer server = TestApp.server();
        View mine = mine(TestApp.main("shop"));
        mine.findViewById(R.id.option_feedback).performClick();
        // Starts from any context are recorded on the application's shadow, so the feedback
        // screen's intent is read there.
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        View submit = feedback.findViewById(R.id.button_submit);
        // Submit stays disabled until a category has been picked.
        assertFalse(submit.isEnabled());
        feedback.findViewById(R.id.rl_spinner_layout).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list_view);
        // Picks row 1 of the popup list; that choice is sent as classifyType 2, as checked further
        // down.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ((EditText) feedback.findViewById(R.id.comment)).setText("   ");
        // Whitespace counts as entered text for enabling the button, but on submit the content is
        // trimmed, so three spaces are rejected as empty.
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestApp.waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) feedback.findViewById(R.id.comment)).setText("订单导出很慢");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000000");
        submit.performClick();
        // The screen finishes only after the server accepts the feedback.
        TestApp.waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The newest stored feedback is the last entry in the server's list.
        Map<String, String> stored = server.accounts.feedback.get(server.accounts.feedback.size() - 1);
        assertEquals("订单导出很慢", stored.get("content"));
        assertEquals("2", stored.get("classifyType"));
        // The contact number is stored under the key contract.
        assertEquals("13800000000", stored.get("contract"));
    }

    @Test
    public void pushSwitchesListToggleAndRetryAfterAnError() {
        StandInServer server = TestApp.server();
        // Clearing the switches first means only keys written during this test are present.
        server.workbench.switches.clear();
        MainActivity main = TestApp.main("shop");
        View mine = mine(main);
        TestApp.waitFor(() -> mine.findViewById(R.id.option_notify_setting).getVisibility() == View.VISIBLE);
        String deviceId = com.jalsalia.mp.util.DeviceUtils.getPushDeviceId();
        // A switch key is store id, push device id, message type and a number joined by bars; for
        // shop the store is 8001.
        String key = "8001|" + deviceId + "|ORDER_MSG|1";
        String other = "8001|" + deviceId + "|ORDER_MSG|2";
        // once the workbench has sent its push config, it is taken away again: with none there is nothing to list
        TestApp.waitFor(() -> server.workbench.switches.containsKey(key) && server.workbench.switches.containsKey(other));
        server.workbench.switches.remove(key);
        server.workbench.switches.remove(other);
        mine.findViewById(R.id.option_notify_setting).performClick();
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushSwitchActivity.class.getName(), intent.getComponent().getClassName());
        PushSwitchActivity switches = Robolectric.buildActivity(PushSwitchActivity.class, intent).setup().get();
        View failed = switches.findViewById(R.id.loading_failed_layout);
        TestApp.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // Restoring one key with value 0 and tapping the failed view retries the load, which must
        // now succeed and hide the failed view.
        server.workbench.switches.put(key, 0);
        failed.performClick();
        TestApp.waitFor(() -> failed.getVisibility() == View.GONE);
        RecyclerView groups = switches.findViewById(R.id.rv_switch_group_list);
        TestApp.layout(groups);
        RecyclerView items = groups.getChildAt(0).findViewById(R.id.rv_switch);
        // Both nested lists need a manual layout before their rows exist.
        TestApp.layout(items);
        CompoundButton toggle = items.getChildAt(0).findViewById(R.id.push_switch);
        // A stored 0 is shown as checked, and toggling off then writes 1 to the server.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        TestApp.waitFor(() -> server.workbench.switches.get(key) == 1);
    }

    @Test
    public void theVersionRowChecksForAnUpdate() {
        View mine = mine(TestApp.main("shop"));
        mine.findViewById(R.id.option_version).performClick();
        // Tapping the version row checks for an update and reports the up-to-date result in a
        // toast.
        TestApp.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
