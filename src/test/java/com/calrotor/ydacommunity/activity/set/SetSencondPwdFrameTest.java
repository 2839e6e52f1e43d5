package com.calrotor.ydacommunity.activity.set;

import android.widget.EditText;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Setting a first trade password (SetPwdActivity opens this when there is none) stores it on the server. */
@RunWith(RobolectricTestRunner.class)
public class SetSencondPwdFrameTest {

    @Test
    public void tradePasswordIsSet() throws Exception {
        Screens.loginOwn("p1trade");
        SetSencondPwdFrame a = Robolectric.buildActivity(SetSencondPwdFrame.class).setup().get();
        ((EditText) a.findViewById(R.id.newpass)).setText("654321");
        ((EditText) a.findViewById(R.id.okpass)).setText("654321");
        a.findViewById(R.id.okBtn).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("交易密码设置成功", Screens.toast());
        assertEquals(new MD5().getMD5ofStr("654321"), TestSupport.server().store.user("p1trade").tradePwd);
    }
}
