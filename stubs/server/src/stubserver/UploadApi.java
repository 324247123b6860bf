// Stand-in for the upload cloud (Qiniu) of the publish screens, beside the API stand-in: the upload token and post calls, and the SDK's form and chunked uploads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import static stubserver.State.i;
import static stubserver.State.s;
import static stubserver.State.uid;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.needLogin;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.route;

/**
 * The upload calls are served under {@link #CONTEXT} of the stand-in's own address; the app's
 * setting {@code qianping.upload} names that host and path. An upload needs a token that
 * {@code uptoken} issued; the file is then kept in the state under its key and served as media
 * ("m/" + key). {@code sendQp} makes the post from the uploaded keys.
 */
public class UploadApi {
    public static final String CONTEXT = "/qiniu";

    private static State st() {
        return StubServer.state;
    }

    /** A refused upload: its HTTP status and message. */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static void register() {
        // FabuActivity calls the API's paths; CaogaoFabuActivity the same calls at the root.
        for (String prefix : new String[]{FeedApi.C, ""}) {
            route(prefix + "shallowComment/uptoken", r -> r.user == null ? needLogin() : ok(token()));
            route(prefix + "shallowComment/sendQp", UploadApi::post);
        }
    }

    /** An upload token as the SDK reads it (access key, signature, URL-safe Base64 of a policy with scope and deadline). */
    private static String token() {
        String policy = "{\"scope\":\"qianping\",\"deadline\":" + (st().now + 3600) + "}";
        String token = "stub:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        st().upTokens.add(token);
        return token;
    }

    /** The post, for the caller, of the uploaded files, at the shop of that name in that city (a new shop where there is none). */
    private static Object post(StubServer.Req r) {
        if (r.user == null) return needLogin();
        JsonArray files = new JsonArray();
        for (JsonElement key : JsonParser.parseString(r.s("file")).getAsJsonArray()) {
            if (!st().files.containsKey(key.getAsString())) return fail("400", "文件未上传");
            files.add("m/" + key.getAsString());
        }
        List<JsonObject> same = st().where("shops", sh -> s(sh, "shopName").equals(r.s("shopName")) && s(sh, "city").equals(r.s("city")));
        JsonObject shop = !same.isEmpty() ? same.get(0) : st().insert("shops", o("shopName", r.s("shopName"), "uid", r.s("uid"),
                "province", r.s("province"), "city", r.s("city"), "area", r.s("area"), "address", r.s("address"),
                "lat", r.d("lat"), "lng", r.d("lng"), "perCapita", r.d("perCapita")));
        st().insert("posts", o("userId", uid(r.user), "shopId", i(shop, "id"), "comment", r.s("comment"),
                "fileType", r.i("fileType", 1), "files", files, "perCapita", r.d("perCapita"), "tags", 0));
        return ok();
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(CONTEXT.length()).replaceFirst("^/+", "");
        byte[] body = StubServer.readAll(ex.getRequestBody());
        int status = 200;
        JsonObject answer;
        try {
            synchronized (st()) {
                answer = path.isEmpty() ? form(ex.getRequestHeaders().getFirst("Content-Type"), body)
                        : chunked(path.split("/"), ex.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (Refused e) {
            status = e.status;
            answer = o("error", e.getMessage());
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        StubServer.send(ex, status, "application/json", StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void check(String token) {
        if (token == null || !st().upTokens.contains(token)) throw new Refused(401, "bad token");
    }

    /** The form upload: a multipart body with token, key and file. */
    private static JsonObject form(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new Refused(400, "multipart body expected");
        Map<String, byte[]> parts = new HashMap<>();
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (head < 0 || !m.find() || m.start() > head) continue;
            parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        check(text(parts.get("token")));
        String key = text(parts.get("key"));
        if (key == null || !parts.containsKey("file")) throw new Refused(400, "key and file are needed");
        st().files.put(key, parts.get("file"));
        return o("key", key);
    }

    private static String text(byte[] field) {
        return field == null ? null : new String(field, StandardCharsets.UTF_8);
    }

    /** The chunked calls: mkblk/size and bput/ctx/offset carry a chunk; mkfile/size/.../key/k joins the blocks named in the body. */
    private static JsonObject chunked(String[] p, String auth, byte[] body) {
        check(auth == null ? null : auth.replaceFirst("^UpToken ", ""));
        if (p[0].equals("mkblk")) {
            String ctx = UUID.randomUUID().toString();
            st().blocks.put(ctx, new ByteArrayOutputStream());
            return chunk(ctx, body);
        }
        if (p[0].equals("bput") && p.length == 3) {
            ByteArrayOutputStream block = st().blocks.get(p[1]);
            if (block == null || block.size() != Integer.parseInt(p[2])) throw new Refused(701, "no such block or offset");
            return chunk(p[1], body);
        }
        if (p[0].equals("mkfile")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = st().blocks.remove(ctx);
                if (block == null) throw new Refused(701, "no such block");
                whole.write(block.toByteArray(), 0, block.size());
            }
            if (whole.size() != Long.parseLong(p[1])) throw new Refused(400, "size differs from the blocks");
            String key = null;
            for (int k = 2; k + 1 < p.length; k += 2) {
                if (p[k].equals("key")) key = new String(Base64.getUrlDecoder().decode(p[k + 1]), StandardCharsets.UTF_8);
            }
            if (key == null) throw new Refused(400, "key is needed");
            st().files.put(key, whole.toByteArray());
            return o("key", key);
        }
        throw new Refused(404, "no such upload call");
    }

    /** Appends a chunk to its block; the SDK checks the answer's crc32 against the chunk's. */
    private static JsonObject chunk(String ctx, byte[] data) {
        ByteArrayOutputStream block = st().blocks.get(ctx);
        block.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        return o("ctx", ctx, "crc32", crc.getValue(), "offset", block.size());
    }
}
