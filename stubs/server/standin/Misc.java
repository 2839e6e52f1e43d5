/* Stand-in backend (our own code, no vendor source) for the small lookups of the app's server: the city list
 * (/Citys.aspx?call=getCitys), the newest published app versions (/Version.aspx?call=getVersion, the community
 * app and, with app=chuangye, the mall app) and their installers, served by this server under "/download/". */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves a fixed city list numbered from 1 in array order and the latest version of each app.
 * Versions are kept in a map keyed by app name, and a missing app parameter means the empty key.
 * Each version published gets a small in-memory zip holding a version text as its installer. The
 * download route returns that zip for a matching path; an unknown path throws
 * FileNotFoundException.
 */
public final class Misc {

    /** 城市（地级市及直辖市），热门城市在前 */
    private static final String[] CITIES = {
            "北京市", "上海市", "广州市", "深圳市", "武汉市", "天津市", "重庆市", "成都市", "厦门市", "昆明市",
            "杭州市", "西安市", "三亚市", "长沙市", "株洲市", "湘潭市", "衡阳市", "岳阳市", "常德市", "郴州市",
            "南京市", "苏州市", "无锡市", "宁波市", "温州市", "合肥市", "福州市", "泉州市", "南昌市", "济南市",
            "青岛市", "郑州市", "洛阳市", "石家庄市", "太原市", "呼和浩特市", "沈阳市", "大连市", "长春市",
            "哈尔滨市", "南宁市", "桂林市", "海口市", "贵阳市", "拉萨市", "兰州市", "西宁市", "银川市",
            "乌鲁木齐市", "东莞市", "佛山市", "珠海市", "汕头市", "惠州市", "中山市"};

    /** 一个发布的版本 */
    private static final class Version {
        String app;
        String name;
        String version;
        String desc;
        /** 安装包在本服务器上的路径，如 "/download/ydacommunity.apk" */
        String path;
        byte[] apk;
    }

    private final Store store;
    /** 应用 -> 最新版本（"" 为社区应用，"chuangye" 为商城应用） */
    private final Map<String, Version> versions = new LinkedHashMap<String, Version>();

    private Misc(Store store) {
        this.store = store;
        publish("", "远大社区", "1.0", "修复了一些问题，体验更流畅。", "/download/ydacommunity.apk");
        publish("chuangye", "示例商城", "2.0", "商城应用。", "/download/chuangye.apk");
    }

    public static void register(StandInServer s) {
        final Misc m = new Misc(s.store);
        s.store.areas.put("misc", m);
        s.route("/Citys.aspx?call=getCitys", new Route() {
            @Override
            public Object handle(Request req) {
                return m.getCitys();
            }
        });
        s.route("/Version.aspx?call=getVersion", new Route() {
            @Override
            public Object handle(Request req) {
                return m.getVersion(req);
            }
        });
        s.route("/download/*", new Route() {
            @Override
            public Object handle(Request req) throws Exception {
                return m.download(req);
            }
        });
    }

    /** 记下一个版本，安装包是一个小的 zip（APK 的格式），内有版本说明 */
    public void publish(String app, String name, String version, String desc, String path) {
        Version v = new Version();
        v.app = app;
        v.name = name;
        v.version = version;
        v.desc = desc;
        v.path = path;
        v.apk = installer(v);
        versions.put(app, v);
    }

    /** list = [{id, areaName}] */
    private Object getCitys() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < CITIES.length; i++) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("id", i + 1);
            c.put("areaName", CITIES[i]);
            list.add(c);
        }
        return Reply.ok(list);
    }

    /** app（可选，"chuangye" 为商城）-> list = {version, downloadUrl, name, desc} */
    private Object getVersion(Request req) {
        String app = req.param("app") == null ? "" : req.param("app");
        Version v;
        synchronized (store) {
            v = versions.get(app);
        }
        if (v == null) {
            return Reply.fail("没有这个应用的版本：" + app);
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("version", v.version);
        item.put("downloadUrl", store.url(v.path));
        item.put("name", v.name);
        item.put("desc", v.desc);
        return Reply.ok(item);
    }

    /** GET 安装包 */
    private Object download(Request req) throws FileNotFoundException {
        synchronized (store) {
            for (Version v : versions.values()) {
                if (v.path.equals(req.path)) {
                    req.contentType = "application/vnd.android.package-archive";
                    return v.apk;
                }
            }
        }
        throw new FileNotFoundException("没有这个文件：" + req.path);
    }

    private static byte[] installer(Version v) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(buf);
            zip.putNextEntry(new ZipEntry("META-INF/VERSION.txt"));
            zip.write((v.name + " " + v.version + "\n" + v.desc + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
