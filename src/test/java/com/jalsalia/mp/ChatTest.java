package com.jalsalia.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The answer a channel call gets. */
    private static final class Answer implements MethodChannel.Result {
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

    private static Object call(FlutterView view, String channel, String method, Object args) {
        Answer answer = new Answer();
        view.invokeMethod(channel, method, args, answer);
        TestApp.waitFor(() -> answer.answered);
        return answer.value;
    }

    @Test
    public void initWithoutAUserStartsNothingAndExitWhileOfflineSucceedsAtOnce() {
        TestApp.server();
        Map<String, String> params = new HashMap<>();
        params.put("supToken", "t");
        MChatManager.INSTANCE.initMChat(params);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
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
        assertTrue(done[0]);
    }

    @Test
    public void theServiceTabSetsTheAgentStatusMergesStoresAndSyncsSessionsIntoTheBadge() {
        StandInServer server = TestApp.server();
        server.chat.addSession("8001", "member-7", 2, System.currentTimeMillis(), "在吗");
        MainActivity main = TestApp.main("shop");
        main.findViewById(R.id.ll_service).performClick();
        TestApp.pause(300);
        View tab = FragmentFactory.getFragment(0).getView();
        tab.findViewById(R.id.tv_agent_status).performClick();
        TestApp.pause(200);
        View online = tab.findViewById(R.id.agentStatusOnline);
        assertTrue(online.isShown());
        online.performClick();
        TextView status = tab.findViewById(R.id.tv_agent_status);
        TestApp.waitFor(() -> "在线".equals(status.getText().toString()));
        assertEquals(1, server.chat.agentOf("shop").onlineStatus);
        tab.findViewById(R.id.tv_agent_status).performClick();
        TestApp.pause(200);
        tab.findViewById(R.id.agentStatusLeave).performClick();
        TestApp.waitFor(() -> server.chat.agentOf("shop").onlineStatus == 2);
        TestApp.waitFor(() -> "忙碌".equals(status.getText().toString()));

        TestApp.waitFor(() -> DatabaseOperator.INSTANCE.execDQL("select * from t_store", null).size() == 1);
        assertEquals("城南旗舰店", DatabaseOperator.INSTANCE.execDQL("select store_name from t_store", null).get(0).get("store_name"));
        TestApp.waitFor(() -> DatabaseOperator.INSTANCE.execDQL("select member_id from t_session_history", null).size() == 1);
        assertEquals("member-7", DatabaseOperator.INSTANCE.execDQL("select member_id from t_session_history", null).get(0).get("member_id"));
        View badge = main.findViewById(R.id.ll_service).findViewById(R.id.badge_view);
        TestApp.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        // logging out of the app logs the agent out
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
        TestApp.waitFor(() -> done[0]);
        assertNull(server.chat.agentOf("shop"));
    }

    @Test
    public void theChatScreenOpensOnItsRouteAndItsChannelsAnswer() {
        TestApp.server();
        MainActivity main = TestApp.main("shop");
        main.findViewById(R.id.ll_service).performClick();
        TestApp.pause(300);
        FragmentFactory.getFragment(0).getView().findViewById(R.id.tv_open_chat).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MChatFlutterActivity.class.getName(), open.getComponent().getClassName());
        MChatFlutterActivity chat = Robolectric.buildActivity(MChatFlutterActivity.class, open).setup().get();
        FlutterView view = chat.getFlutterView();
        assertEquals("/home?from=mp&sdkVersion=" + MChatGlobal.sdkVersion + "&appVersion=2.6.2", view.getRoutes().get(0));

        List<Object> events = new ArrayList<>();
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
        String method = "mchat.synerel.com/method";
        assertEquals(1, call(view, method, "dbCreate", "create table if not exists t_note(id INTEGER, text TEXT)"));
        HashMap<String, Object> row = new HashMap<>();
        row.put("id", 1);
        row.put("text", "hello");
        call(view, method, "dbInsert", new ArrayList<>(Arrays.asList("t_note", row)));
        Object rows = call(view, method, "executeDQL", new ArrayList<>(Arrays.asList("select text from t_note where id = ?", Arrays.asList(1))));
        assertEquals("[{text=hello}]", String.valueOf(rows));
        assertEquals(1, call(view, method, "dbDelete", new ArrayList<>(Arrays.asList("t_note", "id = 1"))));
        assertEquals(36, String.valueOf(call(view, method, "uuid", null)).length());
        assertEquals("notImplemented", call(view, method, "noSuchMethod", null));
        assertTrue(String.valueOf(events), String.valueOf(events).contains("noSuchMethod"));

        view.invokeMethod("ark/cache", "set", new ArrayList<>(Arrays.asList("draft", "未发送的话")), new Answer());
        assertEquals("未发送的话", call(view, "ark/cache", "get", new ArrayList<>(Arrays.asList("draft"))));

        view.invokeMethod(method, "routeTo", new ArrayList<>(Arrays.asList("/orders/detail", null)), new Answer());
        Intent page = shadowOf(chat).getNextStartedActivity();
        if (page == null) page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("TAG_URL").endsWith("#/orders/detail"));
        view.invokeMethod(method, "backToNative", null, new Answer());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theChatServiceOpensPushInTheBackgroundAndClosesItOnReturn() {
        StandInServer server = TestApp.server();
        MainActivity main = TestApp.main("shop");
        main.findViewById(R.id.ll_service).performClick();
        TestApp.pause(300);
        View tab = FragmentFactory.getFragment(0).getView();
        tab.findViewById(R.id.tv_agent_status).performClick();
        TestApp.pause(200);
        tab.findViewById(R.id.agentStatusOnline).performClick();
        TestApp.waitFor(() -> server.chat.agentOf("shop") != null && MChatGlobal.INSTANCE.getAgentStatus() == AgentStatusEnum.ONLINE);
        Robolectric.buildService(MChatService.class).create();
        MChatGlobal.INSTANCE.setInBackground(true);
        TestApp.waitFor(() -> server.chat.agentOf("shop").pushOpen);
        MChatGlobal.INSTANCE.setInBackground(false);
        TestApp.waitFor(() -> !server.chat.agentOf("shop").pushOpen);
    }
}
