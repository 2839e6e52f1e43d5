/* Stand-in for the Yuntongxun (容联云通讯) IM / VoIP cloud that the ECSDK client talks to: accounts log in,
 * messages are stored and relayed to a voip account or to every member of a group, files are uploaded and
 * served, groups keep their members, and VoIP calls are signalled (no audio). Clients fetch their events by
 * polling. Every route lives under "/im/" and answers JSON {code, message, list, ...}, code "200" = done. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one shared relay, made on first use, and both the routes and the static methods lock on
 * it, so every change to its maps happens under that lock. Each account has an event queue for
 * messages, group notices and call signals. A poll or login takes the whole queue at once, and
 * login drops queued call events. The newest login replaces an account's session, and a poll with
 * an older session gets 175004. A message to a known group goes to every member except the sender.
 * A call is tracked until it is refused, released or either side logs out.
 */
public final class ImRelay {

    // 错误码（客户端按这些码处理）
    static final int OK = 200;
    static final int ERR_PARAM = 170012;
    static final int ERR_KICKED = 175004;
    static final int ERR_GROUP_NOT_EXIST = 590010;
    static final int ERR_GROUP_MEMBER_EXIST = 590017;
    static final int ERR_NOT_GROUP_MEMBER = 590018;
    static final int ERR_CALL_NOT_FOUND = 175404;
    static final int ERR_CALL_BUSY = 175486;
    static final int ERR_CALL_REFUSED = 175603;
    static final int ERR_CALLEE_OFFLINE = 175704;

    private static volatile ImRelay current;

    /** account -> session of its current login */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** account -> events waiting for its next poll (or its next login when offline) */
    private final Map<String, List<Map<String, Object>>> queues = new HashMap<String, List<Map<String, Object>>>();
    /** every message sent, in order */
    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private long seq = 0;
    private long groupSeq = 80000;

    private static final class Group {
        String groupId;
        String name;
        String owner;
        final Set<String> members = new LinkedHashSet<String>();
    }

    private static final class StoredFile {
        String name;
        byte[] data;
    }

    private static final class Call {
        String callId;
        String caller;
        String callee;
        String callType;
        boolean answered;
    }

    public static void register(StandInServer s) {
        final ImRelay relay = relay();
        s.route("/im/*", new Route() {
            @Override
            public Object handle(Request req) throws Exception {
                return relay.handle(req);
            }
        });
    }

    // ---- calls other handlers of the stand-in server may make (e.g. topics that own a group) ----

    /** Creates a group (a new id "g8000N" when groupId is empty) with the owner as its first member;
     *  for a group that exists already, only adds the owner to it. Returns the group id. */
    public static String createGroup(String groupId, String name, String owner) {
        ImRelay r = relay();
        synchronized (r) {
            Group g = groupId == null ? null : r.groups.get(groupId);
            if (g != null) {
                if (owner != null) {
                    r.doJoin(g, owner, "JOIN");
                }
                return g.groupId;
            }
            return r.doCreateGroup(groupId, name, owner, null).groupId;
        }
    }

    /** Adds a member, creating the group when it does not exist yet. Returns 200 or 590017. */
    public static int addGroupMember(String groupId, String account) {
        ImRelay r = relay();
        synchronized (r) {
            Group g = r.groups.get(groupId);
            if (g == null) {
                r.doCreateGroup(groupId, groupId, account, null);
                return OK;
            }
            return r.doJoin(g, account, "JOIN");
        }
    }

    /** Removes a member. Returns 200, or 590010 when there is no such group. */
    public static int removeGroupMember(String groupId, String account) {
        ImRelay r = relay();
        synchronized (r) {
            Group g = r.groups.get(groupId);
            if (g == null) {
                return ERR_GROUP_NOT_EXIST;
            }
            r.doQuit(g, account);
            return OK;
        }
    }

    /** The members of a group (empty when there is no such group). */
    public static List<String> groupMembers(String groupId) {
        ImRelay r = relay();
        synchronized (r) {
            Group g = r.groups.get(groupId);
            return g == null ? new ArrayList<String>() : new ArrayList<String>(g.members);
        }
    }

    /** The relay's state (one per class loader, made on first use, so other handlers may call in at any time). */
    private static synchronized ImRelay relay() {
        if (current == null) {
            current = new ImRelay();
        }
        return current;
    }

    // ---- routes ----

