/*
 * Shows a short toast from any thread. On the main thread it shows at once; otherwise it is posted
 * to the main looper, because Toast needs a Looper thread. A null message is ignored.
 */
package com.calrotor.ydacommunity.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calrotor.ydacommunity.App;

/**
 * 在主线程弹出提示（可从任何线程调用）。
 */
public class ToastUtil {

    public static void showMessage(final String message) {
        if (message == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // Each call builds its own Handler bound to the main looper and uses it only for this
            // one post.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
