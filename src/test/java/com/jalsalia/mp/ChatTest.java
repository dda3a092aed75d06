/*
 * Runs the chat module under Robolectric against the server that TestApp.server() starts. The main
 * screen's service tab sets the agent status and shows the badge. The chat screen answers its
 * method channels, opens the app's pages, and sends photo and app events, and the chat service
 * follows the background state. Each test starts that server and usually the main screen, and
 * leaveTheApp then closes the screens and clears the server's agents and sessions. Asynchronous
 * results are awaited with TestApp.waitFor or fixed pauses. Events are collected by a listener
 * attached to the FlutterView before the call that causes them.
 */
package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.jalsalia.mp.view.activity.CommonWebActivity;
import com.jalsalia.mp.view.activity.MainActivity;
import com.jalsalia.mp.view.fragment.FragmentFactory;
import com.synerel.mchat.MChatGlobal;
import com.synerel.mchat.MChatManager;
import com.synerel.mchat.activities.MChatFlutterActivity;
import com.synerel.mchat.database.DatabaseOperator;
import com.synerel.mchat.enums.AgentStatusEnum;
import com.synerel.mchat.services.MChatService;
import com.synerel.mchat.utils.SharedPreferencesUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The answer a channel call gets. */
    private static final class Answer implements MethodChannel.Result {
        /**
         * Holds the success value, "error: " plus the message, or notImplemented. answered turns
         * true on any of the three, and call waits for it.
         */
        Object value;
        boolean answered;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            value = "error: " + message;
            answered = true;
        }

        @Override
        public void notImplemented() {
            value = "notImplemented";
            answered = true;
        }
    }

    /**
     * Blocks in TestApp.waitFor until the call is answered, so it suits only calls that do answer.
     * The dbInsert call without values uses an Answer directly instead.
     */
    private static Object call(FlutterView view, String channel, String method, Object args) {
        Answer answer = new Answer();
        view.invokeMethod(channel, method, args, answer);
        TestApp.waitFor(() -> answer.answered);
        return answer.value;
    }

    /** Exits the chat module as the app's logout does; the flag is set on success. */
    private static boolean[] exitMChat() {
        // An array so that the anonymous callback can set it. fail leaves it false.
        boolean[] done = new boolean[1];
        MChatManager.INSTANCE.exitMChat(new com.synerel.mchat.interfaces.ExitMChatCallBack() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void fail() {
            }
        });
        // Returned at once. Callers either assert right away, for an exit that completes at once,
        // or wait on the flag.
        return done;
    }

    /** Opens the main screen's online service tab. */
    private static View serviceTab(MainActivity main) {
        // The 300 ms pause lets the tab's fragment build its view before fragment 0's view is
        // taken.
        main.findViewById(R.id.ll_service).performClick();
        TestApp.pause(300);
        return FragmentFactory.getFragment(0).getView();
    }

    /** Opens the tab's status list and taps one of its rows. */
    private static void chooseStatus(View tab, int row) {
        tab.findViewById(R.id.tv_agent_status).performClick();
        TestApp.pause(200);
        View choice = tab.findViewById(row);
        // The row is shown only after the tap has made visible the status list that
        // ServiceFragment added hidden.
        assertTrue(choice.isShown());
        choice.performClick();
    }

    @After
    public void leaveTheApp() throws Exception {
        // the status row's poll runs until its screen goes, as in a process of its own
        TestApp.closeMainScreens();
        // the next test's server has no agents or sessions of this one
        StandInServer.start().chat.agents.clear();
        StandInServer.start().chat.sessions.clear();
    }

    /** What the chat side gets on its event channel. */
    private static List<Object> events(FlutterView view) {
        // A copy-on-write list, so the test can read it while the channel adds events.
        List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Only successful events are kept. Errors and the end of the stream are ignored.
        view.listen("mchat.synerel.com/event", new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void endOfStream() {
            }
        });
        return events;
    }

    /** One insert-or-update entry of the database channel, for a note. */
    private static HashMap<String, Object> upsert(String id, String text) {
        // The query tells whether the note exists. The batch check below shows the update runs if
        // it does and the insert runs otherwise. Ids go in as text, but SQLite's INTEGER affinity
        // on id still lets "1" match row 1.
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("query", statement("select id from t_note where id = ?", id));
        entry.put("insert", statement("insert into t_note(id, text) values(?, ?)", id, text));
        entry.put("update", statement("update t_note set text = ? where id = ?", text, id));
        return entry;
    }

    private static HashMap<String, Object> statement(String sql, String... args) {
        HashMap<String, Object> statement = new HashMap<>();
        statement.put("sql", sql);
        statement.put("args", Arrays.asList(args));
        return statement;
    }

    /**
     * Starts the chat screen on the same route as the service tab's button. setup takes it through
     * create, start and resume.
     */
    private static ActivityController<MChatFlutterActivity> chatScreen() {
        return Robolectric.buildActivity(MChatFlutterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MChatFlutterActivity.class).putExtra("flutterRoute", "/home?from=mp")).setup();
    }

    @Test
    public void initWithoutAUserStartsNothingAndExitWhileOfflineSucceedsAtOnce() {
        TestApp.server();
        Map<String, String> params = new HashMap<>();
        params.put("supToken", "t");
        // The params carry only a supToken and no user.
        MChatManager.INSTANCE.initMChat(params);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // With nothing logged in, exit succeeds before it returns, so the flag is checked without
        // waiting.
        boolean[] done = exitMChat();
        assertTrue(done[0]);
    }

    @Test
    public void theServiceTabSetsTheAgentStatusMergesStoresAndSyncsSessionsIntoTheBadge() {
        StandInServer server = TestApp.server();
        // This session for member-7 is later synced into t_session_history and makes the badge
        // show.
        server.chat.addSession("8001", "member-7", 2, System.currentTimeMillis(), "在吗");
        MainActivity main = TestApp.main("shop");
        View tab = serviceTab(main);
        // Choosing online sets onlineStatus 1 on the server. Choosing leave sets 2, which the row
        // shows as busy.
        chooseStatus(tab, R.id.agentStatusOnline);
        TextView status = tab.findViewById(R.id.tv_agent_status);
        TestApp.waitFor(() -> "在线".equals(status.getText().toString()));
        assertEquals(1, server.chat.agentOf("shop").onlineStatus);
        chooseStatus(tab, R.id.agentStatusLeave);
        TestApp.waitFor(() -> server.chat.agentOf("shop").onlineStatus == 2);
        TestApp.waitFor(() -> "忙碌".equals(status.getText().toString()));
        // the status poll follows a change made elsewhere, such as on a PC
        server.chat.agentOf("shop").onlineStatus = 1;
        // Only the server changed, so the row follows it through the status poll.
        TestApp.waitFor(() -> "在线".equals(status.getText().toString()));

        // The login's store goes into t_store as one row, carrying the store name and the agent's
        // nickname.
        TestApp.waitFor(() -> DatabaseOperator.INSTANCE.execDQL("select * from t_store", null).size() == 1);
        assertEquals("城南旗舰店", DatabaseOperator.INSTANCE.execDQL("select store_name from t_store", null).get(0).get("store_name"));
        assertEquals("shop客服", DatabaseOperator.INSTANCE.execDQL("select agent_nickname from t_store", null).get(0).get("agent_nickname"));
        TestApp.waitFor(() -> DatabaseOperator.INSTANCE.execDQL("select member_id from t_session_history", null).size() == 1);
        assertEquals("member-7", DatabaseOperator.INSTANCE.execDQL("select member_id from t_session_history", null).get(0).get("member_id"));
        // This badge sits inside the tab button and shows once the synced session is counted.
        View badge = main.findViewById(R.id.ll_service).findViewById(R.id.badge_view);
        TestApp.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        // logging out of the app logs the agent out
        boolean[] done = exitMChat();
        TestApp.waitFor(() -> done[0]);
        assertNull(server.chat.agentOf("shop"));
    }

    @Test
    public void theChatScreenOpensOnItsRouteAndItsChannelsAnswer() {
        TestApp.server();
        MainActivity main = TestApp.main("shop");
        serviceTab(main).findViewById(R.id.tv_open_chat).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MChatFlutterActivity.class.getName(), open.getComponent().getClassName());
        MChatFlutterActivity chat = Robolectric.buildActivity(MChatFlutterActivity.class, open).setup().get();
        FlutterView view = chat.getFlutterView();
        // The route sent to the chat side is the button's route with sdkVersion and appVersion
        // appended.
        assertEquals("/home?from=mp&sdkVersion=" + MChatGlobal.sdkVersion + "&appVersion=2.6.2", view.getRoutes().get(0));

        // Listening starts before any call, so the notImplemented event further down is caught.
        List<Object> events = events(view);
        String method = "mchat.synerel.com/method";
        // Each database method takes its arguments as one list. dbCreate answers 1 here.
        assertEquals(1, call(view, method, "dbCreate", "create table if not exists t_note(id INTEGER, text TEXT)"));
        HashMap<String, Object> row = new HashMap<>();
        row.put("id", 1);
        row.put("text", "hello");
        // dbInsert takes the table name and a map of columns.
        call(view, method, "dbInsert", new ArrayList<>(Arrays.asList("t_note", row)));
        Object rows = call(view, method, "executeDQL", new ArrayList<>(Arrays.asList("select text from t_note where id = ?", Arrays.asList(1))));
        // Rows come back as a list of column maps.
        assertEquals("[{text=hello}]", String.valueOf(rows));
        HashMap<String, Object> change = new HashMap<>();
        change.put("conditions", "id = 1");
        change.put("data", new HashMap<>(java.util.Collections.singletonMap("text", "edited")));
        // dbUpdate takes the table and a map laid out as UpdateParam is, with the WHERE clause
        // under conditions and the new values under data. It answers 1 here, with one row
        // matching.
        assertEquals(1, call(view, method, "dbUpdate", new ArrayList<>(Arrays.asList("t_note", change))));
        // insert or update: the row that is there is updated, the other inserted
        call(view, method, "batchInsertOrUpdate", new ArrayList<>(Arrays.asList(Arrays.asList(upsert("1", "again"), upsert("2", "new")))));
        assertEquals("[{text=again}, {text=new}]", String.valueOf(call(view, method, "executeDQL",
                new ArrayList<>(Arrays.asList("select text from t_note order by id")))));
        // a batch with a failing statement answers 0 and keeps none of its changes
        HashMap<String, Object> failing = upsert("3", "lost");
        // This entry's insert names a table that does not exist, so the batch fails.
        failing.put("insert", statement("insert into t_missing(id) values(?)", "3"));
        assertEquals(0, call(view, method, "batchInsertOrUpdate", new ArrayList<>(Arrays.asList(Arrays.asList(upsert("1", "changed"), failing)))));
        assertEquals("[{text=again}, {text=new}]", String.valueOf(call(view, method, "executeDQL",
                new ArrayList<>(Arrays.asList("select text from t_note order by id")))));
        // a blob column is read as bytes
        List<?> blob = (List<?>) call(view, method, "executeDQL", new ArrayList<>(Arrays.asList("select x'0102' as b")));
        assertTrue(Arrays.equals(new byte[]{1, 2}, (byte[]) ((Map<?, ?>) blob.get(0)).get("b")));
        // an insert without its values gets no answer
        Answer none = new Answer();
        view.invokeMethod(method, "dbInsert", new ArrayList<>(Arrays.asList("t_note")), none);
        assertFalse(none.answered);
        // dbDelete takes the table and a WHERE clause.
        assertEquals(1, call(view, method, "dbDelete", new ArrayList<>(Arrays.asList("t_note", "id = 1"))));
        // 36 characters, the length of a UUID's standard text form.
        assertEquals(36, String.valueOf(call(view, method, "uuid", null)).length());
        // behind a Wi-Fi proxy the address comes from the server
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            assertTrue(String.valueOf(call(view, method, "getAddress", null)).contains("\"ip\":\"127.0.0.1\""));
        } finally {
            // Cleared in finally so that no later call sees the proxy.
            System.clearProperty("http.proxyHost");
        }
        assertEquals("notImplemented", call(view, method, "noSuchMethod", null));
        // The event list's text is the failure message. One of the events names the unknown
        // method.
        assertTrue(String.valueOf(events), String.valueOf(events).contains("noSuchMethod"));

        // The set is not waited for. The get that follows reads the stored draft back.
        view.invokeMethod("ark/cache", "set", new ArrayList<>(Arrays.asList("draft", "未发送的话")), new Answer());
        assertEquals("未发送的话", call(view, "ark/cache", "get", new ArrayList<>(Arrays.asList("draft"))));

        view.invokeMethod(method, "backToNative", null, new Answer());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void routeToOpensTheAppsPageWithItsParams() {
        TestApp.server();
        // Opening the tab creates ServiceFragment, which makes itself the chat module's router.
        // routeTo then reaches its gotoSDKOuterPage.
        serviceTab(TestApp.main("shop"));
        FlutterView view = chatScreen().get().getFlutterView();
        // With null params, the URL is the index URL plus the route, with no query.
        view.invokeMethod("mchat.synerel.com/method", "routeTo", new ArrayList<>(Arrays.asList("/orders/detail", null)), new Answer());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("TAG_URL").endsWith("#/orders/detail"));
        view.invokeMethod("mchat.synerel.com/method", "routeTo", new ArrayList<>(Arrays.asList("/order/detail",
                java.util.Collections.singletonMap("orderId", "SO-7781"))), new Answer());
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The params take the "/?" branch, so "/order/detail" becomes
        // "/order/detail/?orderId=SO-7781".
        assertTrue(page.getStringExtra("TAG_URL"), page.getStringExtra("TAG_URL").endsWith("index.html#/order/detail/?orderId=SO-7781"));
    }

    @Test
    public void afterGoingOfflineAndOnlineAgainThePollFollowsTheServerAndSyncsNewSessions() {
        StandInServer server = TestApp.server();
        View tab = serviceTab(TestApp.main("shop"));
        TextView status = tab.findViewById(R.id.tv_agent_status);
        chooseStatus(tab, R.id.agentStatusOnline);
        TestApp.waitFor(() -> "在线".equals(status.getText().toString()));
        chooseStatus(tab, R.id.agentStatusOffline);
        TestApp.waitFor(() -> "离线".equals(status.getText().toString()));
        // the poll goes on with the token that was logged out
        TestApp.pause(3500);
        // Going offline removed the agent from the server, so going online has to log it in again.
        chooseStatus(tab, R.id.agentStatusOnline);
        TestApp.waitFor(() -> server.chat.agentOf("shop") != null && "在线".equals(status.getText().toString()));
        // Changes on the server after the new login reach both the row and t_session_history.
        server.chat.agentOf("shop").onlineStatus = 2;
        server.chat.addSession("8001", "member-9", 1, System.currentTimeMillis(), "还在吗");
        TestApp.waitFor(() -> "忙碌".equals(status.getText().toString()));
        TestApp.waitFor(() -> DatabaseOperator.INSTANCE.execDQL("select member_id from t_session_history", null).size() == 1);
    }

    @Test
    public void theLastStatusIsRestoredAndTheAgentLoggedInWithIt() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        // a run before this one left the agent busy without logging out
        SharedPreferencesUtil.Companion.getInstance().putInt("flutter.mchat.agent_status_" + MChatGlobal.INSTANCE.getUserId(), 2);
        // The busy status was saved under the user's id after login and before this tab opens. The
        // row and the server both start from it.
        View tab = serviceTab(main);
        TextView status = tab.findViewById(R.id.tv_agent_status);
        TestApp.waitFor(() -> "忙碌".equals(status.getText().toString()));
        TestApp.waitFor(() -> server.chat.agentOf("shop") != null && server.chat.agentOf("shop").onlineStatus == 2);

        // going offline with services still to be recorded says how many
        server.chat.agentOf("shop").unrecorded = 2;
        chooseStatus(tab, R.id.agentStatusOffline);
        TestApp.waitFor(() -> "离线".equals(status.getText().toString()));
        assertNull(server.chat.agentOf("shop"));
        // The exit message carries the server's count of 2. ServiceRecordModel.getUnrecordCount
        // returns that count when the state is 200.
        assertTrue(MChatGlobal.INSTANCE.getExitMessage(), MChatGlobal.INSTANCE.getExitMessage().startsWith("您还有2个未登记会话"));
    }

    @Test
    public void thePhotoAndAlbumMethodsSendThePicturesAsPhotoEvents() throws Exception {
        TestApp.server();
        // Camera and storage permissions are granted up front, so takePhoto goes straight to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Gallery answers MediaStore's authority, and its paths list gets the file the capture is
        // to write.
        Robolectric.setupContentProvider(TestApp.Gallery.class, MediaStore.AUTHORITY);
        MChatFlutterActivity chat = chatScreen().get();
        List<Object> events = events(chat.getFlutterView());
        chat.getFlutterView().invokeMethod("mchat.synerel.com/method", "takePhoto", null, new Answer());
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes the photo where the screen told the image library it would be
        TestApp.picture(new File(TestApp.Gallery.paths.get(0)), 0xFF3366CC);
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        // Each taken picture sends one photo event.
        TestApp.waitFor(() -> events.size() == 1);

        chat.getFlutterView().invokeMethod("mchat.synerel.com/method", "openPictureAlbum", null, new Answer());
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File first = TestApp.picture(new File(chat.getCacheDir(), "a.jpg"), 0xFFCC3333);
        File second = TestApp.picture(new File(chat.getCacheDir(), "b.jpg"), 0xFF33CC33);
        // Two picked files in the result's ClipData give two more events, three in all.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(first));
        picked.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent chosen = new Intent();
        chosen.setClipData(picked);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, chosen);
        TestApp.waitFor(() -> events.size() == 3);
        for (Object event : events) {
            Map<?, ?> photo = (Map<?, ?>) event;
            assertEquals("onPhotoEvent", photo.get("name"));
            byte[] image = android.util.Base64.decode(String.valueOf(((Map<?, ?>) photo.get("data")).get("image")), android.util.Base64.DEFAULT);
            // Each image decodes from Base64 to bytes that start with FF D8, the JPEG
            // start-of-image marker.
            assertEquals((byte) 0xFF, image[0]);
            assertEquals((byte) 0xD8, image[1]);
        }
    }

    @Test
    public void anInterruptedPermissionRequestDoesNotOpenTheCameraButOffersTheSettings() {
        TestApp.server();
        MChatFlutterActivity chat = chatScreen().get();
        chat.getFlutterView().invokeMethod("mchat.synerel.com/method", "takePhoto", null, new Answer());
        int requestCode = shadowOf(chat).getLastRequestedPermission().requestCode;
        // Empty permission and result arrays, as when the request is cut short.
        chat.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        TestApp.pause(50);
        // Drains every activity started for a result; none of them may be the image capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
        // Instead of the camera, a dialog is showing.
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingAndReturningToTheAppReachTheChatSideAsEvents() {
        TestApp.server();
        ActivityController<MChatFlutterActivity> chat = chatScreen();
        List<Object> events = events(chat.get().getFlutterView());
        // Stopping the screen marks the app as in the background, and MChatGlobal also writes that
        // to the preferences.
        chat.pause().stop();
        assertTrue(MChatGlobal.INSTANCE.getInBackground());
        chat.restart().start();
        assertEquals(false, MChatGlobal.INSTANCE.getInBackground());
        // The leave event comes first and the return event second.
        assertEquals("onLeaveAppEvent", ((Map<?, ?>) events.get(0)).get("name"));
        assertEquals("onBackToAppEvent", ((Map<?, ?>) events.get(1)).get("name"));
    }

    @Test
    public void theChatServiceOpensPushInTheBackgroundAndClosesItOnReturn() {
        StandInServer server = TestApp.server();
        // The agent is logged in and online before the service is created.
        chooseStatus(serviceTab(TestApp.main("shop")), R.id.agentStatusOnline);
        TestApp.waitFor(() -> server.chat.agentOf("shop") != null && MChatGlobal.INSTANCE.getAgentStatus() == AgentStatusEnum.ONLINE);
        org.robolectric.android.controller.ServiceController<MChatService> service = Robolectric.buildService(MChatService.class).create();
        // MChatService reads the background flag from the preferences that this setter writes.
        MChatGlobal.INSTANCE.setInBackground(true);
        TestApp.waitFor(() -> server.chat.agentOf("shop").pushOpen);
        MChatGlobal.INSTANCE.setInBackground(false);
        TestApp.waitFor(() -> !server.chat.agentOf("shop").pushOpen);
        // once the service is gone its poll stops
        service.destroy();
        MChatGlobal.INSTANCE.setInBackground(true);
        // The pause gives a running poll enough time to have opened push again.
        TestApp.pause(4500);
        assertFalse(server.chat.agentOf("shop").pushOpen);
    }

    @Test
    public void theBadgeCountsOnlyThisAgentsUnreadSessions() {
        StandInServer server = TestApp.server();
        server.chat.addSession("8001", "member-8", 0, System.currentTimeMillis(), "好的");
        MainActivity main = TestApp.main("shop");
        chooseStatus(serviceTab(main), R.id.agentStatusOnline);
        // The server's session has no unread messages. Only the row inserted below, under another
        // agent_id with 3 unread, could make the badge show.
        TestApp.waitFor(() -> DatabaseOperator.INSTANCE.execDQL("select member_id from t_session_history", null).size() == 1);
        // another agent who worked on this device left unread sessions behind
        DatabaseOperator.INSTANCE.execDML("insert into t_session_history(store_id, member_id, agent_id, chat_unreadCount) values(?, ?, ?, ?)",
                Arrays.asList("8001", "member-1", "another-agent", 3));
        // The pause leaves the badge time to follow the database.
        TestApp.pause(4000);
        assertEquals(View.GONE, main.findViewById(R.id.ll_service).findViewById(R.id.badge_view).getVisibility());
    }
}
