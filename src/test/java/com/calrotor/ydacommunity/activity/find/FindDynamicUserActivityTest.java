/*
 * Tests the screen that shows one user's posts. The test opens it from a face in the feed for
 * zhaoliu, then opens it again directly with sunqi as the info extra, the way the mine tab does.
 * Zhaoliu's screen must be titled for him and list only his posts. On sunqi's own screen, deleting
 * the older post after confirming must remove it from the list and from the server, and the newer
 * post must stay.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;
import com.calrotor.ydacommunity.model.UserMessageBoard;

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

/** One user's posts, from a face in the feed; my own posts (as the mine tab opens them) with delete. */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicUserActivityTest {

    @Test
    public void onesPostsAndDeletingOneOfMine() throws Exception {
        TestSupport.server();
        PostsUi.postAs("zhaoliu", "赵六的动态D8");
        // The older post's id is kept so that the test can check on the server that this post, and
        // not the newer one, was deleted.
        String older = PostsUi.postAs("sunqi", "孙七D8旧");
        PostsUi.postAs("sunqi", "孙七D8新");
        TestSupport.login("sunqi");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();
        ListView posts = PostsUi.list(feed);
        TestSupport.waitFor(() -> PostsUi.row(posts, "赵六的动态D8") != null);
        // Tapping the poster's face opens that user's posts screen.
        PostsUi.row(posts, "赵六的动态D8").findViewById(R.id.message_board_face).performClick();
        FindDynamicUserActivity his = PostsUi.opened(feed, FindDynamicUserActivity.class);
        assertEquals("赵六的动态", PostsUi.text(his.getWindow().getDecorView(), R.id.top_center));
        ListView hisPosts = PostsUi.list(his);
        TestSupport.waitFor(() -> PostsUi.row(hisPosts, "赵六的动态D8") != null);
        // Every post listed comes from zhaoliu, even though sunqi's posts are in the feed too.
        assertEquals("[zhaoliu]", PostsUi.authors(hisPosts).toString());

        UserMessageBoard me = new UserMessageBoard();
        me.setUserId("sunqi");
        // A UserMessageBoard carrying only the user id is the info extra, the same as when the
        // mine tab opens the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDynamicUserActivity.class).putExtra("info", me);
        ListView mine = PostsUi.list(Robolectric.buildActivity(FindDynamicUserActivity.class, intent).setup().get());
        TestSupport.waitFor(() -> PostsUi.row(mine, "孙七D8旧") != null);
        PostsUi.row(mine, "孙七D8旧").findViewById(R.id.move_to_rubblish).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Deleting asks first, and the post is removed only after the confirm button is pressed.
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PostsUi.row(mine, "孙七D8旧"));
        assertNotNull(PostsUi.row(mine, "孙七D8新"));
        // The server no longer returns the older post for sunqi.
        assertNull(PostsUi.postOf("sunqi", "sunqi", older));
    }
}
