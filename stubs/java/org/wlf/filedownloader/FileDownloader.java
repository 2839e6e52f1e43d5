/* Stand-in for wlf FileDownloader's FileDownloader (not served by any registry): real HTTP downloads into the
   configured folder on a pool of configured size; the file is written as <name>.temp and renamed when complete;
   network failures are retried the configured number of times. Every state goes to the registered listeners
   on the main Looper (so a listener registered right after start still hears the whole download). */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {

    private static final String TAG = "FileDownloader";

    private static volatile FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static int executorSize;
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> listeners =
            new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    /** 正在下载（或排队）的 url */
    private static final Set<String> active = Collections.synchronizedSet(new HashSet<String>());

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        configuration = config;
        if (executor == null || executorSize != config.downloadTaskSize) {
            if (executor != null) {
                executor.shutdown(); // 已开始的任务照常完成
            }
            executor = Executors.newFixedThreadPool(config.downloadTaskSize);
            executorSize = config.downloadTaskSize;
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public static void start(final String url) {
        final FileDownloadConfiguration config = configuration;
        ExecutorService pool;
        synchronized (FileDownloader.class) {
            pool = executor;
        }
        if (config == null || pool == null) {
            throw new IllegalStateException("FileDownloader.init(...) has not been called");
        }
        final DownloadFileInfo info = new DownloadFileInfo(url, config.fileDownloadDir, fileNameOf(url));
        if (!isHttpUrl(url)) {
            postFailed(url, info, new FileDownloadStatusFailReason(url, "url illegal: " + url,
                    FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, null));
            return;
        }
        if (!active.add(url)) {
            debug(config, "already downloading " + url);
            return;
        }
        postState(new Event() {
            public void deliver(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusWaiting(info);
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int retried = 0;
                    while (true) {
                        try {
                            download(config, info);
                            debug(config, "completed " + info.getFilePath());
                            postState(new Event() {
                                public void deliver(OnFileDownloadStatusListener l) {
                                    l.onFileDownloadStatusCompleted(info);
                                }
                            });
                            return;
                        } catch (FileDownloadStatusFailReason reason) {
                            debug(config, "failed " + url + ": " + reason.getMessage());
                            boolean retryable = !FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(reason.getType())
                                    && !FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(reason.getType());
                            if (retryable && retried < config.retryDownloadTimes) {
                                retried++;
                                final int times = retried;
                                postState(new Event() {
                                    public void deliver(OnFileDownloadStatusListener l) {
                                        l.onFileDownloadStatusRetrying(info, times);
                                    }
                                });
                                continue;
                            }
                            postFailed(url, info, reason);
                            return;
                        }
                    }
                } finally {
                    active.remove(url);
                }
            }
        });
    }

    private static void download(FileDownloadConfiguration config, final DownloadFileInfo info)
            throws FileDownloadStatusFailReason {
        String url = info.url;
        postState(new Event() {
            public void deliver(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusPreparing(info);
            }
        });
        File dir = new File(info.fileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileDownloadStatusFailReason(url, "cannot create folder " + dir,
                    FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
        }
        File temp = new File(dir, info.getTempFileName());
        File target = new File(dir, info.fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.connectTimeout);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new FileDownloadStatusFailReason(url, "HTTP status " + code,
                        FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
            }
            info.fileSize = conn.getContentLength();
            info.downloadedSize = 0;
            postState(new Event() {
                public void deliver(OnFileDownloadStatusListener l) {
                    l.onFileDownloadStatusPrepared(info);
                }
            });
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[16 * 1024];
                long start = System.currentTimeMillis();
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        float seconds = Math.max(0.001f, (now - start) / 1000f);
                        final float speed = info.downloadedSize / 1024f / seconds;
                        final long remaining = info.fileSize > 0 && speed > 0
                                ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                        postState(new Event() {
                            public void deliver(OnFileDownloadStatusListener l) {
                                l.onFileDownloadStatusDownloading(info, speed, remaining);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.fileSize > 0 && info.downloadedSize < info.fileSize) {
                throw new FileDownloadStatusFailReason(url, "connection closed at " + info.downloadedSize
                        + " of " + info.fileSize + " bytes", FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
            }
            if (target.exists() && !target.delete()) {
                throw new FileDownloadStatusFailReason(url, "cannot replace " + target,
                        FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
            }
            if (!temp.renameTo(target)) {
                throw new FileDownloadStatusFailReason(url, "cannot rename " + temp + " to " + target,
                        FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
            }
        } catch (FileDownloadStatusFailReason reason) {
            throw reason;
        } catch (MalformedURLException e) {
            throw new FileDownloadStatusFailReason(url, e.getMessage(), FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e);
        } catch (SocketTimeoutException e) {
            throw new FileDownloadStatusFailReason(url, e.getMessage(), FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT, e);
        } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
            throw new FileDownloadStatusFailReason(url, e.getMessage(), FileDownloadStatusFailReason.TYPE_NETWORK_DENIED, e);
        } catch (IOException e) {
            String msg = String.valueOf(e.getMessage());
            String type = msg.contains("ENOSPC") || msg.contains("No space")
                    ? FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL : FileDownloadStatusFailReason.TYPE_UNKNOWN;
            throw new FileDownloadStatusFailReason(url, msg, type, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://")) && fileNameOf(url).length() > 0;
    }

    /** url 路径的最后一段（不含查询串） */
    private static String fileNameOf(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int h = path.indexOf('#');
        if (h >= 0) path = path.substring(0, h);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private interface Event {
        void deliver(OnFileDownloadStatusListener listener);
    }

    private static void postState(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    event.deliver(l);
                }
            }
        });
    }

    private static void postFailed(final String url, final DownloadFileInfo info,
                                   final FileDownloadStatusFailReason reason) {
        postState(new Event() {
            public void deliver(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusFailed(url, info, reason);
            }
        });
    }

    private static void debug(FileDownloadConfiguration config, String message) {
        if (config.debugMode) {
            Log.d(TAG, message);
        }
    }
}
