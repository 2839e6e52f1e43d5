/*
 * Tests the posts feed as seen by sunqi, with one post by zhaoliu and one by sunqi created on the
 * server before the feed is opened. The feed is kept as an ActivityController so that one test can
 * pause and resume it. The tests check the bottom bar for own and other posts, then add a friend,
 * praise and share. They copy and forward a post through the long-press dialog and delete sunqi's
 * own post after confirming. Paging and a failed refresh are checked against a stopped server.
 */
package com.calrotor.ydacommunity.activity.dynamic;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.UserMessageBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The posts feed (sunqi looks at it; zhaoliu and sunqi post). */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicActivityTest {

    /**
     * The controller is kept, not just the activity, so that the paging test can drive pause and
     * resume.
     */
    private ActivityController<FindDynamicActivity> feed;
    private ListView list;
    /**
     * This is the id of zhaoliu's post, used to read its praise state back from the server as
     * sunqi sees it.
     */
    private String mid;

    @Before
    public void openFeed() throws Exception {
        TestSupport.server();
        mid = PostsUi.postAs("zhaoliu", "赵六的动态D4");
        PostsUi.postAs("sunqi", "孙七要删的动态D4");
        TestSupport.login("sunqi");
        feed = Robolectric.buildActivity(FindDynamicActivity.class).setup();
        list = PostsUi.list(feed.get());
        // The wait is for sunqi's post, the later of the two, so the first load has finished
        // before any test starts.
        TestSupport.waitFor(() -> PostsUi.row(list, "孙七要删的动态D4") != null);
    }

    @Test
    public void praiseShareAndAddFriend() {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {  // own posts only hide the bottom bar
            // Selecting the item and idling the looper lays out row i, so getChildAt(i -
            // getFirstVisiblePosition()) is that item's view.
            list.setSelection(i);
            ShadowLooper.idleMainLooper();
            boolean own = "sunqi".equals(((UserMessageBoard) list.getAdapter().getItem(i)).getUserId());
            assertEquals(own ? View.GONE : View.VISIBLE,
                    list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.liner_bottom).getVisibility());
        }
        View row = PostsUi.row(list, "赵六的动态D4");
        row.findViewById(R.id.addFriend).performClick();
        // After the friend request, the button's text changes to the waiting-for-approval text.
        TestSupport.waitFor(() -> "等待同意".equals(PostsUi.text(row, R.id.addFriend)));
        row.findViewById(R.id.message_board_praise_REl).performClick();
        TestSupport.waitFor(() -> "1".equals(PostsUi.text(row, R.id.message_board_praise)));
        // The praise is checked on the server as well as in the row's count.
        assertEquals("1", PostsUi.postOf("zhaoliu", "sunqi", mid).getString("praiseState"));
        row.findViewById(R.id.message_board_share_Rel).performClick();
        // OnekeyShare keeps the parameters of the last share, and the shared text must be the
        // post's content.
        TestSupport.waitFor(() -> OnekeyShare.getLastShare() != null
                && "赵六的动态D4".equals(OnekeyShare.getLastShare().get("text")));
    }

    @Test
    public void copyForwardAndDeleteOwn() {
        PostsUi.row(list, "赵六的动态D4").findViewById(R.id.message_board_message).performLongClick();
        // A long press on the message text opens a dialog with the copy and forward actions.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_community_item_copy).performClick();
        ClipboardManager clip = (ClipboardManager) list.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("赵六的动态D4", clip.getText().toString());

        PostsUi.row(list, "赵六的动态D4").findViewById(R.id.message_board_message).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_community_item_zhuanzan).performClick();
        TestSupport.waitFor(() -> "转发成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The forward becomes a new post by sunqi and is the first one in sunqi's own list.
        assertEquals("赵六的动态D4", PostsUi.postsOf("sunqi", "sunqi").get(0).getString("content"));

        PostsUi.row(list, "孙七要删的动态D4").findViewById(R.id.move_to_rubblish).performClick();
        // Deleting asks for confirmation first, so the test waits for the dialog before pressing
        // its confirm button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PostsUi.postsOf("sunqi", "sunqi").toString().contains("孙七要删的动态D4"));
        // The deleted post is gone from the list on screen too, not only from the server.
        assertNull(PostsUi.row(list, "孙七要删的动态D4"));
    }

    @Test
    public void pagesOnReturnAndEndsAFailedRefresh() {
        for (int i = 0; i < 20; i++) {
            PostsUi.postAs("lisi", "李四的动态D4-" + i);
        }
        // A refresh loads the first page, which holds 20 posts once the 20 new ones exist.
        PostsUi.pull(feed.get(), true);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        PostsUi.pull(feed.get(), false);
        // Loading more appends the next page, which brings the list to 25.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 25);
        feed.pause().resume();
        // Resuming reloads the first page, so the count drops back to 20 instead of keeping the
        // extra page.
        TestSupport.waitFor(() -> list.getAdapter().getCount() != 25);
        assertEquals(20, list.getAdapter().getCount());

        ((HttpServer) System.getProperties().get("standin.httpserver")).stop(0);  // the server is gone
        PostsUi.pull(feed.get(), true);
        // With no server, the refresh ends in the network-error toast.
        TestSupport.waitFor(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The header must go back to its pull-to-refresh hint, which shows that the failed refresh
        // was ended.
        assertTrue(TestSupport.withText(feed.get().findViewById(R.id.refreshListView), "下拉可以刷新") != null);
    }
}
