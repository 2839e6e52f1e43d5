/* Stand-in backend (our own code, no vendor source) for the app's ASP.NET-style server: an HTTP server on
 * 127.0.0.1 (com.sun.net.httpserver) at the port of src/main/assets/server.properties, whose handlers keep
 * real state in a Store seeded from stubs/server/seed.json. Each area class registers its routes. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {

    /** 系统属性中保存正在运行的 HttpServer（JDK 类，各类加载器共享），以便换了类加载器时先停掉旧的 */
    private static final String RUNNING_KEY = "standin.httpserver";

    private static StandInServer running;

    /** 服务器的内存状态（用户等） */
    public final Store store;

    private final Map<String, Route> exact = new ConcurrentHashMap<String, Route>();
    private final List<String> prefixes = new ArrayList<String>();
    private final Map<String, Route> prefixRoutes = new ConcurrentHashMap<String, Route>();
    private HttpServer http;

    private StandInServer(File root, String address) {
        this.store = new Store(root, address);
    }

    /** 启动服务器（已在运行时直接返回它） */
    public static synchronized StandInServer start() {
        if (running != null) {
            return running;
        }
        File root = projectRoot();
        String address = readAddress(root);
        final StandInServer s = new StandInServer(root, address);
        Pictures.register(s);
        Account.register(s);
        Friends.register(s);
        Records.register(s);
        Misc.register(s);
        Posts.register(s);
        Topics.register(s);
        Albums.register(s);
        Nearby.register(s);
        ImRelay.register(s);
        s.listen(address);
        running = s;
        return running;
    }

    /** 丢掉全部状态，按种子重新启动（测试之间用） */
    public static synchronized StandInServer restart() {
        running = null;
        return start();
    }

    /**
     * 登记接口：key 为精确的 "路径?call=名称" 或 "路径"，或以 "*" 结尾的前缀（如 "/im/*"）。
     */
    public void route(String key, Route route) {
        if (key.endsWith("*")) {
            String prefix = key.substring(0, key.length() - 1);
            synchronized (prefixes) {
                if (!prefixes.contains(prefix)) {
                    prefixes.add(prefix);
                    Collections.sort(prefixes, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            return b.length() - a.length();
                        }
                    });
                }
            }
            prefixRoutes.put(prefix, route);
        } else {
            exact.put(key, route);
        }
    }

    // ---- HTTP ----

    private void listen(String address) {
        int colon = address.lastIndexOf(':');
        final int port = colon < 0 ? 18080 : Integer.parseInt(address.substring(colon + 1).trim());
        Object old = System.getProperties().get(RUNNING_KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        // 在守护线程里创建，分发线程继承守护属性，JVM 退出不必等它
        final Exception[] error = new Exception[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    http.createContext("/", new HttpHandler() {
                        @Override
                        public void handle(HttpExchange ex) throws IOException {
                            dispatch(ex);
                        }
                    });
                    http.setExecutor(executor());
                    http.start();
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        }, "standin-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + port, error[0]);
        }
        System.getProperties().put(RUNNING_KEY, http);
    }

    private static ExecutorService executor() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Request req = new Request();
        int status = 200;
        byte[] out;
        String type;
        try {
            req.path = Store.decode(ex.getRequestURI().getRawPath());
            Map<String, String> params = new LinkedHashMap<String, String>();
            Store.parseForm(ex.getRequestURI().getRawQuery(), params);
            req.body = readAll(ex.getRequestBody());
            req.soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().contains("x-www-form-urlencoded")) {
                Store.parseForm(new String(req.body, StandardCharsets.ISO_8859_1), params);
            }
            req.params = params;
            req.call = req.param("call");

            String full = req.call != null ? req.path + "?call=" + req.call : req.path;
            Route route = exact.get(full);
            if (route == null && req.call != null) {
                route = exact.get(req.path);
            }
            if (route == null) {
                synchronized (prefixes) {
                    for (String p : prefixes) {
                        if (full.startsWith(p)) {
                            route = prefixRoutes.get(p);
                            break;
                        }
                    }
                }
            }
            Object result;
            if (route == null) {
                status = 404;
                result = Reply.fail("没有这个接口：" + full);
            } else {
                try {
                    result = route.handle(req);
                } catch (IllegalArgumentException e) {
                    result = Reply.fail(e.getMessage());
                } catch (IllegalStateException e) {
                    result = Reply.fail(e.getMessage());
                } catch (FileNotFoundException e) {
                    status = 404;
                    result = Reply.fail(e.getMessage());
                }
            }
            if (result == null) {
                out = new byte[0];
                type = "text/plain; charset=utf-8";
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                type = req.contentType != null ? req.contentType : "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                out = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = JSON.toJSONString(Reply.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    // ---- 配置 ----

    /** 工程根目录：从当前目录向上找含 src/main/assets/server.properties 或 stubs/server 的目录 */
    private static File projectRoot() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, "src/main/assets/server.properties").isFile() || new File(d, "stubs/server").isDirectory()) {
                return d;
            }
        }
        return dir;
    }

    /** server.properties 的 server 项（host:port），读不到时为 127.0.0.1:18080 */
    private static String readAddress(File root) {
        File f = new File(root, "src/main/assets/server.properties");
        if (f.isFile()) {
            try {
                InputStream in = new FileInputStream(f);
                try {
                    Properties p = new Properties();
                    p.load(in);
                    String server = p.getProperty("server");
                    if (server != null && server.trim().length() > 0) {
                        return server.trim();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.err.println("[standin] cannot read " + f + ": " + e);
            }
        }
        return "127.0.0.1:18080";
    }
}
