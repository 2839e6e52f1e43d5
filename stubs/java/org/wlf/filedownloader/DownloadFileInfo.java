/* Stand-in for wlf FileDownloader's DownloadFileInfo (not served by any registry): one download: its url, the
   folder, the final file name (the url's last path segment) and the temp file it is written to first. */
package org.wlf.filedownloader;

import java.io.File;

public class DownloadFileInfo {

    final String url;
    final String fileDir;
    final String fileName;
    volatile long fileSize = -1;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getTempFileName() {
        return fileName + ".temp";
    }

    public String getFilePath() {
        return new File(fileDir, fileName).getAbsolutePath();
    }
}
