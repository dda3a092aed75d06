/*
 * The stand-in's file side: photos and files that the app uploads, kept and served back, and
 * attachment files that pages list.
 */
package standin;

import static standin.StandInServer.answer;
import static standin.StandInServer.map;
import static standin.StandInServer.table;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public final class Files {

    /** A file the server keeps: its name and bytes. */
    public static final class Stored {
        public final String name;
        public final byte[] bytes;

        public Stored(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private final StandInServer server;
    /** Kept files by id; they are served at /files/{id}. */
    public final Map<String, Stored> files = table();

    Files(StandInServer server) {
        this.server = server;
    }

    /** Keeps a file and gives its id. */
    public String keep(String name, byte[] bytes) {
        String id = StandInServer.token();
        files.put(id, new Stored(name, bytes));
        return id;
    }

    void register() {
        server.route("/victory/forward/ls/problemOrder/uploadEncodePhoto", call -> {
            if (server.accounts.session(call) == null) return Accounts.expired();
            JsonObject param = call.json().getAsJsonObject().getAsJsonObject("param");
            String id = keep(param.get("fileName").getAsString(), Base64.getDecoder().decode(param.get("fileContent").getAsString()));
            return StandInServer.ok(map("imgUrl", "https://files.shop.example/files/" + id));
        });
        server.route("/vfs/rest/upload/new/mp_app.json", call -> {
            String type = call.header("Content-Type");
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            String token = null;
            Stored file = null;
            int at = indexOf(call.body, boundary, 0);
            while (at >= 0) {
                int headersEnd = indexOf(call.body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), at);
                int next = indexOf(call.body, boundary, at + boundary.length);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(call.body, at, headersEnd - at, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(call.body, headersEnd + 4, next - 2);
                if (headers.contains("filename=\"") && file == null) {
                    String path = headers.substring(headers.indexOf("filename=\"") + 10);
                    path = path.substring(0, path.indexOf('"'));
                    file = new Stored(path.substring(path.lastIndexOf('/') + 1), content);
                } else if (headers.contains("name=\"__token__\"")) {
                    token = new String(content, StandardCharsets.UTF_8);
                }
                at = next;
            }
            boolean signedIn = false;
            for (Accounts.Session s : server.accounts.sessions) signedIn |= s.supToken.equals(token);
            if (!signedIn) return answer(401, "登录已失效", null);
            if (file == null) return answer(400, "没有文件", null);
            String id = keep(file.name, file.bytes);
            return map("code", 200, "result", map("fid", id));
        });
        server.prefix("/files/", call -> {
            Stored file = files.get(call.path.substring("/files/".length()));
            return file == null ? null : new StandInServer.Raw(200, "application/octet-stream", file.bytes);
        });
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
