/*
 * Tests a post's detail screen, opened from the feed by sunqi, for a post by zhaoliu that already
 * has one comment by lisi and six by wangwu posted on the server. On the detail screen, the test
 * adds the poster as a friend and checks the server's friend status. It then sends a comment,
 * replies to lisi's comment through an item click that sets the hint, praises the post, and sends
 * one more comment. The praise must still show after that send, and the server must report it too.
 */
package com.calrotor.ydacommunity.activity.find;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A post's detail from the feed: add the poster as a friend, comment, reply to a comment, praise. */
@RunWith(RobolectricTestRunner.class)
public class FindDynamicDetailActivityTest {

    @Test
    public void commentReplyAndPraise() throws Exception {
        TestSupport.server();
        String mid = PostsUi.postAs("zhaoliu", "赵六的动态D6");
        // lisi's comment is posted first, before wangwu's six, and the test later finds it by its
        // text.
        TestSupport.post("/Mood.aspx?call=publishComment", Map.of("userId", "lisi", "md5Pwd", PostsUi.MD5_PWD,
                "mid", mid, "message", "李四的评论D6"));
        for (int i = 0; i < 6; i++) {
            TestSupport.post("/Mood.aspx?call=publishComment", Map.of("userId", "wangwu", "md5Pwd", PostsUi.MD5_PWD,
                    "mid", mid, "message", "王五的评论D6-" + i));
        }
        TestSupport.login("sunqi");
        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();
        ListView posts = PostsUi.list(feed);
        TestSupport.waitFor(() -> PostsUi.row(posts, "赵六的动态D6") != null);
        PostsUi.row(posts, "赵六的动态D6").findViewById(R.id.message_board_comment_REl).performClick();
        FindDynamicDetailActivity detail = PostsUi.opened(feed, FindDynamicDetailActivity.class);

        detail.findViewById(R.id.addFriend).performClick();
        // The request is checked on the server, and the wait lasts until the friend-status reply
        // carries message "2".
        TestSupport.waitFor(() -> TestSupport.post("/Friend.aspx?call=searchFriendStatus", Map.of("userId", "sunqi",
                "md5Pwd", PostsUi.MD5_PWD, "toUserId", "zhaoliu")).contains("\"message\":\"2\""));
        ListView comments = detail.findViewById(R.id.listview);
        EditText text = detail.findViewById(R.id.et_comment);
        // Comments load after the screen opens, so the test waits for lisi's before typing.
        TestSupport.waitFor(() -> PostsUi.row(comments, "李四的评论D6") != null);
        text.setText("孙七的评论D6");
        detail.findViewById(R.id.tv_comment_send).performClick();
        TestSupport.waitFor(() -> PostsUi.row(comments, "孙七的评论D6") != null);

        // The item at position 1 is lisi's comment, as the reply hint that follows shows.
        comments.performItemClick(null, 1, 1);
        assertEquals("回复lisi：", text.getHint().toString());
        text.setText("好吃吗D6");
        detail.findViewById(R.id.tv_comment_send).performClick();
        // The reply shows as a reply to 李四 (the shown name) followed by its text, while the hint
        // above used the user id lisi.
        TestSupport.waitFor(() -> PostsUi.row(comments, "回复李四：好吃吗D6") != null);

        PostsUi.row(comments, "王五的评论D6-5");
        View first = PostsUi.row(comments, "李四的评论D6");
        assertEquals(View.VISIBLE, first.findViewById(R.id.comment_head).getVisibility());
        // The praise button on the first row praises the post, which the server's praiseState for
        // sunqi confirms.
        first.findViewById(R.id.tv_praise_Rel).performClick();
        TestSupport.waitFor(() -> "1".equals(PostsUi.text(first, R.id.tv_praise)));
        assertEquals("1", PostsUi.postOf("zhaoliu", "sunqi", mid).getString("praiseState"));
        text.setText("赞D6");
        detail.findViewById(R.id.tv_comment_send).performClick();
        TestSupport.waitFor(() -> PostsUi.row(comments, "赞D6") != null);
        // Sending a comment reloads the list, and the praise count must still be 1 after that.
        assertEquals("1", PostsUi.text(PostsUi.row(comments, "李四的评论D6"), R.id.tv_praise));
    }
}