    synchronized Object handle(Request req) throws Exception {
        String path = req.path == null ? "" : req.path;
        String op = path.startsWith("/im/") ? path.substring(4) : path;
        if (op.startsWith("file/")) {
            return file(req, op.substring(5));
        }
        if ("login".equals(op)) {
            return login(req);
        } else if ("logout".equals(op)) {
            return logout(req);
        } else if ("send".equals(op)) {
            return send(req);
        } else if ("poll".equals(op)) {
            return poll(req);
        } else if ("upload".equals(op)) {
            return upload(req);
        } else if ("messages".equals(op)) {
            return history(req);
        } else if ("group/create".equals(op)) {
            return groupCreate(req);
        } else if ("group/join".equals(op)) {
            return groupJoin(req);
        } else if ("group/quit".equals(op)) {
            return groupQuit(req);
        } else if ("group/invite".equals(op)) {
            return groupInvite(req);
        } else if ("group/members".equals(op)) {
            return groupMembers(req);
        } else if ("group/mine".equals(op)) {
            return groupMine(req);
        } else if ("call/make".equals(op)) {
            return callMake(req);
        } else if ("call/alerting".equals(op)) {
            return callSignal(req, "ALERTING");
        } else if ("call/accept".equals(op)) {
            return callSignal(req, "ANSWERED");
        } else if ("call/reject".equals(op)) {
            return callSignal(req, "FAILED");
        } else if ("call/release".equals(op)) {
            return callSignal(req, "RELEASED");
        }
        return reply(ERR_PARAM, "unknown IM route " + path, null);
    }

