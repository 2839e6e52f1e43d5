package com.calrotor.ydacommunity.activity.set;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** P4: a hobby list picked in SetHobbyActivity comes back to the profile and is saved. */
@RunWith(RobolectricTestRunner.class)
public class SetHobbyActivityTest {

    @Test
    public void pickedHobbiesAreSavedWithTheProfile() throws Exception {
        Screens.loginOwn("p4hobby");
        TestSupport.server().store.user("p4hobby").city = "成都市";
        TestSupport.server().store.user("p4hobby").birthday = "1992-5-1";
        ActivityController<SetInformationActivity> c = Robolectric.buildActivity(SetInformationActivity.class).setup();
        final SetInformationActivity a = c.get();
        TestSupport.waitFor(() -> ((EditText) a.findViewById(R.id.et_name)).getText().length() > 0);
        a.findViewById(R.id.tr_like).performClick();
        SetHobbyActivity hobby = Screens.next(a, SetHobbyActivity.class);
        ListView list = hobby.findViewById(R.id.listview);
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.cb_hobby)).setChecked(true);
        ((CheckBox) list.getAdapter().getView(6, null, list).findViewById(R.id.cb_hobby)).setChecked(true);
        ((EditText) hobby.findViewById(R.id.et_report)).setText("爱笑的人");
        hobby.findViewById(R.id.top_right).performClick();
        assertEquals(true, hobby.isFinishing());

        c.pause().resume();
        assertEquals("成熟稳重型，幽默风趣型，爱笑的人", ((TextView) a.findViewById(R.id.tv_like)).getText().toString());
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("成熟稳重型，幽默风趣型，爱笑的人", TestSupport.server().store.user("p4hobby").ilike);
    }
}
