/*
 * Sends blocking form POSTs to one server whose host:port is read from the server.properties asset
 * when the class is first used, with a fixed local address as the fallback. A caller builds an
 * instance from a path and a query that is already encoded, then calls getPlan for the raw reply
 * text or getList to parse that reply with fastjson. getList goes through getPlan, which goes
 * through post. Network and HTTP failures come back as null from getPlan and as an empty list from
 * getList, so callers never see an exception. The image server fields start out equal to host but
 * are public, static and can be reassigned.
 */
package com.calrotor.ydacommunity.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 同步（阻塞）的服务器请求：new Web(path, query).getPlan() 把 query 作为表单 POST 到 path，
 * 返回应答文本。须在后台线程调用。
 * 服务器地址读自 assets/server.properties 的 server 项（host:port）。
 */
public class Web {

    private static final String TAG = "Web";

    /** 服务器 host:port，读自 assets/server.properties */
    static final String host = readServer();

    /** 图片服务器（host:port），图片地址为 "http://" + imgServer + picture */
    public static String imgServer = host;
    /** 图片上传服务器（host:port） */
    public static String imgUServer = host;
    /** 网页与验证码图片服务器（host:port） */
    public static String webImage = host;
    /** 发送不校验密码的短信验证码 */
    public static String sendRandomCodeForNoMd5Pwd = "/sendRandomCodeForNoMd5Pwd";

    private final String path;
    private final String query;

    public Web(String path, String query) {
        this.path = path;
        this.query = query;
    }

    /**
     * 发出请求，返回应答文本；网络出错时返回 null。
     */
    public String getPlan() {
        try {
            // A null query is sent as an empty body of length 0. path is appended directly after
            // host:port, so it must begin with "/".
            return post("http://" + host + path, query == null ? "" : query);
        } catch (IOException e) {
            // Besides timeouts and connection errors, this also catches the IOException that post
            // throws for HTTP status 400 and above.
            Log.e(TAG, path + " 请求失败：" + e);
            return null;
        }
    }

    /**
     * 发出请求，把应答中的 list（或整个应答为数组时的该数组）解析为 clazz 的列表；
     * 失败时返回空列表。
     */
    public <T> List<T> getList(Class<T> clazz) {
        String text = getPlan();
        List<T> list = new ArrayList<T>();
        // A null (network failure) or blank reply gives an empty list without trying to parse it.
        if (text == null || text.trim().length() == 0) {
            return list;
        }
        try {
            Object parsed = JSON.parse(text);
            JSONArray array = null;
            // Two reply shapes are accepted: a bare array such as [{...},{...}] is used as is, and
            // an object such as {"list":[...]} gives its list key. Any other value, or an object
            // with no list key, leaves array null and the list empty.
            if (parsed instanceof JSONArray) {
                array = (JSONArray) parsed;
            } else if (parsed instanceof JSONObject) {
                array = ((JSONObject) parsed).getJSONArray("list");
            }
            if (array != null) {
                list.addAll(array.toJavaList(clazz));
            }
        } catch (Exception e) {
            Log.e(TAG, path + " 列表解析失败：" + e);
        }
        return list;
    }

    /** 以 UTF-8 表单 POST，返回应答正文 */
    static String post(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 15 s to connect and 30 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming needs the UTF-8 byte count, not the character count: "a=中" is
            // 3 characters but 5 bytes.
            byte[] body = form.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Any status of 400 or above becomes an IOException, so getInputStream is reached only
            // for lower codes.
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop. The whole body is
                // buffered and decoded once, so a multi-byte UTF-8 character split across two
                // reads is still decoded intact.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on both the normal path and the exception path, including the HTTP error throw.
            conn.disconnect();
        }
    }

    private static String readServer() {
        String server = null;
        try {
            InputStream in = App.getContext().getAssets().open("server.properties");
            try {
                Properties p = new Properties();
                p.load(in);
                server = p.getProperty("server");
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "读取 server.properties 失败，使用默认地址：" + e);
        }
        // A missing asset, a missing server key and a blank value all fall back to the default.
        // Surrounding whitespace is trimmed, so " host:80 " becomes "host:80".
        if (server == null || server.trim().length() == 0) {
            server = "127.0.0.1:18080";
        }
        return server.trim();
    }
}
