/*
 * Runs a test button for recording and playing sound. Each tap on ll_voice_debug plays the
 * small_2_big animation. When the animation ends, the tap toggles the button's tag and starts a
 * ten-second countdown on tv_voice_debug. The shared time field drives the countdown, which
 * re-posts itself each second until it reaches zero, then re-enables the button and sets the next
 * label. The first tap of each pair also picks a timestamped .amr file name on a background
 * thread.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.AnimeUtil;

import java.io.File;

@ContentView(R.layout.community_set_voice_debug_detail_activity)
public class SetVoiceDebugDetailActivity extends BaseActivity {

    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;

    @ViewInject(R.id.ll_voice_debug)
    private View ll_voice_debug;
    @ViewInject(R.id.tv_voice_debug)
    private TextView tv_voice_debug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        setView();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("声音调试");

    }

    @OnClick(value = { R.id.ll_voice_debug })
    public void click(final View v) {
        switch (v.getId()) {
            case R.id.ll_voice_debug:

                AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void repeat() {
                    }

                    @Override
                    public void end() {
                        // A null tag marks the record step and "" the play step; swapping the tag
                        // here makes the next tap take the other branch.
                        if (v.getTag() == null) {
                            // Both branches reset time before counting, because a finished
                            // countdown leaves it at 0.
                            time = 10;
                            v.setTag("");
                            transcribe();
                            countDownTime(true);
                        } else {
                            time = 10;
                            v.setTag(null);
                            countDownTime(false);
                        }
                    }
                });
                break;
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            super.handleMessage(mes);
        }
    };

    /**
     * Shared between the click handler and countDownTime; the posted runnables read and decrement
     * it on the UI thread.
     */
    int time = 10;

    private void countDownTime(final boolean record) {
        // Each call posts one tick a second later. From time = 10 the label shows 10, 9 … 1 over
        // ten ticks; the eleventh tick sees 0 and ends the chain after about 11 seconds.
        tv_voice_debug.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_voice_debug.setEnabled(false);
                if (time > 0) {
                    tv_voice_debug.setText("" + time);
                    time--;
                    countDownTime(record);
                } else {
                    ll_voice_debug.setEnabled(true);
                    // After the record countdown the button offers playback; after the playback
                    // countdown it offers recording again.
                    if (record) {
                        tv_voice_debug.setText("播放声音");
                    } else {
                        tv_voice_debug.setText("录制声音");
                    }
                }
            }
        }, 1000);
    }

    private void transcribe() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is the current time in milliseconds plus ".amr", kept in currentRecName
                // for getCurrentVoicePath.
                currentRecName = System.currentTimeMillis() + ".amr";
                getCurrentVoicePath();
            }
        }).start();
    }

    /**
     * 获取当前文件的路径
     */
    private File getCurrentVoicePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/voice/");
        return new File(dir, currentRecName);
    }

    private String currentRecName;
}
