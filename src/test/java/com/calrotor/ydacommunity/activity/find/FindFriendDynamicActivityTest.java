/*
 * Tests the FindFriendDynamicActivity lists reached from FindDynamicActivity: friends' posts, the
 * user's own posts, and the replies mode chosen by the "center" extra. The shared open helper
 * clicks a button on the feed and takes the FindFriendDynamicActivity that the click started. It
 * waits for a post known to be on the server and checks that every author shown is in the allowed
 * set. The second test also follows the unread banner into FindDynamicUnReadActivity and waits for
 * the server to mark the post as read.
 */
package com.calrotor.ydacommunity.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Friends' posts, my posts and replies to me, opened from the posts screen. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendDynamicActivityTest {

    /**
     * The authors check is a subset test, so a list showing fewer authors than allowed still
     * passes; the list is returned so a caller can refresh it later.
     */
    private static ListView open(FindDynamicActivity feed, int button, String text, Set<String> authors) {
        feed.findViewById(button).performClick();
        ListView list = PostsUi.list(PostsUi.opened(feed, FindFriendDynamicActivity.class));
        TestSupport.waitFor(() -> PostsUi.row(list, text) != null);
        assertTrue(authors.containsAll(PostsUi.authors(list)));
        return list;
    }

    @Test
    public void friendsPostsAndMyPosts() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();
        // Friends' posts may come from the user and from both friends.
        open(feed, R.id.my_friend_mood_rel, "周末去了坡子街，臭豆腐还是那个味道！", Set.of("zhangsan", "lisi", "wangwu"));
        ListView mine = open(feed, R.id.my_mood, "今天天气不错，出去走走。", Set.of("zhangsan"));
        // The new post reaches the server only after the list has loaded, so it can show only
        // after the refresh below.
        PostsUi.postAs("zhangsan", "张三的新动态D7");
        // The list's context is the FindFriendDynamicActivity that hosts it, which the pull helper
        // takes.
        PostsUi.pull((Activity) mine.getContext(), true);
        TestSupport.waitFor(() -> PostsUi.row(mine, "张三的新动态D7") != null);
    }

    @Test
    public void repliesToMe() throws Exception {
        TestSupport.server();
        // postAs returns the new post's id, used both for the comment and for the later read-state
        // check.
        String mid = PostsUi.postAs("sunqi", "孙七的动态D7");
        // Another user comments through the server directly, giving sunqi exactly one reply to
        // read.
        TestSupport.post("/Mood.aspx?call=publishComment", Map.of("userId", "lisi", "md5Pwd", PostsUi.MD5_PWD,
                "mid", mid, "message", "李四的评论D7"));
        TestSupport.login("sunqi");
        ListView replies = PostsUi.list(Robolectric.buildActivity(FindFriendDynamicActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), FindFriendDynamicActivity.class).putExtra("center", "回复我的"))
                .setup().get());
        TestSupport.waitFor(() -> PostsUi.row(replies, "孙七的动态D7") != null);
        // The "no_read" extra of "1" drives the banner text checked next.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FindDynamicActivity.class).putExtra("no_read", "1");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class, start).setup().get();
        assertEquals("你有1条新消息", PostsUi.text(feed.getWindow().getDecorView(), R.id.no_read));
        feed.findViewById(R.id.liner_header).performClick();
        ListView list = PostsUi.list(PostsUi.opened(feed, FindDynamicUnReadActivity.class));
        TestSupport.waitFor(() -> PostsUi.row(list, "孙七的动态D7") != null);
        assertEquals("1条未读评论", PostsUi.text(PostsUi.row(list, "孙七的动态D7"), R.id.no_read));
        // Opening the unread list must make the server reset the post's noRead to "0"; this
        // happens asynchronously, so the test polls for it.
        TestSupport.waitFor(() -> "0".equals(PostsUi.postOf("sunqi", "sunqi", mid).getString("noRead")));
    }
}
