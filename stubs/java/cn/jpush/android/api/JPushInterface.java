/* Stand-in for JPush (极光推送) JPushInterface (not served by any registry): a push service stand-in. The alias
   and tags are stored in the SharedPreferences "jpush_standin" (keys alias, tags) and the callback gets code 0 on
   the main Looper. No network, no pushes. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    /** SharedPreferences file holding alias and tags */
    public static final String PREFS = "jpush_standin";

    private static volatile boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * Here init only logs when debug is on; the real JPush init starts its push service.
     */
    public static void init(Context context) {
        if (debug) {
            Log.d("JPush", "init (stand-in)");
        }
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // null 表示不改动
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<String>(tags));
        }
        editor.commit();
        if (debug) {
            Log.d("JPush", "alias=" + alias + " tags=" + tags);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The callback always gets 0 here, with nothing sent to a server; the real SDK
                    // can report nonzero error codes.
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
