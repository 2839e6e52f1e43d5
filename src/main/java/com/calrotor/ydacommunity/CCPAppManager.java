/*
 * Keeps one process-wide Context for later lookups such as the package name. It falls back to
 * App's context until setContext has been called.
 */
package com.calrotor.ydacommunity;

import android.content.Context;

/**
 * 记住应用的 Context（App.onCreate 里设置），供需要包名等的地方使用。
 */
public class CCPAppManager {

    private static Context sContext;

    public static void setContext(Context context) {
        // Prefers the application context, so a passed-in Activity is not kept alive by this
        // static field.
        if (context != null && context.getApplicationContext() != null) {
            sContext = context.getApplicationContext();
        } else {
            sContext = context;
        }
    }

    /** 本应用的包名 */
    public static String getPackageName() {
        // Before setContext runs, this falls back to App.getContext().
        Context context = sContext != null ? sContext : App.getContext();
        return context.getPackageName();
    }
}
