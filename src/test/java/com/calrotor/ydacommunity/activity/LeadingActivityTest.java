/*
 * Covers LeadingActivity. On a first run it shows the guide pager, and the button on its last page
 * opens login. When another app starts it with account extras, it logs that account in and opens
 * the screen named by openClassName. The first test needs no server. The second resets one and
 * ends the IM session itself, as there is no @After.
 */
package com.calrotor.ydacommunity.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's guide pages on a first run; the last page's button opens login. */
@RunWith(RobolectricTestRunner.class)
public class LeadingActivityTest {

    @Test
    public void firstRunShowsGuidePagesAndTheLastOpensLogin() {
        // Mounted storage and the granted write permission leave the screen free to write to
        // external storage, so the check that no iminfo4.db lands there means something.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LeadingActivity activity = Robolectric.buildActivity(LeadingActivity.class).setup().get();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/iminfo4.db").exists());  // messages stay private
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The button row is not visible on the first page; assertNotEquals accepts either
        // INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ll_btn).getVisibility());

        // Index 3 is the last of the four pages.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_btn).getVisibility());
        activity.findViewById(R.id.btn_login).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginFrame.class.getName(), next.getComponent().getClassName());
    }

    /** The mall app opens the main screen with its account: it becomes the user once the server takes it. */
    @Test
    public void anotherAppsAccountIsLoggedInByTheServer() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        // The stored user is a different seed account from the one in these extras, so the checks
        // below show the extras' account taking its place.
        Intent mall = new Intent().putExtra("action", "lin00123").putExtra("from", "cy666")
                .putExtra("openClassName", IndexActivity.class.getName()).putExtra("userId", "lisi")
                .putExtra("md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD)).putExtra("userNo", "10002");
        LeadingActivity activity = Robolectric.buildActivity(LeadingActivity.class, mall).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The from extra must be passed on to the started screen.
        assertEquals("cy666", next.getStringExtra("from"));
        // The VoIP account comes only from the server's reply, so waiting for it shows the server
        // logged the account in rather than the screen copying the extras.
        TestSupport.waitFor(() -> "80010002".equals(UserData.getUser().getVoipAccount()));  // lisi as the server knows him
        assertEquals("lisi", UserData.getUser().getUserId());
        Util.isotherapp = false;  // no later main screen logs in as lisi again
        TestSupport.logoutIm();
    }
}
