/*
 * Derives age, Chinese zodiac animal and star sign from birth data using fixed lookup tables. Each
 * method is independent and stateless.
 */
package com.calrotor.ydacommunity.util;

import java.util.Calendar;

/**
 * 由出生日期算年龄、生肖和星座。
 */
public class ConstellationUtil {

    /**
     * The order lets year % 12 index the table directly: 2000 % 12 = 8 gives 龙.
     */
    private static final String[] ZODIAC = {"猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"};

    /**
     * Capricorn appears at both ends, so index 12 (late December) needs no wrap-around.
     */
    private static final String[] CONSTELLATION = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /** 各月里换星座的日子（1 月 20 日起为水瓶座 ...） */
    private static final int[] EDGE_DAY = {20, 19, 21, 20, 21, 21, 23, 23, 23, 24, 23, 22};

    /** 按年份算的年龄（今年 - 出生年），不小于 0 */
    public static int date2age(int year) {
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        return age < 0 ? 0 : age;
    }

    /** 出生年份的生肖，例如 1990 得 "马" */
    public static String date2Zodica(int year) {
        int i = year % 12;
        if (i < 0) {
            // Java's % keeps the sign of the dividend, so negative years are shifted into 0..11;
            // for example, -1 becomes 11.
            i += 12;
        }
        return ZODIAC[i];
    }

    /** month 为 1..12，例如 5 月 12 日得 "金牛座" */
    public static String date2Constellation(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        // Before the month's edge day the sign is the one that began in the previous month (index
        // month - 1); from that day on it is the one that begins this month. December 25 has edge
        // 22, so the index is 12. day itself is not range-checked.
        int index = day < EDGE_DAY[month - 1] ? month - 1 : month;
        return CONSTELLATION[index];
    }
}
