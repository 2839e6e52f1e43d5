/* Stand-in for ShareSDK's ShareSDK (not served by any registry): a share service stand-in; init and stop only
   mark the SDK as running, nothing goes to the network. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static volatile boolean running;

    /**
     * Here this only sets a flag, while the real initSDK sets up the SDK.
     */
    public static void initSDK(Context context) {
        running = true;
    }

    public static void stopSDK(Context context) {
        running = false;
    }
}
