package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** P1: each settings row opens its screen; clearing the image cache. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void rowsOpenTheirScreensAndCacheClears() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        int[] rows = {R.id.tv_pwd, R.id.tv_private, R.id.tv_blacklist, R.id.tv_set_message, R.id.tv_set_call,
                R.id.tv_voice_debug, R.id.tv_about};
        Class<?>[] screens = {SetPwdActivity.class, SetPrivateActivity.class, SetBlacklistActivity.class,
                SetMassageActivity.class, SetCallActivity.class, SetVoiceDebugActivity.class, AboutMeFrame.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            @SuppressWarnings("unchecked")
            Activity opened = Screens.next(set, (Class<Activity>) screens[i]);
            assertEquals(false, opened.isFinishing());
        }
        set.findViewById(R.id.tv_clear_cache).performClick();
        assertEquals("清空成功！", Screens.toast());
    }
}
