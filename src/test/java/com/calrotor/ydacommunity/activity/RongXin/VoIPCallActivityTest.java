/*
 * Tests voice calls between the logged-in app user, wangwu, and another side that is played
 * through the test server's HTTP IM calls. The @Before method logs in, grants the phone
 * permission, starts the SDK and waits for its connection, and @After signs out of the IM again.
 * The imLogin helper and the callEvent poller let the other side log in and see call events, and
 * callFromChat starts a call from a chat the way the profile does. Each test then checks the call
 * screen's state, its finishing, and the call record that the server's store keeps last.
 */
package com.calrotor.ydacommunity.activity.RongXin;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Map;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Voice calls: the app's user is wangwu; the other side is played over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class VoIPCallActivityTest {

    /**
     * This is the Robolectric application for the current test, used to build intents and to catch
     * activities that are started outside any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.login("wangwu");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Calls need a live IM connection, so the SDK is started after login, once the user's
        // account is set, and each test waits for CONNECT_SUCCESS.
        SDKCoreHelper.init(app);
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
    }

    @After
    public void stop() {
        // Signing out after every test means the next test's init starts from a new connection.
        TestSupport.logoutIm();
    }

    /** The other side logs in to the IM and returns its session. */
    private static String imLogin(String account) {
        // The reply's "message" field holds the session, which every later poll for that account
        // must send.
        return JSON.parseObject(TestSupport.post("/im/login", Map.of("account", account))).getString("message");
    }

    /** Polls the other side until the call event comes, and returns it. */
    private static JSONObject callEvent(String account, String session, String event) {
        // A lambda can only capture effectively final locals, so this one-element array carries
        // the matching event out of the wait.
        JSONObject[] found = new JSONObject[1];
        TestSupport.waitFor(() -> {
            JSONArray list = JSON.parseObject(TestSupport.post("/im/poll",
                    Map.of("account", account, "session", session))).getJSONArray("list");
            // The whole batch is scanned, and a later matching event overwrites an earlier one in
            // the same poll.
            for (int i = 0; i < list.size(); i++) {
                if (event.equals(list.getJSONObject(i).getString("event"))) {
                    found[0] = list.getJSONObject(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the chat with a user as the profile does and presses the call button. */
    private VoIPCallActivity callFromChat(String userId, String voip) {
        NearbyInfo info = new NearbyInfo();
        info.setUserId(userId);
        info.setVoipAccount(voip);
        Intent chat = new Intent(app, FriendChatActivity.class);
        // The cast makes putExtra store the value through its Serializable overload instead of the
        // int one.
        chat.putExtra("info", info).putExtra("from", (Serializable) 2);
        FriendChatActivity activity = Robolectric.buildActivity(FriendChatActivity.class, chat).setup().get();
        activity.findViewById(R.id.iv_chat_phone).performClick();
        // The intent is read without waiting, so the call button must start VoIPCallActivity
        // during the click itself.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoIPCallActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(VoIPCallActivity.class, call).setup().get();
    }

    private static String state(VoIPCallActivity call) {
        return ((TextView) call.findViewById(R.id.voip_state)).getText().toString();
    }

    private static Store.CallRecord lastRecord() {
        // Records are appended, so the last one belongs to the most recent call the server saw.
        return TestSupport.server().store.calls.get(TestSupport.server().store.calls.size() - 1);
    }

    @Test
    public void callAFriendWhoAnswersThenHangUp() {
        String session = imLogin("80010001");
        VoIPCallActivity call = callFromChat("zhangsan", "80010001");
        JSONObject incoming = callEvent("80010001", session, "INCOMING");
        // The caller in the event is the app user's own VoIP account, which shows that the call
        // went out under the logged-in user.
        assertEquals("80010003", incoming.getString("from"));

        // The other side accepts over HTTP, and the app's state text changes only when that answer
        // reaches it through the IM.
        TestSupport.post("/im/call/accept", Map.of("callId", incoming.getString("callId"), "account", "80010001"));
        TestSupport.waitFor(() -> "通话中".equals(state(call)));
        call.findViewById(R.id.voip_hangup).performClick();
        TestSupport.waitFor(call::isFinishing);
        // Hanging up on the app's side must reach the other side as a RELEASED event.
        callEvent("80010001", session, "RELEASED");
        // The record is written after the call ends, so the test waits until its owner is the app
        // user before checking the other party.
        TestSupport.waitFor(() -> "wangwu".equals(lastRecord().ownerUserId));
        assertEquals("zhangsan", lastRecord().otherUserId);
        // The call is also logged in the local chat as a message under the other side's VoIP
        // account, with text that starts with the duration prefix.
        TestSupport.waitFor(() -> DbUtils.create(app).findFirst(Selector.from(IMChatMessageDetail.class)
                .where("sessionId", "=", "80010001").and("messageContent", "like", "与对方进行时长%")) != null);
    }

    @Test
    public void anIncomingCallIsAnsweredAndEndedByTheCaller() {
        String session = imLogin("80010002");
        TestSupport.post("/im/call/make", Map.of("callId", "C-in-1", "from", "80010002", "to", "80010003"));
        // The ringing screen is started from the application context, not from an activity, so the
        // application's queue is the one that is read.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals("80010002", ring.getStringExtra(ECDevice.CALLER));
        VoIPCallActivity call = Robolectric.buildActivity(VoIPCallActivity.class, ring).setup().get();
        // The name on the screen is filled in after the caller's account has been looked up, so
        // the test waits for it to match the caller's name passed through Util.getNo_pUserId.
        TestSupport.waitFor(() -> Util.getNo_pUserId("李四").contentEquals(
                ((TextView) call.findViewById(R.id.voip_name)).getText()));

        call.findViewById(R.id.voip_accept).performClick();
        callEvent("80010002", session, "ANSWERED");
        // This time the caller ends the call, and the app's screen has to finish on its own.
        TestSupport.post("/im/call/release", Map.of("callId", "C-in-1", "account", "80010002"));
        TestSupport.waitFor(call::isFinishing);
        // Both fields are checked in one condition, because until this call's record is written
        // the last record may still be an older one.
        TestSupport.waitFor(() -> "wangwu".equals(lastRecord().ownerUserId) && "lisi".equals(lastRecord().otherUserId));
    }

    @Test
    public void callAUserWhoIsNotAFriend() {
        String session = imLogin("80010005");
        VoIPCallActivity call = callFromChat("sunqi", "80010005");
        JSONObject incoming = callEvent("80010005", session, "INCOMING");
        // The other side rejects the call over HTTP, which ends the call before it is answered.
        TestSupport.post("/im/call/reject", Map.of("callId", incoming.getString("callId"), "account", "80010005"));
        TestSupport.waitFor(call::isFinishing);
        // After a rejection, the state text is left on the refused string while the screen
        // finishes.
        assertEquals(call.getString(R.string.ec_voip_calling_refuse), state(call));
        // A record is still written for a call that was refused.
        TestSupport.waitFor(() -> "sunqi".equals(lastRecord().otherUserId));
    }
}
