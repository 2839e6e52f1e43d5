package com.calrotor.ydacommunity.view.filebrowser;

/**
 * 文件名工具
 */
public class FileUtils {

    /**
     * 得到文件的扩展名（带点），例如 "a/b.PDF" 得到 ".PDF"；没有扩展名时返回 ""。
     */
    public static String getExtension(String uri) {
        if (uri == null) {
            return "";
        }
        int slash = Math.max(uri.lastIndexOf('/'), uri.lastIndexOf('\\'));
        int dot = uri.lastIndexOf('.');
        if (dot > slash && dot >= 0) {
            return uri.substring(dot);
        }
        return "";
    }
}
