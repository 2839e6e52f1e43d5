/*
 * Computes an MD5 digest of a string's UTF-8 bytes and returns it as 32 uppercase hex digits, two
 * per digest byte. A null input is hashed as the empty string.
 */
package com.calrotor.ydacommunity.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：getMD5ofStr 返回 32 位大写十六进制串（UTF-8 编码后计算）。
 */
public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public String getMD5ofStr(String inbuf) {
        if (inbuf == null) {
            inbuf = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(inbuf.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The & 0x0f undoes sign extension. Byte 0xF3 is -13, and -13 >> 4 gives -1, which
                // masks to 15, so the output is 'F' then '3'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are wrapped because every Java platform must provide MD5 and
            // UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
