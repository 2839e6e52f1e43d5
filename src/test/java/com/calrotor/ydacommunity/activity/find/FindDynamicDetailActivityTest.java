package com.calrotor.ydacommunity.activity.find;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** D6: a post's detail from the feed: comment, reply to a comment, praise. */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicDetailActivityTest {

    @Test
    public void commentReplyAndPraise() throws Exception {
        TestSupport.server();
        String mid = PostsUi.postAs("zhaoliu", "赵六的动态D6");
        TestSupport.post("/Mood.aspx?call=publishComment", Map.of("userId", "lisi",
                "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD), "mid", mid,
                "message", "李四的评论D6", "reply", "-1", "toUserId", "zhaoliu"));
        TestSupport.login("sunqi");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();
        ListView posts = ((PullToRefreshListView) feed.findViewById(R.id.refreshListView)).getRefreshableView();
        TestSupport.waitFor(() -> PostsUi.row(posts, "赵六的动态D6") != null);
        PostsUi.row(posts, "赵六的动态D6").findViewById(R.id.message_board_comment_REl).performClick();
        TestSupport.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        FindDynamicDetailActivity detail = Robolectric.buildActivity(FindDynamicDetailActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();

        ListView comments = detail.findViewById(R.id.listview);
        EditText text = detail.findViewById(R.id.et_comment);
        TestSupport.waitFor(() -> PostsUi.row(comments, "李四的评论D6") != null);
        text.setText("孙七的评论D6");
        detail.findViewById(R.id.tv_comment_send).performClick();
        TestSupport.waitFor(() -> PostsUi.row(comments, "孙七的评论D6") != null);

        comments.performItemClick(null, 1, 1);
        assertEquals("回复lisi：", text.getHint().toString());
        text.setText("好吃吗D6");
        detail.findViewById(R.id.tv_comment_send).performClick();
        TestSupport.waitFor(() -> PostsUi.row(comments, "回复李四：好吃吗D6") != null);

        android.view.View first = PostsUi.row(comments, "李四的评论D6");
        first.findViewById(R.id.tv_praise_Rel).performClick();
        TestSupport.waitFor(() -> "1".equals(((TextView) first.findViewById(R.id.tv_praise)).getText().toString()));
        assertEquals("1", PostsUi.postOf("zhaoliu", "sunqi", mid).getString("praiseState"));
    }
}
