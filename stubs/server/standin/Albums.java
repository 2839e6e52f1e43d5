/* Stand-in backend (our own code, no vendor source) for the photo side of the app's server: albums with a cover
 * and a visibility (/Albums.aspx: list, create, update, delete, the photos of an album, adding and deleting
 * photos) and the photo wall (/PhotoWall.aspx: everyone's wall, my wall, adding and deleting). Pictures are
 * uploaded through the SOAP upload (Pictures) first; rows give their paths, which the app puts after
 * "http://" + Web.imgServer. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Albums {

    /** 一张照片（相册里的，或照片墙上的：album 为 null） */
    static final class Photo {
        String id;
        String userId;
        Album album;
        String name = "";
        String picture;
        String createTime;
    }

    /** 一个相册；mode "0" 所有人可见，"1" 仅好友，"2" 仅自己 */
    static final class Album {
        String id;
        String userId;
        String name;
        String mode = "0";
        String picture = "";
        String createTime;
        final List<Photo> photos = new ArrayList<Photo>();
    }

    private final Store store;
    final List<Album> albums = new ArrayList<Album>();
    /** 照片墙，按上传先后 */
    final List<Photo> wall = new ArrayList<Photo>();

    private Albums(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        final Albums a = new Albums(s.store);
        s.store.areas.put("albums", a);
        a.seed();
        Account.on(s, "/Albums.aspx?call=getAlbums", new Route() {
            public Object handle(Request r) { return a.getAlbums(r); }
        });
        Account.on(s, "/Albums.aspx?call=createAlbums", new Route() {
            public Object handle(Request r) { return a.createAlbums(r); }
        });
        Account.on(s, "/Albums.aspx?call=updateAlbums", new Route() {
            public Object handle(Request r) { return a.updateAlbums(r); }
        });
        Account.on(s, "/Albums.aspx?call=deleteAlbums", new Route() {
            public Object handle(Request r) { return a.deleteAlbums(r); }
        });
        Account.on(s, "/Albums.aspx?call=getAlbumsPhoto", new Route() {
            public Object handle(Request r) { return a.getAlbumsPhoto(r); }
        });
        Account.on(s, "/Albums.aspx?call=uploadPhotoItem", new Route() {
            public Object handle(Request r) { return a.uploadPhotoItem(r); }
        });
        Account.on(s, "/Albums.aspx?call=deletePhotoItem", new Route() {
            public Object handle(Request r) { return a.deletePhotoItem(r); }
        });
        Account.on(s, "/PhotoWall.aspx?call=getAllPhotoWallData", new Route() {
            public Object handle(Request r) { return a.getAllPhotoWallData(r); }
        });
        Account.on(s, "/PhotoWall.aspx?call=getMyPhotoWall", new Route() {
            public Object handle(Request r) { return a.getMyPhotoWall(r); }
        });
        Account.on(s, "/PhotoWall.aspx?call=uploadPhotoWall", new Route() {
            public Object handle(Request r) { return a.uploadPhotoWall(r); }
        });
        Account.on(s, "/PhotoWall.aspx?call=deleteMyPhotoWall", new Route() {
            public Object handle(Request r) { return a.deleteMyPhotoWall(r); }
        });
    }

    /** 起始的照片墙与一个相册（单色图片） */
    private void seed() {
        seedWall("lisi", "/upload/wall/seed_lisi_1.png", "#E0A060", "2024-04-27 18:00:00");
        seedWall("zhaoliu", "/upload/wall/seed_zhaoliu_1.png", "#60A0E0", "2024-04-28 08:30:00");
        seedWall("zhangsan", "/upload/wall/seed_zhangsan_1.png", "#80C080", "2024-04-29 12:00:00");
        if (store.user("zhangsan") != null) {
            Album al = new Album();
            al.id = store.nextId();
            al.userId = "zhangsan";
            al.name = "旅行";
            al.createTime = "2024-04-01 10:00:00";
            al.picture = picture("/upload/albums/seed_zhangsan_cover.png", "#4080C0");
            albums.add(al);
            Photo p = new Photo();
            p.id = store.nextId();
            p.userId = al.userId;
            p.album = al;
            p.picture = picture("/upload/albums/seed_zhangsan_1.png", "#C08040");
            p.createTime = "2024-04-01 10:05:00";
            al.photos.add(p);
        }
    }

    private void seedWall(String userId, String path, String color, String time) {
        if (store.user(userId) == null) {
            return;
        }
        Photo p = new Photo();
        p.id = store.nextId();
        p.userId = userId;
        p.picture = picture(path, color);
        p.createTime = time;
        wall.add(p);
    }

    private String picture(String path, String color) {
        if (!store.files.containsKey(path)) {
            // The seeded pictures are generated single-colour PNGs kept in store.files under their
            // path, made once per path. The app therefore loads a plain coloured square for each
            // seeded wall photo and album cover, not a real photo.
            store.files.put(path, Store.solidPng(color, 300));
        }
        return path;
    }

    // ---- 行 ----

    /** 相册一行（AlbumsInfo）：picture 为封面，没有封面时为第一张照片 */
    private Map<String, Object> row(Album al) {
        String cover = al.picture;
        if (cover.length() == 0 && !al.photos.isEmpty()) {
            cover = al.photos.get(0).picture;
        }
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("id", al.id);
        o.put("userId", al.userId);
        o.put("albumsName", al.name);
        o.put("picture", cover);
        o.put("mode", al.mode);
        o.put("createTime", al.createTime);
        return o;
    }

    /** 照片一行（AlbumsInfo）：相册名与可见范围取自所在相册，照片墙为 "照片墙" 与 "0" */
    private Map<String, Object> row(Photo p) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("id", p.id);
        o.put("userId", p.userId);
        o.put("albumsName", p.album == null ? "照片墙" : p.album.name);
        o.put("picture", p.picture);
        o.put("mode", p.album == null ? "0" : p.album.mode);
        o.put("createTime", p.createTime);
        return o;
    }

    /**
     * 上传结果里的图片路径：去掉 "success:" 与分隔符 "|_|"，本服务器的完整地址变回路径；没有时为 ""
     */
    private String path(String picture) {
        if (picture == null) {
            return "";
        }
        String own = "http://" + store.address;
        for (String p : picture.split("\\|_\\||\\*\\|-_-\\|\\*")) {
            p = p.trim();
            if (p.startsWith("success:")) {
                p = p.substring("success:".length()).trim();
            }
            if (p.startsWith(own + "/")) {
                p = p.substring(own.length());
            }
            if (p.length() > 0) {
                return p;
            }
        }
        return "";
    }

    /** 参数 name（去掉首尾空白）；空时应答"相册名不能为空！" */
    private static String albumName(Request r) {
        String name = r.param("name") == null ? "" : r.param("name").trim();
        if (name.length() == 0) {
            throw new IllegalArgumentException("相册名不能为空！");
        }
        return name;
    }

    /** me 刚上传的照片 picture，名为参数 name（album 为 null 时是照片墙上的） */
    private Photo newPhoto(Store.User me, Album al, Request r, String picture) {
        Photo p = new Photo();
        p.id = store.nextId();
        p.userId = me.userId;
        p.album = al;
        p.name = r.param("name") == null ? "" : r.param("name");
        p.picture = picture;
        p.createTime = Store.now();
        return p;
    }

    private static String mode(String mode) {
        return "1".equals(mode) || "2".equals(mode) ? mode : "0";
    }

    private Album album(String id) {
        for (Album al : albums) {
            if (al.id.equals(id)) {
                return al;
            }
        }
        return null;
    }

    private Album own(Store.User me, String id) {
        Album al = id == null ? null : album(id.trim());
        if (al == null) {
            throw new IllegalArgumentException("相册不存在或已删除");
        }
        if (!al.userId.equals(me.userId)) {
            throw new IllegalArgumentException("只能管理自己的相册");
        }
        return al;
    }

    // ---- 相册 ----

    /** friendUserId（相册主人）、userId、md5Pwd：相册列表，新的在前 */
    private Object getAlbums(Request r) {
        Store.User me = store.auth(r);
        Store.User owner = r.param("friendUserId") == null ? me : store.need(r.param("friendUserId"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = albums.size() - 1; i >= 0; i--) {
            if (albums.get(i).userId.equals(owner.userId)) {
                list.add(row(albums.get(i)));
            }
        }
        return Reply.ok(list);
    }

    /** name、mode、picture（封面路径）、userId、md5Pwd */
    private Object createAlbums(Request r) {
        Store.User me = store.auth(r);
        String name = albumName(r);
        Album al = new Album();
        al.id = store.nextId();
        al.userId = me.userId;
        al.name = name;
        al.mode = mode(r.param("mode"));
        al.picture = path(r.param("picture"));
        al.createTime = Store.now();
        albums.add(al);
        return Reply.okRow("相册创建成功", row(al));
    }

    /** name、mode、picture、id、userId、md5Pwd */
    private Object updateAlbums(Request r) {
        Store.User me = store.auth(r);
        Album al = own(me, r.param("id"));
        String name = albumName(r);
        al.name = name;
        al.mode = mode(r.param("mode"));
        String picture = path(r.param("picture"));
        if (picture.length() > 0) {
            al.picture = picture;
        }
        return Reply.okRow("相册修改成功", row(al));
    }

    /** id、userId、md5Pwd：删除相册与其中的照片 */
    private Object deleteAlbums(Request r) {
        Store.User me = store.auth(r);
        Album al = own(me, r.param("id"));
        albums.remove(al);
        return Reply.ok("相册删除成功", null);
    }

    /** id（相册）、userId、md5Pwd：照片，新的在前；按相册的可见范围 */
    private Object getAlbumsPhoto(Request r) {
        Store.User me = store.auth(r);
        Album al = r.param("id") == null ? null : album(r.param("id").trim());
        if (al == null) {
            return Reply.fail("相册不存在或已删除");
        }
        if (!al.userId.equals(me.userId)) {
            if ("2".equals(al.mode)) {
                return Reply.fail("此相册不对外公开！");
            }
            if ("1".equals(al.mode) && !store.areFriends(me.userId, al.userId)) {
                return Reply.fail("还未加对方为好友！");
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = al.photos.size() - 1; i >= 0; i--) {
            list.add(row(al.photos.get(i)));
        }
        return Reply.ok(list);
    }

    /** albumsId、name、picture（上传得到的路径）、userId、md5Pwd */
    private Object uploadPhotoItem(Request r) {
        Store.User me = store.auth(r);
        Album al = own(me, r.param("albumsId"));
        String picture = path(r.param("picture"));
        if (picture.length() == 0) {
            return Reply.fail("请先上传图片");
        }
        Photo p = newPhoto(me, al, r, picture);
        al.photos.add(p);
        return Reply.okRow("上传成功", row(p));
    }

    /** photoIds（"," 分隔）、userId、md5Pwd：删除自己相册里的照片 */
    private Object deletePhotoItem(Request r) {
        Store.User me = store.auth(r);
        List<String> ids = ids(r.param("photoIds"));
        int n = 0;
        for (Album al : albums) {
            for (Photo p : new ArrayList<Photo>(al.photos)) {
                if (ids.contains(p.id)) {
                    if (!al.userId.equals(me.userId)) {
                        return Reply.fail("只能删除自己的照片");
                    }
                    al.photos.remove(p);
                    n++;
                }
            }
        }
        if (n == 0) {
            return Reply.fail("照片不存在或已删除");
        }
        return Reply.ok("删除成功", null);
    }

    private static List<String> ids(String photoIds) {
        List<String> ids = new ArrayList<String>();
        if (photoIds != null) {
            for (String id : photoIds.split(",")) {
                if (id.trim().length() > 0) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    // ---- 照片墙 ----

    /** page、size、userId、md5Pwd：所有人的照片墙，新的在前（不含拉黑关系的人） */
    private Object getAllPhotoWallData(Request r) {
        Store.User me = store.auth(r);
        List<Photo> list = new ArrayList<Photo>();
        for (int i = wall.size() - 1; i >= 0; i--) {
            Photo p = wall.get(i);
            if (store.blacklist(me.userId).contains(p.userId) || store.blacklist(p.userId).contains(me.userId)) {
                continue;
            }
            list.add(p);
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Photo p : Friends.page(list, r.param("page"), r.param("size"), 40)) {
            rows.add(row(p));
        }
        return Reply.ok(rows);
    }

    /** userId、md5Pwd：我的照片墙，新的在前 */
    private Object getMyPhotoWall(Request r) {
        Store.User me = store.auth(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = wall.size() - 1; i >= 0; i--) {
            if (wall.get(i).userId.equals(me.userId)) {
                rows.add(row(wall.get(i)));
            }
        }
        return Reply.ok(rows);
    }

    /** name、picture（上传得到的路径）、userId、md5Pwd */
    private Object uploadPhotoWall(Request r) {
        Store.User me = store.auth(r);
        String picture = path(r.param("picture"));
        if (picture.length() == 0) {
            return Reply.fail("请先上传图片");
        }
        Photo p = newPhoto(me, null, r, picture);
        wall.add(p);
        return Reply.okRow("上传成功", row(p));
    }

    /** photoIds（"," 分隔）、userId、md5Pwd：删除我照片墙上的照片 */
    private Object deleteMyPhotoWall(Request r) {
        Store.User me = store.auth(r);
        List<String> ids = ids(r.param("photoIds"));
        int n = 0;
        for (Photo p : new ArrayList<Photo>(wall)) {
            if (ids.contains(p.id)) {
                if (!p.userId.equals(me.userId)) {
                    return Reply.fail("只能删除自己的照片");
                }
                wall.remove(p);
                n++;
            }
        }
        if (n == 0) {
            return Reply.fail("照片不存在或已删除");
        }
        return Reply.ok("删除成功", null);
    }
}
