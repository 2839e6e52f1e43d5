/* Stand-in for xUtils 2's HttpUtils (not served by any registry): downloads a URL into a file with
 * java.net.HttpURLConnection on a background thread; the RequestCallBack's onLoading, onSuccess and
 * onFailure run on the main Looper. autoResume continues a partial file with a Range request;
 * autoRename takes the file name from the reply's Content-Disposition. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");
    /** Least time between two onLoading calls, in ms (the last one is always sent). */
    private static final long PROGRESS_INTERVAL = 100;

    private final int timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** connTimeout: connect and read timeout in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * Returns nothing, where xUtils 2 returns an HttpHandler that can cancel the download; no
     * onStart call is made.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, new File(target), autoResume, autoRename, callback);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e),
                                    String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private File fetch(String url, File file, boolean autoResume, boolean autoRename,
                       final RequestCallBack<File> callback) throws IOException, HttpException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new HttpException("cannot create folder " + dir);
        }
        long existing = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) {
                // The partial file is already whole.
                return file;
            }
            if (code >= 300) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage() + " for " + url);
            }
            boolean append = existing > 0 && code == 206;
            long done = append ? existing : 0;
            long length = conn.getContentLength();
            final long total = length < 0 ? -1 : length + done;

            if (autoRename) {
                String disposition = conn.getHeaderField("Content-Disposition");
                if (disposition != null) {
                    Matcher m = FILENAME.matcher(disposition);
                    if (m.find()) {
                        String name = new File(m.group(1).trim()).getName();
                        if (name.length() > 0) {
                            file = new File(dir, name);
                        }
                    }
                }
            }

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // The gap is fixed at 100 ms here, where xUtils 2 takes it from the callback's
                    // rate, which defaults to 1000 ms.
                    if (now - lastPost >= PROGRESS_INTERVAL) {
                        lastPost = now;
                        postLoading(callback, total, done);
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            postLoading(callback, total, done);
            return file;
        } finally {
            conn.disconnect();
        }
    }

    private void postLoading(final RequestCallBack<File> callback, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }
}
