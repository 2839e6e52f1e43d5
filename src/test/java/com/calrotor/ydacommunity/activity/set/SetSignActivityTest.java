package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.widget.EditText;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** P3: the signature, opened from the mine tab in "sign" mode, is published to the server. */
@RunWith(RobolectricTestRunner.class)
public class SetSignActivityTest {

    @Test
    public void signatureIsPublished() throws Exception {
        Screens.loginOwn("p3sign");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SetSignActivity.class).putExtra("sign", "");
        final SetSignActivity a = Robolectric.buildActivity(SetSignActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.et_user)).setText("今天也要加油");
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("今天也要加油", TestSupport.server().store.user("p3sign").signature);
        assertEquals("签名发布成功", Screens.toast());
    }
}
