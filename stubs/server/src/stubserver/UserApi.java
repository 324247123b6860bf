// The stand-in server's users: login, profiles, invitations, membership, balance and its records, vouchers, messages, feedback.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import static stubserver.FeedApi.U;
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

class UserApi {
    private static State st() {
        return StubServer.state;
    }

    /** MyInfoBean's result for user u as the viewer sees it. */
    static JsonObject profile(JsonObject u, JsonObject viewer) {
        int id = uid(u);
        JsonObject info = st().userInfo(u, viewer);
        double balance = viewer != null && uid(viewer) == id ? d(u, "integral") : 0;
        info.addProperty("integralDecimal", balance);
        List<JsonObject> shares = FeedApi.posts(new StubServer.Req(""), p -> i(p, "userId") == id);
        int zan = 0;
        for (JsonObject p : shares) zan += i(p, "starCount");
        JsonObject parent = st().byId("users", i(u, "parentId"));
        return o("userInfo", info, "starCount", st().related("follows", id, 1).size(),
                "followCount", st().related("follows", id, 0).size(), "zanCount", zan,
                "userStarCount", st().related("postStars", id, 0).size(), "qpCount", shares.size(),
                "commentCount", FeedApi.received(u).size(), "inviteCount", children(id).size(),
                "couponCount", st().where("userCoupons", c -> i(c, "userId") == id).size(),
                "withdrawalCount", records(u, x -> i(x, "type") == 7).size(),
                "integralDecimal", balance, "inviteCode", s(u, "inviteCode"), "parentInviteCode", s(parent, "inviteCode"),
                "inviteUrl", StubServer.root() + "share/invite?code=" + s(u, "inviteCode"), "shareList", shares,
                "member", st().isMember(u) ? o("expireTime", i(u, "expireTime")) : null);
    }

    static List<JsonObject> children(int id) {
        return st().where("users", x -> i(x, "parentId") == id && id != 0);
    }

