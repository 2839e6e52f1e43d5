/* Part of the Yuntongxun ECSDK stand-in (the SDK is not served by any registry): the HTTP link to the IM
   server's "/im/" routes (host:port from assets/server.properties, key "server"), the SDK's background
   worker and the hand-over of results to the main Looper. Internal to the SDK stand-in. */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ImClient {

    static final String TAG = "ECSDK";

    /** 操作成功 */
    static final int OK = 200;
    /** 请求超时（发送消息时服务器无响应） */
    static final int ERR_TIMEOUT = 171137;
    /** 连不上服务器 */
    static final int ERR_NETWORK = 171139;
    /** 帐号在别处登录 */
    static final int ERR_KICKED = 175004;
    /** 参数错误（如未登录） */
    static final int ERR_PARAM = 170012;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 15000;

    private static volatile String base;
    private static ExecutorService worker;

    private ImClient() {
    }

    /** "http://host:port" of the IM server, read once from the app's assets/server.properties. */
    static String base(Context context) {
        if (base == null) {
            String server = null;
            try {
                InputStream in = context.getAssets().open("server.properties");
                try {
                    Properties p = new Properties();
                    p.load(in);
                    server = p.getProperty("server");
                } finally {
                    in.close();
                }
            } catch (Throwable e) {
                Log.e(TAG, "server.properties unreadable, using 127.0.0.1:18080: " + e);
            }
            if (server == null || server.trim().length() == 0) {
                server = "127.0.0.1:18080";
            }
            base = "http://" + server.trim();
        }
        return base;
    }

    static String base() {
        return base == null ? "http://127.0.0.1:18080" : base;
    }

    /** Runs r on the main Looper. */
    static void ui(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the SDK's background worker (one thread: requests keep their order). */
    static synchronized void bg(Runnable r) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread t = new Thread(runnable, "ECSDK-worker");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        worker.execute(r);
    }

    static Map<String, String> form(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                m.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return m;
    }

    /** POSTs the form (urlencoded) to an /im/ route and returns the JSON reply. */
    static JSONObject post(String route, Map<String, String> form) throws IOException {
        byte[] body = encode(form).getBytes("UTF-8");
        HttpURLConnection c = open(base() + route);
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setFixedLengthStreamingMode(body.length);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            return json(read(c, null));
        } finally {
            c.disconnect();
        }
    }

    /** POSTs raw bytes (query in route), reporting progress as (total, sent). */
    static JSONObject upload(String route, byte[] data, Progress progress) throws IOException {
        HttpURLConnection c = open(base() + route);
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setFixedLengthStreamingMode(data.length);
            OutputStream out = c.getOutputStream();
            int chunk = 64 * 1024;
            for (int off = 0; off < data.length; off += chunk) {
                int n = Math.min(chunk, data.length - off);
                out.write(data, off, n);
                if (progress != null) {
                    progress.on(data.length, off + n);
                }
            }
            out.close();
            return json(read(c, null));
        } finally {
            c.disconnect();
        }
    }

    /** GETs a url (absolute, or an /im/ route) and returns its bytes, reporting progress as (total, read). */
    static byte[] get(String url, Progress progress) throws IOException {
        HttpURLConnection c = open(url.startsWith("http") ? url : base() + url);
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return read(c, progress);
        } finally {
            c.disconnect();
        }
    }

    static JSONObject getJson(String route, Map<String, String> query) throws IOException {
        return json(get(route + "?" + encode(query), null));
    }

    static String encode(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** The reply's numeric code (the server sends it as text). */
    static int code(JSONObject reply) {
        try {
            return Integer.parseInt(reply.optString("code", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    interface Progress {
        void on(int total, int done);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(READ_TIMEOUT);
        c.setUseCaches(false);
        return c;
    }

    private static byte[] read(HttpURLConnection c, Progress progress) throws IOException {
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        int total = c.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                if (progress != null) {
                    progress.on(total < 0 ? out.size() : total, out.size());
                }
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static JSONObject json(byte[] data) throws IOException {
        String text = new String(data, "UTF-8");
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("not a JSON reply: " + text);
        }
    }
}
