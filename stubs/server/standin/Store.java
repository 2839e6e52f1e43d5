/* Stand-in backend (our own code, no vendor source): the server's in-memory state (users, friends, friend
 * requests, blacklists, call records, the random-call queue, SMS and image codes, stored pictures), seeded from
 * stubs/server/seed.json, and the user shapes the app's models read. Handlers lock on the store. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class Store {

    /** 一个用户（种子与运行中的修改） */
    public static final class User {
        public String userId = "";
        public String userNo = "";
        /** 登录密码的 md5（比较时不分大小写） */
        public String md5Pwd = "";
        /** 交易密码的 md5 */
        public String tradePwd = "";
        public String phone = "";
        public String nickName = "";
        public String sex = "";
        public String birthday = "";
        public String signature = "";
        /** 头像图片路径，如 "/upload/face/10001.png" */
        public String face = "";
        /** 占位头像的颜色 "#RRGGBB" */
        public String color = "";
        public String lat = "";
        public String lon = "";
        public String province = "";
        public String city = "";
        public String voipAccount = "";
        public String voipPwd = "";
        public String subAccountSid = "";
        public String subToken = "";
        /** 爱好特长，"|_|" 分隔 */
        public String tag = "";
        public String emotion = "";
        public String sexuality = "";
        public String doing = "";
        public String hasResources = "";
        public String needResources = "";
        public String ilike = "";
        public String ihate = "";
        public String topic = "";
        /** 会员角色，如 "城市经理"（Configs.roles） */
        public String showLevel = "";
        public String userLevel = "";
        public String flowers = "";
        /** 最近登录时间 "yyyy/MM/dd HH:mm:ss" */
        public String loginTime = "";
        public String sessionId = "";
        /** 导师的 userId */
        public String tutorId = "";
    }

    /** 好友申请：status 1 待处理，2 已同意，3 已拒绝 */
    public static final class FriendRequest {
        public String id;
        public String fromUserId;
        public String toUserId;
        public String message = "";
        public String time;
        public String status = "1";
    }

    /** 通话记录（属于 owner） */
    public static final class CallRecord {
        public String id;
        public String ownerUserId;
        /** 对方 userId（找不到对方时为 callUserNo） */
        public String otherUserId = "";
        public String callUser = "";
        public String callUserNo = "";
        public String startTime = "";
        public String endTime = "";
    }

    /** 发出的短信验证码 */
    public static final class Sms {
        public String phone;
        public String userId;
        public String code;
        public long time;
        /** validataSMSCode 校验通过 */
        public boolean verified;
    }

    /** 用户，按 userId */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** 好友：userId -> (好友 userId -> 备注) */
    public final Map<String, Map<String, String>> friends = new HashMap<String, Map<String, String>>();
    public final List<FriendRequest> requests = new ArrayList<FriendRequest>();
    /** 黑名单：userId -> 被拉黑的 userId */
    public final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    public final List<CallRecord> calls = new ArrayList<CallRecord>();
    /** 随机通话队列中的 userId */
    public final Set<String> randomQueue = new LinkedHashSet<String>();
    /** 发出的短信验证码，按手机号 */
    public final Map<String, Sms> sms = new HashMap<String, Sms>();
    /** 图片验证码，按请求中的 phone 参数 */
    public final Map<String, String> captchas = new HashMap<String, String>();
    /** 存储的图片等文件：路径 -> 内容 */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** 其他区域的处理者自己的状态 */
    public final Map<String, Object> areas = new ConcurrentHashMap<String, Object>();

    /** 服务器 host:port */
    public final String address;
    private final Random random = new Random();
    private int seq = 1000;

    Store(File root, String address) {
        this.address = address;
        File seed = new File(root, "stubs/server/seed.json");
        if (seed.isFile()) {
            try {
                load(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                System.err.println("[standin] cannot read " + seed + ": " + e);
            }
        } else {
            System.err.println("[standin] no seed at " + seed);
        }
    }

    // ---- 种子 ----

    private void load(String text) {
        JSONObject seed = JSON.parseObject(text);
        JSONArray us = seed.getJSONArray("users");
        if (us != null) {
            for (int i = 0; i < us.size(); i++) {
                User u = us.getJSONObject(i).toJavaObject(User.class);
                if (u.subAccountSid.length() == 0) {
                    u.subAccountSid = "sub" + u.userNo;
                }
                if (u.subToken.length() == 0) {
                    u.subToken = md5(u.userId + ":" + u.voipAccount);
                }
                users.put(u.userId, u);
                if (u.face.length() > 0 && !files.containsKey(u.face)) {
                    files.put(u.face, solidPng(u.color, 120));
                }
            }
        }
        JSONArray fs = seed.getJSONArray("friends");
        if (fs != null) {
            for (int i = 0; i < fs.size(); i++) {
                JSONArray pair = fs.getJSONArray(i);
                befriend(pair.getString(0), pair.getString(1));
            }
        }
        JSONArray rs = seed.getJSONArray("requests");
        if (rs != null) {
            for (int i = 0; i < rs.size(); i++) {
                JSONObject o = rs.getJSONObject(i);
                FriendRequest r = new FriendRequest();
                r.id = nextId();
                r.fromUserId = o.getString("from");
                r.toUserId = o.getString("to");
                r.message = o.getString("message") == null ? "" : o.getString("message");
                r.time = o.getString("time") == null ? now() : o.getString("time");
                r.status = o.getString("status") == null ? "1" : o.getString("status");
                requests.add(r);
            }
        }
        JSONArray bs = seed.getJSONArray("blacklist");
        if (bs != null) {
            for (int i = 0; i < bs.size(); i++) {
                JSONArray pair = bs.getJSONArray(i);
                blacklist(pair.getString(0)).add(pair.getString(1));
            }
        }
        JSONArray q = seed.getJSONArray("randomQueue");
        if (q != null) {
            for (int i = 0; i < q.size(); i++) {
                randomQueue.add(q.getString(i));
            }
        }
        JSONArray cs = seed.getJSONArray("calls");
        if (cs != null) {
            for (int i = 0; i < cs.size(); i++) {
                JSONObject o = cs.getJSONObject(i);
                CallRecord c = new CallRecord();
                c.id = nextId();
                c.ownerUserId = o.getString("owner");
                c.otherUserId = o.getString("other");
                User other = users.get(c.otherUserId);
                c.callUser = other == null ? c.otherUserId : other.nickName;
                c.callUserNo = other == null ? c.otherUserId : other.voipAccount;
                c.startTime = o.getString("startTime");
                c.endTime = o.getString("endTime");
                calls.add(c);
            }
        }
    }

    // ---- 查找与校验 ----

    /** 新的编号（数字串） */
    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** 按 userId、userNo 或手机号找用户；找不到为 null */
    public User user(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        User u = users.get(key);
        if (u != null) {
            return u;
        }
        for (User x : users.values()) {
            if (key.equalsIgnoreCase(x.userId) || key.equals(x.userNo) || key.equals(x.phone)) {
                return x;
            }
        }
        return null;
    }

    /** 按 voip 账号找用户；找不到为 null */
    public User userByVoip(String voipAccount) {
        if (voipAccount == null) {
            return null;
        }
        for (User x : users.values()) {
            if (voipAccount.equals(x.voipAccount)) {
                return x;
            }
        }
        return null;
    }

    /** 找用户，找不到时抛出（应答 "用户不存在"） */
    public User need(String key) {
        User u = user(key);
        if (u == null) {
            throw new IllegalArgumentException("用户不存在");
        }
        return u;
    }

    /** 用请求的 userId、md5Pwd 认证当前用户；失败时抛出（应答失败消息） */
    public User auth(Request req) {
        return auth(req.param("userId"), req.param("md5Pwd"));
    }

    public User auth(String userId, String md5Pwd) {
        User u = user(userId);
        if (u == null || md5Pwd == null || !md5Pwd.equalsIgnoreCase(u.md5Pwd)) {
            throw new IllegalArgumentException("身份验证失败，请重新登录");
        }
        return u;
    }

    // ---- 好友与黑名单 ----

    public Map<String, String> friendsOf(String userId) {
        Map<String, String> m = friends.get(userId);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            friends.put(userId, m);
        }
        return m;
    }

    public boolean areFriends(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    public void befriend(String a, String b) {
        if (!friendsOf(a).containsKey(b)) {
            friendsOf(a).put(b, "");
        }
        if (!friendsOf(b).containsKey(a)) {
            friendsOf(b).put(a, "");
        }
    }

    public void unfriend(String a, String b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
    }

    public Set<String> blacklist(String userId) {
        Set<String> s = blacklists.get(userId);
        if (s == null) {
            s = new LinkedHashSet<String>();
            blacklists.put(userId, s);
        }
        return s;
    }

    // ---- 应答中的用户 ----

    /** 路径的完整地址 "http://host:port/path"；已是完整地址或为空时原样返回 */
    public String url(String path) {
        if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return "http://" + address + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * 用户资料（CommunityUserInfo、NearbyInfo、FriendInfo、User 的字段）；viewer 为查看者，
     * 决定 userRemark、distance、callTime 与是否给出 phone。
     */
    public Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", u.userNo);
        m.put("userId", u.userId);
        m.put("userNo", u.userNo);
        m.put("nickName", u.nickName);
        m.put("name", u.nickName);
        m.put("sex", u.sex);
        m.put("birthday", u.birthday);
        m.put("constellation", constellation(u.birthday));
        m.put("zodiac", zodiac(u.birthday));
        m.put("emotion", u.emotion);
        m.put("sexuality", u.sexuality);
        m.put("province", u.province);
        m.put("city", u.city);
        m.put("userFace", url(u.face));
        m.put("userFace_97", url(u.face));
        m.put("signature", u.signature);
        m.put("doing", u.doing);
        m.put("hasResources", u.hasResources);
        m.put("needResources", u.needResources);
        m.put("ilike", u.ilike);
        m.put("ihate", u.ihate);
        m.put("tag", u.tag);
        m.put("topic", u.topic);
        m.put("flowers", u.flowers);
        m.put("userLevel", u.userLevel);
        m.put("showLevel", u.showLevel);
        m.put("voipAccount", u.voipAccount);
        m.put("lat", u.lat);
        m.put("lon", u.lon);
        m.put("loginTime", u.loginTime);
        String remark = "";
        String distance = "";
        String callTime = "";
        String phone = "";
        if (viewer != null) {
            if (viewer != u) {
                String r = friendsOf(viewer.userId).get(u.userId);
                remark = r == null ? "" : r;
                distance = distance(viewer, u);
                for (CallRecord c : calls) {
                    if (viewer.userId.equals(c.ownerUserId) && u.userId.equals(c.otherUserId)) {
                        callTime = c.startTime;
                    }
                }
            }
            if (viewer == u || areFriends(viewer.userId, u.userId)) {
                phone = u.phone;
            }
        }
        m.put("userRemark", remark);
        m.put("distance", distance);
        m.put("callTime", callTime);
        m.put("phone", phone);
        return m;
    }

    /** 两人的距离（公里，两位小数）；缺坐标时为 "" */
    public static String distance(User a, User b) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(a.lat));
            double lon1 = Math.toRadians(Double.parseDouble(a.lon));
            double lat2 = Math.toRadians(Double.parseDouble(b.lat));
            double lon2 = Math.toRadians(Double.parseDouble(b.lon));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
            double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
            return String.format(java.util.Locale.US, "%.2f", km);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static final String[] ZODIAC = {"猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"};

    private static String zodiac(String birthday) {
        Calendar c = parseDay(birthday);
        return c == null ? "" : ZODIAC[c.get(Calendar.YEAR) % 12];
    }

    private static String constellation(String birthday) {
        Calendar c = parseDay(birthday);
        if (c == null) {
            return "";
        }
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int[] edge = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
                "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        return d < edge[m - 1] ? names[m - 1] : names[m];
    }

    private static Calendar parseDay(String day) {
        if (day == null || day.length() < 8) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(day.replace('/', '-'));
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- 工具 ----

    /** 现在 "yyyy-MM-dd HH:mm:ss" */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 现在 "yyyy/MM/dd HH:mm:ss"（loginTime 的格式） */
    public static String nowSlash() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /** n 位数字的随机码 */
    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        synchronized (random) {
            for (int i = 0; i < n; i++) {
                sb.append(random.nextInt(10));
            }
        }
        return sb.toString();
    }

    public static String newSession() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 一张单色的 PNG（size×size）；color 为 "#RRGGBB"，无效时为灰色 */
    public static byte[] solidPng(String color, int size) {
        Color c;
        try {
            c = Color.decode(color);
        } catch (RuntimeException e) {
            c = Color.GRAY;
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, size, size);
        g.dispose();
        return png(img);
    }

    public static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 百分号解码（UTF-8，"+" 为空格，无效的 "%" 原样保留） */
    static String decode(String s) {
        if (s == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        boolean latin = true;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xff) {
                latin = false;
                break;
            }
        }
        if (!latin) {
            in = s.getBytes(StandardCharsets.UTF_8);
        }
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        if (b >= '0' && b <= '9') return b - '0';
        if (b >= 'a' && b <= 'f') return b - 'a' + 10;
        if (b >= 'A' && b <= 'F') return b - 'A' + 10;
        return -1;
    }

    /** 把 "a=1&b=2" 解码后放入 into（已有的键被覆盖） */
    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }
}
