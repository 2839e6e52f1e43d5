/*
 * Polls the activity's window until it is attached, then calls initFinish once. The Handler binds
 * to the caller's looper, so isActivityInit must be called on a thread that has one, normally the
 * main thread.
 */
package com.calrotor.ydacommunity.util;

import android.app.Activity;
import android.os.Handler;

public class ContextUtil
{

    public static interface ActivityCallBack
    {
        public void initFinish();
    }

    public static void isActivityInit(final Activity ac, final ActivityCallBack callback)
    {
        final Handler mHandler = new Handler();
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                System.out.println("xxxxxxxxxxxx");
                if (ac.getWindow().getDecorView().getWindowToken() != null)
                {
                    System.out.println("getWindowToken()=get");
                    mHandler.removeCallbacks(this);
                    callback.initFinish();
                } else
                {
                    System.out.println("getWindowToken()=null");
                    // No window token yet, so check again in 10 ms; this repeats with no limit
                    // until the window attaches.
                    mHandler.postDelayed(this, 10);
                }
            }
        };
        mHandler.post(r);
    }

}
