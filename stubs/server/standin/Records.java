/* Stand-in backend (our own code, no vendor source) for the call side of the app's server: call records (add,
 * list, delete, clear), the random-call queue (join, leave, filtered and shuffled list, search) and the SMS
 * reminder of an unanswered chat message (NoAnswerServie). */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Records {

    private final Store store;

    private Records(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Records c = new Records(s.store);
        Account.on(s, "/CallInfo.aspx?call=addCallInfo", new Route() {
            public Object handle(Request r) { return c.addCallInfo(r); }
        });
        Account.on(s, "/CallInfo.aspx?call=getMyCallInfo", new Route() {
            public Object handle(Request r) { return c.getMyCallInfo(r); }
        });
        Account.on(s, "/CallInfo.aspx?call=deleteMyCallInfo", new Route() {
            public Object handle(Request r) { return c.deleteMyCallInfo(r); }
        });
        Account.on(s, "/CallInfo.aspx?call=clearMyCallInfo", new Route() {
            public Object handle(Request r) { return c.clearMyCallInfo(r); }
        });
        Account.on(s, "/ShortMessage.aspx?call=sendNoAnswer", new Route() {
            public Object handle(Request r) { return c.sendNoAnswer(r); }
        });
        Account.on(s, "/RandomPhone.aspx?call=joinRandomPhoneQueue", new Route() {
            public Object handle(Request r) { return c.joinQueue(r); }
        });
        Account.on(s, "/RandomPhone.aspx?call=cancelRandomPhoneQueue", new Route() {
            public Object handle(Request r) { return c.cancelQueue(r); }
        });
        Account.on(s, "/RandomPhone.aspx?call=getRandomPhone", new Route() {
            public Object handle(Request r) { return c.getRandomPhone(r); }
        });
        Account.on(s, "/RandomPhone.aspx?call=getSearchRandomPhone", new Route() {
            public Object handle(Request r) { return c.getSearchRandomPhone(r); }
        });
    }

    // ---- 通话记录 ----

    /** callUser（对方名字）、callUserNo（对方 voip 帐号、userId 或编号）、startTime、endTime */
    private Object addCallInfo(Request r) {
        Store.User me = store.auth(r);
        String no = r.param("callUserNo");
        if (no == null) {
            return Reply.fail("缺少通话对象");
        }
        Store.User other = store.userByVoip(no);
        if (other == null) {
            other = store.user(no);
        }
        Store.CallRecord c = new Store.CallRecord();
        c.id = store.nextId();
        c.ownerUserId = me.userId;
        c.otherUserId = other == null ? no : other.userId;
        c.callUserNo = no;
        c.callUser = r.param("callUser") != null ? r.param("callUser") : (other == null ? no : other.nickName);
        c.startTime = r.param("startTime") == null ? Store.now() : time(r.param("startTime"));
        c.endTime = r.param("endTime") == null ? c.startTime : time(r.param("endTime"));
        store.calls.add(c);
        return Reply.ok("添加成功", null);
    }

    /** 秒或毫秒数转为 "yyyy-MM-dd HH:mm:ss"，其他原样 */
    private static String time(String s) {
        if (s.matches("\\d{10,13}")) {
            long t = Long.parseLong(s);
            if (s.length() == 10) {
                t *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(t));
        }
        return s;
    }

    private static long millis(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.replace('/', '-')).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** 通话时长（秒，CallRecordAdapter 显示为 "通话时长：N秒"）；算不出时为 "" */
    private static String duration(Store.CallRecord c) {
        long a = millis(c.startTime);
        long b = millis(c.endTime);
        if (a < 0 || b < a) {
            return "";
        }
        return String.valueOf((b - a) / 1000);
    }

    /** 我的通话记录，新的在前，分页：id、callUser、callUserNo、userId（对方）、userFace、startTime、endTime、callTime（时长） */
    private Object getMyCallInfo(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.CallRecord c : store.calls) {
            if (!c.ownerUserId.equals(me.userId)) {
                continue;
            }
            Store.User other = store.users.get(c.otherUserId);
            Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
            m.put("id", c.id);
            m.put("callUser", c.callUser);
            m.put("callUserNo", c.callUserNo);
            m.put("userId", c.otherUserId);
            m.put("nickName", other == null ? c.callUser : other.nickName);
            m.put("userFace", other == null ? "" : store.url(other.face));
            m.put("voipAccount", other == null ? c.callUserNo : other.voipAccount);
            m.put("startTime", c.startTime);
            m.put("endTime", c.endTime);
            m.put("callTime", duration(c));
            list.add(m);
        }
        Collections.reverse(list);
        return Reply.ok(Friends.page(list, r.param("page"), r.param("size"), 20));
    }

    private Object deleteMyCallInfo(Request r) {
        Store.User me = store.auth(r);
        String id = r.param("id");
        for (Iterator<Store.CallRecord> it = store.calls.iterator(); it.hasNext(); ) {
            Store.CallRecord c = it.next();
            if (c.id.equals(id) && c.ownerUserId.equals(me.userId)) {
                it.remove();
                return Reply.ok("删除成功", null);
            }
        }
        return Reply.fail("该记录不存在");
    }

    private Object clearMyCallInfo(Request r) {
        Store.User me = store.auth(r);
        for (Iterator<Store.CallRecord> it = store.calls.iterator(); it.hasNext(); ) {
            if (it.next().ownerUserId.equals(me.userId)) {
                it.remove();
            }
        }
        return Reply.ok("清空成功", null);
    }

    /** voipAccount（对方）、fromVoip（自己）：短信提醒对方有未回复的消息（短信只打印，同其他短信） */
    private Object sendNoAnswer(Request r) {
        Store.User me = store.auth(r);
        Store.User to = store.userByVoip(r.param("voipAccount"));
        if (to == null) {
            return Reply.fail("该用户不存在");
        }
        System.out.println("[standin] SMS to " + to.phone + ": " + me.nickName + " 给你发了消息，还在等你回复");
        return Reply.ok("提醒已发送", null);
    }

    // ---- 随机通话 ----

    private Object joinQueue(Request r) {
        Store.User me = store.auth(r);
        store.randomQueue.add(me.userId);
        return Reply.ok("已加入随机通话", null);
    }

    private Object cancelQueue(Request r) {
        Store.User me = store.auth(r);
        store.randomQueue.remove(me.userId);
        return Reply.ok("已退出随机通话", null);
    }

    /**
     * 队列中的其他人，按 sex（"全部"不限）、city（"全部"不限）、role（"全部会员"不限，否则为 showLevel）过滤，
     * 以 random 为种子打乱后分页（同一 random 的各页顺序一致）。
     */
    private Object getRandomPhone(Request r) {
        Store.User me = store.auth(r);
        String sex = r.param("sex");
        String city = r.param("city");
        String role = r.param("role");
        List<Store.User> users = new ArrayList<Store.User>();
        for (String id : store.randomQueue) {
            Store.User u = store.users.get(id);
            if (u == null || u == me) {
                continue;
            }
            if (sex != null && !"全部".equals(sex) && !sex.equals(u.sex)) {
                continue;
            }
            if (city != null && !"全部".equals(city) && !sameCity(city, u.city)) {
                continue;
            }
            if (role != null && !"全部会员".equals(role) && !role.equals(u.showLevel)) {
                continue;
            }
            users.add(u);
        }
        Collections.shuffle(users, new Random(Friends.parse(r.param("random"), 0)));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User u : Friends.page(users, r.param("page"), r.param("size"), 20)) {
            list.add(store.profile(u, me));
        }
        return Reply.ok(list);
    }

    private static boolean sameCity(String a, String b) {
        String x = a.replace("市", "");
        String y = b.replace("市", "");
        return x.length() > 0 && x.equals(y);
    }

    /** key：按帐号、编号、手机号或昵称查找用户（除自己），队列中的在前 */
    private Object getSearchRandomPhone(Request r) {
        Store.User me = store.auth(r);
        String key = r.param("key");
        if (key == null) {
            return Reply.fail("请输入要查找的号码");
        }
        List<Map<String, Object>> inQueue = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
        for (Store.User u : store.users.values()) {
            if (u != me && Friends.matches(u, key)) {
                (store.randomQueue.contains(u.userId) ? inQueue : others).add(store.profile(u, me));
            }
        }
        inQueue.addAll(others);
        return Reply.ok(inQueue);
    }
}
