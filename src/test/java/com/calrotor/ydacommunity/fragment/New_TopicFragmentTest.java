/*
 * Drives the topics tab inside IndexActivity. topicsTab checks rb_find, finds the pull-to-refresh
 * list inside content_fragment, and waits for more than one row. In one test, sunqi taps a topic,
 * which joins it on the server and opens its group chat, then quits through the long-press menu.
 * In the other, zhaoliu is refused a topic because of level. Membership is read through
 * TopicScreens.joined, the UI through row and started, and the IM is logged out after each test.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calrotor.ydacommunity.activity.topic.TopicScreens.joined;
import static com.calrotor.ydacommunity.activity.topic.TopicScreens.row;
import static com.calrotor.ydacommunity.activity.topic.TopicScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topics tab: list, join and open the group chat, quit; joining a topic above one's level. */
@RunWith(RobolectricTestRunner.class)
public class New_TopicFragmentTest {

    @Before
    public void start() {
        TestSupport.server();
    }

    @After
    public void stop() {
        TestSupport.logoutIm();
    }

    /** The main screen on its topics tab, once the list has come. */
    private static ListView topicsTab(IndexActivity index) {
        ((RadioGroup) index.findViewById(R.id.rg_index)).check(R.id.rb_find);
        // The list is searched under content_fragment rather than the whole window.
        PullToRefreshListView refresh = index.findViewById(R.id.content_fragment).findViewById(R.id.listview);
        ListView list = refresh.getRefreshableView();
        // More than one row is required, not just a non-empty adapter, before rows are looked up
        // by topic name.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void aTapJoinsTheTopicAndOpensItsGroupChatALongPressQuits() throws Exception {
        TestSupport.login("sunqi");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = topicsTab(index);

        row(list, "摄影爱好者").performClick();
        Intent chat = started(index, FriendChatActivity.class);
        // The group chat opens with the topic's group id g90003 as its VoIP account, and the
        // server must list sunqi as a member.
        assertEquals("g90003", ((NearbyInfo) chat.getSerializableExtra("info")).getVoipAccount());
        assertTrue(joined("sunqi").contains("g90003"));

        // Row 0 is rebuilt on each poll until its join label reads "已加入的话题".
        TestSupport.waitFor(() -> "已加入的话题".contentEquals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.topic_join_topic)).getText()));
        row(list, "摄影爱好者").performLongClick();
        // Item 1 of the long-press dialog quits the topic. Success is seen both in the toast and
        // in the server's membership.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.waitFor(() -> "退出话题成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(joined("sunqi").contains("g90003"));
    }

    @Test
    public void aTopicAboveTheUsersLevelIsNotJoined() throws Exception {
        TestSupport.login("zhaoliu");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView list = topicsTab(index);

        row(list, "创业交流").performClick();
        // The refusal shows as a toast, and no membership of g90002 is recorded.
        assertEquals("您的级别不能加入该话题！", ShadowToast.getTextOfLatestToast());
        assertFalse(joined("zhaoliu").contains("g90002"));
    }
}
