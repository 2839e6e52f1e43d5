/*
 * Tests FriendChatActivity and FriendsChatSetActivity with zhangsan signed into the app, while the
 * test acts as lisi through the server's IM endpoints. Every test starts with an empty message
 * table, a connected SDK and lisi's queue drained. It then sends or receives text, smileys,
 * locations, voice notes, pictures or files, and checks both the rows shown and what poll returns
 * for lisi. Helpers build the chat intent for lisi, bind rows without a recycled view, read row
 * texts and have lisi upload and send a file. Each test's later steps rely on its earlier ones, so
 * their order matters.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.PopupWindow;
import com.calrotor.ydacommunity.fragment.FriendTabTest;
import com.calrotor.ydacommunity.util.FileAccessor;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.IMDao;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat and chat settings: zhangsan (the app, 80010001) and lisi (the test, 80010002). */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {

    /**
     * These are the from and to values of the server's IM messages; stored history is also looked
     * up by account.
     */
    private static final String ME = "80010001";
    private static final String LISI = "80010002";

    @Before
    public void start() throws Exception {
        TestSupport.server();
        // Empties the stored chat history, so row and history counts in each test start from zero.
        App.getDaoInstant().getIMChatMessageDetailDao().deleteAll();
        // FileProvider keeps the roots it found for the process; each test has its own external storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The permissions are granted up front, so the picture, camera and file actions proceed
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.login("zhangsan");
        SDKCoreHelper.init(RuntimeEnvironment.getApplication());
        // Chats are opened only once the IM connection reports success.
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        // Draining lisi's queue now means each test's first poll sees only messages sent during
        // that test.
        poll();
    }

    @After
    public void stop() {
        // Ends the IM session that start opened.
        TestSupport.logoutIm();
    }

    /**
     * The chat needs lisi's user id, the nickname shown in the title and the VoIP account that
     * messages are addressed to.
     */
    static NearbyInfo lisi() {
        NearbyInfo info = new NearbyInfo();
        info.setUserId("lisi");
        info.setNickName("李四");
        info.setVoipAccount(LISI);
        return info;
    }

    /**
     * setup runs the activity through create, start and resume, and the controller is returned so
     * a test can later destroy it.
     */
    static ActivityController<FriendChatActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)
                .putExtra("info", lisi()).putExtra("from", "2");
        return Robolectric.buildActivity(FriendChatActivity.class, intent).setup();
    }

    /** What lisi's client receives. */
    static List<JSONObject> poll() {
        // The reply is JSON whose "list" array holds one object per message, with from, type and
        // body fields.
        String reply = TestSupport.post("/im/poll", Map.of("account", LISI));
        return JSON.parseObject(reply).getJSONArray("list").toJavaList(JSONObject.class);
    }

    /**
     * With no view to reuse, each call builds a fresh row, so the assertions never depend on a
     * recycled view's state.
     */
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
        // The cursor is placed after the two characters, so the smiley is appended at the end.
        et.setSelection(2);
        chat.findViewById(R.id.iv_chat_smilies).performClick();
        View smilies = chat.findViewById(R.id.smilies_window);
        // The smiley panel appears asynchronously.
        TestSupport.waitFor(() -> smilies.getVisibility() == View.VISIBLE);
        GridView page = chat.findViewById(R.id.gv_smilies);
        // Tapping the first smiley inserts its code at the cursor.
        page.getAdapter().getView(0, null, page).findViewById(R.id.iv_smilies).performClick();
        assertEquals("你好[微笑]", et.getText().toString());
        chat.findViewById(R.id.tv_chat_send).performClick();

        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        TextView shown = row(list, 0).findViewById(R.id.tv_send_content_right);
        assertEquals("你好[微笑]", shown.getText().toString());
        // One ImageSpan means the code is drawn as a single picture while the text keeps its code.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
        JSONObject got = poll().get(0);
        assertEquals(ME, got.getString("from"));
        assertEquals("你好[微笑]", got.getJSONObject("body").getString("text"));

        // a location message comes in as a row, and the text after it as well
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "type", "LOCATION",
                "body", "{\"latitude\":30.6,\"longitude\":104.1}"));
        // A message with no type is plain text.
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "text", "到了"));
        // The sent row, the location row and this text row make three.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("到了", text(row(list, 2), R.id.tv_send_content_left));

        // opened with no friend, the chat opens empty
        FriendChatActivity none = Robolectric.buildActivity(FriendChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendChatActivity.class)).setup().get();
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_send_message)).getAdapter().getCount());
    }

    @Test
    public void theOtherClientsMessageShowsComesBackAsHistoryAndIsCopiedForwardedAndDeleted() {
        // Bound services are counted before the chat opens; destroying the chat must bring the
        // count back to this value.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        ActivityController<FriendChatActivity> first = open();
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "text", "明天见"));
        ListView list0 = first.get().findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list0.getAdapter().getCount() == 1);
        assertEquals("明天见", text(row(list0, 0), R.id.tv_send_content_left));
        first.pause().stop().destroy();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        // A new chat shows the message again, this time loaded from stored history.
        FriendChatActivity chat = open().get();
        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("明天见", text(row, R.id.tv_send_content_left));

        row.findViewById(R.id.tv_send_content_left).performLongClick();
        // clickInDialog picks the dialog option whose text matches.
        TestSupport.clickInDialog("复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天见", clip.getText().toString());

        row.findViewById(R.id.tv_send_content_left).performLongClick();
        TestSupport.clickInDialog("转发");
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), forward.getComponent().getClassName());
        SearchUserActivity pick = Robolectric.buildActivity(SearchUserActivity.class, forward).setup().get();
        ListView friends = pick.findViewById(R.id.topic_invite_user_list);
        // The friend list loads asynchronously and its adapter may be set late, hence the null
        // check; two friends are expected.
        TestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        // Picking row 1 starts a chat with that friend, and building that chat forwards the text,
        // which then reaches account 80010003's queue.
        row(friends, 1).performClick();
        Robolectric.buildActivity(FriendChatActivity.class, shadowOf(pick).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> TestSupport.post("/im/poll", Map.of("account", "80010003")).contains("明天见"));

        row.findViewById(R.id.tv_send_content_left).performLongClick();
        TestSupport.clickInDialog("删除");
        // Deleting removes the row at once, with no wait.
        assertEquals(0, list.getAdapter().getCount());

        // a message of one's own, shown from its own (xUtils) copy, is deleted as well
        EditText et = chat.findViewById(R.id.et_chat);
        et.setText("好的");
        chat.findViewById(R.id.tv_chat_send).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1
                && ((IMChatMessageDetail) list.getAdapter().getItem(0)).getId() != null); // saved in the background
        row(list, 0).findViewById(R.id.tv_send_content_right).performLongClick();
        TestSupport.clickInDialog("删除");
        assertEquals(0, list.getAdapter().getCount());
        // both stay deleted when the chat is opened again
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "text", "再见"));
        // Waiting until the new message is stored makes the reopened chat load from storage, where
        // only it may remain.
        TestSupport.waitFor(() -> IMDao.queryhistoryrecord(LISI).size() == 1);
        ListView again = open().get().findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> again.getAdapter().getCount() == 1);
        assertEquals("再见", text(row(again, 0), R.id.tv_send_content_left));
    }

    @Test
    public void voiceNotesGoBothWays() throws Exception {
        // Every media source reports 3000 ms, which the rows show as 3.0''.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        FriendChatActivity chat = open().get();
        chat.findViewById(R.id.iv_voice).performClick();
        View talk = chat.findViewById(R.id.b_chat);
        long pressed = SystemClock.elapsedRealtime();
        // Pressing the talk button starts recording; the test then waits until just over two
        // seconds of clock time have passed.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.waitFor(() -> SystemClock.elapsedRealtime() - pressed > 2100);
        // Robolectric shows the pop-up without telling its views, so its clock would not tick
        chat.voiceDialog.getContentView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The 2100 ms that passed show as 00:02.
        assertEquals("00:02", chat.voiceDialog.gettime());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // The row shows the duration from the media provider, not how long the button was held.
        assertEquals("3.0''", text(row(list, 0), R.id.tv_voice_time_right));
        assertEquals("VOICE", poll().get(0).getString("type"));

        // The bytes only need to be a file to download; the duration shown comes from the provider
        // set above.
        sendFile("VOICE", "hi.amr", "#!AMR\n".getBytes());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View got = row(list, 1);
        assertEquals(View.VISIBLE, got.findViewById(R.id.iv_voic_left).getVisibility());
        assertEquals("3.0''", text(got, R.id.tv_voice_time_left));
    }

    /** lisi uploads bytes as the named file and sends it as a message of the type. */
    static void sendFile(String type, String name, byte[] data) throws Exception {
        // The raw bytes are the POST body; the JSON reply's "message" holds the stored path, which
        // is joined to the server address to form the remote URL.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + TestSupport.server().store.address
                + "/im/upload?name=" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(data);
        String url = "http://" + TestSupport.server().store.address
                + JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("message");
        // The body JSON is built by hand, so a name containing quotes would break it.
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "type", type, "body",
                "{\"remoteUrl\":\"" + url + "\",\"fileName\":\"" + name + "\"}"));
    }

    /**
     * Writes an 8x8 PNG at the path, creating its folders first, and returns the same file.
     */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void picturesFromTheAlbumAndTheCameraGoOutAndOneComesIn() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/image/").mkdirs(); // as IndexActivity does
        FriendChatActivity chat = open().get();
        chat.findViewById(R.id.iv_picture).performClick();
        Intent album = shadowOf(chat).getNextStartedActivity();
        // The album result hands back picked paths under "drr".
        ArrayList<String> picked = new ArrayList<>(List.of(picture(new File(chat.getCacheDir(), "a.png")).getPath()));
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("drr", picked));
        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        chat.findViewById(R.id.iv_photo).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera action has already created an IMG_ file in the file folder; a real picture is
        // written into it before the result arrives.
        File[] shot = FileAccessor.getFilePathName().listFiles((d, n) -> n.startsWith("IMG_"));
        picture(shot[0]);
        // The camera result carries no data, so the chat must use the file it created.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The one-element array lets the lambda add up the messages across several polls.
        int[] sent = {0};
        TestSupport.waitFor(() -> (sent[0] += poll().size()) == 2); // a poll takes what has come so far

        sendFile("IMAGE", "b.png", new byte[]{1, 2, 3});
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 6; i++) {
            // Binds each of the three rows twice more.
            row(list, i % 3); // binding a row again must not add its picture again
        }
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ll_images_left).getVisibility());
        row(list, 2).findViewById(R.id.iv_image_left).performClick();
        PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The viewer opened from the third picture shows 3/3, so the chat holds exactly three
        // pictures.
        assertEquals("3/3|", FriendTabTest.texts(viewer.getContentView()));
    }

    @Test
    public void filesGoOutAndComeInToBeDownloadedAndOpened() throws Exception {
        // Sets up the file folder that downloads are saved to and read from below.
        FileAccessor.initFileAccess();
        ActivityController<FriendChatActivity> first = open();
        first.get().findViewById(R.id.iv_files).performClick();
        Intent browse = shadowOf(first.get()).getNextStartedActivity();
        File mine = new File(first.get().getCacheDir(), "plan.txt");
        Files.write(mine.toPath(), "plan".getBytes());
        // The file chooser's result hands back the path under "file_url".
        shadowOf(first.get()).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file_url", mine.getPath()));
        // The file message is stored once it has been sent.
        TestSupport.waitFor(() -> IMDao.queryhistoryrecord(LISI).size() == 1);
        assertEquals("FILE", poll().get(0).getString("type"));
        first.pause().stop().destroy();

        FriendChatActivity chat = open().get();
        ListView list = chat.findViewById(R.id.lv_send_message);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("plan.txt", text(row(list, 0), R.id.tv_send_content_right));
        sendFile("FILE", "report.v2.txt", "report".getBytes());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // An incoming file row shows the name with a download prompt, and the name keeps both of
        // its dots.
        assertEquals("report.v2.txt\n点击下载", text(row(list, 1), R.id.tv_send_content_left));
        row(list, 1).findViewById(R.id.tv_send_content_left).performClick();
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载完毕")); // renamed
        assertEquals("report.v2.txt\n完成下载", text(row(list, 1), R.id.tv_send_content_left));
        // The download is saved in the file folder under the name it was sent with.
        assertEquals("report", new String(Files.readAllBytes(new File(FileAccessor.getFilePathName(), "report.v2.txt").toPath())));
        View fileRow = row(list, 1);
        fileRow.findViewById(R.id.tv_send_content_left).performClick();
        // Tapping a downloaded file views it, with the type text/plain for this .txt name.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Only that one activity was started.
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        // the file row's view shows a text next: tapping the text opens nothing
        TestSupport.post("/im/send", Map.of("from", LISI, "to", ME, "text", "收到"));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, fileRow, list).findViewById(R.id.tv_send_content_left).performClick();
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void chatSettingsToggleTheReminderReportBlacklistAndClearTheHistory() {
        // The message from account 80010003 gives the settings screen a history to clear.
        TestSupport.post("/im/send", Map.of("from", "80010003", "to", ME, "text", "在忙吗"));
        TestSupport.waitFor(() -> IMDao.queryhistoryrecord("80010003").size() == 1);
        NearbyInfo wangwu = new NearbyInfo();
        wangwu.setUserId("wangwu");
        wangwu.setNickName("王五");
        wangwu.setSex("男");
        wangwu.setVoipAccount("80010003");
        FriendsChatSetActivity set = Robolectric.buildActivity(FriendsChatSetActivity.class,
                new Intent().putExtra("info", wangwu)).setup().get();
        assertEquals("王五", ((TextView) set.findViewById(R.id.tv_name)).getText().toString());

        // Ticking the reminder box stores isMessage as 1.
        set.findViewById(R.id.cb_remind).performClick();
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isMessage"));
        // The report entry starts a screen carrying the friend's user id.
        set.findViewById(R.id.tv_inform).performClick();
        assertEquals("wangwu", shadowOf(set).getNextStartedActivity().getStringExtra("userId"));
        set.findViewById(R.id.tv_blacklist).performClick();
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> TestSupport.server().store.blacklist("zhangsan").contains("wangwu"));
        // The blacklist entry is removed from the store again, so the user is no longer blocked.
        TestSupport.server().store.blacklist("zhangsan").remove("wangwu");

        set.findViewById(R.id.tv_chat_clear).performClick();
        // Confirming the clear deletes the history for the account and closes the screen.
        TestSupport.clickInDialog("清空");
        assertTrue(set.isFinishing());
        assertEquals(0, IMDao.queryhistoryrecord("80010003").size());

        FriendsChatSetActivity again = Robolectric.buildActivity(FriendsChatSetActivity.class,
                new Intent().putExtra("info", wangwu)).setup().get();
        // The top-left button finishes the screen.
        again.findViewById(R.id.top_left).performClick();
        assertTrue(again.isFinishing());
    }
}
