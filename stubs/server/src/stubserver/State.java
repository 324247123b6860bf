// The stand-in server's in-memory state, loaded from data.json, with the views its answers are built from.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.StubServer.o;

public class State {
    private static final Set<String> TIMES = new HashSet<>(Arrays.asList(
            "createdAt", "updatedAt", "effectDate", "expireDate", "useDate", "expireTime"));
    final JsonObject db;
    final long now = System.currentTimeMillis() / 1000;
    /** Uploads (UploadApi): the files by key, the blocks of chunked uploads by context, the tokens issued. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    final Set<String> upTokens = new HashSet<>();

    State(String json) {
        db = JsonParser.parseString(json).getAsJsonObject();
        relativeTimes(db);
    }

    /** Times below 10^9 in the data are seconds from the server's start (negative: in the past). */
    private void relativeTimes(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) relativeTimes(x);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (TIMES.contains(en.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                    && v.getAsLong() != 0 && Math.abs(v.getAsLong()) < 1_000_000_000L) en.setValue(new com.google.gson.JsonPrimitive(now + v.getAsLong()));
            else relativeTimes(v);
        }
    }

    // ---- tables ----

    public List<JsonObject> t(String table) {
        if (!db.has(table)) db.add(table, new JsonArray());
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : t(table)) if (p.test(e)) l.add(e);
        return l;
    }

    public JsonObject byId(String table, int id) {
        for (JsonObject e : t(table)) if (i(e, "id") == id) return e;
        return null;
    }

    /** Appends a row with the next id and returns it. */
    JsonObject insert(String table, JsonObject row) {
        int id = 0;
        for (JsonObject e : t(table)) id = Math.max(id, i(e, "id"));
        row.addProperty("id", id + 1);
        if (!row.has("createdAt")) row.addProperty("createdAt", System.currentTimeMillis() / 1000);
        db.getAsJsonArray(table).add(row);
        return row;
    }

    void delete(String table, Predicate<JsonObject> p) {
        t(table);
        JsonArray a = db.getAsJsonArray(table);
        for (int k = a.size() - 1; k >= 0; k--) if (p.test(a.get(k).getAsJsonObject())) a.remove(k);
    }

    /** Pair relations ("follows", "postStars", "shopStars", "disinclines"): [a, b] rows. */
    public boolean has(String rel, int a, int b) {
        if (!db.has(rel)) db.add(rel, new JsonArray());
        for (JsonElement e : db.getAsJsonArray(rel)) {
            JsonArray p = e.getAsJsonArray();
            if (p.get(0).getAsInt() == a && p.get(1).getAsInt() == b) return true;
        }
        return false;
    }

    void set(String rel, int a, int b, boolean on) {
        if (has(rel, a, b) == on) return;
        JsonArray all = db.getAsJsonArray(rel);
        if (on) {
            JsonArray p = new JsonArray();
            p.add(a);
            p.add(b);
            all.add(p);
        } else {
            for (int k = all.size() - 1; k >= 0; k--) {
                JsonArray p = all.get(k).getAsJsonArray();
                if (p.get(0).getAsInt() == a && p.get(1).getAsInt() == b) all.remove(k);
            }
        }
    }

    /** The other sides of a relation: side 0 gives the b's of a, side 1 the a's of b. */
    List<Integer> related(String rel, int id, int side) {
        List<Integer> l = new ArrayList<>();
        if (!db.has(rel)) return l;
        for (JsonElement e : db.getAsJsonArray(rel)) {
            JsonArray p = e.getAsJsonArray();
            if (p.get(side).getAsInt() == id) l.add(p.get(1 - side).getAsInt());
        }
        return l;
    }

    // ---- field access ----

    static int i(JsonObject e, String k) {
        return e != null && e.has(k) && !e.get(k).isJsonNull() ? e.get(k).getAsInt() : 0;
    }

    static double d(JsonObject e, String k) {
        return e != null && e.has(k) && !e.get(k).isJsonNull() ? e.get(k).getAsDouble() : 0;
    }

    static String s(JsonObject e, String k) {
        return e != null && e.has(k) && !e.get(k).isJsonNull() ? e.get(k).getAsString() : "";
    }

    static int uid(JsonObject user) {
        return i(user, "id");
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonObject u : t("users")) if (token.equals(s(u, "token"))) return u;
        return null;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
        return money(2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    double distance(JsonObject shop, double lat, double lng) {
        return km(lat, lng, d(shop, "lat"), d(shop, "lng"));
    }

    boolean isMember(JsonObject user) {
        return user != null && i(user, "expireTime") > now;
    }

    /** A paid, unrefunded purchase of the user's, if any: without one the one-yuan first buy is open. */
    boolean hasBought(JsonObject user) {
        return user != null && !where("orders", o -> i(o, "userId") == uid(user) && i(o, "status") == 1 && i(o, "type") == 0).isEmpty();
    }

    // ---- views ----

    JsonObject userInfo(JsonObject u, JsonObject viewer) {
        int id = uid(u);
        return o("userId", id, "id", id, "nickname", s(u, "nickname"), "icon", s(u, "icon"),
                "qpCount", where("posts", p -> i(p, "userId") == id).size(),
                "starCount", related("follows", id, 1).size(),
                "isUserStar", viewer != null && has("follows", uid(viewer), id) ? 1 : 0,
                "isStarEachother", viewer != null && has("follows", uid(viewer), id) && has("follows", id, uid(viewer)) ? 1 : 0,
                "inviteCode", s(u, "inviteCode"));
    }

    JsonObject shop(JsonObject sh, JsonObject viewer, double lat, double lng) {
        JsonObject v = sh.deepCopy();
        int id = i(sh, "id");
        v.addProperty("provice", s(sh, "province"));
        v.addProperty("distance", distance(sh, lat, lng));
        v.addProperty("starCount", related("shopStars", id, 1).size());
        v.addProperty("qpCount", where("posts", p -> i(p, "shopId") == id).size());
        v.addProperty("haveCoupon", where("coupons", c -> i(c, "shopId") == id).isEmpty() ? 0 : 1);
        v.addProperty("isShopStar", viewer != null && has("shopStars", uid(viewer), id) ? 1 : 0);
        return v;
    }

    JsonObject coupon(JsonObject c, JsonObject viewer) {
        JsonObject v = c.deepCopy();
        JsonObject sh = byId("shops", i(c, "shopId"));
        v.addProperty("shopName", s(sh, "shopName"));
        if (!v.has("background")) v.addProperty("background", s(sh, "background"));
        double base = d(c, "amount") * (i(c, "type") == 1 ? 1 - d(c, "shopRate") : 1);
        v.addProperty("earnedMoney", money(base * (isMember(viewer) ? d(c, "earnmoneyPercent") : d(c, "moneyPercent"))));
        v.addProperty("isOneSale", i(c, "isOneSale") == 1 && !hasBought(viewer) ? 1 : 0);
        v.addProperty("isSelect", 0);
        v.add("shopCouponDetail", new JsonArray());
        return v;
    }

    JsonObject post(JsonObject p, JsonObject viewer, double lat, double lng) {
        int id = i(p, "id");
        JsonObject author = byId("users", i(p, "userId")), sh = byId("shops", i(p, "shopId"));
        JsonArray files = new JsonArray(), images = new JsonArray();
        for (JsonElement f : p.getAsJsonArray("files")) {
            files.add(o("url", f.getAsString()));
            images.add(f.getAsString());
        }
        JsonObject v = o("id", id, "shallowCommentId", id, "userId", i(p, "userId"), "shopId", i(p, "shopId"),
                "comment", s(p, "comment"), "fileType", i(p, "fileType"), "type", i(p, "fileType"),
                "fileList", files, "imageList", images, "video", images.size() > 0 ? images.get(0).getAsString() : "",
                "createdAt", i(p, "createdAt"), "perCapita", d(p, "perCapita"), "tags", i(p, "tags"),
                "nickname", s(author, "nickname"), "icon", s(author, "icon"),
                "shopName", s(sh, "shopName"), "headImg", s(sh, "headImg"), "address", s(sh, "address"),
                "area", s(sh, "area"), "lat", d(sh, "lat"), "lng", d(sh, "lng"), "distance", distance(sh, lat, lng),
                "qpCount", where("posts", x -> i(x, "shopId") == i(p, "shopId")).size(),
                "shopStarCount", related("shopStars", i(p, "shopId"), 1).size(),
                "starCount", related("postStars", id, 1).size(),
                "commentCount", where("comments", c -> i(c, "shallowCommentId") == id).size(),
                "isStar", viewer != null && has("postStars", uid(viewer), id) ? 1 : 0,
                "isUserStar", viewer != null && has("follows", uid(viewer), i(p, "userId")) ? 1 : 0);
        return v;
    }

    JsonObject comment(JsonObject c) {
        JsonObject from = byId("users", i(c, "userId")), to = byId("users", i(c, "toUserId"));
        return o("id", i(c, "id"), "shallowCommentId", i(c, "shallowCommentId"), "parentsId", i(c, "parentsId"),
                "userId", i(c, "userId"), "nickname", s(from, "nickname"), "icon", s(from, "icon"),
                "fromUserId", i(c, "userId"), "fromNickname", s(from, "nickname"),
                "toUserId", i(c, "toUserId"), "toNickname", s(to, "nickname"),
                "content", s(c, "content"), "createdAt", i(c, "createdAt"));
    }

    // ---- balances ----

    /** Books a movement of the user's balance: status 0 comes in, 1 goes out; accountStatus 1 is settled. */
    JsonObject record(JsonObject user, int type, String typeStr, double amount, int status, int accountStatus) {
        if (accountStatus == 1) user.addProperty("integral", money(d(user, "integral") + (status == 0 ? amount : -amount)));
        return insert("records", o("userId", uid(user), "type", type, "typeStr", typeStr, "amount", money(amount),
                "status", status, "accountStatus", accountStatus));
    }

    double sum(List<JsonObject> records) {
        double s = 0;
        for (JsonObject r : records) s += d(r, "amount");
        return money(s);
    }
}
