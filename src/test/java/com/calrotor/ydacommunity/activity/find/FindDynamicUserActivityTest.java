package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** D8: one user's posts, from a face in the feed; my own posts (as the mine tab opens them) with delete. */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicUserActivityTest {

    private static ListView listOf(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
    }

    @Test
    public void onesPostsAndDeletingOneOfMine() throws Exception {
        TestSupport.server();
        PostsUi.postAs("zhaoliu", "赵六的动态D8");
        String older = PostsUi.postAs("sunqi", "孙七D8旧");
        PostsUi.postAs("sunqi", "孙七D8新");
        TestSupport.login("sunqi");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();
        ListView posts = listOf(feed);
        TestSupport.waitFor(() -> PostsUi.row(posts, "赵六的动态D8") != null);
        PostsUi.row(posts, "赵六的动态D8").findViewById(R.id.message_board_face).performClick();
        TestSupport.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        FindDynamicUserActivity his = Robolectric.buildActivity(FindDynamicUserActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        assertEquals("赵六的动态", ((TextView) his.findViewById(R.id.top_center)).getText().toString());
        ListView hisPosts = listOf(his);
        TestSupport.waitFor(() -> PostsUi.row(hisPosts, "赵六的动态D8") != null);
        for (int i = 0; i < hisPosts.getAdapter().getCount(); i++) {
            assertEquals("zhaoliu", ((UserMessageBoard) hisPosts.getAdapter().getItem(i)).getUserId());
        }

        UserMessageBoard me = new UserMessageBoard();
        me.setUserId("sunqi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDynamicUserActivity.class).putExtra("info", me);
        ListView mine = listOf(Robolectric.buildActivity(FindDynamicUserActivity.class, intent).setup().get());
        TestSupport.waitFor(() -> PostsUi.row(mine, "孙七D8旧") != null);
        PostsUi.row(mine, "孙七D8旧").findViewById(R.id.move_to_rubblish).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        PostsUi.clickInDialog("确定");
        TestSupport.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PostsUi.row(mine, "孙七D8旧"));
        assertNotNull(PostsUi.row(mine, "孙七D8新"));
        assertNull(PostsUi.postOf("sunqi", "sunqi", older));
    }
}
