package com.calrotor.ydacommunity.activity.set;

import android.os.Looper;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P8: voice debug opens its detail; recording counts down ten seconds, then offers playback. */
@RunWith(RobolectricTestRunner.class)
public class SetVoiceDebugActivityTest {

    @Test
    public void recordingCountsDownThenOffersPlayback() {
        SetVoiceDebugActivity a = Robolectric.buildActivity(SetVoiceDebugActivity.class).setup().get();
        a.findViewById(R.id.tv_voice_debug).performClick();
        SetVoiceDebugDetailActivity d = Screens.next(a, SetVoiceDebugDetailActivity.class);
        TextView tv = d.findViewById(R.id.tv_voice_debug);
        d.findViewById(R.id.ll_voice_debug).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(tv.getText().toString().matches("[0-9]+"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("播放声音", tv.getText().toString());
    }
}
