// The stand-in server's shops and coupons: coupon lists, shop pages, orders, refunds, bargains and the home screen's parts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.FeedApi.C;
import static stubserver.FeedApi.S;
import static stubserver.FeedApi.U;
import static stubserver.State.d;
import static stubserver.State.i;
import static stubserver.State.money;
import static stubserver.State.s;
import static stubserver.State.uid;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.needLogin;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.route;

class ShopApi {
    private static State st() {
        return StubServer.state;
    }

    static void register() {
        // coupon lists: one row per shop with its leading coupon
        route(S + "shopCoupon/couponIndexNew", r -> rows(r, sh -> r.i("classify", 0) <= 0 || i(sh, "classify") == r.i("classify", 0), null));
        route(S + "shopCoupon/couponIndexNearBy", r -> rows(r, sh -> st().distance(sh, r.d("lat"), r.d("lng")) <= 10,
                r.i("filter", 1) == 1 ? Comparator.comparingDouble(v -> d(v, "distance")) : null));
        route(S + "shopCoupon/mostCheap", r -> rows(r, sh -> true, Comparator.comparingDouble(v -> d(v, "price"))));
        route(S + "shopCoupon/couponShareEarn", r -> rows(r, sh -> true, r.i("filter", 1) == 1
                ? Comparator.comparingDouble((JsonObject v) -> -d(v.getAsJsonObject("shopCoupons"), "earnedMoney")) : null));
        route(S + "shopCoupon/searchShop", r -> rows(r, sh -> !r.s("shopName").isEmpty() && s(sh, "shopName").contains(r.s("shopName")), null));
        route(S + "shopCoupon/couponIndexFriend", r -> {
            if (r.user == null) return needLogin();
            List<Integer> friends = st().related("follows", uid(r.user), 0);
            return rows(r, sh -> !starredBy(sh, friends).isEmpty(), null);
        });
        route(S + "shopAuthenticate/recentViews", r -> {
            if (r.user == null) return needLogin();
            List<Integer> order = new ArrayList<>();
            for (JsonElement e : r.user.has("views") ? r.user.getAsJsonArray("views") : new JsonArray()) order.add(e.getAsInt());
            return rows(r, sh -> order.contains(i(sh, "id")), Comparator.comparingInt(v -> order.indexOf(i(v, "id"))));
        });

        // a shop
        route(S + "shopCoupon/getMessages", r -> shopCoupons(r, false));
        route(S + "shopCoupon/getCouponCutMoneyList", r -> shopCoupons(r, true));
        route(S + "shopCoupon/pageIndexCouponList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st().where("coupons", c -> i(c, "shopId") == r.i("shopId", 0)
                    && (r.i("type", 2) == 2 || i(c, "type") == r.i("type", 2)))) l.add(st().coupon(c, r.user));
            return ok(l);
        });
        route(C + "shallowComment/shopInfo", r -> shopPosts(r));
        route(C + "shallowComment/pageShopQp", r -> shopPosts(r));
        route(S + "shopCoupon/couponShareNew", r -> {
            JsonObject c = st().byId("coupons", r.i("couponId", 0));
            if (c == null) {
                List<JsonObject> l = st().where("coupons", x -> i(x, "shopId") == r.i("shopId", 0) && i(x, "type") == r.i("type", 0));
                c = l.isEmpty() ? null : l.get(0);
            }
            if (c == null) return fail("404", "优惠券不存在");
            JsonObject sh = st().byId("shops", i(c, "shopId"));
            return ok(o("url", StubServer.root() + "share/coupon?id=" + i(c, "id") + "&inviteCode=" + s(r.user, "inviteCode"),
                    "head", s(sh, "shopName") + "：" + s(c, "name"), "content", "¥" + d(c, "amount") + " 抢购" + s(c, "name"),
                    "photo", s(sh, "headImg")));
        });
        route(S + "shopCoupon/couponShareVip", r -> {
            if (r.user == null) return needLogin();
            JsonObject c = st().byId("coupons", r.i("couponId", 0));
            if (c == null) return fail("404", "优惠券不存在");
            if (st().where("bargains", b -> i(b, "userId") == uid(r.user) && i(b, "couponId") == i(c, "id")).isEmpty())
                st().insert("bargains", o("userId", uid(r.user), "couponId", i(c, "id"), "helpers", new JsonArray()));
            JsonObject sh = st().byId("shops", i(c, "shopId"));
            return ok(o("url", StubServer.root() + "share/bargain?id=" + i(c, "id") + "&inviteCode=" + s(r.user, "inviteCode"),
                    "head", s(sh, "shopName") + "：帮我砍一刀", "content", s(c, "name") + " 最低可砍至¥" + d(c, "cutLowestPrice"),
                    "photo", s(sh, "headImg")));
        });
        route(C + "choicenessComment/choicenesshome", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject ch : st().t("choiceness")) {
                JsonObject v = st().shop(st().byId("shops", i(ch, "shopId")), r.user, r.d("lat"), r.d("lng"));
                v.addProperty("title", s(ch, "title"));
                v.addProperty("cover", s(ch, "cover"));
                l.add(v);
            }
            return ok(page(l, r, 3));
        });

        // the home screen's parts
        route(S + "label/getLabelList", r -> ok(forCity("labels", r.s("city"))));
        route(S + "banner/getBannerList", r -> ok(forCity("banners", r.s("city"))));
        route(U + "userRecommendRecord/getUserRecommendRecord", r -> {
            List<JsonObject> ads = forCity("ads", r.s("city"));
            return ok(ads.isEmpty() ? null : ads.get(0));
        });
        route(S + "openArea/cityList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st().t("cities")) l.add(o("id", i(c, "id"), "city", s(c, "city"), "province", s(c, "province")));
            return ok(l);
        });
        route(S + "shopAuthenticate/isSaleCity", r -> ok(st().where("cities", c -> s(c, "city").equals(r.s("city"))).isEmpty() ? 0 : 1));

        // orders: WeChat (0) and Alipay (1) are the billing service and stay unpaid here; balance (2) pays
        route(U + "order/appPay", r -> {
            if (r.user == null) return needLogin();
            JsonObject c = st().byId("coupons", r.i("productId", 0));
            if (c == null) return fail("404", "优惠券不存在");
            double price = i(st().coupon(c, r.user), "isOneSale") == 1 ? 1
                    : st().isMember(r.user) && d(c, "vipPrice") > 0 ? d(c, "vipPrice") : d(c, "amount") - d(c, "cutMoney");
            JsonObject red = st().byId("redEnvelopes", r.i("userRedEnvelopeId", 0));
            if (red != null && (i(red, "userId") != uid(r.user) || i(red, "used") == 1)) return fail("400", "抵用券不可用");
            if (red != null) price -= d(red, "amount");
            return order(r, c, Math.max(0, price), red);
        });
        route(U + "order/fitstBuyJudgeByCityCutMoney", r -> {
            if (r.user == null) return needLogin();
            JsonObject c = st().byId("coupons", r.i("productId", 0));
            if (c == null) return fail("404", "优惠券不存在");
            return order(r, c, d(c, "amount") - cut(r.user, c), null);
        });
        route(U + "member/memberRecharge", r -> {
            if (r.user == null) return needLogin();
            return order(r, null, d(st().db.getAsJsonObject("member"), "price"), null);
        });
        route(U + "order/refundMoney", r -> {
            if (r.user == null) return needLogin();
            JsonObject uc = st().byId("userCoupons", r.i("userCouponId", 0));
            if (uc == null || i(uc, "userId") != uid(r.user)) return fail("10000", "优惠券不存在");
            if (status(uc) != 0) return fail("10000", "该优惠券不能退款");
            JsonObject order = st().byId("orders", i(uc, "orderId"));
            uc.addProperty("status", 3);
            uc.addProperty("useDate", st().now);
            if (order != null) {
                double back = money(d(order, "amount") / Math.max(1, i(order, "couponCount")));
                if (i(order, "payWay") == 2 && back > 0) st().record(r.user, 11, "退款", back, 0, 1);
                if (st().where("userCoupons", x -> i(x, "orderId") == i(order, "id") && i(x, "status") != 3).isEmpty())
                    order.addProperty("status", 2);
            }
            return o("code", "100", "msg", "退款申请已提交", "result", "");
        });
        route(U + "shopShareCutMoneyRecord/getBargainListByUserId", r -> {
            if (r.user == null) return needLogin();
            List<JsonObject> mine = st().where("bargains", b -> i(b, "userId") == uid(r.user));
            Set<Integer> shops = new LinkedHashSet<>();
            for (JsonObject b : mine) shops.add(i(st().byId("coupons", i(b, "couponId")), "shopId"));
            List<JsonObject> l = new ArrayList<>();
            for (int shopId : shops) {
                JsonObject sh = st().byId("shops", shopId);
                List<JsonObject> coupons = new ArrayList<>();
                Set<Integer> helpers = new LinkedHashSet<>();
                boolean expiring = false, cutAny = false;
                for (JsonObject b : mine) {
                    JsonObject c = st().byId("coupons", i(b, "couponId"));
                    if (i(c, "shopId") != shopId) continue;
                    for (JsonElement h : b.getAsJsonArray("helpers")) helpers.add(h.getAsInt());
                    double room = d(c, "amount") - d(c, "cutLowestPrice"), cut = cut(r.user, c);
                    int times = b.getAsJsonArray("helpers").size();
                    expiring |= i(c, "expireDate") - st().now < 7 * 86400;
                    cutAny |= times > 0;
                    coupons.add(o("couponId", i(c, "id"), "type", i(c, "type"), "couponName", s(c, "name"),
                            "amount", d(c, "amount"), "consume", d(c, "consume"), "cutLowestPrice", d(c, "cutLowestPrice"),
                            "cutAmount", cut, "notCutAmount", money(room - cut), "times", times,
                            "percent", room > 0 ? (int) (cut * 100 / room) : 100, "isCut", times > 0 ? 1 : 0,
                            "status", cut >= room ? 1 : 0));
                }
                if ("1".equals(r.s("fav")) && !st().has("shopStars", uid(r.user), shopId)) continue;
                if ("1".equals(r.s("expir")) && !expiring) continue;
                if ("1".equals(r.s("barg")) && !cutAny) continue;
                List<JsonObject> imgs = new ArrayList<>();
                for (int h : helpers) {
                    JsonObject u = st().byId("users", h);
                    imgs.add(o("wxIcon", s(u, "icon"), "wxNickname", s(u, "nickname")));
                }
                l.add(o("id", shopId, "shopId", shopId, "shopName", s(sh, "shopName"), "img", s(sh, "headImg"),
                        "kilometre", st().distance(sh, r.d("lat"), r.d("lng")),
                        "recommendNum", st().related("shopStars", shopId, 1).size(), "friendNum", helpers.size(),
                        "userImg", imgs, "shopCouponInfoVoList", coupons));
            }
            return ok(page(l, r.i("pageNum", 1), 10));
        });

        // the caller's coupons
        route(U + "userCoupon/userCouponList", r -> {
            if (r.user == null) return needLogin();
            int type = r.i("type", 3);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject uc : st().where("userCoupons", x -> i(x, "userId") == uid(r.user) && (type == 3 || status(x) == type))) {
                JsonObject v = st().coupon(st().byId("coupons", i(uc, "couponId")), r.user);
                v.addProperty("couponId", i(uc, "couponId"));
                v.addProperty("id", i(uc, "id"));
                v.addProperty("qrCode", s(uc, "qrCode"));
                v.addProperty("userCouponStatus", status(uc));
                v.addProperty("useDate", i(uc, "useDate"));
                l.add(v);
            }
            l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "id")).reversed());
            return ok(page(l, r, 6));
        });
        route(U + "userCoupon/couponDetail", r -> {
            if (r.user == null) return needLogin();
            JsonObject uc = st().byId("userCoupons", r.i("couponId", 0));
            if (uc == null || i(uc, "userId") != uid(r.user)) return fail("404", "优惠券不存在");
            JsonObject c = st().coupon(st().byId("coupons", i(uc, "couponId")), r.user);
            c.addProperty("status", status(uc));
            JsonObject order = st().byId("orders", i(uc, "orderId"));
            return ok(o("couponInfo", c, "isAddComment", i(uc, "commented"),
                    "shopInfo", st().shop(st().byId("shops", i(c, "shopId")), r.user, r.d("lat"), r.d("lng")),
                    "orderInfo", o("id", i(uc, "id"), "orderId", i(order, "id"), "qrCode", s(uc, "qrCode"),
                            "payWay", i(order, "payWay"), "couponCount", Math.max(1, i(order, "couponCount")),
                            "amount", d(order, "amount"), "createdAt", i(uc, "createdAt"), "updatedAt", i(order, "updatedAt"))));
        });
        route(S + "shopComment/sendShopComment", r -> {
            if (r.user == null) return needLogin();
            JsonObject uc = st().byId("userCoupons", r.i("userCouponId", 0));
            if (uc == null || i(uc, "userId") != uid(r.user)) return fail("404", "优惠券不存在");
            if (i(uc, "commented") == 1) return fail("400", "已评价");
            st().insert("shopComments", o("userId", uid(r.user), "shopId", r.i("shopId", 0), "couponId", r.i("couponId", 0),
                    "userCouponId", i(uc, "id"), "commentType", r.i("commentType", 0), "content", r.s("content")));
            uc.addProperty("commented", 1);
            return ok();
        });
        route("app/couponApi/coupon/couponFeedback/feedbackPost", r -> {
            if (r.user == null) return needLogin();
            st().insert("feedback", o("userId", uid(r.user), "couponId", r.i("couponId", 0), "shopId", r.i("shopId", 0),
                    "name", r.s("name"), "phone", r.s("phone"), "problem", r.s("problem"), "content", r.s("remark")));
            return ok();
        });
    }

    /** 0 unused, 1 used, 2 expired, 3 refunded. */
    static int status(JsonObject userCoupon) {
        int s = i(userCoupon, "status");
        JsonObject c = StubServer.state.byId("coupons", i(userCoupon, "couponId"));
        return s == 0 && i(c, "expireDate") < StubServer.state.now ? 2 : s;
    }

    static void viewed(JsonObject user, int shopId) {
        if (user == null || st().byId("shops", shopId) == null) return;
        JsonArray views = user.has("views") ? user.getAsJsonArray("views") : new JsonArray();
        for (int k = views.size() - 1; k >= 0; k--) if (views.get(k).getAsInt() == shopId) views.remove(k);
        JsonArray l = new JsonArray();
        l.add(shopId);
        l.addAll(views);
        user.add("views", l);
    }

    private static List<JsonObject> forCity(String table, String city) {
        return st().where(table, x -> s(x, "city").isEmpty() || s(x, "city").equals(city));
    }

    private static List<Integer> starredBy(JsonObject shop, List<Integer> users) {
        List<Integer> l = new ArrayList<>();
        for (int u : users) if (st().has("shopStars", u, i(shop, "id"))) l.add(u);
        return l;
    }

    /** How much the user's friends have cut from a coupon's price so far. */
    static double cut(JsonObject user, JsonObject coupon) {
        for (JsonObject b : st().where("bargains", b -> i(b, "userId") == uid(user) && i(b, "couponId") == i(coupon, "id")))
            return money(Math.min(b.getAsJsonArray("helpers").size() * d(coupon, "cutPerFriend"),
                    d(coupon, "amount") - d(coupon, "cutLowestPrice")));
        return 0;
    }

    /** Coupon rows (CheapBean) of the shops in the city and district asked for, sorted by the filter. */
    private static JsonObject rows(StubServer.Req r, Predicate<JsonObject> test, Comparator<JsonObject> sort) {
        String city = r.s("city");
        List<Integer> friends = r.user == null ? new ArrayList<>() : st().related("follows", uid(r.user), 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sh : st().t("shops")) {
            List<JsonObject> cs = st().where("coupons", c -> i(c, "shopId") == i(sh, "id"));
            if (cs.isEmpty() || !test.test(sh) || (!city.isEmpty() && !city.equals(s(sh, "city")))
                    || (r.i("cbdId", 0) > 0 && i(sh, "cbdId") != r.i("cbdId", 0))) continue;
            cs.sort(Comparator.comparingInt(c -> i(c, "remainCount") > 0 ? 0 : 1));
            JsonObject c = st().coupon(cs.get(0), r.user);
            List<JsonObject> posts = FeedApi.posts(r, p -> i(p, "shopId") == i(sh, "id"));
            List<String> icons = new ArrayList<>();
            for (int u : starredBy(sh, friends)) icons.add(s(st().byId("users", u), "icon"));
            l.add(o("id", i(sh, "id"), "shopId", i(sh, "id"), "shopName", s(sh, "shopName"), "background", s(sh, "background"),
                    "headImg", s(sh, "headImg"), "tag", s(sh, "tag"), "wordIntro", s(sh, "wordIntro"),
                    "distance", st().distance(sh, r.d("lat"), r.d("lng")), "starCount", st().related("shopStars", i(sh, "id"), 1).size(),
                    "commentMsg", posts.isEmpty() ? "" : s(posts.get(0), "comment"), "iconList", icons,
                    "price", money(d(c, "amount") - d(c, "cutMoney")), "discount", d(c, "consume") - d(c, "amount") + d(c, "cutMoney"),
                    "sold", i(c, "sold"), "shopCoupons", c));
        }
        if (sort == null) {
            switch (r.i("filter", 1)) {
                case 2: sort = Comparator.comparingDouble(v -> -d(v, "discount")); break;
                case 3: sort = Comparator.comparingInt(v -> -i(v, "sold")); break;
                case 4: sort = Comparator.comparingDouble(v -> d(v, "distance")); break;
                default: sort = Comparator.comparingInt(v -> -i(v, "starCount"));
            }
        }
        l.sort(sort);
        JsonObject answer = ok(page(l, r, 6));
        answer.addProperty("msg", st().hasBought(r.user) ? "1" : "0");
        return answer;
    }

    /** ShopCouponBean: the shop, its vouchers (type 0) and package coupons (type 1). */
    private static JsonObject shopCoupons(StubServer.Req r, boolean bargain) {
        JsonObject sh = st().byId("shops", r.i("shopId", 0));
        if (sh == null) return fail("404", "店铺不存在");
        viewed(r.user, i(sh, "id"));
        JsonArray vouchers = new JsonArray(), packages = new JsonArray();
        for (JsonObject c : st().where("coupons", c -> i(c, "shopId") == i(sh, "id"))) {
            JsonObject v = st().coupon(c, r.user);
            if (bargain) v.addProperty("cutMoney", cut(r.user, c));
            (i(c, "type") == 0 ? vouchers : packages).add(v);
        }
        int reds = r.user == null ? 0 : st().where("redEnvelopes", x -> i(x, "userId") == uid(r.user) && i(x, "used") == 0).size();
        return ok(o("shop", st().shop(sh, r.user, r.d("lat"), r.d("lng")), "vouchers", vouchers, "packageCoupons", packages,
                "userRedEnvelopeNum", reds, "firstBuy", st().hasBought(r.user) ? 0 : i(sh, "firstBuy")));
    }

    /** ShopBean: a page of the shop's posts with the shop itself. */
    private static JsonObject shopPosts(StubServer.Req r) {
        JsonObject sh = st().byId("shops", r.i("shopId", 0));
        if (sh == null) return fail("404", "店铺不存在");
        viewed(r.user, i(sh, "id"));
        JsonObject result = page(FeedApi.posts(r, p -> i(p, "shopId") == i(sh, "id")), r, 8);
        JsonObject v = st().shop(sh, r.user, r.d("lat"), r.d("lng"));
        result.add("shop", v);
        result.add("isShopStar", v.get("isShopStar"));
        return ok(result);
    }

    /** Records an order; a balance payment settles it at once, the other ways leave it unpaid. */
    private static JsonObject order(StubServer.Req r, JsonObject coupon, double price, JsonObject red) {
        if (coupon != null && i(coupon, "remainCount") <= 0) return fail("10000", "已售罄");
        int payWay = r.i("payWay", -1);
        if (payWay == 2 && d(r.user, "integral") < price) return fail("10000", "余额不足");
        JsonObject order = st().insert("orders", o("userId", uid(r.user), "type", coupon == null ? 1 : 0,
                "couponId", i(coupon, "id"), "amount", money(price), "payWay", payWay, "status", 0, "city", r.s("city"),
                "redId", i(red, "id"), "couponCount", 1));
        order.addProperty("updatedAt", i(order, "createdAt"));
        if (payWay != 2) {
            JsonObject answer = fail("10001", "未支付：暂不支持微信、支付宝支付");
            answer.add("result", o("orderId", i(order, "id"), "status", 0));
            return answer;
        }
        settle(order);
        return o("code", "100", "msg", "支付成功", "result", o("orderId", i(order, "id"), "status", 1));
    }

    /** Marks an order paid and hands over what it bought: the coupon, or a year of membership. */
    static void settle(JsonObject order) {
        State st = st();
        JsonObject user = st.byId("users", i(order, "userId"));
        order.addProperty("status", 1);
        order.addProperty("updatedAt", System.currentTimeMillis() / 1000);
        if (i(order, "payWay") == 2 && d(order, "amount") > 0)
            st.record(user, i(order, "type") == 0 ? 6 : 12, i(order, "type") == 0 ? "购买优惠券" : "开通会员", d(order, "amount"), 1, 1);
        if (i(order, "type") == 1) {
            user.addProperty("expireTime", Math.max(st.now, i(user, "expireTime")) + 365 * 86400L);
            st.insert("messages", o("userId", uid(user), "type", 3, "content", "您已成为会员"));
            return;
        }
        JsonObject c = st.byId("coupons", i(order, "couponId"));
        c.addProperty("remainCount", i(c, "remainCount") - 1);
        c.addProperty("sold", i(c, "sold") + 1);
        JsonObject red = st.byId("redEnvelopes", i(order, "redId"));
        if (red != null) red.addProperty("used", 1);
        st.insert("userCoupons", o("userId", uid(user), "couponId", i(c, "id"), "orderId", i(order, "id"), "status", 0,
                "qrCode", String.format("%012d", 100000000000L + i(order, "id") * 7919L), "commented", 0));
        st.insert("messages", o("userId", uid(user), "type", 1, "content", "您已购买" + s(c, "name")));
    }
}
