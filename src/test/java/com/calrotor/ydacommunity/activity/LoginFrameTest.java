/*
 * Drives the login screen under Robolectric against the test server that TestSupport.server()
 * starts before every test. The private login helper types a name and password into the form and
 * presses the main button, and each test then checks what follows. A good login must open
 * LaunchActivity, set the current user from the server's reply, and leave no plain password in
 * either local table. A wrong password shows the server's text and closes the progress dialog, and
 * an empty name is refused at once. The history test seeds a remembered account in the database
 * and then works the drop-down list of accounts.
 */
package com.calrotor.ydacommunity.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.LoginUser;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in and the login history. */
@RunWith(RobolectricTestRunner.class)
public class LoginFrameTest {

    /**
     * Built again in open() before each test, so nothing typed into the form carries over from one
     * test to the next.
     */
    private LoginFrame activity;

    @Before
    public void open() {
        // The server has to be up before setup(), because setup() runs the activity's creation and
        // anything it requests at that point.
        TestSupport.server();
        activity = Robolectric.buildActivity(LoginFrame.class).setup().get();
    }

    private void login(String name, String password) {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.pwd)).setText(password);
        // The click only starts the login, and its result comes later, so callers wait with
        // TestSupport.waitFor instead of asserting straight away.
        activity.findViewById(R.id.mainbtn).performClick();
    }

    @Test
    public void loginStoresTheUserAndOpensTheSplash() throws Exception {
        login("zhangsan", TestSupport.PASSWORD);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // that follows still returns it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The user id and the VoIP account come from the server's login reply, read back through
        // UserData.
        assertEquals("zhangsan", UserData.getUser().getUserId());
        assertEquals("80010001", UserData.getUser().getVoipAccount());
        DbUtils db = DbUtils.create(activity);  // only the password's MD5 is stored
        assertNull(db.findFirst(User.class).getPwd());
        // The history row is keyed by the user number, the same key the history test uses to look
        // its row up.
        assertNull(db.findById(LoginUser.class, UserData.getUser().getUserNo()).pwd);
        // A good login also signs in to the IM, so it is signed out here and no connection is left
        // running into the next test.
        TestSupport.logoutIm();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("zhangsan", "wrong1");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());  // 登录中... is gone
    }

    @Test
    public void emptyNameShowsTheHint() {
        login("", TestSupport.PASSWORD);
        // There is no wait here because the hint is shown during the click itself, before any
        // request is made.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyFillsOrForgetsARememberedAccount() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
        LoginUser remembered = new LoginUser();
        remembered.userNo = "10002";
        remembered.userId = "lisi";
        remembered.pwd = "123456";
        remembered.time = "1";
        // The row is written before the history button is pressed, so the list that is built on
        // that press contains it.
        db.saveOrUpdate(remembered);

        activity.findViewById(R.id.login_user_hsitory).performClick();
        LinearLayout users = activity.findViewById(R.id.login_users_container);
        // The test takes the last row to be the seeded account and checks its name before clicking
        // it.
        View row = users.getChildAt(users.getChildCount() - 1);
        assertEquals("lisi", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        row.performClick();
        assertEquals("lisi", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        // Picking a row both fills the name field and hides the list again.
        assertEquals(View.GONE, users.getVisibility());

        // The list is opened a second time because picking a row above hid it.
        activity.findViewById(R.id.login_user_hsitory).performClick();
        users.getChildAt(users.getChildCount() - 1).findViewById(R.id.delete).performClick();
        // Deleting a row removes the account from the database, not only from the list on screen.
        assertNull(db.findById(LoginUser.class, "10002"));
    }
}
