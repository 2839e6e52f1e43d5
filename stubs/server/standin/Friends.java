/* Stand-in backend (our own code, no vendor source) for the friend side of the app's server: friend lists,
 * friend requests and their answers, search, remarks, deleting, the blacklist, and the user lists of the
 * "new friends" screen. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves friend features over routes that each first resolve the caller with store.auth and then
 * read or change shared Store data: the per-user friend map (the value is the remark), the request
 * list and per-user blacklist sets. A friend request moves from status "1" (pending) to "2"
 * (agreed) or "3" (refused). Sending again while one is pending adds no second request. Agreeing
 * makes both users friends and also closes any pending request in the reverse direction. The
 * tutorship and all-user lists are cut into 1-based pages of 30 entries unless size says
 * otherwise.
 */
public final class Friends {

    private final Store store;

    private Friends(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Friends f = new Friends(s.store);
        Account.on(s, "/Friend.aspx?call=getMyFriend", new Route() {
            public Object handle(Request r) { return f.getMyFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=isMyFriend", new Route() {
            public Object handle(Request r) { return f.isMyFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=searchFriendStatus", new Route() {
            public Object handle(Request r) { return f.searchFriendStatus(r); }
        });
        Account.on(s, "/Friend.aspx?call=addFriend", new Route() {
            public Object handle(Request r) { return f.addFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=getVerificationFriend", new Route() {
            public Object handle(Request r) { return f.getVerificationFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=refusalOrAgreeFriend", new Route() {
            public Object handle(Request r) { return f.refusalOrAgreeFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=searchFriend", new Route() {
            public Object handle(Request r) { return f.searchFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=updateUserRemark", new Route() {
            public Object handle(Request r) { return f.updateUserRemark(r); }
        });
        Account.on(s, "/Friend.aspx?call=deleteFriend", new Route() {
            public Object handle(Request r) { return f.deleteFriend(r); }
        });
        Account.on(s, "/Friend.aspx?call=addBlacklist", new Route() {
            public Object handle(Request r) { return f.addBlacklist(r); }
        });
        Account.on(s, "/Friend.aspx?call=cancelBlacklist", new Route() {
            public Object handle(Request r) { return f.cancelBlacklist(r); }
        });
        Account.on(s, "/Friend.aspx?call=userInBlacklist", new Route() {
            public Object handle(Request r) { return f.userInBlacklist(r); }
        });
        Account.on(s, "/Friend.aspx?call=getMyBlacklist", new Route() {
            public Object handle(Request r) { return f.getMyBlacklist(r); }
        });
        Account.on(s, "/Friend.aspx?call=myTutorship", new Route() {
            public Object handle(Request r) { return f.myTutorship(r); }
        });
        Account.on(s, "/Merchants.aspx?call=getAllUser", new Route() {
            public Object handle(Request r) { return f.getAllUser(r); }
        });
    }

    /** 每页的条目；page 从 1 开始 */
    static <T> List<T> page(List<T> all, String page, String size, int defaultSize) {
        int p = Math.max(1, parse(page, 1));
        int n = Math.max(1, parse(size, defaultSize));
        int from = (p - 1) * n;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + n)));
    }

    static int parse(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** friendUserId（或 toUserId）所指的对方，不能是自己 */
    private Store.User other(Request r, Store.User me) {
        String id = r.param("friendUserId") != null ? r.param("friendUserId") : r.param("toUserId");
        Store.User u = store.need(id);
        if (u == me) {
            throw new IllegalArgumentException("不能对自己进行此操作");
        }
        return u;
    }

    /** 好友列表（NearbyInfo / FriendInfo 字段，含 userRemark） */
    private Object getMyFriend(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String id : store.friendsOf(me.userId).keySet()) {
            Store.User u = store.users.get(id);
            if (u != null) {
                list.add(store.profile(u, me));
            }
        }
        return Reply.ok(list);
    }

    /** message "1" 是好友，"0" 不是 */
    private Object isMyFriend(Request r) {
        Store.User me = store.auth(r);
        Store.User u = store.need(r.param("friendUserId"));
        return Reply.ok(store.areFriends(me.userId, u.userId) ? "1" : "0", null);
    }

    /** toUserId；message "1" 好友，"2" 已申请待同意，"0" 无关系 */
    private Object searchFriendStatus(Request r) {
        Store.User me = store.auth(r);
        Store.User u = store.need(r.param("toUserId") != null ? r.param("toUserId") : r.param("friendUserId"));
        if (store.areFriends(me.userId, u.userId)) {
            return Reply.ok("1", null);
        }
        return Reply.ok(pending(me.userId, u.userId) != null ? "2" : "0", null);
    }

    private Store.FriendRequest pending(String from, String to) {
        for (Store.FriendRequest q : store.requests) {
            if (q.fromUserId.equals(from) && q.toUserId.equals(to) && "1".equals(q.status)) {
                return q;
            }
        }
        return null;
    }

    /** friendUserId：向对方发好友申请（message 含 "已发送"） */
    private Object addFriend(Request r) {
        Store.User me = store.auth(r);
        Store.User u = other(r, me);
        if (store.areFriends(me.userId, u.userId)) {
            return Reply.fail("你们已经是好友了");
        }
        if (store.blacklist(u.userId).contains(me.userId)) {
            return Reply.fail("对方拒绝接收你的好友申请");
        }
        if (pending(me.userId, u.userId) == null) {
            Store.FriendRequest q = new Store.FriendRequest();
            q.id = store.nextId();
            q.fromUserId = me.userId;
            q.toUserId = u.userId;
            q.message = r.param("message") == null ? "" : r.param("message");
            q.time = Store.now();
            store.requests.add(q);
        }
        return Reply.ok("好友申请已发送，请等待对方同意", null);
    }

    /** 收到的好友申请，新的在前：id、userId（申请人）、nickName、name、userFace、voipAccount、message、time、status */
    private Object getVerificationFriend(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.FriendRequest q : store.requests) {
            if (!q.toUserId.equals(me.userId)) {
                continue;
            }
            Store.User from = store.users.get(q.fromUserId);
            if (from == null) {
                continue;
            }
            Map<String, Object> m = store.profile(from, me);
            m.put("id", q.id);
            m.put("message", q.message);
            m.put("time", q.time);
            m.put("status", q.status);
            list.add(m);
        }
        Collections.reverse(list);
        return Reply.ok(list);
    }

    /** id、type（"agree" 或 "refusal"）：处理发给自己的待处理申请 */
    private Object refusalOrAgreeFriend(Request r) {
        Store.User me = store.auth(r);
        String id = r.param("id");
        String type = r.param("type");
        Store.FriendRequest q = null;
        for (Store.FriendRequest x : store.requests) {
            if (x.id.equals(id) && x.toUserId.equals(me.userId)) {
                q = x;
            }
        }
        if (q == null) {
            return Reply.fail("该申请不存在");
        }
        if (!"1".equals(q.status)) {
            return Reply.fail("该申请已处理");
        }
        if ("agree".equals(type)) {
            q.status = "2";
            store.befriend(q.fromUserId, q.toUserId);
            // 对方发给我的同样申请一并完成
            Store.FriendRequest back = pending(q.toUserId, q.fromUserId);
            if (back != null) {
                back.status = "2";
            }
            return Reply.ok("已同意好友申请", null);
        } else if ("refusal".equals(type)) {
            q.status = "3";
            return Reply.ok("已拒绝好友申请", null);
        }
        return Reply.fail("操作类型错误");
    }

    /** search：按帐号、编号、手机号或昵称查找用户（除自己） */
    private Object searchFriend(Request r) {
        Store.User me = store.auth(r);
        String key = r.param("search");
        if (key == null) {
            return Reply.fail("请输入要查找的帐号、手机号或昵称");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User u : store.users.values()) {
            if (u != me && matches(u, key)) {
                list.add(store.profile(u, me));
            }
        }
        return Reply.ok(list);
    }

    static boolean matches(Store.User u, String key) {
        String k = key.trim().toLowerCase();
        return u.userId.toLowerCase().contains(k) || u.userNo.contains(k) || u.phone.contains(k)
                || u.nickName.toLowerCase().contains(k);
    }

    /** friendUserId、remark */
    private Object updateUserRemark(Request r) {
        Store.User me = store.auth(r);
        Store.User u = other(r, me);
        if (!store.areFriends(me.userId, u.userId)) {
            return Reply.fail("对方还不是你的好友");
        }
        store.friendsOf(me.userId).put(u.userId, r.param("remark") == null ? "" : r.param("remark"));
        return Reply.ok("备注修改成功", null);
    }

    private Object deleteFriend(Request r) {
        Store.User me = store.auth(r);
        Store.User u = other(r, me);
        if (!store.areFriends(me.userId, u.userId)) {
            return Reply.fail("对方还不是你的好友");
        }
        store.unfriend(me.userId, u.userId);
        return Reply.ok("删除好友成功", null);
    }

    private Object addBlacklist(Request r) {
        Store.User me = store.auth(r);
        Store.User u = other(r, me);
        if (!store.blacklist(me.userId).add(u.userId)) {
            return Reply.fail("对方已在黑名单中");
        }
        return Reply.ok("已加入黑名单", null);
    }

    private Object cancelBlacklist(Request r) {
        Store.User me = store.auth(r);
        Store.User u = other(r, me);
        if (!store.blacklist(me.userId).remove(u.userId)) {
            return Reply.fail("对方不在黑名单中");
        }
        return Reply.ok("已移出黑名单", null);
    }

    /** message "存在" 或 "不存在" */
    private Object userInBlacklist(Request r) {
        Store.User me = store.auth(r);
        Store.User u = other(r, me);
        return Reply.ok(store.blacklist(me.userId).contains(u.userId) ? "存在" : "不存在", null);
    }

    private Object getMyBlacklist(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String id : store.blacklist(me.userId)) {
            Store.User u = store.users.get(id);
            if (u != null) {
                list.add(store.profile(u, me));
            }
        }
        return Reply.ok(list);
    }

    /** 我的导师与我带的学员（UserInfo：userId、name、userFace），分页 */
    private Object myTutorship(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User u : store.users.values()) {
            if (u != me && (u.userId.equals(me.tutorId) || me.userId.equals(u.tutorId))) {
                list.add(store.profile(u, me));
            }
        }
        return Reply.ok(page(list, r.param("page"), r.param("size"), 30));
    }

    /** 所有用户（除自己），分页 */
    private Object getAllUser(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User u : store.users.values()) {
            if (u != me) {
                list.add(store.profile(u, me));
            }
        }
        return Reply.ok(page(list, r.param("page"), r.param("size"), 30));
    }
}
