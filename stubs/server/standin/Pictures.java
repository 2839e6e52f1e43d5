/* Stand-in backend (our own code, no vendor source) for the picture side of the app's server: stored pictures
 * under "/upload/...", the image captcha "/ashx/ImgCode.ashx" (a generated PNG; the code is remembered for the
 * phone/account it was asked for), and the ASP.NET SOAP upload service "/ImageServiceUpLoad.asmx" that takes a
 * picture in base64 chunks and answers "success:<path>". */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves three routes over the shared Store. Stored files are returned by path, with a content
 * type taken from the extension. The captcha draws the code from store.digits(4) as seven-segment
 * bars over 60 noise dots on a 100x40 PNG, keyed by the phone parameter or the empty key. The SOAP
 * upload takes the first element under Body as the method and refuses a SOAPAction header that
 * differs from the namespace plus that method. It reads the method's child elements as arguments
 * and appends base64 chunks per path, with tag 0 or a new path starting over. The joined bytes are
 * saved after every chunk. A method containing "face" with a known userNo also sets that user's
 * face. Errors come back as soap:Client faults.
 */
public final class Pictures {

    private static final String NAMESPACE = "http://mynameislin.cn/";

    /** 上传中的文件：路径 -> 已收到的内容 */
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
    private final Store store;
    private final Random random = new Random();

    private Pictures(Store store) {
        this.store = store;
    }

    public static void register(StandInServer s) {
        System.setProperty("java.awt.headless", "true");
        final Pictures p = new Pictures(s.store);
        s.route("/upload/*", new Route() {
            @Override
            public Object handle(Request req) throws Exception {
                return p.file(req);
            }
        });
        s.route("/ashx/ImgCode.ashx", new Route() {
            @Override
            public Object handle(Request req) throws Exception {
                return p.captcha(req);
            }
        });
        s.route("/ImageServiceUpLoad.asmx", new Route() {
            @Override
            public Object handle(Request req) throws Exception {
                return p.upload(req);
            }
        });
    }

    /** GET 一张存储的图片 */
    private Object file(Request req) throws FileNotFoundException {
        byte[] data = store.files.get(req.path);
        if (data == null) {
            throw new FileNotFoundException("没有这个文件：" + req.path);
        }
        req.contentType = contentType(req.path);
        return data;
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    /** 图片验证码：画出 4 位数字，记在 phone 参数名下 */
    private Object captcha(Request req) {
        String key = req.param("phone") == null ? "" : req.param("phone");
        String code = store.digits(4);
        synchronized (store) {
            store.captchas.put(key, code);
        }
        req.contentType = "image/png";
        return Store.png(drawCode(code));
    }

    /** 七段数码样式的数字，带干扰点 */
    private BufferedImage drawCode(String code) {
        int w = 100, h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0F0));
        g.fillRect(0, 0, w, h);
        synchronized (random) {
            for (int i = 0; i < 60; i++) {
                g.setColor(new Color(random.nextInt(0xFFFFFF)));
                g.fillRect(random.nextInt(w), random.nextInt(h), 2, 2);
            }
        }
        g.setColor(new Color(0x203060));
        // 段：a 上、b 右上、c 右下、d 下、e 左下、f 左上、g 中
        int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < code.length(); i++) {
            int bits = segs[code.charAt(i) - '0'];
            int x = 10 + i * 22, y = 6, sw = 14, sh = 13, t = 3;
            if ((bits & 0x01) != 0) g.fillRect(x, y, sw, t);
            if ((bits & 0x02) != 0) g.fillRect(x + sw - t, y, t, sh);
            if ((bits & 0x04) != 0) g.fillRect(x + sw - t, y + sh, t, sh);
            if ((bits & 0x08) != 0) g.fillRect(x, y + 2 * sh - t, sw, t);
            if ((bits & 0x10) != 0) g.fillRect(x, y + sh, t, sh);
            if ((bits & 0x20) != 0) g.fillRect(x, y, t, sh);
            if ((bits & 0x40) != 0) g.fillRect(x, y + sh - 1, sw, t);
        }
        g.dispose();
        return img;
    }

    /**
     * SOAP 1.1 上传：方法元素的子元素为参数（image 为 base64 分块，fileName，tag 为块序号，
     * userNo、albumsId 可选）。按 fileName 拼接各块并存为 "/upload/<目录>/<fileName>"，
     * 应答结果 "success:<路径>"。方法名含 "face" 且带 userNo 时，该图成为那个用户的头像。
     */
    private Object upload(Request req) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(req.body));
        Element body = null;
        for (Element e = first(doc.getDocumentElement()); e != null; e = next(e)) {
            if ("Body".equals(local(e))) {
                body = e;
            }
        }
        Element call = body == null ? null : first(body);
        if (call == null) {
            return fault(req, "no method element in the SOAP body");
        }
        String method = local(call).trim();
        // ASP.NET 按 SOAPAction 头分派：头与方法名不符时不认这个请求
        if (req.soapAction != null && !req.soapAction.replace("\"", "").equals(NAMESPACE + method)) {
            return fault(req, "Server did not recognize the value of HTTP Header SOAPAction: " + req.soapAction);
        }
        Map<String, String> args = new LinkedHashMap<String, String>();
        for (Element e = first(call); e != null; e = next(e)) {
            args.put(local(e), e.getTextContent());
        }
        String fileName = args.get("fileName");
        String image = args.get("image");
        if (fileName == null || fileName.trim().length() == 0 || image == null) {
            return fault(req, "fileName and image are required");
        }
        fileName = new java.io.File(fileName.trim()).getName();
        String path = "/upload/" + folder(method) + "/" + fileName;
        byte[] chunk = Base64.getMimeDecoder().decode(image);
        int tag = 0;
        try {
            tag = Integer.parseInt(args.get("tag") == null ? "0" : args.get("tag").trim());
        } catch (NumberFormatException e) {
            tag = 0;
        }
        synchronized (store) {
            ByteArrayOutputStream buf = uploads.get(path);
            if (buf == null || tag == 0) {
                buf = new ByteArrayOutputStream();
                uploads.put(path, buf);
            }
            buf.write(chunk);
            store.files.put(path, buf.toByteArray());
            String userNo = args.get("userNo");
            if (method.toLowerCase().contains("face") && userNo != null) {
                Store.User u = store.user(userNo.trim());
                if (u != null) {
                    u.face = path;
                }
            }
        }
        return soap(req, method, "success:" + path);
    }

    private static String folder(String method) {
        if ("upPhotoWall".equals(method)) return "wall";
        if ("upAlbumsPhoto".equals(method) || "upAlbumsPicturePhoto".equals(method)) return "albums";
        if ("uploadMoodImage".equals(method)) return "mood";
        if (method.toLowerCase().contains("face")) return "face";
        return method.toLowerCase().replaceAll("[^a-z0-9_]", "");
    }

    private static byte[] soap(Request req, String method, String result) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + NAMESPACE + "\">"
                + "<" + method + "Result>" + escape(result) + "</" + method + "Result>"
                + "</" + method + "Response></soap:Body></soap:Envelope>";
        req.contentType = "text/xml; charset=utf-8";
        return xml.getBytes("UTF-8");
    }

    private static byte[] fault(Request req, String message) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        req.contentType = "text/xml; charset=utf-8";
        return xml.getBytes("UTF-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String local(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    private static Element next(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }
}
