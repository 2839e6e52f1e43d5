/* Stand-in backend (our own code, no vendor source) for the posts side of the app's server: posts ("moods",
 * the message board) with pictures, in a topic or not, the feeds (everyone, friends, one user), comments and
 * replies, praises, unread replies to me, deleting, the user ranking and reports. Pictures come from the
 * SOAP upload (Pictures) and are kept as their paths; replies give full addresses. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Posts {

    /** 一条动态 */
    static final class Mood {
        int id;
        String userId;
        String content = "";
        /** 图片路径（本服务器的 "/upload/..." 或别处的完整地址） */
        final List<String> files = new ArrayList<String>();
        String city = "";
        String lat = "";
        String lon = "";
        /** 所属话题的 yunId，"" 为不属于话题 */
        String typeId = "";
        String createTime;
        /** 点赞：userId -> 时间，按先后 */
        final Map<String, String> praises = new LinkedHashMap<String, String>();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    /** 一条评论（reply 为被回复的评论 id，-1 为直接评论动态） */
    static final class Comment {
        int id;
        String userId;
        String message;
        int reply = -1;
        String toUserId = "";
        String createTime;
        /** 还没读到这条评论的人：动态的作者与被回复的人（评论者自己除外） */
        final List<String> unreadBy = new ArrayList<String>();
    }

    /** 一次举报 */
    static final class Report {
        String userId;
        String friendUserId;
        String type;
        String content;
        String time;
    }

    private final Store store;
    /** 全部动态，按发布先后 */
    final List<Mood> moods = new ArrayList<Mood>();
    final List<Report> reports = new ArrayList<Report>();
    private int moodSeq = 0;
    private int commentSeq = 0;

    private Posts(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Posts p = new Posts(s.store);
        s.store.areas.put("posts", p);
        p.seed();
        Account.on(s, "/addUserMessageBoard", new Route() {
            public Object handle(Request r) { return p.addUserMessageBoard(r); }
        });
        Account.on(s, "/getUserMessageBoard", new Route() {
            public Object handle(Request r) { return p.getUserMessageBoard(r); }
        });
        Account.on(s, "/Mood.aspx?call=getAllUserMood", new Route() {
            public Object handle(Request r) { return p.getAllUserMood(r); }
        });
        Account.on(s, "/Mood.aspx?call=getUserMood", new Route() {
            public Object handle(Request r) { return p.getUserMood(r); }
        });
        Account.on(s, "/Mood.aspx?call=getMyFriendDynamic", new Route() {
            public Object handle(Request r) { return p.getMyFriendDynamic(r); }
        });
        Account.on(s, "/Mood.aspx?call=getMoodComment", new Route() {
            public Object handle(Request r) { return p.getMoodComment(r); }
        });
        Account.on(s, "/Mood.aspx?call=publishComment", new Route() {
            public Object handle(Request r) { return p.publishComment(r); }
        });
        Account.on(s, "/Mood.aspx?call=moodPraise", new Route() {
            public Object handle(Request r) { return p.moodPraise(r); }
        });
        Account.on(s, "/Mood.aspx?call=deleteMood", new Route() {
            public Object handle(Request r) { return p.deleteMood(r); }
        });
        Account.on(s, "/Mood.aspx?call=getUnReadMoodComment", new Route() {
            public Object handle(Request r) { return p.getUnReadMoodComment(r); }
        });
        Account.on(s, "/Mood.aspx?call=readerMessage", new Route() {
            public Object handle(Request r) { return p.readerMessage(r); }
        });
        Account.on(s, "/CommunityUser.aspx?call=userRanking", new Route() {
            public Object handle(Request r) { return p.userRanking(r); }
        });
        Account.on(s, "/CommunityUser.aspx?call=userReport", new Route() {
            public Object handle(Request r) { return p.userReport(r); }
        });
    }

    /** 几条起始的动态，让动态页不是空的 */
    private void seed() {
        seedMood("lisi", "周末去了坡子街，臭豆腐还是那个味道！", "长沙市", "2024-04-28 12:30:00");
        seedMood("wangwu", "创业第三年，感谢一路同行的伙伴。", "长沙市", "2024-04-29 21:10:00");
        seedMood("zhangsan", "今天天气不错，出去走走。", "长沙市", "2024-04-30 09:00:00");
        Mood m = moods.get(moods.size() - 1);
        m.praises.put("lisi", "2024-04-30 09:20:00");
        Comment c = new Comment();
        c.id = ++commentSeq;
        c.userId = "lisi";
        c.message = "一起呀！";
        c.toUserId = "zhangsan";
        c.createTime = "2024-04-30 09:21:00";
        m.comments.add(c);
    }

    private void seedMood(String userId, String content, String city, String time) {
        if (store.user(userId) == null) {
            return;
        }
        Mood m = new Mood();
        m.id = ++moodSeq;
        m.userId = userId;
        m.content = content;
        m.city = city;
        m.createTime = time;
        moods.add(m);
    }

    // ---- 发布与删除 ----

    /**
     * userId、userPaw（md5）、message、files（上传得到的路径，以 "*|-_-|*" 或 "|,|" 分隔）、forward、city、
     * lat、lon、typeId（话题的 yunId）。应答文本 "success:<动态 id>"，失败时为提示文本。
     */
    private Object addUserMessageBoard(Request r) {
        Store.User me;
        try {
            me = store.auth(r.param("userId"), r.param("userPaw") != null ? r.param("userPaw") : r.param("md5Pwd"));
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
        String content = r.param("message") == null ? "" : r.param("message").trim();
        List<String> files = parseFiles(r.param("files"));
        if (content.length() == 0 && files.isEmpty()) {
            return "动态内容不能为空";
        }
        String typeId = r.param("typeId") == null ? "" : r.param("typeId");
        if (typeId.length() > 0 && Topics.topic(store, typeId) == null) {
            return "话题不存在或已解散";
        }
        Mood m = new Mood();
        m.id = ++moodSeq;
        m.userId = me.userId;
        m.content = content;
        m.files.addAll(files);
        m.city = r.param("city") == null ? "" : r.param("city");
        m.lat = r.param("lat") == null ? me.lat : r.param("lat");
        m.lon = r.param("lon") == null ? me.lon : r.param("lon");
        m.typeId = typeId;
        m.createTime = Store.now();
        for (String f : files) {
            keepLargeCopy(f);
        }
        moods.add(m);
        return "success:" + m.id;
    }

    /** 上传结果的路径列表：去掉 "success:" 前缀与空项，本服务器的完整地址变回路径 */
    private List<String> parseFiles(String files) {
        List<String> list = new ArrayList<String>();
        if (files == null) {
            return list;
        }
        String own = "http://" + store.address;
        for (String f : files.split("\\*\\|-_-\\|\\*|\\|,\\||\\|_\\|")) {
            f = f.trim();
            if (f.startsWith("success:")) {
                f = f.substring("success:".length()).trim();
            }
            if (f.startsWith(own + "/")) {
                f = f.substring(own.length());
            }
            if (f.length() > 0) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * 动态的多图显示时去掉文件名里的 "mood_"（原服务器的 "mood_x" 是缩略图，"x" 是原图）：
     * 为上传的 "mood_x" 存一份 "x"。
     */
    private void keepLargeCopy(String path) {
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        if (!name.contains("mood_") || path.startsWith("http")) {
            return;
        }
        byte[] data = store.files.get(path);
        String large = path.replace("mood_", "");
        if (data != null && !store.files.containsKey(large)) {
            store.files.put(large, data);
        }
    }

    /** userId、md5Pwd、mid：只能删自己的动态 */
    private Object deleteMood(Request r) {
        Store.User me = store.auth(r);
        Mood m = mood(r.param("mid"));
        if (m == null) {
            return Reply.fail("动态不存在或已删除");
        }
        if (!m.userId.equals(me.userId)) {
            return Reply.fail("只能删除自己的动态");
        }
        moods.remove(m);
        return Reply.ok("删除成功", null);
    }

    // ---- 列表 ----

    /** page、size、userId（查看者）、typeId（可选，话题的 yunId）：所有人的动态，新的在前 */
    private Object getAllUserMood(Request r) {
        Store.User viewer = store.user(r.param("userId"));
        String typeId = r.param("typeId");
        List<Mood> list = new ArrayList<Mood>();
        for (Mood m : newestFirst()) {
            if (typeId != null && !typeId.equals(m.typeId)) {
                continue;
            }
            if (viewer != null && hidden(viewer, m.userId)) {
                continue;
            }
            list.add(m);
        }
        return Reply.ok(rows(Friends.page(list, r.param("page"), r.param("size"), 20), viewer));
    }

    /** page、size、userId（查看者）、toUserId：toUserId 的动态 */
    private Object getUserMood(Request r) {
        Store.User viewer = store.user(r.param("userId"));
        Store.User owner = store.need(r.param("toUserId") != null ? r.param("toUserId") : r.param("userId"));
        return Reply.ok(rows(Friends.page(moodsOf(owner.userId), r.param("page"), r.param("size"), 20), viewer));
    }

    /** userId（要看的人）、page、size、loginUser（查看者）：同 getUserMood，给个人资料页 */
    private Object getUserMessageBoard(Request r) {
        Store.User owner = store.need(r.param("userId"));
        Store.User viewer = store.user(r.param("loginUser"));
        return Reply.ok(rows(Friends.page(moodsOf(owner.userId), r.param("page"), r.param("size"), 5), viewer));
    }

    /** page、size、userId、md5Pwd：我和好友的动态 */
    private Object getMyFriendDynamic(Request r) {
        Store.User me = store.auth(r);
        Map<String, String> friends = store.friendsOf(me.userId);
        List<Mood> list = new ArrayList<Mood>();
        for (Mood m : newestFirst()) {
            if (m.userId.equals(me.userId) || friends.containsKey(m.userId)) {
                list.add(m);
            }
        }
        return Reply.ok(rows(Friends.page(list, r.param("page"), r.param("size"), 10), me));
    }

    /** userId、md5Pwd：有我未读评论的动态（我的动态与别人回复我的动态），noRead 为未读条数 */
    private Object getUnReadMoodComment(Request r) {
        Store.User me = store.auth(r);
        List<Mood> list = new ArrayList<Mood>();
        for (Mood m : newestFirst()) {
            if (unread(m, me.userId) > 0) {
                list.add(m);
            }
        }
        return Reply.ok(rows(list, me));
    }

    /** userId、md5Pwd：我的未读评论都记为已读 */
    private Object readerMessage(Request r) {
        Store.User me = store.auth(r);
        int n = 0;
        for (Mood m : moods) {
            for (Comment c : m.comments) {
                if (c.unreadBy.remove(me.userId)) {
                    n++;
                }
            }
        }
        return Reply.ok(String.valueOf(n), null);
    }

    private List<Mood> newestFirst() {
        List<Mood> list = new ArrayList<Mood>(moods);
        Collections.reverse(list);
        return list;
    }

    private List<Mood> moodsOf(String userId) {
        List<Mood> list = new ArrayList<Mood>();
        for (Mood m : newestFirst()) {
            if (m.userId.equals(userId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** viewer 拉黑了作者，或作者拉黑了 viewer */
    private boolean hidden(Store.User viewer, String author) {
        return store.blacklist(viewer.userId).contains(author) || store.blacklist(author).contains(viewer.userId);
    }

    private Mood mood(String id) {
        if (id == null) {
            return null;
        }
        for (Mood m : moods) {
            if (String.valueOf(m.id).equals(id.trim())) {
                return m;
            }
        }
        return null;
    }

    private int unread(Mood m, String userId) {
        int n = 0;
        for (Comment c : m.comments) {
            if (c.unreadBy.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    private List<Map<String, Object>> rows(List<Mood> list, Store.User viewer) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Mood m : list) {
            rows.add(row(m, viewer));
        }
        return rows;
    }

    /** 一条动态（UserMessageBoard 的字段），viewer 决定备注、好友关系、是否已赞与未读数 */
    private Map<String, Object> row(Mood m, Store.User viewer) {
        Store.User u = store.user(m.userId);
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("id", String.valueOf(m.id));
        o.put("userId", m.userId);
        o.put("userFace", u == null ? "" : store.url(u.face));
        o.put("nickName", u == null ? "" : u.nickName);
        String remark = viewer == null ? null : store.friendsOf(viewer.userId).get(m.userId);
        o.put("userRemark", remark == null ? "" : remark);
        o.put("name", u == null ? "" : u.nickName);
        o.put("sex", u != null && u.sex.contains("男") ? "True" : "False");
        o.put("city", m.city);
        o.put("lat", m.lat);
        o.put("lon", m.lon);
        o.put("content", m.content);
        StringBuilder files = new StringBuilder();
        for (String f : m.files) {
            if (files.length() > 0) {
                files.append("|,|");
            }
            files.append(store.url(f));
        }
        o.put("files", files.toString());
        o.put("createTime", m.createTime);
        o.put("boardtime", m.createTime);
        String typename = m.typeId.length() == 0 ? null : Topics.title(store, m.typeId);
        o.put("typename", typename == null ? "" : typename);
        o.put("friend", relation(viewer, m.userId));
        o.put("comments", String.valueOf(m.comments.size()));
        o.put("praise", String.valueOf(m.praises.size()));
        o.put("praiseState", viewer != null && m.praises.containsKey(viewer.userId) ? "1" : "0");
        o.put("noRead", String.valueOf(viewer == null ? 0 : unread(m, viewer.userId)));
        return o;
    }

    /** 查看者与作者的好友关系："通过"、"审核中"、"未通过"、"不是好友"；自己或无查看者为 "" */
    private String relation(Store.User viewer, String author) {
        if (viewer == null || viewer.userId.equals(author)) {
            return "";
        }
        if (store.areFriends(viewer.userId, author)) {
            return "通过";
        }
        String status = null;
        for (Store.FriendRequest q : store.requests) {
            if (q.fromUserId.equals(viewer.userId) && q.toUserId.equals(author)) {
                status = q.status;
            }
        }
        if ("1".equals(status)) {
            return "审核中";
        }
        if ("3".equals(status)) {
            return "未通过";
        }
        return "不是好友";
    }

    // ---- 评论与点赞 ----

    /** mid、page、size、loginUser：评论（MessageBoardCommentModel），按先后 */
    private Object getMoodComment(Request r) {
        Mood m = mood(r.param("mid"));
        if (m == null) {
            return Reply.fail("动态不存在或已删除");
        }
        Store.User viewer = store.user(r.param("loginUser"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Comment c : Friends.page(m.comments, r.param("page"), r.param("size"), 30)) {
            Store.User u = store.user(c.userId);
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("id", String.valueOf(c.id));
            o.put("userId", c.userId);
            o.put("name", u == null ? "" : u.nickName);
            o.put("nickName", u == null ? "" : u.nickName);
            String remark = viewer == null ? null : store.friendsOf(viewer.userId).get(c.userId);
            o.put("userRemark", remark == null ? "" : remark);
            o.put("userFace", u == null ? "" : store.url(u.face));
            String message = c.message;
            if (c.reply >= 0 && c.toUserId.length() > 0) {
                Store.User to = store.user(c.toUserId);
                message = "回复" + (to == null ? c.toUserId : displayName(to, viewer)) + "：" + c.message;
            }
            o.put("message", message);
            o.put("createTime", c.createTime);
            list.add(o);
        }
        return Reply.ok(list);
    }

    private String displayName(Store.User u, Store.User viewer) {
        String remark = viewer == null ? null : store.friendsOf(viewer.userId).get(u.userId);
        if (remark != null && remark.length() > 0) {
            return remark;
        }
        return u.nickName.length() > 0 ? u.nickName : u.userId;
    }

    /** userId、md5Pwd、mid、message、reply（被回复的评论 id，-1 为评论动态）、toUserId；message "评论成功" */
    private Object publishComment(Request r) {
        Store.User me = store.auth(r);
        Mood m = mood(r.param("mid"));
        if (m == null) {
            return Reply.fail("动态不存在或已删除");
        }
        String text = r.param("message") == null ? "" : r.param("message").trim();
        if (text.length() == 0) {
            return Reply.fail("评论不能为空");
        }
        Comment c = new Comment();
        c.id = ++commentSeq;
        c.userId = me.userId;
        c.message = text;
        c.createTime = Store.now();
        int reply = Friends.parse(r.param("reply"), -1);
        Comment target = null;
        for (Comment x : m.comments) {
            if (x.id == reply) {
                target = x;
            }
        }
        if (target != null) {
            c.reply = target.id;
            c.toUserId = target.userId;
        } else {
            Store.User to = store.user(r.param("toUserId"));
            c.toUserId = to == null ? m.userId : to.userId;
        }
        for (String who : new String[]{m.userId, c.toUserId}) {
            if (who.length() > 0 && !who.equals(me.userId) && !c.unreadBy.contains(who)) {
                c.unreadBy.add(who);
            }
        }
        m.comments.add(c);
        List<Object> list = new ArrayList<Object>();
        list.add(String.valueOf(c.id));
        return Reply.ok("评论成功", list);
    }

    /** userId、md5Pwd、mid：点赞或取消；message "1" 为已赞，"0" 为已取消 */
    private Object moodPraise(Request r) {
        Store.User me = store.auth(r);
        Mood m = mood(r.param("mid"));
        if (m == null) {
            return Reply.fail("动态不存在或已删除");
        }
        if (m.praises.remove(me.userId) != null) {
            return Reply.ok("0", null);
        }
        m.praises.put(me.userId, Store.now());
        return Reply.ok("1", null);
    }

    // ---- 排行与举报 ----

    /**
     * page、size、userId、md5Pwd：用户排行（NearbyInfo），按鲜花数，其次按动态收到的赞数；
     * message 为随机通话队列里等待的人数。
     */
    private Object userRanking(Request r) {
        final Store.User me = store.auth(r);
        final Map<String, Integer> score = new LinkedHashMap<String, Integer>();
        for (Store.User u : store.users.values()) {
            score.put(u.userId, 0);
        }
        for (Mood m : moods) {
            Integer s = score.get(m.userId);
            if (s != null) {
                score.put(m.userId, s + m.praises.size());
            }
        }
        List<Store.User> users = new ArrayList<Store.User>(store.users.values());
        Collections.sort(users, new Comparator<Store.User>() {
            @Override
            public int compare(Store.User a, Store.User b) {
                int fa = Friends.parse(a.flowers, 0);
                int fb = Friends.parse(b.flowers, 0);
                if (fa != fb) {
                    return fb - fa;
                }
                return score.get(b.userId) - score.get(a.userId);
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User u : Friends.page(users, r.param("page"), r.param("size"), 20)) {
            list.add(store.profile(u, me));
        }
        return Reply.ok(String.valueOf(store.randomQueue.size()), list);
    }

    /** friendUserId、type（举报类别，"|_|" 分隔）、content、userId、md5Pwd */
    private Object userReport(Request r) {
        Store.User me = store.auth(r);
        Store.User target = store.need(r.param("friendUserId"));
        String type = r.param("type") == null ? "" : r.param("type");
        String content = r.param("content") == null ? "" : r.param("content");
        if (type.length() == 0 && content.trim().length() == 0) {
            return Reply.fail("请选择举报类型或填写举报内容");
        }
        if (target == me) {
            return Reply.fail("不能举报自己");
        }
        Report rep = new Report();
        rep.userId = me.userId;
        rep.friendUserId = target.userId;
        rep.type = type;
        rep.content = content;
        rep.time = Store.now();
        reports.add(rep);
        return Reply.ok("举报成功，我们会尽快处理", null);
    }
}