    static List<JsonObject> records(JsonObject u, Predicate<JsonObject> test) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : st().where("records", x -> i(x, "userId") == uid(u) && test.test(x))) {
            JsonObject v = x.deepCopy();
            JsonObject who = st().byId("users", i(x, "userId"));
            v.addProperty("amountDecimal", d(x, "amount"));
            v.addProperty("integral", d(x, "amount"));
            v.addProperty("nickname", s(who, "nickname"));
            v.addProperty("icon", s(who, "icon"));
            l.add(v);
        }
        l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "createdAt")).thenComparingInt(v -> i(v, "id")).reversed());
        return l;
    }

    /** Balance totals: integral (usable), inIntegral (income), outIntegral (spent), unAccount (pending). */
    static JsonObject balance(JsonObject u) {
        return o("integral", d(u, "integral"), "integralDecimal", d(u, "integral"),
                "inIntegral", st().sum(records(u, x -> i(x, "status") == 0 && i(x, "accountStatus") == 1)),
                "outIntegral", st().sum(records(u, x -> i(x, "status") == 1)),
                "unAccount", st().sum(records(u, x -> i(x, "status") == 0 && i(x, "accountStatus") == 0)));
    }

    /** The code sent to the phone asked for, used once. */
    static boolean codeOk(StubServer.Req r) {
        boolean ok = !st().where("codes", c -> s(c, "phone").equals(r.s("phone")) && s(c, "code").equals(r.s("code"))).isEmpty();
        if (ok) st().delete("codes", c -> s(c, "phone").equals(r.s("phone")));
        return ok;
    }

    static void register() {
        route(U + "api/login", r -> {
            if (r.s("username").isEmpty()) return fail("400", "登录信息不完整");
            List<JsonObject> found = st().where("users", u -> s(u, "openid").equals(r.s("username")));
            JsonObject u = found.isEmpty() ? null : found.get(0);
            if (u != null && !s(u, "unionid").isEmpty() && !s(u, "unionid").equals(r.s("password"))) return fail("400", "登录失败");
            boolean first = u == null;
            if (first) {
                u = st().insert("users", o("openid", r.s("username"), "unionid", r.s("password"), "icon", "m/user-new.png",
                        "phone", "", "integral", 0, "parentId", 0));
                u.addProperty("nickname", "微信用户" + i(u, "id"));
                u.addProperty("inviteCode", "QP" + (1000 + i(u, "id")));
            }
            if (s(u, "token").isEmpty()) u.addProperty("token", UUID.randomUUID().toString());
            return ok(o("token", s(u, "token"), "isFirst", first ? 1 : 0, "userId", String.valueOf(uid(u))));
        });
        route(U + "userInfo/sendCode", r -> {
            if (!r.s("phone").matches("1\\d{10}")) return fail("400", "手机号格式不正确");
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            st().delete("codes", c -> s(c, "phone").equals(r.s("phone")));
            st().insert("codes", o("phone", r.s("phone"), "code", code));
            System.out.println("stub SMS to " + r.s("phone") + ": " + code);
            return o("code", "100", "msg", "验证码已发送");
        });
        route(U + "userInfo/updatePhone", r -> {
            if (r.user == null) return needLogin();
            if (!codeOk(r)) return fail("400", "验证码错误");
            if (!st().where("users", u -> s(u, "phone").equals(r.s("phone")) && uid(u) != uid(r.user)).isEmpty())
                return fail("400", "该手机号已绑定其他账号");
            r.user.addProperty("phone", r.s("phone"));
            return o("code", "100", "msg", "绑定成功");
        });
        route(U + "userInfo/updatePassword", r -> {
            if (r.user == null) return needLogin();
            if (!r.s("phone").equals(s(r.user, "phone")) || !codeOk(r)) return fail("400", "验证码错误");
            if (r.s("password").length() < 6) return fail("400", "密码至少6位");
            r.user.addProperty("password", r.s("password"));
            return o("code", "100", "msg", "修改成功");
        });
        route(U + "userInfo/changeUserInfo", r -> {
            if (r.user == null) return needLogin();
            for (String k : new String[]{"nickname", "gender", "icon"}) if (!r.s(k).isEmpty()) r.user.addProperty(k, r.s(k));
            return o("code", "100", "msg", "修改成功");
        });
        route(U + "version/getNewVersion", r -> ok(st().db.get("version")));
        route(U + "userInfo/isHavePhone", r -> r.user == null ? needLogin()
                : ok(o("status", s(r.user, "phone").isEmpty() ? 0 : 1, "phone", s(r.user, "phone"))));
        route(U + "userInfo/userSignLocation", r -> {
            if (r.user == null) return needLogin();
            r.user.addProperty("city", r.s("city"));
            return ok();
        });
        route(U + "userInfo/online/score", r -> {
            if (r.user == null) return needLogin();
            r.user.addProperty("onlineMinutes", i(r.user, "onlineMinutes") + Math.max(0, r.i("times", 0)));
            return ok();
        });
        route(U + "userPushRecord/recordUserOpen", r -> {
            if (r.user == null) return needLogin();
            st().insert("pushOpens", o("userId", uid(r.user)));
            return ok();
        });
        route(U + "feedback/feedbackPost", r -> {
            if (r.user == null) return needLogin();
            if (r.s("content").isEmpty()) return fail("400", "请填写意见");
            st().insert("feedback", o("userId", uid(r.user), "contact", r.s("contact"), "content", r.s("content")));
            return ok();
        });
        route(U + "userInfo/userInfoByNew", r -> {
            if (r.user == null) return needLogin();
            JsonObject v = balance(r.user);
            int me = uid(r.user);
            v.addProperty("nickName", s(r.user, "nickname"));
            v.addProperty("nickname", s(r.user, "nickname"));
            v.addProperty("icon", s(r.user, "icon"));
            v.addProperty("inviteCode", s(r.user, "inviteCode"));
            v.addProperty("parentInviteCode", s(st().byId("users", i(r.user, "parentId")), "inviteCode"));
            for (int k = 0; k < 3; k++) {
                final int status = k;
                v.addProperty(new String[]{"notUsedNum", "usedNum", "expirNum"}[k],
                        st().where("userCoupons", c -> i(c, "userId") == me && ShopApi.status(c) == status).size());
            }
            return ok(v);
        });

        // invitations
        route(U + "userInvite/myInvite", r -> {
            if (r.user == null) return needLogin();
            int indirect = 0;
            for (JsonObject c : children(uid(r.user))) indirect += children(uid(c)).size();
            return ok(o("directInvite", children(uid(r.user)).size(), "inDirectInvite", indirect));
        });
        route(U + "userInfo/getInviteList", r -> {
            if (r.user == null) return needLogin();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : children(uid(r.user)))
                l.add(o("userId", uid(c), "nickname", s(c, "nickname"), "icon", s(c, "icon"), "inviteCount", children(uid(c)).size()));
            return ok(page(l, r, 8));
        });
        route(U + "userInvite/getUserInfoByInviteCode", r -> {
            List<JsonObject> l = st().where("users", u -> !r.s("inviteCode").isEmpty() && s(u, "inviteCode").equalsIgnoreCase(r.s("inviteCode")));
            if (l.isEmpty()) return ok(null);
            JsonObject v = st().userInfo(l.get(0), r.user);
            v.addProperty("phone", s(l.get(0), "phone"));
            return ok(v);
        });
        route(U + "userInvite/boundInviteCode", r -> {
            if (r.user == null) return needLogin();
            List<JsonObject> l = st().where("users", u -> s(u, "inviteCode").equalsIgnoreCase(r.s("inviteCode")));
            if (r.s("inviteCode").isEmpty() || l.isEmpty()) return fail("10000", "邀请码不存在");
            if (i(r.user, "parentId") != 0) return fail("10000", "已绑定过邀请人");
            for (JsonObject p = l.get(0); p != null; p = st().byId("users", i(p, "parentId")))
                if (uid(p) == uid(r.user)) return fail("10000", "不能绑定自己或自己邀请的人");
            r.user.addProperty("parentId", uid(l.get(0)));
            return o("code", "100", "msg", "绑定成功", "result", s(l.get(0), "inviteCode"));
        });
        route(U + "userInvite/getParentMsg", r -> {
            if (r.user == null) return needLogin();
            JsonObject p = st().byId("users", i(r.user, "parentId"));
            return p == null ? fail("10000", "未绑定邀请人") : ok(st().userInfo(p, r.user));
        });
        route(U + "userInfo/getIntegralMsgByDecimal", r -> {
            if (r.user == null) return needLogin();
            int indirect = 0;
            for (JsonObject c : children(uid(r.user))) indirect += children(uid(c)).size();
            Predicate<JsonObject> invite = x -> i(x, "status") == 0 && (i(x, "type") == 10 || i(x, "type") == 5);
            return ok(o("shareUrl", StubServer.root() + "share/invite?code=" + s(r.user, "inviteCode"),
                    "incomeDecimal", st().sum(records(r.user, x -> invite.test(x) && i(x, "accountStatus") == 1)),
                    "uncomeDecimal", st().sum(records(r.user, x -> invite.test(x) && i(x, "accountStatus") == 0)),
                    "directCount", children(uid(r.user)).size(), "indirectCount", indirect));
        });

        // membership
        route(U + "member/isMemberAndIsEffect", r -> {
            if (r.user == null) return needLogin();
            boolean m = st().isMember(r.user);
            return ok(o("isMember", m ? 1 : 0, "isShow", m && i(r.user, "expireTime") - st().now < 30 * 86400L ? 1 : 0,
                    "expireTime", i(r.user, "expireTime")));
        });
        route(U + "redEnvelope/membersRewardRed", r -> {
            JsonObject member = st().db.getAsJsonObject("member");
            List<JsonObject> l = new ArrayList<>();
            for (com.google.gson.JsonElement e : member.getAsJsonArray("reward")) l.add(e.getAsJsonObject().deepCopy());
            if (st().isMember(r.user) && i(r.user, "rewarded") == 0) {
                for (JsonObject x : l)
                    for (int k = 0; k < i(x, "num"); k++)
                        st().insert("redEnvelopes", o("userId", uid(r.user), "amount", d(x, "amount"), "name", s(x, "name"),
                                "rule", s(x, "rule"), "used", 0));
                r.user.addProperty("rewarded", 1);
            }
            return ok(l);
        });

        // balance and its records
        route(U + "userInfo/userIntegralNewByDecimal", r -> r.user == null ? needLogin() : ok(balance(r.user)));
        route(U + "userWithdrawal/isFirst", r -> r.user == null ? needLogin()
                : ok(records(r.user, x -> i(x, "type") == 7).isEmpty() ? 0 : 1));
        route(U + "order/withdrawalNewByDecimal", r -> {
            if (r.user == null) return needLogin();
            double amount = r.d("amount");
            boolean first = records(r.user, x -> i(x, "type") == 7).isEmpty();
            if (amount < (first ? 30 : 100)) return fail("10000", "提现金额不能少于" + (first ? 30 : 100) + "元");
            if (amount > d(r.user, "integral")) return fail("10000", "抵用金不足");
            st().record(r.user, 7, "提现", amount, 1, 1);
            return ok();
        });
        route(U + "userJifenRecord/jifenRecord", r -> r.user == null ? needLogin() : ok(page(records(r.user, x -> true), r, 8)));
        route(U + "userJifenCash/jifenCash", r -> r.user == null ? needLogin()
                : ok(page(records(r.user, x -> i(x, "type") == 7), r, 8)));
        route(U + "userJifenRecord/jifenListNew", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : st().t("users")) l.addAll(records(u, x -> i(x, "status") == 0 && i(x, "accountStatus") == 1));
            l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "createdAt")).reversed());
            return ok(l.subList(0, Math.min(10, l.size())));
        });
        route(U + "userJifenRecord/jifenRecordByAccountStatus", r -> {
            if (r.user == null) return needLogin();
            long from = r.i("startTime", 0), to = from > 0 ? from + 31 * 86400L : Long.MAX_VALUE;
            int status = r.i("accountStatus", 3);
            List<JsonObject> month = records(r.user, x -> i(x, "createdAt") >= from && i(x, "createdAt") < to);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : month)
                if (status == 3 || (status == 2 ? i(x, "status") == 1 : i(x, "status") == 0 && i(x, "accountStatus") == status)) l.add(x);
            List<JsonObject> in = new ArrayList<>(), out = new ArrayList<>();
            for (JsonObject x : month) (i(x, "status") == 0 ? in : out).add(x);
            return ok(o("UserJifenRecordList", page(l, r, 8), "inIntegral", st().sum(in), "outIntegral", st().sum(out)));
        });
        route(U + "userRedEnvelope/getAppRedEnvelopeForPro", r -> {
            if (r.user == null) return needLogin();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : st().where("redEnvelopes", x -> i(x, "userId") == uid(r.user) && i(x, "used") == 0)) {
                JsonObject v = x.deepCopy();
                v.addProperty("isOpen", 0);
                v.addProperty("isSelect", 0);
                l.add(v);
            }
            return ok(page(l, r, 10));
        });
        route("app/shopApi/shop/appMessage/userMessageList", r -> {
            if (r.user == null) return needLogin();
            List<JsonObject> l = st().where("messages", m -> i(m, "userId") == uid(r.user));
            l.sort(Comparator.comparingInt((JsonObject v) -> i(v, "createdAt")).thenComparingInt(v -> i(v, "id")).reversed());
            return ok(page(l, r, 10));
        });
    }
}
