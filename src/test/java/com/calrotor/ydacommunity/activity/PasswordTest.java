/*
 * Tests the password screens, each against a fresh account that the server registers in the
 * @Before method, so a changed password never affects another test. The helpers type into fields,
 * wait for the next started activity, and ask the server directly whether a password now logs in.
 * The tests chain each screen's started intent into the next screen with
 * Robolectric.buildActivity, and they read SMS codes from the server's store. The tests cover a
 * forgotten login password reset by SMS code and a forgotten trade password. They also change the
 * login password, which must log out and leave the random-call queue, and they set and then change
 * a trade password.
 */
package com.calrotor.ydacommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.set.SetPwdActivity;
import com.calrotor.ydacommunity.activity.set.SetSencondPwdFrame;
import com.calrotor.ydacommunity.activity.set.UsermodpassFrame;
import com.calrotor.ydacommunity.activity.topic.TopicScreens;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password, forgot trade password, and changing the login and trade passwords. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * This is static because JUnit makes a new instance for every test. The counter therefore
     * keeps rising across the whole class and helps make each user id unique.
     */
    private static int users;
    private String userId;
    private String phone;

    /** Each test gets an account of its own, so changed passwords touch no other test. */
    @Before
    public void register() {
        users++;
        // The id is the counter plus the last five digits of nanoTime. For example, the third test
        // with nanoTime 123456789 gets "pwd356789", because 123456789 % 100000 is 56789.
        userId = "pwd" + users + System.nanoTime() % 100000;
        // The phone is "1390000" plus four zero-padded digits. For example, nanoTime 123456789
        // gives 123456 after dividing by 1000, then 3456 after % 10000, so the phone is
        // "13900003456".
        phone = "1390000" + String.format("%04d", (System.nanoTime() / 1000) % 10000);
        TestSupport.server();
        // Registration sends the MD5 of the shared password, the same form that serverTakes and
        // the login calls send.
        TestSupport.post("/CommunityUser.aspx?call=register", Map.of("userId", userId, "phone", phone,
                "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD)));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent next(Activity activity) {
        // Activities are started only after a network reply, so this waits for the intent instead
        // of reading the queue at once.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * This checks a password against the server's doLogin directly, apart from the app's screens.
     * A code of 200 in the JSON reply means the password was accepted.
     */
    private boolean serverTakes(String password) {
        String reply = TestSupport.post("/CommunityUser.aspx?call=doLogin",
                Map.of("userId", userId, "md5Pwd", new MD5().getMD5ofStr(password)));
        return JSON.parseObject(reply).getIntValue("code") == 200;
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        // No user is logged in, just as when the forgotten-password screen is reached from the
        // login screen.
        UserData.setUser(null);
        ForgetPasswordFrame forget = Robolectric.buildActivity(ForgetPasswordFrame.class).setup().get();
        type(forget, R.id.forget_userName, userId);
        type(forget, R.id.forget_myPhoneOrMail, phone);
        forget.findViewById(R.id.get_yzm).performClick();
        // The code is read from the server's record of sent SMS, keyed by phone. The wait lasts
        // until the request for the code has arrived there.
        TestSupport.waitFor(() -> TestSupport.server().store.sms.containsKey(phone));
        type(forget, R.id.yzm_edit, TestSupport.server().store.sms.get(phone).code);
        forget.findViewById(R.id.forget_submit).performClick();

        Intent change = next(forget);
        assertEquals(ChangPwdFrame.class.getName(), change.getComponent().getClassName());
        // The intent that ForgetPasswordFrame started is handed on, so ChangPwdFrame receives
        // whatever extras it put there.
        ChangPwdFrame frame = Robolectric.buildActivity(ChangPwdFrame.class, change).setup().get();
        type(frame, R.id.newpass, "new-pass");
        type(frame, R.id.okpass, "new-pass");
        frame.findViewById(R.id.okBtn).performClick();

        assertEquals(LoginFrame.class.getName(), next(frame).getComponent().getClassName());
        assertTrue(serverTakes("new-pass"));
        ReflectionHelpers.setField(forget, "seconds", 0);  // the SMS countdown's thread ends here, not in a later test
        // The test waits until no TimeThread is alive in the whole JVM, which also covers a thread
        // left by an earlier frame.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof ForgetPasswordFrame.TimeThread));
    }

    @Test
    public void forgottenTradePasswordIsResetByTheServer() throws Exception {
        // The trade-password screens work for a logged-in user, so this test logs in through
        // TestSupport instead of through the UI.
        TestSupport.login(userId);
        ForgetTradePasswordFrame frame = Robolectric.buildActivity(ForgetTradePasswordFrame.class).setup().get();
        type(frame, R.id.et_phone, phone);
        frame.findViewById(R.id.tv_yzm).performClick();
        // The code button turns disabled once the SMS request has gone through, so this wait means
        // the code is already in the server's store.
        TestSupport.waitFor(() -> !frame.findViewById(R.id.tv_yzm).isEnabled());
        type(frame, R.id.et_yzm, TestSupport.server().store.sms.get(phone).code);
        frame.findViewById(R.id.bt_change_trade_pwd).performClick();

        // String.valueOf turns a missing toast into the text "null", so startsWith fails and the
        // wait goes on instead of throwing.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("交易密码已重置"));
    }

    @Test
    public void newLoginPasswordLogsOutAndLeavesTheRandomCallQueue() throws Exception {
        TopicScreens.login(userId);
        // The VoIP account is read now, because the password change below logs out and clears
        // UserData.
        String voip = UserData.getUser().getVoipAccount();
        // The user is put into the random-call queue directly on the server so that the test can
        // see the password change take it out again.
        TestSupport.server().store.randomQueue.add(userId);
        SetPwdActivity passwords = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        passwords.findViewById(R.id.tv_pwd_1).performClick();
        UsermodpassFrame frame = Robolectric.buildActivity(UsermodpassFrame.class, next(passwords)).setup().get();
        type(frame, R.id.oldpass, TestSupport.PASSWORD);
        type(frame, R.id.newpass, "changed1");
        type(frame, R.id.okpass, "changed1");
        // The old password is the shared one from registration, and the new one is typed the same
        // way twice, so the screen accepts it.
        frame.findViewById(R.id.okBtn).performClick();

        Intent login = next(frame);
        assertEquals(LoginFrame.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);  // no settings screen stays under it
        assertNull(UserData.getUser());
        assertTrue(serverTakes("changed1"));
        // Leaving the queue happens after the logout, so the test waits for it instead of checking
        // it once.
        TestSupport.waitFor(() -> !TestSupport.server().store.randomQueue.contains(userId));
        // the IM is logged out: a message to the old user waits on the server and reaches no app without a user
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_FAILED);
        TestSupport.post("/im/send", Map.of("from", "80010002", "to", voip, "text", "在吗"));
        // The second of waiting gives any IM connection that is still alive time to fetch the
        // message, and the looper is then idled so that pending main-thread work runs before the
        // poll.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // The message is still waiting on the server for the old account, which shows that nothing
        // in the app fetched it.
        assertTrue(TestSupport.post("/im/poll", Map.of("account", voip)).contains("在吗"));
    }

    @Test
    public void tradePasswordIsSetThenChanged() throws Exception {
        TestSupport.login(userId);
        SetPwdActivity passwords = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        passwords.findViewById(R.id.tv_pwd_2).performClick();
        // With no trade password set yet, the button first asks in a dialog, and confirming it
        // opens SetSencondPwdFrame.
        TestSupport.clickInDialog("确定");
        Activity set = Robolectric.buildActivity(SetSencondPwdFrame.class, next(passwords)).setup().get();
        type(set, R.id.newpass, "trade1");
        type(set, R.id.okpass, "trade1");
        set.findViewById(R.id.okBtn).performClick();
        TestSupport.waitFor(() -> "交易密码设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // Once a trade password is set, the same button opens UsermodpassFrame instead, the same
        // screen used for the login password, here with the trade password as the old one.
        passwords.findViewById(R.id.tv_pwd_2).performClick();
        Activity change = Robolectric.buildActivity(UsermodpassFrame.class, next(passwords)).setup().get();
        type(change, R.id.oldpass, "trade1");
        type(change, R.id.newpass, "trade22");
        type(change, R.id.okpass, "trade22");
        change.findViewById(R.id.okBtn).performClick();
        // The success toast is the only sign the screen gives that the change was accepted.
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
