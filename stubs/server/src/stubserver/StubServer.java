// Stand-in for the app's API server (ApiUrl.ROOT): answers the paths the app calls from in-memory state, on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Start with {@code StubServer.start(0)} (any free port); it returns the root URL to pass as the
 * JVM system property {@code qianping.api} before ApiUrl is loaded. {@code main} starts it on the
 * port given (default 8080) and prints that root.
 */
public class StubServer {

    /** One request: its path below the root, the query and form parameters, and the caller. */
    public static class Req {
        public final String path;
        public String tail = "";
        public final Map<String, String> p = new HashMap<>();
        public JsonObject user;

        Req(String path) {
            this.path = path;
        }

        public String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        public int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public interface Handler {
        Object handle(Req r);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static String root;
    public static State state;

    static void route(String path, Handler h) {
        ROUTES.put(path, h);
    }

    /** Starts the server on 127.0.0.1 with a fresh state from the data file; returns its root URL. */
    public static synchronized String start(int port) throws IOException {
        State fresh = new State(loadData());
        if (server != null && (port == 0 || port == server.getAddress().getPort())) {
            state = fresh;
            return root;
        }
        stop();
        state = fresh;
        if (ROUTES.isEmpty()) {
            FeedApi.register();
            ShopApi.register();
            UserApi.register();
            UploadApi.register();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::serve);
        server.createContext(UploadApi.CONTEXT, UploadApi::serve);
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return root;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static String root() {
        return root;
    }

    /** The payment service's confirmation, for a test's own call: marks an unpaid order paid. */
    public static boolean pay(int orderId) {
        synchronized (state) {
            JsonObject order = state.byId("orders", orderId);
            if (order == null || order.get("status").getAsInt() != 0) return false;
            ShopApi.settle(order);
            return true;
        }
    }

    /** The last code sent by "SMS" to the phone (no SMS service here), for a test's own use. */
    public static String smsCode(String phone) {
        synchronized (state) {
            for (JsonObject c : state.t("codes")) if (phone.equals(State.s(c, "phone"))) return State.s(c, "code");
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static String loadData() throws IOException {
        String file = System.getProperty("stubserver.data");
        InputStream in = file != null ? new java.io.FileInputStream(file)
                : StubServer.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) in = new java.io.FileInputStream("stubs/server/data/stubserver/data.json");
        try (Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (path.startsWith("m/")) {
                media(ex, path.substring(2), ex.getRequestURI().getRawQuery());
                return;
            }
            Req r = new Req(path);
            params(r.p, ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (ct == null || ct.contains("form")) params(r.p, body);
            }
            Handler h = ROUTES.get(path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                    if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                        h = e.getValue();
                        r.tail = path.substring(e.getKey().length());
                    }
                }
            }
            if (h == null) {
                send(ex, 404, "application/json", "{\"code\":\"404\",\"msg\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (state) {
                r.user = state.userByToken(ex.getRequestHeaders().getFirst("Authorization"));
                answer = h.handle(r);
            }
            JsonElement json = GSON.toJsonTree(answer);
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(absolute(json)).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"code\":\"500\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Media names in the data ("m/x.png") become URLs on this server. */
    private static JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolute(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("m/[\\w./-]+")) {
            return new JsonPrimitive(root + e.getAsString());
        }
        return e;
    }

    /** An uploaded file as it was stored; placeholder media: an .mp4 name gets a bare MP4 header; anything else (or a video frame) a small PNG. */
    private static void media(HttpExchange ex, String name, String query) throws IOException {
        byte[] uploaded = state.files.get(name);
        if (uploaded != null && (query == null || !query.contains("vframe"))) {
            send(ex, 200, "application/octet-stream", uploaded);
            return;
        }
        if (name.endsWith(".mp4") && (query == null || !query.contains("vframe"))) {
            byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            send(ex, 200, "video/mp4", mp4);
            return;
        }
        send(ex, 200, "image/png", png(48, 48, name.hashCode() & 0xffffff | 0x404040));
    }

    /** A solid-colour PNG written by hand (no AWT), so it also works inside a test's sandbox. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0, k = 0; y < h; y++) {
            rows[k++] = 0;
            for (int x = 0; x < w; x++) {
                rows[k++] = (byte) (rgb >> 16);
                rows[k++] = (byte) (rgb >> 8);
                rows[k++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(rows);
        }
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void params(Map<String, String> p, String raw) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("[&?]")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- answers shared by the handler groups ----

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject ok(Object result) {
        return o("code", "100", "msg", "成功", "result", result);
    }

    static JsonObject ok() {
        return o("code", "100", "msg", "成功");
    }

    static JsonObject fail(String code, String msg) {
        return o("code", code, "msg", msg);
    }

    static JsonObject needLogin() {
        return fail("401", "请先登录");
    }

    /** PageHelper-style page of a list: pageNum, pageSize, total, pages, lastPage, isLastPage, list. */
    static JsonObject page(List<JsonObject> all, int pageNum, int pageSize) {
        if (pageSize <= 0) pageSize = 10;
        if (pageNum <= 0) pageNum = 1;
        int total = all.size(), pages = (total + pageSize - 1) / pageSize;
        int from = Math.min((pageNum - 1) * pageSize, total), to = Math.min(from + pageSize, total);
        return o("pageNum", pageNum, "pageSize", pageSize, "size", to - from, "total", total, "pages", pages,
                "lastPage", Math.max(pages, 1), "isFirstPage", pageNum == 1, "isLastPage", pageNum >= pages,
                "hasNextPage", pageNum < pages, "list", new ArrayList<>(all.subList(from, to)));
    }

    static JsonObject page(List<JsonObject> all, Req r, int defSize) {
        return page(all, r.i("pageNum", 1), r.i("pageSize", defSize));
    }
}
