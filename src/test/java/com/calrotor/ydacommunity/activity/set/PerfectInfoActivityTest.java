package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** P9: completing the profile (opened from the main screen's prompt) saves name, sex, birthday and city. */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfoActivityTest {

    @Test
    public void missingDetailsAreSaved() throws Exception {
        Screens.loginOwn("p9perfect");
        Store.User u = TestSupport.server().store.user("p9perfect");
        u.face = "/upload/wall/seed_lisi_1.png";
        final PerfectInfoActivity a = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        final EditText name = a.findViewById(R.id.et_name);
        TestSupport.waitFor(() -> name.getText().length() > 0);
        a.findViewById(R.id.top_right).performClick();
        assertEquals("性别不能为空！", Screens.toast());

        name.setText("完善者");
        a.findViewById(R.id.man).performClick();
        a.findViewById(R.id.tv_birthday).performClick();
        Screens.inDialog(DatePicker.class).updateDate(1995, 11, 24);
        Screens.clickInDialog("确定");
        a.findViewById(R.id.tv_city).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(SetLocationCityActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_FIRST_USER - 1, new Intent().putExtra("city", "武汉市"));
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("完善者|男|1995-12-24|武汉市", u.nickName + "|" + u.sex + "|" + u.birthday + "|" + u.city);
    }
}
