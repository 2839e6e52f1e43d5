/*
 * Tests random calls against the server that TestSupport starts. The privacy checkbox adds the
 * user to the server's randomQueue and removes them again. FindRandomActivity lists the queue
 * filtered by the stored gender preference, as a list or as a grid depending on a stored flag.
 * FindRandomFragment pages the queue twenty users at a time when pulled up. The preferences are
 * written before each activity is built, because a screen already built keeps its layout. Rows and
 * cells open a user by passing a NearbyInfo as the "info" extra, which the tests compare by
 * userId.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.set.SetPrivateActivity;
import com.calrotor.ydacommunity.fragment.FindRandomFragment;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshGridViewHeader;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Random calls: the queue (the privacy switch) and the "call now" list opened from the rank list. */
@RunWith(RobolectricTestRunner.class)
public class FindRandomActivityTest {

    @Before
    public void start() {
        TestSupport.server();
    }

    @Test
    public void thePrivacySwitchJoinsAndLeavesTheQueue() throws Exception {
        TestSupport.login("wangwu");
        SetPrivateActivity activity = Robolectric.buildActivity(SetPrivateActivity.class).setup().get();
        activity.findViewById(R.id.cb_random_call).performClick();
        // The switch reaches the server in the background, so the test polls the store instead of
        // asserting at once.
        TestSupport.waitFor(() -> TestSupport.server().store.randomQueue.contains("wangwu"));
        activity.findViewById(R.id.cb_random_call).performClick();
        TestSupport.waitFor(() -> !TestSupport.server().store.randomQueue.contains("wangwu"));
    }

    @Test
    public void theQueueIsListedWithTheStoredFilterAsListOrGrid() throws Exception {
        // Only these two users join the queue here, and the women-only filter below must return
        // exactly these two.
        for (String woman : new String[]{"lisi", "zhaoliu"}) {
            TestSupport.post("/RandomPhone.aspx?call=joinRandomPhoneQueue",
                    Map.of("userId", woman, "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD)));
        }
        TestSupport.login("zhangsan");
        SharedPreferencesUtils.setSharedPreferencesInt("isGenderRandom", 2); // women only
        FindRandomActivity activity = Robolectric.buildActivity(FindRandomActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refreshListView)).getRefreshableView();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("女", ((NearbyInfo) list.getAdapter().getItem(i)).getSex());
        }
        // A click at position 1 must start an activity whose "info" extra is that row's user.
        list.performItemClick(null, 1, 1);
        assertEquals(((NearbyInfo) list.getAdapter().getItem(1)).getUserId(),
                ((NearbyInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("info")).getUserId());
        // The top-right button opens a pop-up window, which is read back through the application's
        // shadow.
        activity.findViewById(R.id.top_right).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The stored flag affects only the screen built after it; the list screen above stays as
        // it was.
        SharedPreferencesUtils.setSharedPreferencesInt("isListRandom", 1);
        FindRandomActivity grid = Robolectric.buildActivity(FindRandomActivity.class).setup().get();
        PullToRefreshGridViewHeader refreshGrid = grid.findViewById(R.id.refreshGridView);
        GridView cells = refreshGrid.getRefreshableView();
        TestSupport.waitFor(() -> cells.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, refreshGrid.getVisibility());
        // The cell view's own click handler opens the profile, so the cell is bound and clicked
        // directly rather than through the grid.
        cells.getAdapter().getView(0, null, cells).performClick();
        Intent profile = shadowOf(grid).getNextStartedActivity();
        assertEquals(FriendsInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(((NearbyInfo) cells.getAdapter().getItem(0)).getUserId(),
                ((NearbyInfo) profile.getSerializableExtra("info")).getUserId());
    }

    @Test
    public void theRandomListPageAddsToTheRowsShownAndARowOpensItsUser() throws Exception {
        String md5 = new MD5().getMD5ofStr(TestSupport.PASSWORD);
        for (int i = 0; i < 20; i++) {  // with the 3 seed users queued: a page of 20 and a second of 3
            // The phone numbers run from 13900001000 to 13900001019, so each registration is
            // distinct.
            TestSupport.post("/CommunityUser.aspx?call=register", Map.of("userId", "r5user" + i,
                    "phone", "1390000" + (1000 + i), "md5Pwd", md5));
            TestSupport.post("/RandomPhone.aspx?call=joinRandomPhoneQueue", Map.of("userId", "r5user" + i, "md5Pwd", md5));
        }
        TestSupport.login("zhangsan");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindRandomFragment()).commitNow();
        PullToRefreshListView refresh = host.findViewById(R.id.refreshListView);
        ListView list = refresh.getRefreshableView();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        // Selecting the last of the 20 rows and running the main looper puts the list at its end,
        // so the pull can load the next page.
        list.setSelection(19);
        ShadowLooper.idleMainLooper();
        assertTrue(PostsUi.pull(refresh, -1));
        // The second page adds the three remaining users: 20 + 3 = 23 rows.
        assertEquals(23, list.getAdapter().getCount());
        int seed = 0, registered = 0;  // a seed user has a birthday, a newly registered one none
        // The loop keeps the last index of each kind; both kinds occur among the 23 rows.
        for (int i = 0; i < 23; i++) {
            if (TextUtils.isEmpty(((NearbyInfo) list.getAdapter().getItem(i)).getBirthday())) {
                registered = i;
            } else {
                seed = i;
            }
        }
        View row = list.getAdapter().getView(seed, null, list);
        TextView age = row.findViewById(R.id.tv_age);
        assertTrue(age.getText().toString().endsWith("岁"));
        // Rebinding the seed user's view for a registered user must clear the old age text, so the
        // same TextView is read again.
        list.getAdapter().getView(registered, row, list);
        assertEquals("", age.getText().toString());
        // The click at position 2 must open the user in that row.
        list.performItemClick(null, 2, 2);
        assertEquals(((NearbyInfo) list.getAdapter().getItem(2)).getUserId(),
                ((NearbyInfo) shadowOf(host).getNextStartedActivity().getSerializableExtra("info")).getUserId());
    }
}
