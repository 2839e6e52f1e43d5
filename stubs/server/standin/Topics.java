/* Stand-in backend (our own code, no vendor source) for the topics side of the app's server (/Topic.aspx): topics
 * with a title, a member-level restriction and a group chat (its yunId is the group id in the IM stand-in,
 * ImRelay, which gets the members' voip accounts as they join, quit or are removed), the topic lists, joining
 * (checked against the level), quitting, inviting friends, the member list and removing members. A topic's
 * yunId is also its id as a post category (posts with typeId = yunId, see Posts). */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Topics {

    /** 一个话题 */
    static final class Topic {
        String yunId;
        String title;
        /** 可加入的会员级别，如 ",1,2,3,"；"" 或 "0" 为不限 */
        String level = "";
        String city = "";
        String content = "";
        /** 创建者 */
        String userId;
        String createTime;
        /** 成员 userId，按加入先后，创建者在前 */
        final Set<String> members = new LinkedHashSet<String>();
        /** 被邀请的 userId -> 邀请人 */
        final Map<String, String> invites = new LinkedHashMap<String, String>();
        /** 群组已在 IM 里建好 */
        boolean inIm;
    }

    private final Store store;
    /** yunId -> 话题，按创建先后 */
    final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();

    private Topics(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Topics t = new Topics(s.store);
        s.store.areas.put("topics", t);
        t.seed();
        on(s, t, "getAllTopic", new Route() {
            public Object handle(Request r) { return t.getAllTopic(r); }
        });
        on(s, t, "getAllUserTopic", new Route() {
            public Object handle(Request r) { return t.getAllUserTopic(r); }
        });
        on(s, t, "getUserJoinOverTopic", new Route() {
            public Object handle(Request r) { return t.getUserJoinOverTopic(r); }
        });
        on(s, t, "getTopic", new Route() {
            public Object handle(Request r) { return t.getTopic(r); }
        });
        on(s, t, "publishTopic", new Route() {
            public Object handle(Request r) { return t.publishTopic(r); }
        });
        on(s, t, "joinTopic", new Route() {
            public Object handle(Request r) { return t.joinTopic(r); }
        });
        on(s, t, "quitTopic", new Route() {
            public Object handle(Request r) { return t.quitTopic(r); }
        });
        on(s, t, "inviteFriend", new Route() {
            public Object handle(Request r) { return t.inviteFriend(r); }
        });
        on(s, t, "getTopicUser", new Route() {
            public Object handle(Request r) { return t.getTopicUser(r); }
        });
        on(s, t, "removeUser", new Route() {
            public Object handle(Request r) { return t.removeUser(r); }
        });
    }

    /** 登记 "/Topic.aspx?call=<call>"：在 store 上加锁，先把还没进 IM 的群组建好 */
    private static void on(StandInServer s, final Topics t, String call, final Route route) {
        Account.on(s, "/Topic.aspx?call=" + call, new Route() {
            public Object handle(Request r) throws Exception {
                t.syncIm();
                return route.handle(r);
            }
        });
    }

    // ---- 给其他区域用 ----

    /** yunId 的话题，没有时为 null */
    static Topic topic(Store store, String yunId) {
        Topics t = (Topics) store.areas.get("topics");
        return t == null || yunId == null ? null : t.topics.get(yunId);
    }

    /** yunId 的话题名，没有时为 null */
    static String title(Store store, String yunId) {
        Topic topic = topic(store, yunId);
        return topic == null ? null : topic.title;
    }

    // ---- 起始数据与 IM ----

    private void seed() {
        seedTopic("g90001", "长沙吃货聚集地", "", "lisi", "长沙市", "分享长沙的美食与小店。", "2024-04-20 10:00:00");
        seedTopic("g90002", "创业交流", ",4,5,6,", "wangwu", "长沙市", "城市经理、总监与 CEO 的创业交流。", "2024-04-22 15:30:00");
        seedTopic("g90003", "摄影爱好者", "0", "zhaoliu", "长沙市", "晒出你的作品。", "2024-04-25 19:00:00");
    }

    private void seedTopic(String yunId, String title, String level, String userId, String city, String content,
                           String time) {
        if (store.user(userId) == null) {
            return;
        }
        Topic t = new Topic();
        t.yunId = yunId;
        t.title = title;
        t.level = level;
        t.userId = userId;
        t.city = city;
        t.content = content;
        t.createTime = time;
        t.members.add(userId);
        topics.put(yunId, t);
    }

    /** 起始话题的群组在第一次请求时才建（服务器启动时 IM 还没登记） */
    private void syncIm() {
        for (Topic t : topics.values()) {
            if (t.inIm) {
                continue;
            }
            t.inIm = true;
            if (!ImRelay.groupMembers(t.yunId).isEmpty()) {
                continue;
            }
            Store.User owner = store.user(t.userId);
            ImRelay.createGroup(t.yunId, t.title, owner == null ? t.userId : owner.voipAccount);
            for (String m : t.members) {
                if (!m.equals(t.userId)) {
                    imJoin(t, m);
                }
            }
        }
    }

    private void imJoin(Topic t, String userId) {
        Store.User u = store.user(userId);
        if (u != null && u.voipAccount.length() > 0) {
            ImRelay.addGroupMember(t.yunId, u.voipAccount);
        }
    }

    private void imQuit(Topic t, String userId) {
        Store.User u = store.user(userId);
        if (u != null && u.voipAccount.length() > 0) {
            ImRelay.removeGroupMember(t.yunId, u.voipAccount);
        }
    }

    // ---- 级别 ----

    /** 用户的会员等级编号（登录应答的 levelId） */
    static String levelId(Store.User u) {
        return u.userLevel;
    }

    /** 用户的店铺类型：联盟商家为 "10"，其余为 "-1" */
    static String shopTypeId(Store.User u) {
        return "联盟商家".equals(u.showLevel) ? "10" : "-1";
    }

    /** 是否站点用户（城市经理）："1" 或 "0" */
    static String isSite(Store.User u) {
        return "城市经理".equals(u.showLevel) ? "1" : "0";
    }

    /**
     * 用户属于的话题级别编号（1 普通会员，2 移动创客，3 联盟商家，4 城市经理，5 城市总监，6 城市CEO），
     * 与 App 加入话题前的判断相同（levelId、shopTypeId、isSite），另按会员角色 showLevel 补上。
     */
    static Set<String> levelCodes(Store.User u) {
        Set<String> codes = new LinkedHashSet<String>();
        String ul = levelId(u);
        String us = shopTypeId(u);
        if (("2".equals(ul) || "1".equals(ul)) && "-1".equals(us)) {
            codes.add("1");
        }
        if ("9".equals(ul)) {
            codes.add("2");
        }
        if ("10".equals(us)) {
            codes.add("3");
        }
        if ("1".equals(isSite(u))) {
            codes.add("4");
        }
        if ("5".equals(ul)) {
            codes.add("5");
        }
        if ("6".equals(ul)) {
            codes.add("6");
        }
        String role = u.showLevel;
        if ("移动创客".equals(role)) {
            codes.add("2");
        } else if ("城市总监".equals(role)) {
            codes.add("5");
        } else if ("城市CEO".equals(role) || "城市总裁".equals(role)) {
            codes.add("6");
        }
        return codes;
    }

    /** 创建者总能加入；级别为空或 "0" 时人人可加入；否则须有一个级别编号在 level 里 */
    private boolean canJoin(Topic t, Store.User u) {
        if (t.userId.equals(u.userId)) {
            return true;
        }
        String level = t.level == null ? "" : t.level.trim();
        if (level.length() == 0 || "0".equals(level) || ",".equals(level)) {
            return true;
        }
        String wrapped = "," + level + ",";
        for (String code : levelCodes(u)) {
            if (wrapped.contains("," + code + ",")) {
                return true;
            }
        }
        return false;
    }

    // ---- 列表 ----

    /**
     * 话题一行（TopPic 与 App 读到的 JSON 字段）：id/yunId、title/typename、content、picurl、level、city、person、
     * isJoin、isDisband（查看者正在参与为 "1"）、userId/createUserId 与头像、joinUserId/joinUserFace（查看者）。
     */
    private Map<String, Object> row(Topic t, Store.User viewer) {
        Store.User owner = store.user(t.userId);
        String face = owner == null ? "" : store.url(owner.face);
        boolean joined = viewer != null && t.members.contains(viewer.userId);
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("id", t.yunId);
        o.put("yunId", t.yunId);
        o.put("title", t.title);
        o.put("typename", t.title);
        o.put("content", t.content);
        o.put("picurl", face);
        o.put("level", t.level);
        o.put("city", t.city);
        o.put("person", String.valueOf(t.members.size()));
        o.put("isJoin", joined ? "1" : "0");
        o.put("isDisband", joined ? "1" : "0");
        o.put("userId", t.userId);
        o.put("userFace", face);
        o.put("createUserId", t.userId);
        o.put("createUserFace", face);
        o.put("joinUserId", joined ? viewer.userId : "");
        o.put("joinUserFace", joined ? store.url(viewer.face) : "");
        o.put("createTime", t.createTime);
        return o;
    }

    /** 参数 yunId 的话题；没有时应答"话题不存在或已解散" */
    private Topic topic(Request r) {
        Topic t = topics.get(r.param("yunId") == null ? "" : r.param("yunId"));
        if (t == null) {
            throw new IllegalArgumentException("话题不存在或已解散");
        }
        return t;
    }

    /** userId 带上时须认证；没有时为匿名查看者 */
    private Store.User viewer(Request r) {
        return r.param("userId") == null ? null : store.auth(r);
    }

    /** userId、md5Pwd（可选）：所有话题，查看者加入的在前，各自新的在前 */
    private Object getAllTopic(Request r) {
        Store.User viewer = viewer(r);
        List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
        List<Topic> all = new ArrayList<Topic>(topics.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Topic t = all.get(i);
            if (viewer != null && t.members.contains(viewer.userId)) {
                joined.add(row(t, viewer));
            } else {
                others.add(row(t, viewer));
            }
        }
        joined.addAll(others);
        return Reply.ok(joined);
    }

    /** userId、md5Pwd：我加入的话题 */
    private Object getAllUserTopic(Request r) {
        Store.User me = store.auth(r);
        return Reply.ok(joinedBy(me, me));
    }

    /** toUserId、userId、md5Pwd：toUserId 加入的话题 */
    private Object getUserJoinOverTopic(Request r) {
        Store.User me = store.auth(r);
        Store.User other = r.param("toUserId") == null ? me : store.need(r.param("toUserId"));
        return Reply.ok(joinedBy(other, me));
    }

    private List<Map<String, Object>> joinedBy(Store.User member, Store.User viewer) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Topic> all = new ArrayList<Topic>(topics.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).members.contains(member.userId)) {
                list.add(row(all.get(i), viewer));
            }
        }
        return list;
    }

    /** yunId（userId、md5Pwd 可选）：list 为这一个话题 */
    private Object getTopic(Request r) {
        Topic t = topic(r);
        return Reply.okRow("", row(t, viewer(r)));
    }

    // ---- 创建、加入、退出 ----

    /** title、level、city、subAccount、userId、md5Pwd：建话题与它的群组；message 为 yunId */
    private Object publishTopic(Request r) {
        Store.User me = store.auth(r);
        String title = r.param("title") == null ? "" : r.param("title").trim();
        if (title.length() == 0) {
            return Reply.fail("请输入要创建的话题！");
        }
        if (title.length() > 50) {
            return Reply.fail("话题名太长了");
        }
        if ("2".equals(levelId(me)) && Friends.parse(shopTypeId(me), 0) < 3) {
            return Reply.fail("普通会员不能创建话题，选择一个话题加入讨论吧！");
        }
        Topic t = new Topic();
        t.title = title;
        t.level = r.param("level") == null ? "" : r.param("level");
        t.city = r.param("city") == null ? me.city : r.param("city");
        t.userId = me.userId;
        t.createTime = Store.now();
        t.members.add(me.userId);
        t.yunId = ImRelay.createGroup("", title, me.voipAccount);
        t.inIm = true;
        topics.put(t.yunId, t);
        return Reply.okRow(t.yunId, row(t, me));
    }

    /** yunId、userId、md5Pwd、subAccount：加入（须符合话题的级别）；已在话题里也算成功 */
    private Object joinTopic(Request r) {
        Store.User me = store.auth(r);
        Topic t = topic(r);
        if (t.members.contains(me.userId)) {
            return Reply.ok("您已在该话题中", null);
        }
        if (!canJoin(t, me)) {
            return Reply.fail("您的级别不能加入该话题！");
        }
        t.members.add(me.userId);
        t.invites.remove(me.userId);
        imJoin(t, me.userId);
        return Reply.ok("加入话题成功", null);
    }

    /** yunId、userId、md5Pwd、subAccount：退出；创建者退出时话题解散 */
    private Object quitTopic(Request r) {
        Store.User me = store.auth(r);
        Topic t = topic(r);
        if (!t.members.contains(me.userId)) {
            return Reply.fail("您不在该话题中");
        }
        if (t.userId.equals(me.userId)) {
            for (String m : new ArrayList<String>(t.members)) {
                if (!m.equals(me.userId)) {
                    imQuit(t, m);
                }
            }
            imQuit(t, me.userId);
            t.members.clear();
            topics.remove(t.yunId);
            return Reply.ok("话题已解散", null);
        }
        t.members.remove(me.userId);
        imQuit(t, me.userId);
        return Reply.ok("退出话题成功", null);
    }

    /** userId、md5Pwd、yunId、friends（好友的 userNo 或 userId，"," 分隔）：记下邀请；list 为被邀请的 userId */
    private Object inviteFriend(Request r) {
        Store.User me = store.auth(r);
        Topic t = topic(r);
        if (!t.members.contains(me.userId)) {
            return Reply.fail("您不在该话题中，不能邀请好友");
        }
        List<String> invited = new ArrayList<String>();
        String friends = r.param("friends") == null ? "" : r.param("friends");
        for (String key : friends.split(",")) {
            Store.User u = store.user(key.trim());
            if (u == null || u == me || t.members.contains(u.userId) || invited.contains(u.userId)) {
                continue;
            }
            if (!store.areFriends(me.userId, u.userId)) {
                continue;
            }
            t.invites.put(u.userId, me.userId);
            invited.add(u.userId);
        }
        if (invited.isEmpty()) {
            return Reply.fail("没有可邀请的好友（已在话题中或不是好友）");
        }
        return Reply.ok("邀请成功", invited);
    }

    /**
     * yunId、userId、md5Pwd：成员（用户资料加 age），创建者在前；
     * 读成 TeamInfo.ListBean（userId、voipAccount、userFace、nickName）或 NearbyInfo。
     */
    private Object getTopicUser(Request r) {
        Store.User me = store.auth(r);
        Topic t = topic(r);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String m : t.members) {
            Store.User u = store.user(m);
            if (u == null) {
                continue;
            }
            Map<String, Object> o = store.profile(u, me);
            o.put("age", age(u.birthday));
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** userId（须是创建者）、md5Pwd、voipAccount（要移除的成员）、yunId、subAccount */
    private Object removeUser(Request r) {
        Store.User me = store.auth(r);
        Topic t = topic(r);
        if (!t.userId.equals(me.userId)) {
            return Reply.fail("只有话题的创建者才能移除成员");
        }
        Store.User u = store.userByVoip(r.param("voipAccount"));
        if (u == null || !t.members.contains(u.userId)) {
            return Reply.fail("该用户不在话题中");
        }
        if (u == me) {
            return Reply.fail("不能移除自己");
        }
        t.members.remove(u.userId);
        imQuit(t, u.userId);
        return Reply.ok("移除成功", null);
    }

    /** 周岁，生日无效时为 "" */
    static String age(String birthday) {
        if (birthday == null || birthday.length() < 8) {
            return "";
        }
        try {
            String[] p = birthday.replace('/', '-').split("-");
            int y = Integer.parseInt(p[0].trim());
            int m = Integer.parseInt(p[1].trim());
            int d = Integer.parseInt(p[2].trim().substring(0, Math.min(2, p[2].trim().length())));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - y;
            int nm = now.get(Calendar.MONTH) + 1;
            if (nm < m || (nm == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
                age--;
            }
            return String.valueOf(Math.max(0, age));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
