package com.calrotor.ydacommunity.activity.friends;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C7 chat and C8 chat settings: zhangsan (the app, 80010001) and lisi (the test, 80010002). */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {

    private static final String ME = "80010001";
    private static final String LISI = "80010002";

    @Before
    public void start() throws Exception {
        TestSupport.server();
        App.getDaoInstant().getIMChatMessageDetailDao().deleteAll();
        TestSupport.login("zhangsan");
        SDKCoreHelper.init(RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        poll();
    }

    @After
    public void stop() {
        SDKCoreHelper.logout(false);
    }

    static NearbyInfo lisi() {
        NearbyInfo info = new NearbyInfo();
        info.setUserId("lisi");
        info.setNickName("李四");
        info.setVoipAccount(LISI);
        return info;
    }

    static ActivityController<FriendChatActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
                .putExtra("info", lisi()).putExtra("from", "2");
        return Robolectric.buildActivity(FriendChatActivity.class, intent).setup();
    }

    /** What lisi's client receives. */
    static List<JSONObject> poll() {
        String reply = TestSupport.post("/im/poll", Map.of("account", LISI));
        return JSON.parseObject(reply).getJSONArray("list").toJavaList(JSONObject.class);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sendsTextWithASmiley() {
        FriendChatActivity chat = open().get();
        assertEquals("李四", ((TextView) chat.findViewById(R.id.top_center)).getText().toString());
        EditText et = chat.findViewById(R.id.et_chat);
        et.setText("你好");
        et.setSelection(2);
        chat.findViewById(R.id.iv_chat_smilies).performClick();
        View smilies = chat.findViewById(R.id.smilies_window);
        TestSupport.waitFor(() -> smilies.getVisibility() == View.VISIBLE);
        GridView page = chat.findViewById(R.id.gv_smilies);
        page.getAdapter().getView(0, null, page).findViewById(R.id.iv_smilies).performClick();
        assertEquals("你好[微笑]", et.getText().toString());
        chat.findViewById(R.id.tv_chat_send).performClick();

        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView shown = row(list, 0).findViewById(R.id.tv_send_content_right);
        assertEquals("你好[微笑]", shown.getText().toString());
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
        JSONObject got = poll().get(0);
        assertEquals(ME, got.getString("from"));
        assertEquals("你好[微笑]", got.getJSONObject("body").getString("text"));
    }

    @Test
    public void aMessageFromTheOtherClientShowsInTheOpenChat() {
        FriendChatActivity chat = open().get();
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "text", "我到楼下了"));
        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_send_left).getVisibility());
        assertEquals("我到楼下了", text(row, R.id.tv_send_content_left));
    }

    @Test
    public void historyComesBackAndLongPressCopiesForwardsAndDeletes() {
        ActivityController<FriendChatActivity> first = open();
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "text", "明天见"));
        ListView list0 = first.get().findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list0.getAdapter().getCount() == 1);
        first.pause().stop().destroy();

        FriendChatActivity chat = open().get();
        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("明天见", text(row, R.id.tv_send_content_left));

        row.findViewById(R.id.tv_send_content_left).performLongClick();
        TestSupport.clickInDialog("复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天见", clip.getText().toString());

        row.findViewById(R.id.tv_send_content_left).performLongClick();
        TestSupport.clickInDialog("转发");
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), forward.getComponent().getClassName());
        SearchUserActivity pick = Robolectric.buildActivity(SearchUserActivity.class, forward).setup().get();
        ListView friends = pick.findViewById(R.id.topic_invite_user_list);
        TestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        row(friends, 1).performClick();
        Robolectric.buildActivity(FriendChatActivity.class, shadowOf(pick).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> TestSupport.post("/im/poll", Map.of("account", "80010003")).contains("明天见"));

        row.findViewById(R.id.tv_send_content_left).performLongClick();
        TestSupport.clickInDialog("删除");
        assertEquals(0, list.getAdapter().getCount());
    }
}
