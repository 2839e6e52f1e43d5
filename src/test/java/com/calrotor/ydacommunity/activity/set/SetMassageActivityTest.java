package com.calrotor.ydacommunity.activity.set;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P7: message reminders are stored as switched; quiet hours are chosen; the call-reminder choice shows. */
@RunWith(RobolectricTestRunner.class)
public class SetMassageActivityTest {

    @Test
    public void remindersAreStoredAndCallReminderShows() {
        SetMassageActivity a = Robolectric.buildActivity(SetMassageActivity.class).setup().get();
        CheckBox voice = a.findViewById(R.id.cb_voice);
        assertTrue(voice.isChecked());
        voice.performClick();
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isSound"));

        a.findViewById(R.id.cb_no_disturbing).performClick();
        Screens.clickInDialog("确定");
        TextView time = a.findViewById(R.id.tv_disturbing_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("22点—8点", time.getText().toString());
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isDisturbing"));

        a.findViewById(R.id.cb_message).performClick();
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isRemind"));
        assertFalse(voice.isEnabled());

        SetCallActivity call = Robolectric.buildActivity(SetCallActivity.class).setup().get();
        assertEquals("电话提醒", ((TextView) call.findViewById(R.id.top_center)).getText().toString());
        assertTrue(((RadioButton) call.findViewById(R.id.rb_call)).isChecked());
    }
}
