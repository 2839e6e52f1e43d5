/*
 * Plays one voice file with a MediaPlayer it creates itself, and blinks the given icon while the
 * sound plays. Completion, an error, a failed setup and an explicit stop() all end up in stop(),
 * which releases the player and clears the animation. A Player only ever holds one MediaPlayer at
 * a time.
 */
package com.calrotor.ydacommunity;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 播放一条语音消息（MediaPlayer），播放期间让语音图标闪动；放完、出错或 stop() 时停下并释放。
 * isFrom 表示收到的（左边）还是自己发的（右边）语音。
 */
public class Player {

    private static final String TAG = "Player";

    private final String path;
    private final ImageView icon;
    private final boolean isFrom;
    private MediaPlayer mediaPlayer;

    public Player(String path, ImageView icon, boolean isFrom) {
        this.path = path;
        this.icon = icon;
        this.isFrom = isFrom;
    }

    public void play() {
        // Releases any earlier player first, so calling play twice does not leave two players
        // running.
        stop();
        MediaPlayer mp = new MediaPlayer();
        // The field is assigned before setup, so stop() from a listener or from the catch block
        // can still release this player.
        mediaPlayer = mp;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                stop();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra + " " + path);
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mp.prepare();
            mp.start();
            // The blink starts only after start() succeeds, so a failed setup never animates the
            // icon.
            startIconAnimation();
        } catch (Exception e) {
            Log.e(TAG, (isFrom ? "received" : "sent") + " voice not played: " + path, e);
            stop();
        }
    }

    public void stop() {
        // The field is cleared before release, so a second stop() call, even one coming from a
        // listener, finds null and does nothing.
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        if (mp != null) {
            try {
                // isPlaying can throw IllegalStateException in some player states, which is why
                // the catch is there.
                if (mp.isPlaying()) {
                    mp.stop();
                }
            } catch (IllegalStateException e) {
                // 未开始或已结束
            }
            mp.release();
        }
        if (icon != null) {
            icon.clearAnimation();
        }
    }

    private void startIconAnimation() {
        if (icon == null) {
            return;
        }
        // Alpha goes from 1 to 0.3 over 400 ms and then reverses, so one full blink takes 800 ms
        // and repeats until stop() clears it.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(blink);
    }
}
