/* Stand-in backend (our own code, no vendor source) for the account side of the app's server: login, user
 * details, IM (Yuntongxun) credentials, SMS and image codes, login/trade password changes and resets, profile,
 * signature, tags, topic and location updates. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Account {

    /** 短信验证码的有效期 */
    private static final long SMS_VALID_MS = 10 * 60 * 1000L;

    private final Store store;

    private Account(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Account a = new Account(s.store);
        on(s, "/CommunityUser.aspx?call=doLogin", new Route() {
            public Object handle(Request r) { return a.doLogin(r); }
        });
        on(s, "/CommunityUser.aspx?call=getUserInfoDataByUserId", new Route() {
            public Object handle(Request r) { return a.userInfo(r, a.store.need(r.param("friendUserId"))); }
        });
        on(s, "/CommunityUser.aspx?call=getUserDataByVoipAccount", new Route() {
            public Object handle(Request r) { return a.byVoip(r); }
        });
        on(s, "/CommunityUser.aspx?call=getUserInfoDataByUserTag", new Route() {
            public Object handle(Request r) { return a.byTag(r); }
        });
        on(s, "/CommunityUser.aspx?call=getYunTongXunInfo", new Route() {
            public Object handle(Request r) { return a.yunTongXun(r); }
        });
        on(s, "/CommunityUser.aspx?call=forgetTradePassword", new Route() {
            public Object handle(Request r) { return a.forgetTradePassword(r); }
        });
        on(s, "/CommunityUser.aspx?call=register", new Route() {
            public Object handle(Request r) { return a.register(r); }
        });
        on(s, "/CommunityUser.aspx?call=forgetPassword", new Route() {
            public Object handle(Request r) { return a.forgetPassword(r); }
        });
        on(s, "/CommunityUser.aspx?call=updateMyData", new Route() {
            public Object handle(Request r) { return a.updateMyData(r); }
        });
        on(s, "/CommunityUser.aspx?call=publishSignature", new Route() {
            public Object handle(Request r) { return a.publishSignature(r); }
        });
        on(s, "/CommunityUser.aspx?call=getNewSignature", new Route() {
            public Object handle(Request r) { return a.getNewSignature(r); }
        });
        on(s, "/CommunityUser.aspx?call=addTag", new Route() {
            public Object handle(Request r) { return a.addTag(r); }
        });
        on(s, "/CommunityUser.aspx?call=publishTopic", new Route() {
            public Object handle(Request r) { return a.publishTopic(r); }
        });
        on(s, "/CommunityUser.aspx?call=update_lat_lon", new Route() {
            public Object handle(Request r) { return a.updateLatLon(r); }
        });
        on(s, "/User.aspx?call=getUserPhone", new Route() {
            public Object handle(Request r) { return a.getUserPhone(r); }
        });
        on(s, "/ShortMessage.aspx?call=sendUPM", new Route() {
            public Object handle(Request r) { return a.sendUPM(r); }
        });
        on(s, "/ShortMessage.aspx?call=validataSMSCode", new Route() {
            public Object handle(Request r) { return a.validataSMSCode(r); }
        });
        on(s, "/sendRandomCodeForNoMd5Pwd", new Route() {
            public Object handle(Request r) { return a.sendRandomCodeForNoMd5Pwd(r); }
        });
        on(s, "/validaUserName", new Route() {
            public Object handle(Request r) { return a.validaUserName(r); }
        });
        on(s, "/updatePwd", new Route() {
            public Object handle(Request r) { return a.updatePwd(r); }
        });
        on(s, "/updateTwoPwd2", new Route() {
            public Object handle(Request r) { return a.updateTwoPwd2(r); }
        });
    }

    /** 登记一个在 store 上加锁执行的接口 */
    static void on(StandInServer s, String key, final Route route) {
        final Store store = s.store;
        s.route(key, new Route() {
            public Object handle(Request req) throws Exception {
                synchronized (store) {
                    return route.handle(req);
                }
            }
        });
    }

    private static String val(String s) {
        return s == null ? "" : s;
    }

    // ---- 登录与资料 ----

    /** userId（也可是 userNo 或手机号）+ md5Pwd；成功时应答顶层即用户资料 */
    private Object doLogin(Request r) {
        String name = r.param("userId");
        String pwd = r.param("md5Pwd");
        if (name == null) {
            return Reply.fail("请输入用户名");
        }
        Store.User u = store.user(name.trim());
        if (u == null) {
            return Reply.fail("该用户不存在");
        }
        if (pwd == null || !pwd.equalsIgnoreCase(u.md5Pwd)) {
            return Reply.fail("密码错误，请重新输入");
        }
        if (r.param("latitude") != null && r.param("longitude") != null) {
            u.lat = r.param("latitude");
            u.lon = r.param("longitude");
        }
        if (r.param("province") != null) {
            u.province = r.param("province");
        }
        if (r.param("city") != null) {
            u.city = r.param("city");
        }
        u.loginTime = Store.nowSlash();
        u.sessionId = Store.newSession();
        Map<String, Object> m = Reply.ok("登录成功", null);
        m.remove("list");
        m.putAll(store.profile(u, u));
        m.remove("id");
        m.put("mobilePhone", u.phone);
        m.put("voipPwd", u.voipPwd);
        m.put("subAccountSid", u.subAccountSid);
        m.put("subToken", u.subToken);
        m.put("sessionId", u.sessionId);
        m.put("levelId", u.userLevel);
        m.put("secondPwd", u.tradePwd.length() == 0 ? "0" : "1");
        m.put("shopTypeId", Topics.shopTypeId(u));
        m.put("isSite", Topics.isSite(u));
        return m;
    }

    /** userId、phone、md5Pwd：新帐号，用户编号与 VoIP 帐号顺序分配 */
    private Object register(Request r) {
        String userId = r.param("userId");
        if (userId == null || r.param("md5Pwd") == null || r.param("phone") == null) {
            return Reply.fail("请填写完整的注册信息");
        }
        if (store.user(userId.trim()) != null) {
            return Reply.fail("该用户名已被注册");
        }
        int no = 10001 + store.users.size();
        Store.User u = new Store.User();
        u.userId = userId.trim();
        u.userNo = String.valueOf(no);
        u.nickName = u.userId;
        u.md5Pwd = r.param("md5Pwd");
        u.phone = r.param("phone");
        u.voipAccount = "8001" + no;
        u.voipPwd = "im" + no;
        u.subAccountSid = "sub" + no;
        u.subToken = Store.md5(u.userId + ":" + u.voipAccount);
        store.users.put(u.userId, u);
        return Reply.ok("注册成功，请登录", null);
    }

    /** 应答顶层即 target 的资料（CommunityUserInfo） */
    private Object userInfo(Request r, Store.User target) {
        Store.User me = store.auth(r);
        Map<String, Object> m = Reply.ok("", null);
        m.remove("list");
        m.putAll(store.profile(target, me));
        return m;
    }

    private Object byVoip(Request r) {
        Store.User target = store.userByVoip(r.param("voipAccount"));
        if (target == null) {
            store.auth(r);
            return Reply.fail("用户不存在");
        }
        return userInfo(r, target);
    }

    /** tag 为空时为全部用户（除自己） */
    private Object byTag(Request r) {
        Store.User me = store.auth(r);
        String tag = val(r.param("tag"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User u : store.users.values()) {
            if (u != me && u.tag.contains(tag)) {
                list.add(store.profile(u, me));
            }
        }
        return Reply.ok(list);
    }

    private Object yunTongXun(Request r) {
        Store.User me = store.auth(r);
        Map<String, Object> m = Reply.ok("", null);
        m.remove("list");
        m.put("subAccountSid", me.subAccountSid);
        m.put("subToken", me.subToken);
        m.put("voipAccount", me.voipAccount);
        m.put("voipPwd", me.voipPwd);
        return m;
    }

    /** sex, birthday, emotion, nickName, sexuality, city, doing, hasResources, needResources, like, hate */
    private Object updateMyData(Request r) {
        Store.User me = store.auth(r);
        if (r.param("nickName") == null) {
            return Reply.fail("昵称不能为空");
        }
        me.nickName = r.param("nickName");
        me.sex = val(r.param("sex"));
        me.birthday = val(r.param("birthday"));
        me.emotion = val(r.param("emotion"));
        me.sexuality = val(r.param("sexuality"));
        me.city = val(r.param("city"));
        me.doing = val(r.param("doing"));
        me.hasResources = val(r.param("hasResources"));
        me.needResources = val(r.param("needResources"));
        me.ilike = val(r.param("like"));
        me.ihate = val(r.param("hate"));
        return Reply.ok("资料修改成功", null);
    }

    private Object publishSignature(Request r) {
        Store.User me = store.auth(r);
        me.signature = val(r.param("signature"));
        return Reply.ok("签名发布成功", null);
    }

    /** message 为当前签名 */
    private Object getNewSignature(Request r) {
        Store.User me = store.auth(r);
        return Reply.ok(me.signature, null);
    }

    /** 用 tag 整体替换 friendUserId（只能是自己）的爱好特长 */
    private Object addTag(Request r) {
        Store.User me = store.auth(r);
        String target = r.param("friendUserId");
        if (target != null && store.user(target) != me) {
            return Reply.fail("只能修改自己的爱好特长");
        }
        me.tag = val(r.param("tag"));
        return Reply.ok("保存成功", null);
    }

    private Object publishTopic(Request r) {
        Store.User me = store.auth(r);
        if (r.param("topic") == null) {
            return Reply.fail("话题不能为空");
        }
        me.topic = r.param("topic");
        return Reply.ok("话题发布成功", null);
    }

    private Object updateLatLon(Request r) {
        Store.User me = store.auth(r);
        if (r.param("lat") != null && r.param("lon") != null) {
            me.lat = r.param("lat");
            me.lon = r.param("lon");
        }
        if (r.param("province") != null) {
            me.province = r.param("province");
        }
        if (r.param("city") != null) {
            me.city = r.param("city");
        }
        return Reply.ok("", null);
    }

    /** userId 为要找的用户；message 为其手机号 */
    private Object getUserPhone(Request r) {
        Store.User u = store.need(r.param("userId"));
        return Reply.ok(u.phone, null);
    }

    // ---- 短信与图片验证码 ----

    private Store.Sms issue(String phone, String userId) {
        Store.Sms s = new Store.Sms();
        s.phone = phone;
        s.userId = userId;
        s.code = store.digits(6);
        s.time = System.currentTimeMillis();
        store.sms.put(phone, s);
        // In this stub the code is only printed to standard output and kept in store.sms under the
        // phone number, so no text message reaches the phone. Whoever tests the app reads the code
        // from the server console, then calls validataSMSCode, forgetPassword or
        // forgetTradePassword within the ten minutes that valid allows.
        System.out.println("[standin] SMS to " + phone + ": 验证码 " + s.code);
        return s;
    }

    private Store.Sms valid(String phone) {
        Store.Sms s = phone == null ? null : store.sms.get(phone);
        if (s == null || System.currentTimeMillis() - s.time > SMS_VALID_MS) {
            return null;
        }
        return s;
    }

    /**
     * 找回登录密码的短信：userId（帐号）、phone（绑定手机）、imgcode。
     * 该帐号已发过未过期的验证码时，须带上图片验证码（code 408 要求图片验证码）。
     */
    private Object sendUPM(Request r) {
        String account = r.param("userId");
        String phone = r.param("phone");
        Store.User u = store.user(account);
        if (u == null) {
            return Reply.fail("你输入的用户不存在！");
        }
        if (phone == null || !phone.equals(u.phone)) {
            return Reply.fail("手机号与绑定手机不匹配！");
        }
        Store.Sms last = valid(phone);
        if (last != null) {
            String img = r.param("imgcode");
            String expected = store.captchas.get(account);
            if (img == null || expected == null || !img.equalsIgnoreCase(expected)) {
                store.captchas.remove(account);
                Map<String, Object> m = Reply.fail(img == null ? "请输入图片验证码" : "图片验证码错误，请重新输入");
                m.put("code", "408");
                return m;
            }
            store.captchas.remove(account);
        }
        issue(phone, u.userId);
        return Reply.ok("验证码已发送", null);
    }

    /** userId、phone、code；message 含 "成功" 即通过 */
    private Object validataSMSCode(Request r) {
        Store.User u = store.user(r.param("userId"));
        Store.Sms s = valid(r.param("phone"));
        String code = r.param("code");
        if (u == null || s == null || !u.userId.equals(s.userId) || code == null || !code.equals(s.code)) {
            return Reply.fail("验证码错误或已失效");
        }
        s.verified = true;
        return Reply.ok("验证成功", null);
    }

    /** 验证后设置新登录密码：userId、phone、code、newPwd（md5） */
    private Object forgetPassword(Request r) {
        Store.User u = store.user(r.param("userId"));
        Store.Sms s = valid(r.param("phone"));
        String code = r.param("code");
        if (u == null || s == null || !u.userId.equals(s.userId) || code == null || !code.equals(s.code)) {
            return Reply.fail("验证码错误或已失效");
        }
        if (r.param("newPwd") == null) {
            return Reply.fail("请输入新密码");
        }
        u.md5Pwd = r.param("newPwd");
        store.sms.remove(s.phone);
        return Reply.ok("密码重置成功，请重新登录", null);
    }

    /** phone；应答文本 "success:验证码"，否则为错误信息 */
    private Object sendRandomCodeForNoMd5Pwd(Request r) {
        String phone = r.param("phone");
        Store.User owner = null;
        for (Store.User u : store.users.values()) {
            if (u.phone.equals(phone)) {
                owner = u;
            }
        }
        if (owner == null) {
            return "该手机号未绑定帐号";
        }
        return "success:" + issue(phone, owner.userId).code;
    }

    /** userId、md5Pwd、phone、code：手机须是绑定手机，code 须是它刚收到的验证码；交易密码重置为新的 6 位数字 */
    private Object forgetTradePassword(Request r) {
        Store.User me = store.auth(r);
        String phone = r.param("phone");
        if (phone == null || !phone.equals(me.phone)) {
            return Reply.fail("手机号与绑定手机不匹配");
        }
        Store.Sms s = valid(phone);
        if (s == null || !me.userId.equals(s.userId)) {
            return Reply.fail("请先获取验证码");
        }
        if (!s.code.equals(r.param("code"))) {
            return Reply.fail("验证码不正确");
        }
        store.sms.remove(phone);
        String pwd = store.digits(6);
        me.tradePwd = Store.md5(pwd);
        // As with issue, the new trade password only goes to standard output here and no message
        // reaches the phone. The reply message carries the same digits, so the app can show them
        // directly.
        System.out.println("[standin] SMS to " + phone + ": 新交易密码 " + pwd);
        return Reply.ok("交易密码已重置为" + pwd + "，请尽快修改", null);
    }

    /** userid；应答文本 "userId:..|,|phone:手机号"，或 "你输入的用户不存在！" */
    private Object validaUserName(Request r) {
        String account = r.param("userid") != null ? r.param("userid") : r.param("userId");
        Store.User u = store.user(account);
        if (u == null || u.phone.length() == 0) {
            return "你输入的用户不存在！";
        }
        return "userId:" + u.userId + "|,|phone:" + u.phone;
    }

    /** userId、oldPwd、newPwd（md5）；应答文本 "success" 或错误信息 */
    private Object updatePwd(Request r) {
        Store.User u = store.user(r.param("userId"));
        if (u == null) {
            return "用户不存在";
        }
        String old = r.param("oldPwd");
        String pwd = r.param("newPwd") != null ? r.param("newPwd") : r.param("pwd");
        if (old == null || !old.equalsIgnoreCase(u.md5Pwd)) {
            return "原密码错误";
        }
        if (pwd == null) {
            return "新密码不能为空";
        }
        u.md5Pwd = pwd;
        return "success";
    }

    /** userId、md5Pwd、twoPwd（原交易密码 md5）、newPwd；应答文本 "success" 或错误信息 */
    private Object updateTwoPwd2(Request r) {
        Store.User u;
        try {
            u = store.auth(r);
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
        String old = r.param("twoPwd");
        String pwd = r.param("newPwd");
        if (u.tradePwd.length() > 0 && (old == null || !old.equalsIgnoreCase(u.tradePwd))) {
            return "原交易密码错误";
        }
        if (pwd == null) {
            return "新交易密码不能为空";
        }
        u.tradePwd = pwd;
        return "success";
    }
}
