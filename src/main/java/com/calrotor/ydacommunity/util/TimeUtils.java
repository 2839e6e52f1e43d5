/*
 * Starts a thread on construction that counts 1 ms sleeps until EndTime sets the volatile ended
 * flag, then logs the count as milliseconds.
 */
package com.calrotor.ydacommunity.util;

import android.util.Log;

public class TimeUtils {

	public TimeUtils() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Long times = 0l;
				while (!ended) {
					try {
						Thread.sleep(1);
						times++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.e("time", times + "ms");
			}
		});
		thread.start();
	}

	public volatile Boolean ended = false;

	public void EndTime() {
		ended = true;
	}

}
