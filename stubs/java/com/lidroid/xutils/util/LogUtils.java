/* Stand-in for xUtils 2's LogUtils (not served by any registry): writes to android.util.Log, tagged with the calling class's simple name. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(callerTag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    /** Simple name of the class that called d/e (the frame two above this one). */
    private static String callerTag() {
        // xUtils 2's tag also adds the calling method and line number.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "LogUtils";
        }
        String name = stack[2].getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
