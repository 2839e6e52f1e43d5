/*
 * String helpers for files sent and received in chat: one reads a file's extension from its path,
 * the other gives the lowercase hex MD5 of a string.
 */
package com.calrotor.ydacommunity.activity.RongXin;

import java.security.MessageDigest;

/**
 * IM 收发文件用的小工具：扩展名和 MD5 文件名。
 */
public class DemoUtils {

    /** 扩展名（不含点），例如 "a/b/c.amr" 得 "amr"；没有扩展名得 ""，null 得 "" */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Handles both separator kinds, so a dot inside a folder name is ignored. "dir.v2/file"
        // gives "".
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        // A trailing dot gives "": "a." has nothing after the dot.
        if (dot > slash && dot < fileName.length() - 1) {
            return fileName.substring(dot + 1);
        }
        return "";
    }

    /** 小写十六进制 MD5 */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // null is hashed the same way as an empty string. The text is encoded as UTF-8 bytes
            // first.
            byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as
                // "ff". The result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java guarantees both MD5 and UTF-8, so in practice this is never reached.
            throw new IllegalStateException(e);
        }
    }
}