    /** account, pwd -> message = session; list = the messages and notices that waited while offline. */
    private Object login(Request req) {
        String account = req.param("account");
        if (account == null || "null".equals(account)) {
            return reply(ERR_PARAM, "no voip account", null);
        }
        String session = "S" + (++seq) + "-" + Long.toHexString(System.nanoTime());
        sessions.put(account, session);
        List<Map<String, Object>> offline = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : drain(account)) {
            // a call that rang while the account was away is over now
            if (!"call".equals(e.get("kind"))) {
                offline.add(e);
            }
        }
        Map<String, Object> r = reply(OK, session, offline);
        r.put("time", System.currentTimeMillis());
        return r;
    }

    private Object logout(Request req) {
        String account = req.param("account");
        String session = req.param("session");
        if (account != null && (session == null || session.equals(sessions.get(account)))) {
            sessions.remove(account);
            endCallsOf(account);
        }
        return reply(OK, "", null);
    }

    /**
     * from, to, type (TXT, FILE, IMAGE, VOICE, VIDEO, LOCATION, RICH_TEXT), msgId, userData, nickName,
     * body (JSON of the body: text, fileName, fileExt, remoteUrl, length, thumbnailUrl, duration,
     * latitude, longitude, title) or text for a plain text message.
     */
    private Object send(Request req) {
        String from = req.param("from");
        String to = req.param("to");
        if (from == null || to == null) {
            return reply(ERR_PARAM, "from and to are required", null);
        }
        List<String> recipients = new ArrayList<String>();
        Group g = groups.get(to);
        if (g != null) {
            for (String m : g.members) {
                if (!m.equals(from)) {
                    recipients.add(m);
                }
            }
        } else if (looksLikeGroup(to)) {
            return reply(ERR_GROUP_NOT_EXIST, "group " + to + " does not exist", null);
        } else {
            recipients.add(to);
        }
        String type = req.param("type") == null ? "TXT" : req.param("type");
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        if (req.param("body") != null) {
            JSONObject o = JSON.parseObject(req.param("body"));
            if (o != null) {
                body.putAll(o);
            }
        } else if (req.param("text") != null) {
            body.put("text", req.param("text"));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("kind", "msg");
        String msgId = req.param("msgId");
        m.put("msgId", msgId == null ? "M" + (++seq) + "-" + System.currentTimeMillis() : msgId);
        m.put("from", from);
        m.put("to", to);
        m.put("type", type);
        long time = System.currentTimeMillis();
        m.put("time", time);
        m.put("userData", req.param("userData"));
        m.put("nickName", req.param("nickName"));
        m.put("body", body);
        messages.add(m);
        for (String r : recipients) {
            queue(r).add(m);
        }
        Map<String, Object> r = reply(OK, (String) m.get("msgId"), null);
        r.put("time", time);
        return r;
    }

    /** account, session -> list = waiting events; a session replaced by a newer login gets 175004. */
    private Object poll(Request req) {
        String account = req.param("account");
        if (account == null) {
            return reply(ERR_PARAM, "no account", null);
        }
        String session = req.param("session");
        if (session != null && !session.equals(sessions.get(account))) {
            return reply(ERR_KICKED, "帐号已在其他地方登录", null);
        }
        return reply(OK, "", drain(account));
    }

    /** messages (account optional) -> every stored message, or those from or to the account. */
    private Object history(Request req) {
        String account = req.param("account");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages) {
            if (account == null || account.equals(m.get("from")) || account.equals(m.get("to"))) {
                list.add(m);
            }
        }
        return reply(OK, "", list);
    }

    /** name (query), raw body = the file's bytes -> message = "/im/file/<id>/<name>". */
    private Object upload(Request req) throws Exception {
        String name = req.param("name");
        if (name == null) {
            name = "file";
        }
        name = name.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        StoredFile f = new StoredFile();
        f.name = name;
        f.data = req.body == null ? new byte[0] : req.body;
        String id = "F" + (++seq);
        files.put(id, f);
        Map<String, Object> r = reply(OK, "/im/file/" + id + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"), null);
        r.put("length", f.data.length);
        return r;
    }

    private Object file(Request req, String rest) throws Exception {
        int slash = rest.indexOf('/');
        String id = slash < 0 ? rest : rest.substring(0, slash);
        StoredFile f = files.get(id);
        if (f == null) {
            throw new java.io.FileNotFoundException("no such file: " + rest);
        }
        req.contentType = contentType(f.name);
        return f.data;
    }

    private Object groupCreate(Request req) {
        String owner = req.param("owner") != null ? req.param("owner") : req.param("account");
        if (owner == null) {
            return reply(ERR_PARAM, "no owner", null);
        }
        String gid = req.param("groupId");
        if (gid != null && groups.containsKey(gid)) {
            return reply(ERR_GROUP_MEMBER_EXIST, "group exists", null);
        }
        Group g = doCreateGroup(gid, req.param("name"), owner, req.param("members"));
        return reply(OK, g.groupId, new ArrayList<String>(g.members));
    }

    private Object groupJoin(Request req) {
        Group g = groups.get(req.param("groupId") == null ? "" : req.param("groupId"));
        String account = req.param("account");
        if (account == null) {
            return reply(ERR_PARAM, "no account", null);
        }
        if (g == null) {
            return reply(ERR_GROUP_NOT_EXIST, "群组不存在", null);
        }
        int code = doJoin(g, account, "JOIN");
        return reply(code, g.groupId, null);
    }

    private Object groupQuit(Request req) {
        Group g = groups.get(req.param("groupId") == null ? "" : req.param("groupId"));
        String account = req.param("account");
        if (g == null) {
            return reply(ERR_GROUP_NOT_EXIST, "群组不存在", null);
        }
        if (account == null || !g.members.contains(account)) {
            return reply(ERR_NOT_GROUP_MEMBER, "不是群组成员", null);
        }
        doQuit(g, account);
        return reply(OK, g.groupId, null);
    }

    private Object groupInvite(Request req) {
        Group g = groups.get(req.param("groupId") == null ? "" : req.param("groupId"));
        if (g == null) {
            return reply(ERR_GROUP_NOT_EXIST, "群组不存在", null);
        }
        List<String> added = new ArrayList<String>();
        String members = req.param("members");
        if (members != null) {
            for (String m : members.split(",")) {
                m = m.trim();
                if (m.length() > 0 && doJoin(g, m, "INVITE") == OK) {
                    added.add(m);
                }
            }
        }
        return reply(OK, g.groupId, added);
    }

    private Object groupMembers(Request req) {
        Group g = groups.get(req.param("groupId") == null ? "" : req.param("groupId"));
        if (g == null) {
            return reply(ERR_GROUP_NOT_EXIST, "群组不存在", new ArrayList<String>());
        }
        return reply(OK, g.groupId, new ArrayList<String>(g.members));
    }

    private Object groupMine(Request req) {
        String account = req.param("account");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Group g : groups.values()) {
            if (account != null && g.members.contains(account)) {
                Map<String, Object> o = new LinkedHashMap<String, Object>();
                o.put("groupId", g.groupId);
                o.put("name", g.name);
                o.put("owner", g.owner);
                o.put("count", g.members.size());
                list.add(o);
            }
        }
        return reply(OK, "", list);
    }

    /** callId, from, to, type -> the callee (who must be logged in and free) gets an INCOMING call event. */
    private Object callMake(Request req) {
        String from = req.param("from");
        String to = req.param("to");
        if (from == null || to == null) {
            return reply(ERR_PARAM, "from and to are required", null);
        }
        String callId = req.param("callId") == null ? "C" + (++seq) + "-" + System.currentTimeMillis() : req.param("callId");
        if (!sessions.containsKey(to)) {
            return reply(ERR_CALLEE_OFFLINE, "对方不在线", null);
        }
        if (inCall(to) || inCall(from)) {
            return reply(ERR_CALL_BUSY, "对方正忙", null);
        }
        Call c = new Call();
        c.callId = callId;
        c.caller = from;
        c.callee = to;
        c.callType = req.param("type") == null ? "VOICE" : req.param("type");
        calls.put(callId, c);
        queue(to).add(callEvent(c, "INCOMING", 0));
        return reply(OK, callId, null);
    }

    /**
     * callId, account (the side acting; the callee for ALERTING/ANSWERED/FAILED), reason (reject only):
     * the other side gets the event; FAILED and RELEASED end the call.
     */
    private Object callSignal(Request req, String event) {
        String callId = req.param("callId");
        Call c = callId == null ? null : calls.get(callId);
        if (c == null) {
            return reply(ERR_CALL_NOT_FOUND, "通话不存在", null);
        }
        String account = req.param("account");
        String other;
        if ("RELEASED".equals(event)) {
            other = c.caller.equals(account) ? c.callee : c.caller;
        } else {
            other = c.caller;
        }
        int reason = 0;
        if ("FAILED".equals(event)) {
            reason = ERR_CALL_REFUSED;
            try {
                if (req.param("reason") != null && Integer.parseInt(req.param("reason")) > 0) {
                    reason = Integer.parseInt(req.param("reason"));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if ("ANSWERED".equals(event)) {
            c.answered = true;
        }
        if ("FAILED".equals(event) || "RELEASED".equals(event)) {
            calls.remove(callId);
        }
        queue(other).add(callEvent(c, event, reason));
        return reply(OK, callId, null);
    }

    // ---- helpers ----

    private Group doCreateGroup(String groupId, String name, String owner, String members) {
        Group g = new Group();
        g.groupId = groupId == null || groupId.length() == 0 ? "g" + (++groupSeq) : groupId;
        g.name = name == null ? g.groupId : name;
        g.owner = owner;
        if (owner != null) {
            g.members.add(owner);
        }
        if (members != null) {
            for (String m : members.split(",")) {
                if (m.trim().length() > 0) {
                    g.members.add(m.trim());
                }
            }
        }
        groups.put(g.groupId, g);
        return g;
    }

    private int doJoin(Group g, String account, String how) {
        if (g.members.contains(account)) {
            return ERR_GROUP_MEMBER_EXIST;
        }
        g.members.add(account);
        notice(g, account, how);
        return OK;
    }

    private void doQuit(Group g, String account) {
        if (g.members.remove(account)) {
            notice(g, account, "QUIT");
        }
    }

    /** A group notice to every other member: someone joined, was invited or quit. */
    private void notice(Group g, String member, String how) {
        Map<String, Object> n = new LinkedHashMap<String, Object>();
        n.put("kind", "notice");
        n.put("notice", how);
        n.put("groupId", g.groupId);
        n.put("groupName", g.name);
        n.put("member", member);
        n.put("time", System.currentTimeMillis());
        for (String m : g.members) {
            if (!m.equals(member)) {
                queue(m).add(n);
            }
        }
    }

    private Map<String, Object> callEvent(Call c, String event, int reason) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("kind", "call");
        e.put("event", event);
        e.put("callId", c.callId);
        e.put("from", c.caller);
        e.put("to", c.callee);
        e.put("callType", c.callType);
        e.put("reason", reason);
        return e;
    }

    private boolean inCall(String account) {
        for (Call c : calls.values()) {
            if (c.caller.equals(account) || c.callee.equals(account)) {
                return true;
            }
        }
        return false;
    }

    private void endCallsOf(String account) {
        for (Call c : new ArrayList<Call>(calls.values())) {
            if (c.caller.equals(account) || c.callee.equals(account)) {
                calls.remove(c.callId);
                queue(c.caller.equals(account) ? c.callee : c.caller).add(callEvent(c, "RELEASED", 0));
            }
        }
    }

    private List<Map<String, Object>> queue(String account) {
        List<Map<String, Object>> q = queues.get(account);
        if (q == null) {
            q = new ArrayList<Map<String, Object>>();
            queues.put(account, q);
        }
        return q;
    }

    private List<Map<String, Object>> drain(String account) {
        List<Map<String, Object>> q = queues.remove(account);
        return q == null ? new ArrayList<Map<String, Object>>() : q;
    }

    private static boolean looksLikeGroup(String id) {
        return id.length() > 1 && (id.charAt(0) == 'g' || id.charAt(0) == 'G') && Character.isDigit(id.charAt(1));
    }

    private static Map<String, Object> reply(int code, String message, Object list) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", String.valueOf(code));
        m.put("message", message == null ? "" : message);
        m.put("list", list == null ? new ArrayList<Object>() : list);
        return m;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".amr")) {
            return "audio/amr";
        } else if (n.endsWith(".wav")) {
            return "audio/wav";
        } else if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
