// The stand-in server's review posts: feeds, details, comments, likes, follows, favourites and post search.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.State.d;
import static stubserver.State.i;
import static stubserver.State.s;
import static stubserver.State.uid;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.needLogin;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.route;

/**
 * register() binds each path to a handler that reads the shared StubServer state and answers
 * through ok, fail, needLogin and page. Post lists come from posts(), which turns each matching
 * row into a post view for the caller and location and orders it newest first, so routes that need
 * another order sort again afterwards. Writes such as comments, deletes and stars answer needLogin
 * without a user and check that the target exists before changing any table; deleting a post also
 * drops its comments and its likes. The favourite lists use the userId parameter when it is
 * positive and otherwise the caller, and answer needLogin when that id is 0.
 */
class FeedApi {
    static final String C = "app/commentsApi/comments/", U = "app/userApi/user/", S = "app/shopApi/shop/";

    private static State st() {
        return StubServer.state;
    }

    /** Post views of the posts that pass the test, newest first. */
    static List<JsonObject> posts(StubServer.Req r, Predicate<JsonObject> test) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : st().t("posts")) if (test.test(p)) l.add(st().post(p, r.user, r.d("lat"), r.d("lng")));
        l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "createdAt")).reversed());
        return l;
    }

    static JsonObject shopOf(JsonObject post) {
        return st().byId("shops", i(post, "shopId"));
    }

    /** The post's shop is in the city asked for (any city when none is given). */
    static boolean inCity(JsonObject post, String city) {
        return city.isEmpty() || city.equals(s(shopOf(post), "city"));
    }

    static boolean hasTag(JsonObject post, int tag) {
        return tag <= 0 || i(post, "tags") == tag;
    }

    static void register() {
        // feeds
        route(C + "shallowComment/recommendQpByCompute", r -> {
            String city = r.s("city");
            boolean known = !st().where("shops", sh -> s(sh, "city").equals(city)).isEmpty();
            List<JsonObject> l = posts(r, p -> (!known || inCity(p, city))
                    && (r.user == null || !st().has("disinclines", uid(r.user), i(p, "id"))));
            l.sort(Comparator.comparingInt((JsonObject v) -> 2 * i(v, "starCount") + i(v, "commentCount")).reversed());
            return ok(page(l, r, 6));
        });
        route(C + "shallowComment/nearqp", r -> {
            double max = r.d("maxCapita"), min = r.d("minCapita"), km = r.d("distance");
            List<JsonObject> l = posts(r, p -> hasTag(p, r.i("tags", 0)) && (max <= 0 || d(p, "perCapita") <= max)
                    && d(p, "perCapita") >= min);
            l.removeIf(v -> km > 0 && km < 60 && d(v, "distance") > km);
            l.sort(Comparator.comparingDouble(v -> d(v, "distance")));
            return ok(page(l, r, 6));
        });
        route(C + "shallowComment/classifyQp", r -> ok(page(posts(r, p -> inCity(p, r.s("city"))
                && hasTag(p, r.i("tags", 0)) && (r.i("cbd", 0) <= 0 || i(shopOf(p), "cbdId") == r.i("cbd", 0))), r, 8)));
        for (final String sort : new String[]{"topSearchByPublish", "topSearchByStar"}) {
            route(C + "shallowComment/" + sort, r -> {
                long since = r.i("time", 0) > 0 ? st().now - r.i("time", 0) * 86400L : 0;
                List<JsonObject> l = posts(r, p -> inCity(p, r.s("city")) && hasTag(p, r.i("tags", 0))
                        && (r.i("cbd", 0) <= 0 || i(shopOf(p), "cbdId") == r.i("cbd", 0)) && i(p, "createdAt") >= since);
                if (sort.endsWith("Star")) l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "starCount")).reversed());
                return ok(page(l, r, 6));
            });
        }
        route(S + "utils/solr/query", r -> ok(posts(r, p -> matches(p, r.s("searchKey")))));
        route(S + "shopCoupon/searchCommentByshopId", r -> ok(page(posts(r, p -> inCity(p, r.s("city"))
                && matches(p, r.s("shopName"))), r, 6)));

        // one post
        route(C + "shallowComment/qpdetail", r -> {
            JsonObject p = st().byId("posts", r.i("shallowCommentId", 0));
            return p == null ? fail("404", "内容不存在") : ok(st().post(p, r.user, r.d("lat"), r.d("lng")));
        });
        route(C + "shallowComment/getCurrentComment", r -> {
            JsonObject p = st().byId("posts", r.i("shallowId", 0));
            if (p == null) return fail("404", "内容不存在");
            int shopId = r.i("shopId", i(p, "shopId"));
            List<JsonObject> cs = st().where("coupons", c -> i(c, "shopId") == shopId);
            return ok(o("shallowComment", st().post(p, r.user, r.d("lat"), r.d("lng")),
                    "shopCoupon", cs.isEmpty() ? null : st().coupon(cs.get(0), r.user)));
        });
        route(C + "commentQueryRecord/browseLog", r -> {
            JsonObject p = st().byId("posts", r.i("shallowCommentId", 0));
            if (r.user == null) return needLogin();
            if (p == null) return fail("404", "内容不存在");
            ShopApi.viewed(r.user, i(p, "shopId"));
            st().insert("browseLogs", o("userId", uid(r.user), "shallowCommentId", i(p, "id")));
            return ok();
        });
        route(C + "disincline/disincline/", r -> {
            if (r.user == null) return needLogin();
            st().set("disinclines", uid(r.user), Integer.parseInt(("0" + r.tail).replaceAll("\\D", "")), true);
            return ok();
        });
        route(C + "shallowComment/delete/", r -> {
            JsonObject p = st().byId("posts", Integer.parseInt(("0" + r.tail).replaceAll("\\D", "")));
            if (r.user == null) return needLogin();
            if (p == null || i(p, "userId") != uid(r.user)) return fail("403", "只能删除自己的分享");
            int id = i(p, "id");
            st().delete("posts", q -> i(q, "id") == id);
            st().delete("comments", c -> i(c, "shallowCommentId") == id);
            for (int u : st().related("postStars", id, 1)) st().set("postStars", u, id, false);
            return ok();
        });

        // comments
        route(C + "shallowContentComment/BulletScreen", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st().where("comments", c -> i(c, "shallowCommentId") == r.i("shallowCommentId", 0)))
                l.add(st().comment(c));
            return ok(l);
        });
        route(C + "shallowContentComment/qpComment", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st().where("comments", c -> i(c, "shallowCommentId") == r.i("shallowCommentId", 0)
                    && i(c, "parentsId") == 0)) {
                JsonObject v = st().comment(c);
                List<JsonObject> sons = sons(i(c, "id"));
                v.addProperty("sonCount", sons.size());
                v.addProperty("haveSon", sons.isEmpty() ? 0 : 1);
                v.add("sonList", StubServer.GSON.toJsonTree(sons.isEmpty() ? sons : sons.subList(0, 1)));
                l.add(v);
            }
            l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "createdAt")).reversed());
            return ok(page(l, r, 10));
        });
        // the replies after the first one (the comment list already carries the first)
        route(C + "shallowContentComment/qpSonComment", r -> {
            List<JsonObject> l = sons(r.i("commentId", 0));
            return ok(l.isEmpty() ? l : l.subList(1, l.size()));
        });
        route(C + "shallowContentComment/commentPost", r -> comment(r, 0));
        route(C + "shallowContentComment/sonCommentPost", r -> comment(r, r.i("parentsId", 0)));
        route(C + "shallowContentComment/commentlist", r -> {
            if (r.user == null) return needLogin();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : received(r.user)) {
                JsonObject v = st().comment(c);
                JsonObject p = st().byId("posts", i(c, "shallowCommentId"));
                v.add("fileList", st().post(p, r.user, 0, 0).get("fileList"));
                l.add(v);
            }
            l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "createdAt")).reversed());
            return ok(page(l, r, 10));
        });

        // likes and follows
        route(C + "shallowCommentStar/shallowStar", r -> star("postStars", r, "shallowCommentId", true));
        route(C + "shallowCommentStar/removeShallowStar", r -> star("postStars", r, "shallowCommentId", false));
        route(S + "shopStar/shopStar", r -> star("shopStars", r, "shopId", true));
        route(S + "shopStar/removeShopStar", r -> star("shopStars", r, "shopId", false));
        route(U + "userStar/follow", r -> {
            if (r.user != null && r.i("userStarId", 0) == uid(r.user)) return fail("400", "不能关注自己");
            return star("follows", r, "userStarId", true);
        });
        route(U + "userStar/removefollow", r -> star("follows", r, "userStarId", false));
        route(U + "userStar/followList", r -> r.user == null ? needLogin() : ok(page(users(r, uid(r.user), 0), r, 10)));
        route(U + "userStar/starList", r -> r.user == null ? needLogin() : ok(page(users(r, uid(r.user), 1), r, 10)));
        route(U + "userStar/otherfollowList", r -> ok(page(users(r, r.i("otheruserId", 0), 0), r, 10)));
        route(U + "userStar/otherstarList", r -> ok(page(users(r, r.i("otheruserId", 0), 1), r, 10)));

        // favourites: liked posts and starred shops of the caller (userId -1 or none) or of another user
        route(C + "shallowCommentStar/starList", r -> liked(r, null));
        route(C + "shallowCommentStar/starNearList", r -> liked(r, Comparator.comparingDouble(v -> d(v, "distance"))));
        route(C + "shallowCommentStar/starMaxList", r -> liked(r, Comparator.comparingInt((JsonObject v) -> -i(v, "starCount"))));
        route(S + "shopStar/myshopStarMax", r -> starredShops(r, Comparator.comparingInt((JsonObject v) -> -i(v, "starCount"))));
        route(S + "shopStar/myshopStarNearby", r -> starredShops(r, Comparator.comparingDouble(v -> d(v, "distance"))));

        // people
        route(C + "shallowComment/userInfo", r -> r.user == null ? needLogin() : ok(UserApi.profile(r.user, r.user)));
        route(C + "shallowComment/homepage/", r -> {
            JsonObject u = st().byId("users", Integer.parseInt(("0" + r.tail).replaceAll("\\D", "")));
            return u == null ? fail("404", "用户不存在") : ok(UserApi.profile(u, r.user));
        });
        route(C + "shallowComment/pageUserqp", r -> r.user == null ? needLogin()
                : ok(page(posts(r, p -> i(p, "userId") == uid(r.user)), r, 12)));
        route(C + "shallowComment/pageOtherUserqp", r -> ok(page(posts(r, p -> i(p, "userId") == r.i("userId", 0)), r, 12)));

        // tags and districts
        route(S + "shop/alltags", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : st().t("tags")) l.add(o("id", i(t, "id"), "tagName", s(t, "tagName"), "state", 0));
            return ok(l);
        });
        route(S + "cbd/cbdList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st().where("cities", c -> r.s("city").isEmpty() || s(c, "city").equals(r.s("city"))))
                for (com.google.gson.JsonElement a : c.getAsJsonArray("areas")) {
                    JsonObject area = a.getAsJsonObject().deepCopy();
                    area.addProperty("state", 0);
                    for (com.google.gson.JsonElement cbd : area.getAsJsonArray("cbds"))
                        cbd.getAsJsonObject().addProperty("area", s(area, "area"));
                    l.add(area);
                }
            return ok(l);
        });
    }

    static boolean matches(JsonObject post, String key) {
        return !key.isEmpty() && (s(post, "comment").contains(key) || s(shopOf(post), "shopName").contains(key));
    }

    static List<JsonObject> sons(int commentId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st().where("comments", c -> i(c, "parentsId") == commentId)) l.add(st().comment(c));
        return l;
    }

    /** Comments that others wrote on the user's posts or in answer to the user. */
    static List<JsonObject> received(JsonObject user) {
        int me = uid(user);
        return st().where("comments", c -> i(c, "userId") != me && (i(c, "toUserId") == me
                || i(st().byId("posts", i(c, "shallowCommentId")), "userId") == me));
    }

    private static JsonObject comment(StubServer.Req r, int parent) {
        if (r.user == null) return needLogin();
        JsonObject p = st().byId("posts", r.i("shallowCommentId", 0));
        if (p == null) return fail("404", "内容不存在");
        if (r.s("content").isEmpty()) return fail("400", "评论内容不能为空");
        if (parent != 0 && st().byId("comments", parent) == null) return fail("404", "评论不存在");
        st().insert("comments", o("shallowCommentId", i(p, "id"), "userId", uid(r.user),
                "toUserId", r.i("toUserId", i(p, "userId")), "parentsId", parent, "content", r.s("content")));
        return ok();
    }

    /** Turns a pair relation of the caller's on or off; the other side must exist. */
    private static JsonObject star(String rel, StubServer.Req r, String param, boolean on) {
        if (r.user == null) return needLogin();
        String table = rel.equals("postStars") ? "posts" : rel.equals("shopStars") ? "shops" : "users";
        if (st().byId(table, r.i(param, 0)) == null) return fail("404", "对象不存在");
        st().set(rel, uid(r.user), r.i(param, 0), on);
        return ok();
    }

    /** The users that id follows (side 0) or that follow id (side 1), seen by the caller. */
    private static List<JsonObject> users(StubServer.Req r, int id, int side) {
        List<JsonObject> l = new ArrayList<>();
        for (int u : st().related("follows", id, side)) l.add(st().userInfo(st().byId("users", u), r.user));
        return l;
    }

    private static int whose(StubServer.Req r) {
        int id = r.i("userId", -1);
        return id > 0 ? id : uid(r.user);
    }

    private static JsonObject liked(StubServer.Req r, Comparator<JsonObject> sort) {
        int who = whose(r);
        if (who == 0) return needLogin();
        List<JsonObject> l = posts(r, p -> st().has("postStars", who, i(p, "id")));
        if (sort != null) l.sort(sort);
        return ok(page(l, r, 10));
    }

    private static JsonObject starredShops(StubServer.Req r, Comparator<JsonObject> sort) {
        int who = whose(r);
        if (who == 0) return needLogin();
        List<JsonObject> l = new ArrayList<>();
        for (int id : st().related("shopStars", who, 0)) l.add(st().shop(st().byId("shops", id), r.user, r.d("lat"), r.d("lng")));
        l.sort(sort);
        return ok(page(l, r, 10));
    }
}
