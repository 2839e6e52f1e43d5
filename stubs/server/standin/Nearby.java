/* Stand-in backend (our own code, no vendor source) for the nearby side of the app's server
 * (/Nearby.aspx?call=getAllNearbyUser): the other users ranked by their great-circle distance from the
 * position sent, filtered by sex, distance, last login, age bands, member role and a search text, in pages.
 * Positions are kept by the account side (/CommunityUser.aspx?call=update_lat_lon, login). */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the nearby-user query for the signed-in caller. The origin comes from the lat and lon
 * parameters, falling back to the caller's stored position, and the query fails when neither gives
 * a valid coordinate. Every other user with a valid position and no blacklist entry in either
 * direction is kept only if they pass the distance limit, sex, login, age-band, role and
 * case-insensitive search filters. A distance of 0 or 100000000 metres and above means no limit,
 * and days 1 means one hour while any higher value means one day. Hits are sorted nearest first by
 * haversine kilometres, paged with Friends.page, and returned as profiles with a two-decimal
 * distance.
 */
public final class Nearby {

    /** 会员角色（Configs.roles），"全部会员" 为不限 */
    private static final String[] ROLES = {"城市总裁", "城市经理", "城市总监", "城市CEO", "联盟商家"};

    private final Store store;

    private Nearby(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Nearby n = new Nearby(s.store);
        Account.on(s, "/Nearby.aspx?call=getAllNearbyUser", new Route() {
            public Object handle(Request r) { return n.getAllNearbyUser(r); }
        });
    }

    /** 一个候选人与其距离（公里） */
    private static final class Hit {
        Store.User user;
        double km;
    }

    /**
     * lat、lon（缺时用我存的位置）、sex（"男"、"女"，"全部" 为不限）、distance（米，100000000 为不限）、
     * days（最近登录，如筛选框所列："0" 不限，"1" 为 1 小时内，"2" 为 1 天内）、years（年龄段 "1,2,..."：
     * "0" 不限；1 为 25 岁及以下，2 为 26–35，3 为 36–45，4 为 46 及以上）、showLevel（会员角色，"全部会员" 不限）、search（昵称、用户名、
     * 签名、爱好、城市里含有）、page、size、userId、md5Pwd。
     * list 为用户资料（NearbyInfo），distance 为到所给位置的公里数，近的在前；不含自己和拉黑关系的人。
     */
    private Object getAllNearbyUser(Request r) {
        Store.User me = store.auth(r);
        double[] origin = point(r.param("lat"), r.param("lon"));
        if (origin == null) {
            origin = point(me.lat, me.lon);
        }
        if (origin == null) {
            return Reply.fail("还没有您的位置，请开启定位后重试");
        }
        String sex = r.param("sex");
        double maxKm = Double.MAX_VALUE;
        try {
            double meters = Double.parseDouble(r.param("distance") == null ? "0" : r.param("distance").trim());
            if (meters > 0 && meters < 100000000) {
                maxKm = meters / 1000.0;
            }
        } catch (NumberFormatException e) {
            // 不限
        }
        int days = Friends.parse(r.param("days"), 0);
        List<String> bands = new ArrayList<String>();
        if (r.param("years") != null) {
            for (String b : r.param("years").split(",")) {
                if (b.trim().length() > 0 && !"0".equals(b.trim())) {
                    bands.add(b.trim());
                }
            }
        }
        String role = r.param("showLevel");
        boolean byRole = false;
        for (String x : ROLES) {
            if (x.equals(role)) {
                byRole = true;
            }
        }
        String search = r.param("search") == null ? "" : r.param("search").trim().toLowerCase(Locale.ROOT);

        List<Hit> hits = new ArrayList<Hit>();
        for (Store.User u : store.users.values()) {
            if (u == me || store.blacklist(me.userId).contains(u.userId) || store.blacklist(u.userId).contains(me.userId)) {
                continue;
            }
            double[] at = point(u.lat, u.lon);
            if (at == null) {
                continue;
            }
            double km = haversine(origin, at);
            if (km > maxKm) {
                continue;
            }
            if (("男".equals(sex) || "女".equals(sex)) && !u.sex.contains(sex)) {
                continue;
            }
            if (days > 0 && !loggedInWithin(u.loginTime, days == 1 ? 60L * 60 * 1000 : 24L * 60 * 60 * 1000)) {
                continue;
            }
            if (!bands.isEmpty() && !bands.contains(band(u.birthday))) {
                continue;
            }
            if (byRole && !role.equals(u.showLevel)) {
                continue;
            }
            if (search.length() > 0 && !matches(u, search)) {
                continue;
            }
            Hit h = new Hit();
            h.user = u;
            h.km = km;
            hits.add(h);
        }
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                return Double.compare(a.km, b.km);
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Hit h : Friends.page(hits, r.param("page"), r.param("size"), 15)) {
            Map<String, Object> o = store.profile(h.user, me);
            o.put("distance", String.format(Locale.US, "%.2f", h.km));
            list.add(o);
        }
        return Reply.ok(list);
    }

    private static double[] point(String lat, String lon) {
        try {
            double a = Double.parseDouble(lat.trim());
            double b = Double.parseDouble(lon.trim());
            if (Double.isNaN(a) || Double.isNaN(b) || Math.abs(a) > 90 || Math.abs(b) > 180) {
                return null;
            }
            return new double[]{a, b};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 两点的大圆距离（公里） */
    private static double haversine(double[] p, double[] q) {
        double lat1 = Math.toRadians(p[0]);
        double lat2 = Math.toRadians(q[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(q[1] - p[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** loginTime（"yyyy/MM/dd HH:mm:ss" 或 "yyyy-MM-dd HH:mm:ss"）在 millis 毫秒内 */
    private static boolean loggedInWithin(String loginTime, long millis) {
        if (loginTime == null || loginTime.trim().length() == 0) {
            return false;
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(loginTime.trim().replace('/', '-'));
            return System.currentTimeMillis() - d.getTime() <= millis;
        } catch (ParseException e) {
            return false;
        }
    }

    /** 年龄段编号，生日无效时为 "" */
    private static String band(String birthday) {
        String age = Topics.age(birthday);
        if (age.length() == 0) {
            return "";
        }
        int a = Integer.parseInt(age);
        if (a <= 25) {
            return "1";
        }
        if (a <= 35) {
            return "2";
        }
        if (a <= 45) {
            return "3";
        }
        return "4";
    }

    private static boolean matches(Store.User u, String search) {
        String[] fields = {u.nickName, u.userId, u.userNo, u.signature, u.tag, u.city};
        for (String f : fields) {
            if (f != null && f.toLowerCase(Locale.ROOT).contains(search)) {
                return true;
            }
        }
        return false;
    }
}
