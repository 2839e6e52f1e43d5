/* Stand-in for wlf FileDownloader's FileDownloadConfiguration (not served by any registry): where downloads go,
   how many run at once, how often a failed one is retried, the connect timeout, and debug logging. */
package org.wlf.filedownloader;

import android.content.Context;

import java.io.File;

public class FileDownloadConfiguration {

    final Context context;
    final String fileDownloadDir;
    final int downloadTaskSize;
    final int retryDownloadTimes;
    final boolean debugMode;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        this.context = builder.context;
        this.fileDownloadDir = builder.fileDownloadDir;
        this.downloadTaskSize = builder.downloadTaskSize;
        this.retryDownloadTimes = builder.retryDownloadTimes;
        this.debugMode = builder.debugMode;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class Builder {

        private final Context context;
        private String fileDownloadDir;
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private boolean debugMode;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.fileDownloadDir = new File(this.context.getFilesDir(), "file_downloader").getAbsolutePath();
        }

        public Builder configFileDownloadDir(String dir) {
            if (dir != null && dir.length() > 0) {
                this.fileDownloadDir = dir;
            }
            return this;
        }

        /** 同时下载的任务数（1-10） */
        public Builder configDownloadTaskSize(int size) {
            this.downloadTaskSize = Math.max(1, Math.min(10, size));
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            this.retryDownloadTimes = Math.max(0, times);
            return this;
        }

        public Builder configDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /** 毫秒 */
        public Builder configConnectTimeout(int timeout) {
            this.connectTimeout = Math.max(1000, timeout);
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
