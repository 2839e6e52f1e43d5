/*
 * Follows the topic details screen end to end against the StandInServer. The test publishes a
 * topic on the server and opens the details screen with a Topic built as the topics tab passes it.
 * It then writes a mood through FindDynamicAddActivity and DynamicService, reopens the details,
 * and praises, comments on and shares the new post's row. posts() reads the topic's posts straight
 * from the server, and row() polls the RecyclerView for a row through text(), a recursive search
 * for a TextView's text.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.find.FindDynamicAddActivity;
import com.calrotor.ydacommunity.activity.find.FindDynamicDetailActivity;
import com.calrotor.ydacommunity.activity.topic.TopicScreens;
import com.calrotor.ydacommunity.databinding.LayoutreplyitemBinding;
import com.calrotor.ydacommunity.model.Topic;
import com.calrotor.ydacommunity.service.DynamicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.calrotor.ydacommunity.activity.topic.TopicScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic's details: header, my mood published into the topic, its posts with praise, comments and share. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailsActivityTest {

    @Before
    public void start() {
        TestSupport.server();
    }

    @After
    public void stop() {
        TestSupport.logoutIm();
    }

    /** The posts of the topic on the server. */
    private static String posts(String yunId) {
        // typeId carries the topic id; only the first page of ten posts is returned.
        return TestSupport.post("/Mood.aspx?call=getAllUserMood",
                Map.of("page", "1", "size", "10", "userId", "sunqi", "typeId", yunId));
    }

    /** The bound row of the post with this content, once the list shows it. */
    private static LayoutreplyitemBinding row(TopicDetailsActivity details, String content) {
        RecyclerView rows = details.binding.replyRv;
        // A one-element array because the lambda cannot assign a local; it is filled on the pass
        // where the condition returns true.
        LayoutreplyitemBinding[] found = new LayoutreplyitemBinding[1];
        TestSupport.waitFor(() -> {
            // A RecyclerView creates and binds its rows only during layout, so each poll forces a
            // measure and layout at a fixed 1080×1920 to pick up rows for results that arrived
            // since the last pass.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rows.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
                // Only ReplyAdapter.MyViewHolder rows count, so another view type showing the same
                // text is skipped.
                if (holder instanceof ReplyAdapter.MyViewHolder && text(holder.itemView, content)) {
                    found[0] = ((ReplyAdapter.MyViewHolder) holder).getBinding();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether a TextView in view shows this text. */
    static boolean text(View view, String text) {
        // The same depth-first search as TestSupport.withText, returning only whether a match
        // exists.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (text(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theDetailsShowTheHeaderAndTheMoodPublishedIntoTheTopicWhichIsPraisedCommentedShared() throws Exception {
        TopicScreens.login("sunqi");
        // The server answers publishTopic with the new topic's id in its message field.
        String yunId = JSON.parseObject(TestSupport.post("/Topic.aspx?call=publishTopic", Map.of("title", "株洲夜市",
                "level", "0", "userId", "sunqi", "md5Pwd", TopicScreens.MD5PWD))).getString("message");
        Topic topic = new Topic();  // as the topics tab passes it
        topic.setId(yunId);
        topic.setTypename("株洲夜市");
        topic.setContent("");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailsActivity.class)
                .putExtra(TopicDetailsActivity.TopicDetailsTitle, topic);
        TopicDetailsActivity details = Robolectric.buildActivity(TopicDetailsActivity.class, open).setup().get();
        // With empty content, the header text is the title between '#' marks followed by two line
        // breaks.
        assertTrue(text(details.binding.getRoot(), "#株洲夜市#\n\n"));

        details.binding.myMood.performClick();
        Intent add = started(details, FindDynamicAddActivity.class);
        FindDynamicAddActivity mood = Robolectric.buildActivity(FindDynamicAddActivity.class, add).setup().get();
        ((EditText) mood.findViewById(R.id.et_dynamic)).append("今晚人好多");
        mood.findViewById(R.id.top_right).performClick();
        Intent send = shadowOf(mood).getNextStartedService();
        // Other services the mood screen starts are skipped until the one whose action is
        // DynamicService.TAG.
        while (!DynamicService.TAG.equals(send.getAction())) {
            send = shadowOf(mood).getNextStartedService();
        }
        // Robolectric only records a started service, so it is created and given one start command
        // by hand, with no flags and start id 1; the server's list is then polled for the mood's
        // text.
        Robolectric.buildService(DynamicService.class, send).create().startCommand(0, 1);
        TestSupport.waitFor(() -> posts(yunId).contains("今晚人好多"));

        // The details screen is rebuilt from the intent the mood screen started.
        details = Robolectric.buildActivity(TopicDetailsActivity.class, started(mood, TopicDetailsActivity.class)).setup().get();
        // A post published into a topic shows its text prefixed with the topic's #title# and a
        // space.
        LayoutreplyitemBinding row = row(details, "#株洲夜市# 今晚人好多");
        row.parise.performClick();
        // The count changes only after the server replies, hence the wait; the server's list must
        // then report praiseState 1 for the post.
        TestSupport.waitFor(() -> "1".contentEquals(row.pariseNumber.getText()));
        assertTrue(posts(yunId).contains("\"praiseState\":\"1\""));
        row.tocomment.performClick();
        started(details, FindDynamicDetailActivity.class);
        row.toShare.performClick();
        TestSupport.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
