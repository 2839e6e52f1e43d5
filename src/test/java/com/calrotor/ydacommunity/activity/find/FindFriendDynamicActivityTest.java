package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D7: friends' posts, my posts and replies to me, opened from the posts screen. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendDynamicActivityTest {

    private static ListView listOf(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
    }

    private static FindFriendDynamicActivity open(FindDynamicActivity feed, int button) {
        feed.findViewById(button).performClick();
        return Robolectric.buildActivity(FindFriendDynamicActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
    }

    @Test
    public void friendsPostsAndMyPosts() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();

        ListView friends = listOf(open(feed, R.id.my_friend_mood_rel));
        TestSupport.waitFor(() -> PostsUi.row(friends, "周末去了坡子街，臭豆腐还是那个味道！") != null);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            String author = ((UserMessageBoard) friends.getAdapter().getItem(i)).getUserId();
            assertTrue(author, author.matches("zhangsan|lisi|wangwu"));
        }

        ListView mine = listOf(open(feed, R.id.my_mood));
        TestSupport.waitFor(() -> PostsUi.row(mine, "今天天气不错，出去走走。") != null);
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            assertEquals("zhangsan", ((UserMessageBoard) mine.getAdapter().getItem(i)).getUserId());
        }
    }

    @Test
    public void repliesToMe() throws Exception {
        TestSupport.server();
        String mid = PostsUi.postAs("sunqi", "孙七的动态D7");
        TestSupport.post("/Mood.aspx?call=publishComment", Map.of("userId", "lisi",
                "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD), "mid", mid, "message", "李四的评论D7"));
        TestSupport.login("sunqi");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FindDynamicActivity.class).putExtra("no_read", "1");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class, start).setup().get();
        assertEquals("你有1条新消息", ((TextView) feed.findViewById(R.id.no_read)).getText().toString());
        feed.findViewById(R.id.liner_header).performClick();
        FindDynamicUnReadActivity replies = Robolectric.buildActivity(FindDynamicUnReadActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        ListView list = listOf(replies);
        TestSupport.waitFor(() -> PostsUi.row(list, "孙七的动态D7") != null);
        assertEquals("1条未读评论", ((TextView) PostsUi.row(list, "孙七的动态D7").findViewById(R.id.no_read)).getText().toString());
        TestSupport.waitFor(() -> "0".equals(PostsUi.postOf("sunqi", "sunqi", mid).getString("noRead")));
    }
}
