/*
 * Exercises the friends tab of IndexActivity against the test server and the IM connection. Each
 * test first clears the static greenDAO chat tables and logs out of the IM afterwards, because
 * both outlive a single test. open logs a user in, builds IndexActivity and waits until
 * SDKCoreHelper reports a successful connection. Only then does it switch to the friends tab, so
 * the IM-fed lists have their source connected. The tests cover the chat list with its unread
 * count, the pinyin-sorted friend list, accepting a friend request, and a notification for a
 * message that arrives after the back key.
 */
package com.calrotor.ydacommunity.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.IMDao;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.view.shaperadiobutton.ShapeRadioButton;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat list, friend list, friend requests, a message while away: the friends tab of IndexActivity. */
@RunWith(RobolectricTestRunner.class)
public class FriendTabTest {

    private IndexActivity index;

    @Before
    public void start() {
        TestSupport.server();
        // the greenDAO session is static and outlives a test: start with no chats
        App.getDaoInstant().getIMChatMessageDetailDao().deleteAll();
        App.getDaoInstant().getChatHistoryDao().deleteAll();
    }

    @After
    public void stop() {
        // Ends the IM session after every test, so the next test's open makes its own connection.
        TestSupport.logoutIm();
    }

    /** Logs userId in, opens the main screen (which logs in to the IM) and shows the friends tab. */
    private void open(String userId) throws Exception {
        TestSupport.login(userId);
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The tab is clicked only after the IM reports CONNECT_SUCCESS.
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        index.findViewById(R.id.rb_friends).performClick();
    }

    /**
     * Sends through the server's /im/send endpoint using VoIP accounts, not user ids, e.g. from
     * "80010001" to "80010003". It is package-visible and static, so other tests here can call it.
     */
    static void send(String from, String to, String text) {
        TestSupport.post("/im/send", Map.of("from", from, "to", to, "text", text));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts shown in a view, joined by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            // A TextView contributes "text|" only when it is visible and non-empty; hidden or
            // empty ones add "". So "L|李四|喜欢安静的午后|" lists exactly the three texts shown in that
            // row.
            return view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof check is part of the loop condition, so a plain View that is neither
        // TextView nor ViewGroup yields "" instead of a cast failure.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void chatListShowsAMessageSentWhileLoggedOutWithItsUnreadCountAndOpensTheChat() throws Exception {
        // The message is sent before open, so wangwu is still logged out when it arrives. The chat
        // list must still show it, with sender 张三 and unread count "1".
        send("80010001", "80010003", "晚上一起吃饭");
        open("wangwu");
        ListView chats = index.findViewById(R.id.community_friend_new_listView1);
        TestSupport.waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter, so the check does
        // not depend on the ListView having been laid out.
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("张三", text(row, R.id.tv_new_name));
        assertEquals("晚上一起吃饭", text(row, R.id.tv_new_message));
        assertEquals("1", text(row, R.id.new_chat_item));

        row.performClick();
        // getNextStartedActivity takes the intent off the queue. The chat partner is identified by
        // VoIP account 80010001, the sender above.
        NearbyInfo info = (NearbyInfo) shadowOf(index).getNextStartedActivity().getSerializableExtra("info");
        assertEquals("80010001", info.getVoipAccount());
    }

    @Test
    public void friendListIsSortedByPinyinUnderTheNewFriendsRowWithItsCount() throws Exception {
        open("zhangsan");
        index.findViewById(R.id.friend).performClick();
        ListView friends = index.findViewById(R.id.community_friend_new_listView);
        // Three rows are awaited, but only rows 1 and 2 are compared below. Their letter headers L
        // then W show the pinyin order, and the count badge must read "1".
        TestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
        TextView count = index.findViewById(R.id.count);
        TestSupport.waitFor(() -> "1".contentEquals(count.getText()));
        assertEquals("L|李四|喜欢安静的午后|", texts(friends.getAdapter().getView(1, null, friends)));
        assertEquals("W|王五|创业路上|", texts(friends.getAdapter().getView(2, null, friends)));

        index.findViewById(R.id.community_new_friend_new_friend).performClick();
        // New_VerificationFragment is launched as an activity despite its name, so its class name
        // is compared with the started component.
        assertEquals(New_VerificationFragment.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingAFriendRequestAddsTheFriend() throws Exception {
        // The request is created directly on the server using sunqi's password hash. lisi
        // therefore has one pending request as soon as the screen loads.
        TestSupport.post("/Friend.aspx?call=addFriend", Map.of("userId", "sunqi",
                "md5Pwd", new MD5().getMD5ofStr(TestSupport.PASSWORD), "friendUserId", "lisi"));
        TestSupport.login("lisi");
        // The request screen is built on its own as an Activity, without going through
        // IndexActivity.
        Activity requests = Robolectric.buildActivity(New_VerificationFragment.class).setup().get();
        ListView list = requests.findViewById(R.id.community_friend_new_listView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The requester is shown as userId followed by the nick name in brackets.
        assertEquals("sunqi(孙七)", text(row, R.id.tv_new_name));
        row.findViewById(R.id.tv_new_button).performClick();

        // The row is rebuilt from the adapter on each poll, since a view built earlier would not
        // show the updated 已添加 status.
        TestSupport.waitFor(() -> "已添加".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_new_tv)));
        // The friendship is confirmed in the server's store, not only in the row text.
        assertTrue(TestSupport.server().store.areFriends("lisi", "sunqi"));
    }

    @Test
    public void aMessageWhileAwayIsNotifiedAndCountedUnread() throws Exception {
        open("lisi");
        // The back key is pressed before the message is sent. The test then expects a system
        // notification titled with the sender and carrying the text, whose content intent opens
        // FriendChatActivity.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        send("80010001", "80010002", "在吗");

        NotificationManager nm = (NotificationManager) index.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("张三", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("在吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(FriendChatActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // getRadiaoButton(3) is read as a ShapeRadioButton, whose text number must show the one
        // unread message.
        assertEquals(1, ((ShapeRadioButton) index.getRadiaoButton(3)).getTextNum());
    }
}
