package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.set.SetPrivateActivity;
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

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** R5 random calls: the queue (the privacy switch) and the "call now" list opened from the rank list. */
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
        TestSupport.waitFor(() -> TestSupport.server().store.randomQueue.contains("wangwu"));
        activity.findViewById(R.id.cb_random_call).performClick();
        TestSupport.waitFor(() -> !TestSupport.server().store.randomQueue.contains("wangwu"));
    }

    @Test
    public void theQueueIsListedWithTheStoredFilterAsListOrGrid() throws Exception {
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
        activity.findViewById(R.id.top_right).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        SharedPreferencesUtils.setSharedPreferencesInt("isListRandom", 1);
        FindRandomActivity grid = Robolectric.buildActivity(FindRandomActivity.class).setup().get();
        PullToRefreshGridViewHeader refreshGrid = grid.findViewById(R.id.refreshGridView);
        GridView cells = refreshGrid.getRefreshableView();
        TestSupport.waitFor(() -> cells.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, refreshGrid.getVisibility());
        cells.getAdapter().getView(0, null, cells).performClick();
        Intent profile = shadowOf(grid).getNextStartedActivity();
        assertEquals(FriendsInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(((NearbyInfo) cells.getAdapter().getItem(0)).getUserId(),
                ((NearbyInfo) profile.getSerializableExtra("info")).getUserId());
    }
}
