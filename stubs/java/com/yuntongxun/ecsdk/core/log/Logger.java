/* Stand-in for the Yuntongxun ECSDK's core.log.Logger (the SDK is not served by any registry): writes to
   android.util.Log. */
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    /** Logs an error with its stack trace; format and args build the text as String.format does. */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        String text = format == null ? "" : (args == null || args.length == 0 ? format : String.format(format, args));
        Log.e(tag, text, tr);
    }
}
