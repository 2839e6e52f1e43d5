/* Stand-in for the Yuntongxun ECSDK's core.util.StringUtils (the SDK is not served by any registry). */
package com.yuntongxun.ecsdk.core.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
