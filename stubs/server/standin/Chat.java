/*
 * The stand-in's chat side: each signed-in user can log in as an agent of their stores, with an
 * online status, chat sessions per store, a push switch and a count of unrecorded services.
 */
package standin;

import static standin.StandInServer.list;
import static standin.StandInServer.map;
import static standin.StandInServer.table;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Chat {

    public static final class Agent {
        public final Accounts.Account account;
        public final String uaToken = StandInServer.token();
        public volatile int onlineStatus;
        public volatile boolean pushOpen;
        public volatile int unrecorded;

        Agent(Accounts.Account account) {
            this.account = account;
        }
    }

    private final StandInServer server;
    /** Agents by their token. */
    public final Map<String, Agent> agents = table();
    /** Chat sessions (as the app reads them) by store id. */
    public final Map<String, List<Map<String, Object>>> sessions = table();

    Chat(StandInServer server) {
        this.server = server;
    }

    /** Adds a chat session of a store, sent at the given time. */
    public void addSession(String storeId, String memberId, int unread, long sendTime, String lastMsg) {
        sessions.computeIfAbsent(storeId, k -> new CopyOnWriteArrayList<>()).add(map("storeId", storeId, "memberId", memberId,
                "type", "1", "unreadCount", unread, "lastSendTime", sendTime, "senderType", "member", "lastChatMsg", lastMsg, "shouldReadType", "1"));
    }

    public Agent agentOf(String userName) {
        for (Agent agent : agents.values()) if (agent.account.userName.equals(userName)) return agent;
        return null;
    }

    private static StandInServer.Raw status(int code, Object body) {
        return new StandInServer.Raw(code, "application/json;charset=utf-8",
                StandInServer.GSON.toJson(body).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    void register() {
        server.route("/system/agentMobileLogin.do", call -> {
            Accounts.Session session = null;
            for (Accounts.Session s : server.accounts.sessions) if (s.supToken.equals(call.param("supAccessToken"))) session = s;
            if (session == null) return map("loginResult", false);
            Agent agent = new Agent(session.account);
            agent.onlineStatus = Integer.parseInt(call.param("onlineStatus"));
            agents.values().removeIf(a -> a.account == agent.account);
            agents.put(agent.uaToken, agent);
            List<Object> stores = list();
            for (Accounts.Store s : session.account.stores) {
                stores.add(map("storeId", s.storeId, "storeName", s.storeName, "nickname", session.account.userName + "客服",
                        "avatarUrl", "https://" + call.host + "/icons/agent.png"));
            }
            return map("loginResult", true, "uaToken", agent.uaToken, "uaAccountNum", "ua" + session.account.userId, "storeList", stores);
        });
        server.route("/login/agentLogout.do", call -> {
            Agent agent = agents.remove(call.param("vip_mchat_access_token"));
            return agent == null ? status(403, map("success", false)) : map("success", true);
        });
        server.route("/heartbeatMsg.do", call -> map("success", agents.containsKey(call.param("vip_mchat_access_token"))));
        server.route("/agentInfo/changeOnlineStatusUnifiedStore.do", call -> {
            Agent agent = agents.get(call.param("token"));
            if (agent == null) return status(403, map("state", 403));
            agent.onlineStatus = Integer.parseInt(call.param("onlineStatus"));
            return map("state", 200);
        });
        server.route("/agentInfo/getOnlineStatusUnifiedStore.do", call -> {
            Agent agent = agents.get(call.param("vip_mchat_access_token"));
            return agent == null ? status(403, map("state", 403)) : map("state", 200, "onlineStatus", agent.onlineStatus);
        });
        server.route("/chatsession/syncSession.do", call -> {
            if (!agents.containsKey(call.param("vip_mchat_access_token"))) return status(403, map("syncStatus", "FAIL", "sessions", list()));
            long since = Long.parseLong(call.param("agentLastSendTime"));
            long latest = since;
            List<Object> found = list();
            for (String storeId : call.param("storeIds").split(",")) {
                for (Map<String, Object> s : sessions.getOrDefault(storeId.trim(), list())) {
                    long sent = (Long) s.get("lastSendTime");
                    if (sent > since) {
                        found.add(s);
                        latest = Math.max(latest, sent);
                    }
                }
            }
            return map("syncStatus", "SUCCESS", "agentLastSendTime", latest, "sessions", found);
        });
        // the address that the request came from: behind a proxy, the proxy's
        server.route("/proxyipandport", call -> map("ip", call.exchange.getRemoteAddress().getAddress().getHostAddress(),
                "port", call.exchange.getRemoteAddress().getPort()));
        server.route("/login/openPush.do", call -> push(call.param("vip_mchat_access_token"), true));
        server.route("/login/closePush.do", call -> push(call.param("vip_mchat_access_token"), false));
        server.route("/serviceClassify/getUnrecordedServiceClassifyCount.do", call -> {
            Agent agent = agents.get(call.param("vip_mchat_access_token"));
            return agent == null ? status(403, map("state", 403)) : map("state", 200, "data", agent.unrecorded);
        });
    }

    private Object push(String token, boolean open) {
        Agent agent = agents.get(token);
        if (agent == null) return map("success", false);
        agent.pushOpen = open;
        return map("success", true);
    }
}
