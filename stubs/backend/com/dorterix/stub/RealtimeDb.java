// Stand-in for the realtime-database server that com.firebase:firebase-client-android 2.5.2 talks to:
// an in-memory JSON tree served over the client's WebSocket protocol (v5) at /.ws on the stub's origin.
package com.dorterix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Holds the tree and the open client connections. Lists are stored as maps with keys "0", "1", ...
 * (as the real server does); the client turns such a node back into a list in getValue().
 * Messages handled: handshake on open, listen "q" (sends the value, then "ok"), unlisten "n";
 * everything else (stats, auth, onDisconnect, ...) just gets "ok".
 * A bare number is a keepalive ("0") or the count of frames that make up the next message.
 */
final class RealtimeDb {

    private static final Gson WIRE = new GsonBuilder().serializeNulls().create();   // pushes of null must say "d":null

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private int sessionCount;

    WebSocketListener newConnection(String host) {
        return new Conn(host);
    }

    /** Drops every client connection, so the server can stop. */
    synchronized void closeAll() {
        for (Conn conn : new ArrayList<>(conns)) {
            if (conn.socket != null) conn.socket.close(1001, null);
        }
        conns.clear();
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes value (null deletes) at path and sends the change to every listener it touches. */
    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        List<String> keys = keys(path);
        Object normalized = normalize(value);
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = keys.get(keys.size() - 1);
        if (normalized == null) {
            node.remove(last);
            // prune parents left empty, as the real database has no empty nodes
            for (int i = keys.size() - 2; i >= 0 && node.isEmpty(); i--) {
                node = parents.get(i);
                node.remove(keys.get(i));
            }
        } else {
            node.put(last, normalized);
        }
        String written = String.join("/", keys);
        for (Conn conn : conns) {
            for (Listen listen : conn.listens.values()) {
                if (isPrefix(listen.path, written)) {
                    conn.push(written, get(written), listen.tag);
                } else if (isPrefix(written, listen.path)) {
                    conn.push(listen.path, get(listen.path), listen.tag);
                }
            }
        }
    }

    private static boolean isPrefix(String ancestor, String path) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    /** Turns values into the stored form: maps of String keys, lists as index-keyed maps. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) out.put(String.valueOf(e.getKey()), child);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof List) {
            Map<String, Object> out = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) out.put(String.valueOf(i), child);
            }
            return out.isEmpty() ? null : out;
        }
        return value;
    }

    private static final class Listen {
        final String path;
        final JsonElement tag;

        Listen(String path, JsonElement tag) {
            this.path = path;
            this.tag = tag;
        }
    }

    /** One client connection. */
    private final class Conn extends WebSocketListener {
        private final String host;
        private final Map<String, Listen> listens = new LinkedHashMap<>();
        private WebSocket socket;
        private int framesLeft;
        private StringBuilder frames;

        Conn(String host) {
            this.host = host;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (RealtimeDb.this) {
                socket = webSocket;
                conns.add(this);
                Map<String, Object> hello = new LinkedHashMap<>();
                hello.put("ts", System.currentTimeMillis());
                hello.put("v", "5");
                hello.put("h", host);
                hello.put("s", "stub-session-" + (++sessionCount));
                send(message("c", map("t", "h", "d", hello)));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (RealtimeDb.this) {
                if (framesLeft > 0) {
                    frames.append(text);
                    if (--framesLeft == 0) handle(frames.toString());
                } else if (text.matches("\\d{1,6}")) {
                    framesLeft = Integer.parseInt(text);   // "0" is the keepalive
                    frames = new StringBuilder();
                } else {
                    handle(text);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            close();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            close();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            close();
        }

        private void close() {
            synchronized (RealtimeDb.this) {
                conns.remove(this);
                listens.clear();
            }
        }

        private void handle(String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;   // not a protocol message: ignore
            }
            JsonObject d = msg.has("d") && msg.get("d").isJsonObject() ? msg.getAsJsonObject("d") : new JsonObject();
            if ("c".equals(str(msg, "t"))) {
                if ("p".equals(str(d, "t"))) send(message("c", map("t", "o", "d", null)));   // ping -> pong
                return;
            }
            String action = str(d, "a");
            JsonObject body = d.has("b") && d.get("b").isJsonObject() ? d.getAsJsonObject("b") : new JsonObject();
            String path = String.join("/", keys(str(body, "p") == null ? "" : str(body, "p")));
            String listenKey = path + " " + body.get("q");
            // In this stub, a client's put or merge ("p" or "m") falls through here and gets "ok"
            // without changing the tree. The real database stores the write and sends it to
            // listeners.
            if ("q".equals(action)) {
                Listen listen = new Listen(path, body.get("t"));
                listens.put(listenKey, listen);
                // In this stub, the query only tells listens apart, and the whole node at the path
                // is pushed whatever limits or ordering the query has. The real server sends only
                // the data the query selects.
                push(path, get(path), listen.tag);
            } else if ("n".equals(action)) {
                listens.remove(listenKey);
            }
            if (d.has("r")) {
                // In this stub, every request with an id, including auth, is answered with status
                // "ok". The real server can instead answer with an error such as permission
                // denied.
                send(message("d", map("r", d.get("r").getAsLong(), "b", map("s", "ok", "d", new LinkedHashMap<>()))));
            }
        }

        void push(String path, Object value, JsonElement tag) {
            Map<String, Object> body = map("p", path, "d", value);
            if (tag != null && !tag.isJsonNull()) body.put("t", tag.getAsLong());
            send(message("d", map("a", "d", "b", body)));
        }

        private void send(Map<String, Object> message) {
            if (socket != null) socket.send(WIRE.toJson(message));
        }
    }

    private static Map<String, Object> message(String type, Object data) {
        return map("t", type, "d", data);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }
}
