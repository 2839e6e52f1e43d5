/*
 * Robolectric tests for the topic list screen, creating a topic, and the created and joined topic
 * lists, checked through started chat intents and the server's topic replies. Every test starts
 * the server in @Before and logs the IM out in @After, so an IM login does not carry into the next
 * test. list() waits until a screen's pull-to-refresh list has items, and listens() reports
 * whether a destroyed screen still has a receiver registered for topic_flush.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.find.MyTopicActivity;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.TopPic;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.calrotor.ydacommunity.activity.topic.TopicScreens.joined;
import static com.calrotor.ydacommunity.activity.topic.TopicScreens.row;
import static com.calrotor.ydacommunity.activity.topic.TopicScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic list screen, creating a topic, my topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Before
    public void start() {
        TestSupport.server();
    }

    @After
    public void stop() {
        // Runs even after a failed test, so the IM connection never outlives its test.
        TestSupport.logoutIm();
    }

    /** The screen's topic list, once it has come. */
    static ListView list(Activity screen) {
        // The adapter lives on the ListView inside PullToRefreshListView, not on the wrapper.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // At least one item is needed, so an empty list makes the wait time out instead of
        // returning.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void theTopicListJoinsOpensTheChatAndQuits() throws Exception {
        TopicScreens.login("wangwu");
        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class).setup();
        TopicActivity screen = controller.get();
        ListView list = list(screen);

        // Tapping the row joins the topic and opens its group chat; the info extra's voip account
        // names the topic.
        row(list, "长沙吃货聚集地").performClick();
        Intent chat = started(screen, FriendChatActivity.class);
        assertEquals("g90001", ((NearbyInfo) chat.getSerializableExtra("info")).getVoipAccount());
        assertTrue(joined("wangwu").contains("g90001"));

        ListAdapter before = list.getAdapter();
        controller.pause().resume();  // back from the chat
        // Resuming reloads the list with a new adapter, and waiting for a different instance makes
        // the long press act on the reloaded rows.
        TestSupport.waitFor(() -> list.getAdapter() != before);
        row(list, "长沙吃货聚集地").performLongClick();
        // Item 1 of the long-press dialog quits the topic; the toast marks that the server
        // answered.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.waitFor(() -> "退出话题成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(joined("wangwu").contains("g90001"));
        // The screen is destroyed without finish(), and its topic_flush receiver must still be
        // unregistered.
        controller.pause().stop().destroy();  // as the system does, without finish()
        assertFalse(listens(TopicActivity.class));
    }

    /** Whether a receiver of this screen still hears "topic_flush". */
    private static boolean listens(Class<?> screen) {
        // A receiver counts when its enclosing class is the screen, so inner and anonymous
        // receivers declared in it are found.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("topic_flush"))
                .stream().anyMatch(r -> r.getClass().getEnclosingClass() == screen);
    }

    @Test
    public void creatingATopicWithItsLevelsJoinsItAndOpensItsGroupChat() throws Exception {
        TopicScreens.login("lisi");
        PublicshActivity screen = Robolectric.buildActivity(PublicshActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.topic_dialog_title)).setText("周末爬岳麓山");
        ListView levels = screen.findViewById(R.id.topic_join_level);
        levels.getAdapter().getView(1, null, levels).findViewById(R.id.topic_level_switch).performClick();  // 普通会员 off
        // top_right publishes the topic, which then opens its group chat.
        screen.findViewById(R.id.top_right).performClick();

        NearbyInfo info = (NearbyInfo) started(screen, FriendChatActivity.class).getSerializableExtra("info");
        // The new group account starts with g, like the seeded g90001 and g90003.
        assertTrue(info.getVoipAccount().startsWith("g"));
        JSONObject topic = JSON.parseObject(TestSupport.post("/Topic.aspx?call=getTopic",
                Map.of("yunId", info.getVoipAccount()))).getJSONArray("list").getJSONObject(0);
        assertEquals("周末爬岳麓山", topic.getString("title"));
        // The level list is compared as one string, so order and commas both matter.
        assertEquals(",6,3,2,5,4,", topic.getString("level"));
        assertTrue(joined("lisi").contains(info.getVoipAccount()));
        // The publish screen finishes after opening the chat.
        assertTrue(screen.isFinishing());
    }

    private static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((TopPic) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        // -1 when the title is absent, so the > 1 check below also fails for a missing topic.
        return -1;
    }

    @Test
    public void myTopicsListTheUsersTopicsAndAJoinedOneMovesUpOnRefresh() throws Exception {
        // opened with no one logged in (the process came back without its user): the server's answer shows
        ActivityController<MyJoinTopicActivity> none = Robolectric.buildActivity(MyJoinTopicActivity.class).setup();
        // With no one logged in, the server's refusal reaches the screen as this toast.
        TestSupport.waitFor(() -> "身份验证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // This screen is torn down before login so it does not stay alive beside the later ones.
        none.pause().stop().destroy();
        TopicScreens.login("zhaoliu");
        MyTopicActivity mine = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        ListView created = list(mine);
        // The created list must put 摄影爱好者 first, and its row must carry the created-topic label.
        assertEquals("摄影爱好者", ((TopPic) created.getAdapter().getItem(0)).getTitle());
        assertEquals("我创建的话题", ((TextView) row(created, "摄影爱好者").findViewById(R.id.topic_join_topic)).getText().toString());
        row(created, "摄影爱好者").performClick();
        assertEquals("g90003", ((NearbyInfo) started(mine, FriendChatActivity.class).getSerializableExtra("info")).getVoipAccount());

        ActivityController<MyJoinTopicActivity> controller = Robolectric.buildActivity(MyJoinTopicActivity.class).setup();
        ListView list = list(controller.get());
        // Before the chat the topic sits below position 1; after coming back and reloading it must
        // move up to exactly 1.
        assertTrue(indexOf(list, "长沙吃货聚集地") > 1);
        row(list, "长沙吃货聚集地").performClick();
        assertEquals("g90001", ((NearbyInfo) started(controller.get(), FriendChatActivity.class).getSerializableExtra("info")).getVoipAccount());
        controller.pause().resume();  // back from the chat
        TestSupport.waitFor(() -> indexOf(list, "长沙吃货聚集地") == 1);
        controller.pause().stop().destroy();  // as the system does, without finish()
        // Destroyed without finish(), the screen must leave no topic_flush receiver behind.
        assertFalse(listens(MyJoinTopicActivity.class));
    }
}
