/*
 * Account flows driven through their screens against the StandInServer: the splash after an
 * earlier login, logging out from settings, the about screen and registering. @Before resets the
 * server for every test, and next() reports which activity a screen started.
 */
package com.calrotor.ydacommunity.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.set.AboutMeFrame;
import com.calrotor.ydacommunity.activity.set.SetActivity;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.lidroid.xutils.DbUtils;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash, log out, about and register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void start() {
        TestSupport.server();
    }

    private static String next(Activity activity) {
        // A screen may start the next activity only after a request returns, so next() waits for
        // one to be queued and then pops it, letting a later call see the following one.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashAfterTheFirstLoginGoesOnToTheMainScreen() throws Exception {
        TestSupport.login("wangwu");
        // A first_in value of "first_in" stands for a first run already gone by; the splash is
        // expected to turn it into "second_in".
        SharedPreferencesUtils.setSharedPreferencesString("first_in", "first_in");
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The splash is not finishing right after setup, even while it goes on to the main screen.
        assertFalse(splash.isFinishing());
        assertEquals(IndexActivity.class.getName(), next(splash));
        assertEquals("second_in", SharedPreferencesUtils.getSharedPreferencesString("first_in"));
    }

    @Test
    public void logoutLeavesTheImTheQueueAndTheStoredUser() throws Exception {
        User user = TestSupport.login("zhaoliu");
        // The IM is initialised and connected first so that logging out has a live session to end.
        SDKCoreHelper.init(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.tv_exit).performClick();
        // The exit button only asks for confirmation; the logout follows the confirm click.
        TestSupport.clickInDialog("确定");

        assertEquals(LoginFrame.class.getName(), next(settings));
        assertNull(UserData.getUser());
        assertNull(DbUtils.create(settings).findFirst(User.class));
        // The server's randomQueue and the IM state change only after asynchronous work, so both
        // are polled together rather than asserted at once.
        TestSupport.waitFor(() -> !TestSupport.server().store.randomQueue.contains(user.getUserId())
                && SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_FAILED);
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = Robolectric.buildActivity(AboutMeFrame.class).setup().get();
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.about_me_version)).getText().toString());
    }

    @Test
    public void registerCreatesAnAccountThatLogsIn() {
        LoginFrame login = Robolectric.buildActivity(LoginFrame.class).setup().get();
        login.findViewById(R.id.re_tv).performClick();
        assertEquals(RegisterFrame.class.getName(), next(login));
        RegisterFrame register = Robolectric.buildActivity(RegisterFrame.class).setup().get();
        ((EditText) register.findViewById(R.id.name)).setText("xiaoming");
        ((EditText) register.findViewById(R.id.et_phone)).setText("13700000009");
        ((EditText) register.findViewById(R.id.newpass)).setText("secret9");
        ((EditText) register.findViewById(R.id.okpass)).setText("secret9");
        register.findViewById(R.id.okBtn).performClick();

        // The register screen finishing is taken as the server having accepted the account; the
        // login that follows goes straight to the server with the new name and the MD5 of its
        // password, and must answer code 200.
        TestSupport.waitFor(register::isFinishing);
        String reply = TestSupport.post("/CommunityUser.aspx?call=doLogin",
                Map.of("userId", "xiaoming", "md5Pwd", new MD5().getMD5ofStr("secret9")));
        assertEquals(200, JSON.parseObject(reply).getIntValue("code"));
    }
}
