/*
 * The stand-in's workbench side, per store: the function menus, the to-do items and their open
 * counts, the day's figures, the service scores, the push messages and the push switches.
 */
package standin;

import static standin.StandInServer.answer;
import static standin.StandInServer.list;
import static standin.StandInServer.map;
import static standin.StandInServer.ok;
import static standin.StandInServer.table;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class Workbench {

    public static final class Menu {
        public final int id;
        public final String title;
        public final String url;
        public final int menuIndex;

        Menu(int id, String title, String url, int menuIndex) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.menuIndex = menuIndex;
        }
    }

    public static final class Todo {
        public final String key;
        public final String name;
        public final String actionUrl;
        public final int index;
        public volatile int open;

        Todo(String key, String name, String actionUrl, int index, int open) {
            this.key = key;
            this.name = name;
            this.actionUrl = actionUrl;
            this.index = index;
            this.open = open;
        }
    }

    public static final class Message {
        public final String msgId;
        public final String content;
        public final String url;
        public volatile boolean read;

        public Message(String msgId, String content, String url) {
            this.msgId = msgId;
            this.content = content;
            this.url = url;
        }
    }

    /** What one store has. */
    public static final class StoreData {
        public final List<Menu> menus = new CopyOnWriteArrayList<>();
        public final List<Todo> todos = new CopyOnWriteArrayList<>();
        public final List<String> permissions = new CopyOnWriteArrayList<>();
        /** Figures of today and yesterday by label. */
        public final Map<String, double[]> figures = new java.util.concurrent.ConcurrentSkipListMap<>();
        public final Map<String, String> scores = table();
        /** Push kinds by group: group name, then {menuKey, type, name}. */
        public final Map<String, List<String[]>> pushCatalogue = new java.util.concurrent.ConcurrentSkipListMap<>();
        public final List<Message> messages = new CopyOnWriteArrayList<>();
    }

    private final StandInServer server;
    private final Map<String, StoreData> stores = table();
    /** Push switch status by store|device|menuKey|type: 0 open, 1 closed. */
    public final Map<String, Integer> switches = table();

    Workbench(StandInServer server) {
        this.server = server;
    }

    /** A store's data; a store starts with the standard menus, to-dos, figures and push kinds. */
    public StoreData store(String storeId) {
        return stores.computeIfAbsent(storeId, id -> {
            StoreData data = new StoreData();
            data.menus.add(new Menu(1, "商品管理", "/goods", 1));
            data.menus.add(new Menu(2, "订单管理", "/orders", 2));
            data.menus.add(new Menu(3, "售后工单", "/work_order/list", 3));
            data.todos.add(new Todo("ORDER_TO_SHIP", "待发货", "/orders/to_ship", 1, 3));
            data.todos.add(new Todo("REFUND_TO_AUDIT", "待审核退款", "/refund/audit", 2, 0));
            data.todos.add(new Todo("WORK_ORDER_OPEN", "待处理工单", "/work_order/open", 3, 2));
            data.permissions.add("/tradeSummary");
            data.figures.put("支付金额", new double[]{12860.5, 10320});
            data.figures.put("支付订单数", new double[]{86, 71});
            data.scores.put("PRODUCT_DESC", "4.85");
            data.scores.put("STORE_SERVICE", "4.90");
            data.scores.put("LOGISTIC_SERVICE", "4.78");
            List<String[]> orders = list();
            orders.add(new String[]{"ORDER_MSG", "1", "新订单通知"});
            orders.add(new String[]{"ORDER_MSG", "2", "退款申请通知"});
            data.pushCatalogue.put("订单消息", orders);
            return data;
        });
    }

    /** The store a request names, if the request's session may see it; else null. */
    private StoreData allowed(Accounts.Session session, String storeId) {
        return session != null && session.account.store(storeId) != null ? store(storeId) : null;
    }

    void register() {
        Accounts accounts = server.accounts;
        server.route("/victory/menu/getMenu", call -> {
            Accounts.Session session = accounts.session(call);
            if (session == null) return Accounts.expired();
            StoreData data = allowed(session, call.param("storeId"));
            if (data == null) return answer(403, "无权访问该店铺", null);
            List<Object> menus = list();
            for (Menu m : data.menus) {
                menus.add(map("id", m.id, "title", m.title, "url", m.url, "menuIndex", m.menuIndex,
                        "iconUrl", "https://" + call.host + "/icons/" + m.id + ".gif"));
            }
            List<Object> todos = list();
            for (Todo t : data.todos) {
                todos.add(map("toDoMenuKey", t.key, "name", t.name, "actionUrl", t.actionUrl, "num", t.open, "todoMenuIndex", t.index));
            }
            List<Object> pushConfig = list();
            int groupType = 0;
            for (Map.Entry<String, List<String[]>> group : data.pushCatalogue.entrySet()) {
                List<Object> models = list();
                for (String[] kind : group.getValue()) {
                    models.add(map("menuKey", kind[0], "type", Integer.parseInt(kind[1]), "name", kind[2],
                            "status", status(call.param("storeId"), call.param("deviceId"), kind)));
                }
                pushConfig.add(map("groupName", group.getKey(), "groupType", ++groupType, "pushModelList", models));
            }
            // a store without to-dos gets no to-do list at all
            return ok(map("menuInfo", menus, "toDoMenuInfo", todos.isEmpty() ? null : todos, "isShowTodoMenu", !todos.isEmpty(),
                    "permissionApp", StandInServer.GSON.toJson(data.permissions), "pushConfig", pushConfig));
        });
        server.route("/victory/menu/forwardList", call -> {
            StoreData data = allowed(accounts.session(call), call.param("storeId"));
            if (data == null) return Accounts.expired();
            for (Todo t : data.todos) {
                if (t.key.equals(call.param("toDoMenuKey"))) return ok(map("toDoMenuKey", t.key, "count", t.open));
            }
            return answer(404, "没有该待办", null);
        });
        server.route("/victory/forward/mpdata/homepage/homepageStatistics", call -> {
            StoreData data = allowed(accounts.session(call), call.cookie("storeId"));
            if (data == null) return Accounts.expired();
            if (!data.permissions.contains("/tradeSummary")) return answer("403", "无权查看店铺数据", null);
            List<Object> list = list();
            for (Map.Entry<String, double[]> f : data.figures.entrySet()) {
                list.add(map("name", f.getKey(), "label", f.getKey(), "now", String.valueOf(f.getValue()[0]),
                        "yesterday", String.valueOf(f.getValue()[1]), "month", String.valueOf(f.getValue()[0] + f.getValue()[1]), "tips", ""));
            }
            return answer("200", "success", map("today", map("dataList", list)));
        });
        server.route("/victory/forward/mp-rule/dsr/getLatestScore-SUP", call -> {
            StoreData data = allowed(accounts.session(call), call.cookie("storeId"));
            if (data == null) return Accounts.expired();
            if (data.scores.isEmpty()) return ok(answer(404, "暂无店铺评分", null));
            List<Object> items = list();
            for (Map.Entry<String, String> score : data.scores.entrySet()) {
                items.add(map("dsrScoreType", score.getKey(), "scoreValueModelList",
                        java.util.Collections.singletonList(map("titleKey", "DEFAULT_STATISTICAL_RESULT", "score", score.getValue()))));
            }
            Object classify = map("classifyCode", "CUSTOMER_COMMENT", "scoreItemModelList", items);
            Object tab = map("tabCode", "1-storeServiceTab", "storeScoreClassifyList", java.util.Collections.singletonList(classify));
            return ok(answer(200, "success", map("storeId", call.cookie("storeId"), "storeScoreMap", java.util.Collections.singletonList(tab))));
        });
        server.route("/victory/pushMsg/getList", call -> {
            StoreData data = store(call.param("storeId"));
            List<Object> page = list();
            int total = 0;
            for (Message m : data.messages) {
                if (call.param("readStatus").isEmpty() || m.read == "1".equals(call.param("readStatus"))) {
                    total++;
                    page.add(map("msgId", m.msgId, "content", m.content, "url", m.url, "readStatus", m.read ? 1 : 0));
                }
            }
            int size = Integer.parseInt(call.param("pageSize"));
            int from = Math.min(page.size(), (Integer.parseInt(call.param("pageNum")) - 1) * size);
            return answer("200", "success", map("total", total, "list", page.subList(from, Math.min(page.size(), from + size))));
        });
        server.route("/victory/pushMsg/setIsRead", call -> {
            Accounts.Session session = accounts.session(call);
            if (session == null) return Accounts.expired();
            for (Accounts.Store s : session.account.stores) {
                for (Message m : store(s.storeId).messages) if (m.msgId.equals(call.param("msgId"))) m.read = true;
            }
            return ok(null);
        });
        server.route("/victory/push/insterPushConfig", call -> {
            JsonArray groups = new JsonParser().parse(call.param("menuKey")).getAsJsonArray();
            for (JsonElement group : groups) {
                for (JsonElement model : group.getAsJsonObject().getAsJsonArray("pushModelList")) {
                    JsonObject m = model.getAsJsonObject();
                    switches.putIfAbsent(key(call.param("storeId"), call.param("deviceId"), m.get("menuKey").getAsString(), m.get("type").getAsString()), 0);
                }
            }
            return ok(null);
        });
        server.route("/victory/push/pushList", call -> {
            StoreData data = allowed(accounts.session(call), call.param("storeId"));
            if (data == null) return Accounts.expired();
            List<Object> groups = list();
            int groupType = 0;
            for (Map.Entry<String, List<String[]>> group : data.pushCatalogue.entrySet()) {
                List<Object> info = list();
                groupType++;
                for (String[] kind : group.getValue()) {
                    if (!switches.containsKey(key(call.param("storeId"), call.param("deviceId"), kind[0], kind[1]))) continue;
                    info.add(map("menuKey", kind[0], "type", Integer.parseInt(kind[1]), "typeName", kind[2], "groupName", group.getKey(),
                            "groupType", groupType, "status", status(call.param("storeId"), call.param("deviceId"), kind)));
                }
                if (!info.isEmpty()) groups.add(map("groupName", group.getKey(), "groupInfo", info));
            }
            return groups.isEmpty() ? answer(404, "暂无通知设置", null) : ok(groups);
        });
        server.route("/victory/push/switchPushConfig", call -> {
            StoreData data = allowed(accounts.session(call), call.param("storeId"));
            if (data == null) return Accounts.expired();
            switches.put(key(call.param("storeId"), call.param("deviceId"), call.param("menuKey"), call.param("type")),
                    Integer.parseInt(call.param("status")));
            return ok(null);
        });
        server.prefix("/icons/", call -> new StandInServer.Raw(200, "image/gif", icon(call.path.hashCode())));
    }

    private int status(String storeId, String deviceId, String[] kind) {
        Integer status = switches.get(key(storeId, deviceId, kind[0], kind[1]));
        return status == null ? 0 : status;
    }

    static String key(String storeId, String deviceId, String menuKey, String type) {
        return storeId + "|" + deviceId + "|" + menuKey + "|" + type;
    }

    /** A menu icon: a square of one colour that the path picks, as a GIF. */
    private static byte[] icon(int seed) throws java.io.IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, 0x303F9F + (seed & 0x7F7F));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }
}
