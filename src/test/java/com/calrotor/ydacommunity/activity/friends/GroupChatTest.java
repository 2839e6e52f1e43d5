/*
 * Exercises a topic's group chat and group info screens against the test server. The `topic`
 * helper publishes a topic and has a member join it, returning its group id, and `chat` opens that
 * group the way topic lists do. The tests send and receive group and private messages, read the
 * member grid, let a member quit and the creator remove someone, and invite friends. An invitation
 * is delivered to another logged-in user through `LocationService` and accepted in a dialog.
 * Activity results are handed back by hand with `receiveResult`, and every test logs out of IM
 * afterwards because each logs a different user in.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.IMDao;
import com.alibaba.fastjson.JSON;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.topic.GolbalTopicDialog;
import com.calrotor.ydacommunity.activity.topic.InviteUserActivity;
import com.calrotor.ydacommunity.activity.topic.TopicScreens;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.service.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.calrotor.ydacommunity.activity.topic.TopicScreens.joined;
import static com.calrotor.ydacommunity.activity.topic.TopicScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic's group chat and its group info: messages both ways, members, member card, invite, quit; the invitation. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Starts the test server before every test.
     */
    @Before
    public void start() {
        TestSupport.server();
    }

    /**
     * Closes the IM session after each test, since each test logs its own user into IM.
     */
    @After
    public void stop() {
        TestSupport.logoutIm();
    }

    /** A new topic of owner's that member has joined; its group id. */
    static String topic(String owner, String title, String member) {
        // The publishTopic reply's "message" field carries the new topic's group id; the empty
        // level is sent as it is.
        String yunId = JSON.parseObject(TestSupport.post("/Topic.aspx?call=publishTopic",
                Map.of("title", title, "level", "", "userId", owner, "md5Pwd", TopicScreens.MD5PWD))).getString("message");
        // The member joins right away; the reply is not checked.
        TestSupport.post("/Topic.aspx?call=joinTopic", Map.of("yunId", yunId, "userId", member, "md5Pwd", TopicScreens.MD5PWD));
        return yunId;
    }

    /** The group chat as the topic lists open it. */
    static FriendChatActivity chat(String yunId, String title) {
        // The group is marked by a group id of "-1", and the topic's group id serves as both user
        // number and voip account.
        NearbyInfo group = new NearbyInfo();
        group.setGroupId("-1");
        group.setName(title);
        group.setUserNo(yunId);
        group.setVoipAccount(yunId);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class).putExtra("info", group);
        return Robolectric.buildActivity(FriendChatActivity.class, open).setup().get();
    }

    /**
     * Only IMChatMessageDetail items count; any other adapter item is skipped, and the content
     * must match exactly.
     */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof IMChatMessageDetail && text.equals(((IMChatMessageDetail) row).getMessageContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesGoToTheMembersAndComeFromThemTheGroupInfoQuitsTheTopic() throws Exception {
        // wangwu is the member here, and lisi owns the topic.
        TopicScreens.login("wangwu");
        String yunId = topic("lisi", "湘江夜跑", "wangwu");
        FriendChatActivity chat = chat(yunId, "湘江夜跑");
        ListView list = chat.findViewById(R.id.lv_send_message);

        ((EditText) chat.findViewById(R.id.et_chat)).setText("今晚七点见");
        chat.findViewById(R.id.tv_chat_send).performClick();
        // Polling account 80010002 until it holds the text shows the message actually went out
        // through IM.
        TestSupport.waitFor(() -> TestSupport.post("/im/poll", Map.of("account", "80010002")).contains("今晚七点见"));
        // A reply from 80010002 addressed to the group id must show up in the open chat.
        TestSupport.post("/im/send", Map.of("from", "80010002", "to", yunId, "text", "好的"));
        TestSupport.waitFor(() -> shows(list, "好的"));
        assertTrue(shows(list, "今晚七点见"));
        // a private message that comes while the group chat is open is filed under its sender
        TestSupport.post("/im/send", Map.of("from", "80010002", "to", "80010003", "text", "私下说"));
        // Local history for 80010002 must hold exactly one record once the private message is
        // stored.
        TestSupport.waitFor(() -> IMDao.queryhistoryrecord("80010002").size() == 1);

        chat.findViewById(R.id.top_right).performClick();
        // The group info screen is built from the intent the chat started, so that same intent can
        // be matched when the result is handed back.
        Intent info = started(chat, GroupInfoperationActivity.class);
        GroupInfoperationActivity group = Robolectric.buildActivity(GroupInfoperationActivity.class, info).setup().get();
        GridView members = group.findViewById(R.id.gridview);
        // The member grid is ready when it has three items.
        TestSupport.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
        group.findViewById(R.id.out_topic).performClick();
        // Quitting sets result code 100; Robolectric does not deliver the result by itself, so it
        // is passed to the chat, which then finishes.
        assertEquals(100, shadowOf(group).getResultCode());
        shadowOf(chat).receiveResult(info, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        TestSupport.waitFor(chat::isFinishing);
        // The server no longer lists the topic among wangwu's joined topics.
        assertFalse(joined("wangwu").contains(yunId));
        // The private chat opened afterwards must show the message that arrived while the group
        // chat was open.
        ListView privately = FriendChatTest.open().get().findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> shows(privately, "私下说"));

        // the group info of a topic its creator has since disbanded: inviting opens nothing
        TestSupport.post("/Topic.aspx?call=quitTopic", Map.of("yunId", yunId, "userId", "lisi", "md5Pwd", TopicScreens.MD5PWD));
        // A fresh group info screen on the same intent gets the not-found reply and shows it as a
        // toast.
        GroupInfoperationActivity gone = Robolectric.buildActivity(GroupInfoperationActivity.class, info).setup().get();
        TestSupport.waitFor(() -> "话题不存在或已解散".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.add_friend).performClick();
        // For a disbanded topic, the invite button starts no screen.
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    @Test
    public void theCreatorSeesAMembersCardRemovesThemAndInvitesAFriend() throws Exception {
        // With zhaoliu made a friend, the invite list holds two friends: zhangsan and zhaoliu.
        TestSupport.server().store.befriend("wangwu", "zhaoliu");
        TopicScreens.login("wangwu");
        String yunId = topic("wangwu", "岳麓书院读书会", "lisi");
        FriendChatActivity chat = chat(yunId, "岳麓书院读书会");
        chat.findViewById(R.id.top_right).performClick();
        GroupInfoperationActivity group = Robolectric.buildActivity(GroupInfoperationActivity.class,
                started(chat, GroupInfoperationActivity.class)).setup().get();
        GridView members = group.findViewById(R.id.gridview);
        // Besides the members, the test waits for the topic reply stored in the private field
        // topicJson before opening a member's card.
        TestSupport.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3
                && ReflectionHelpers.getField(group, "topicJson") != null);  // the topic's own reply has come too

        // Position 1 of the member grid is 李四.
        members.getAdapter().getView(1, null, members).performClick();  // 李四
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("lisi(李四)", ((TextView) card.findViewById(R.id.topic_user_dialog_userId)).getText().toString());
        View remove = card.findViewById(R.id.topic_user_dialog_remove);
        // The remove button must be visible on the card when the creator opens it.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        TestSupport.waitFor(() -> "移除用户成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server no longer lists the topic among lisi's joined topics.
        assertFalse(joined("lisi").contains(yunId));

        group.findViewById(R.id.add_friend).performClick();
        InviteUserActivity invite = Robolectric.buildActivity(InviteUserActivity.class,
                started(group, InviteUserActivity.class)).setup().get();
        ListView friends = invite.findViewById(R.id.topic_invite_user_list);
        TestSupport.waitFor(() -> friends.getAdapter() != null);
        // Ticks every friend's checkbox, which is both rows.
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            row.findViewById(R.id.topic_invite_user_item_checkbox).performClick();  // 张三 and 赵六
        }
        ((EditText) invite.findViewById(R.id.topic_invite_user_search)).setText("张");  // hides 赵六, still checked
        // The search text hides 赵六 but leaves the row checked, so the invitation still reaches
        // 80010004, and the next line waits for the group id followed by "|" in its messages.
        invite.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(() -> "邀请成功，等待您的好友加入！".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> TestSupport.post("/im/messages", Map.of("account", "80010004")).contains(yunId + "|"));

        // zhangsan's app receives the invitation (the topic is open to all: an empty level field) and joins
        TestSupport.logoutIm();
        // The invitation is now received as zhangsan.
        TopicScreens.login("zhangsan");
        // A one-element array lets the lambda keep the intent, because a captured local must be
        // effectively final.
        Intent[] received = new Intent[1];
        // Waits until the app has started a service with a "message" extra, which is the
        // invitation arriving; each poll pops one started service intent.
        TestSupport.waitFor(() -> (received[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .hasExtra("message"));
        // The service is run by hand with that intent; its start command opens the invitation
        // dialog.
        Robolectric.buildService(LocationService.class, received[0]).create().startCommand(0, 1);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GolbalTopicDialog.class.getName(), open.getComponent().getClassName());
        GolbalTopicDialog dialog = Robolectric.buildActivity(GolbalTopicDialog.class, open).setup().get();
        TestSupport.clickInDialog("立马加入");
        // Joining must both add the topic to zhangsan's joined topics and finish the dialog.
        TestSupport.waitFor(() -> joined("zhangsan").contains(yunId) && dialog.isFinishing());
        // The invitation must not be stored as chat history under 80010003.
        assertTrue(IMDao.queryhistoryrecord("80010003").isEmpty());  // no chat text from wangwu
    }
}
