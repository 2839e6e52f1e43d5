/*
 * Drives the discover screen, hosted in a bare FragmentActivity after zhangsan logs in. The
 * @Before commits the fragment and idles the main looper, so every test starts after the attach
 * work has run. The tests cover the three-page pager with its publish popup, and the rank list
 * whose rows open a profile. They also cover the photo wall, whose paging, viewer popup and
 * long-press confirmation lead to the poster's profile. Popups and started activities are read
 * through PostsUi and Robolectric shadows rather than through the fragment's own fields.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.find.FindDynamicAddActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshGridView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover screen (hosted as IndexActivity would) with its rank list, photo wall and publish popup. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    private FragmentActivity host;
    private FindFragment find;

    @Before
    public void openDiscover() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        find = new FindFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, find).commitNow();
        // Runs whatever the attach queued on the main looper, so the views and adapters that the
        // tests read are already in place.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void publishPopupOpensTheNewPostScreen() {
        assertEquals(3, find.pager.getAdapter().getCount());
        // top_right is looked up on the host activity, which works only because the fragment's
        // view sits under android.R.id.content.
        host.findViewById(R.id.top_right).performClick();
        ViewGroup items = (ViewGroup) PostsUi.latestPopup().getContentView();
        // Choosing 动态 does two things checked below. It switches the pager to its third page
        // (index 2), and it starts the new-post screen, whose text field must begin empty.
        TestSupport.withText(items, "动态").performClick();
        assertEquals(2, find.pager.getCurrentItem());
        FindDynamicAddActivity add = PostsUi.opened(host, FindDynamicAddActivity.class);
        assertEquals("", PostsUi.text(add.getWindow().getDecorView(), R.id.et_dynamic));
    }

    @Test
    public void rankListRowOpensThatUsersProfile() {
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.refreshListView)).getRefreshableView();
        // Waits for more than five rows so the first load is complete; the "上拉加载更多" footer text is
        // then expected to be present.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 5);
        assertNotNull(TestSupport.withText(host.findViewById(R.id.refreshListView), "上拉加载更多"));
        // The same position 1 is passed to getItem and to performItemClick, so the started intent
        // must carry exactly that row's user.
        NearbyInfo first = (NearbyInfo) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        // peekNextStartedActivity leaves the intent queued, so PostsUi.opened on the next line can
        // still take it.
        Intent next = shadowOf(host).peekNextStartedActivity();
        assertEquals(first.getUserId(), ((NearbyInfo) next.getSerializableExtra("info")).getUserId());
        PostsUi.opened(host, FriendsInformationActivity.class);
    }

    @Test
    public void photoWallOpensTheViewerAndThePoster() {
        // Page 1 is selected first, and the photo wall is then taken from the pager's second
        // child.
        find.pager.setCurrentItem(1);
        PullToRefreshGridView wall = find.pager.getChildAt(1).findViewById(R.id.refreshGridView);
        GridView grid = wall.getRefreshableView();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() >= 3);
        // the second page is empty, a pull-down shows the first again, and pulling up loads once more
        assertTrue(PostsUi.pull(wall, -1));
        assertTrue(PostsUi.pull(wall, 1));
        assertTrue(PostsUi.pull(wall, -1));
        // After the pulls, the first cell is tapped to open a PicViewpagerPopup. The long press
        // must not replace that popup, which assertSame checks by identity. Its 确定 dialog then
        // starts the poster's profile, here zhangsan's own.
        View cell = grid.getChildAt(0);
        cell.performClick();
        PopupWindow viewer = PostsUi.latestPopup();
        assertTrue(viewer instanceof PicViewpagerPopup);
        PostsUi.longPress(cell);
        assertSame(viewer, PostsUi.latestPopup());
        TestSupport.clickInDialog("确定");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("zhangsan", ((NearbyInfo) next.getSerializableExtra("info")).getUserId());
    }
}
