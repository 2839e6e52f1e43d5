/*
 * Formats epoch milliseconds as text in the device's time zone, using a caller-chosen pattern.
 */
package com.calrotor.ydacommunity.MapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定位相关的小工具
 */
public class Utils {

    /**
     * 把毫秒时间按格式转成文字（本地时区）
     *
     * @param time    毫秒时间（从 1970-01-01 UTC 起）
     * @param pattern 格式，为空时用 "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatUTC(long time, String pattern) {
        if (pattern == null || pattern.length() == 0) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // Builds a new formatter on every call, because SimpleDateFormat is not thread-safe.
        // Locale.CHINA decides the locale-dependent text, such as month or weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
