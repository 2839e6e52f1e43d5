/*
 * Plays the default notification sound and a short vibration for refresh results and new messages,
 * reading on/off switches from SharedPreferencesUtils. A stored 0 means on, and an unset key also
 * reads as 0. Both alerts therefore stay on until the user turns them off.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.calrotor.ydacommunity.App;

/**
 * 提示音：刷新完成音和新消息提示（声音/震动按 "消息提醒" 设置，0 为开）。
 */
public class SoundUtil {

    private static final String TAG = "SoundUtil";

    /** 列表刷新完成时的提示音，只在用户下拉/上拉刷新（isrefresh）且声音开启时响 */
    public static void playDynamicSound(boolean isrefresh) {
        if (!isrefresh) {
            return;
        }
        if (SharedPreferencesUtils.getSharedPreferencesInt("isSound") != 0) {
            // Any non-zero isSound value means the sound is off.
            return;
        }
        play(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * 新消息提示：声音和震动各按设置开关；force 为 true 时不看设置，声音和震动都给。
     */
    public static void messageSound(boolean force) {
        // For example, with isSound 1, isVibrate 0 and force false, only the vibration happens.
        boolean sound = force || SharedPreferencesUtils.getSharedPreferencesInt("isSound") == 0;
        boolean vibrate = force || SharedPreferencesUtils.getSharedPreferencesInt("isVibrate") == 0;
        if (sound) {
            play(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (vibrate) {
            try {
                Vibrator vibrator = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // A fixed 200 ms vibration pulse.
                    vibrator.vibrate(200);
                }
            } catch (Exception e) {
                Log.e(TAG, "vibrate", e);
            }
        }
    }

    private static void play(int type) {
        try {
            Uri uri = RingtoneManager.getDefaultUri(type);
            Ringtone ringtone = RingtoneManager.getRingtone(App.getContext(), uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Throwable e) {
            // Throwable is caught, so a missing or unplayable ringtone never propagates to the
            // caller.
            Log.e(TAG, "play sound", e);
        }
    }
}
