/*
 * Tests of the main screen and the screens it leads to. Each works against a fresh StandInServer
 * with a logged-in seed user, and most also have a live IM connection through open(). open() does
 * the server reset, the stored login, SDKCoreHelper.init and a wait for CONNECT_SUCCESS before it
 * builds IndexActivity. Background results are awaited with TestSupport.waitFor, and close() ends
 * any IM session after every test so nothing of it reaches the next one.
 */
package com.calrotor.ydacommunity.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.IMFriendInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.find.MyTopicActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.set.SetActivity;
import com.calrotor.ydacommunity.activity.set.SetSignActivity;
import com.calrotor.ydacommunity.fragment.MineFragment;
import com.calrotor.ydacommunity.fragment.NearbyFragment;
import com.calrotor.ydacommunity.fragment.New_ChatFragment;
import com.calrotor.ydacommunity.fragment.New_TopicFragment;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.service.UpdateService;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.view.shaperadiobutton.ShapeRadioButton;
import com.lidroid.xutils.DbUtils;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, the mine tab, the update check, the share dialog and the push alias. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(); tests that don't call open() leave it null.
     */
    private IndexActivity activity;

    /** Logs in (app and IM) and opens the main screen as LaunchActivity does. */
    private void open() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        SDKCoreHelper.init(app);
        TestSupport.waitFor(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        activity = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup().get();
    }

    @After
    public void close() {
        TestSupport.logoutIm();
    }

    @Test
    public void tabsSwitchAndFriendsAreStored() throws Exception {
        open();
        // The friend list arrives after the IM connection; the seed friend with VoIP account
        // 80010002 must appear once in the IM table and under id 10002 in the yda_friend database.
        TestSupport.waitFor(() -> IMFriendInfo.queryByVoipAccount("80010002").size() == 1);
        assertEquals("lisi", DbUtils.create(activity, "yda_friend").findById(NearbyInfo.class, 10002).getUserId());
        // 连上 IM 后"我的"页请好友列表刷新
        TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.yda.action.friend.change".equals(i.getAction())));

        RadioGroup tabs = activity.findViewById(R.id.rg_index);
        // Indexed by the radio button's position in the group; position 2 is null because it shows
        // no fragment but the download dialog tested below.
        Class<?>[] shown = {NearbyFragment.class, New_TopicFragment.class, null, New_ChatFragment.class, MineFragment.class};
        for (int i : new int[]{1, 3, 4, 0}) {
            tabs.getChildAt(i).performClick();
            // Fragment transactions run on the main looper, so it is idled before visibility is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only fragments in content_fragment are checked, and each must be visible exactly
                // when it belongs to the clicked tab: after position 3 only New_ChatFragment is
                // not hidden.
                if (f.getId() == R.id.content_fragment) {
                    assertEquals(f.getClass() == shown[i], !f.isHidden());
                }
            }
        }
        // 商城：未安装时提示下载，下载由 UpdateService 完成
        tabs.getChildAt(2).performClick();
        TestSupport.clickInDialog("下载");
        int downloads = 0;
        // Drains every started service; an intent counts as the download when its component class
        // name, or for an implicit intent its action, equals UpdateService.TAG, and exactly one
        // must be found.
        for (Intent x; (x = shadowOf(app).getNextStartedService()) != null; ) {
            downloads += UpdateService.TAG.equals(x.getComponent() != null ? x.getComponent().getClassName() : x.getAction()) ? 1 : 0;
        }
        assertEquals(1, downloads);
    }

    @Test
    public void newMessageRaisesTheChatBadge() throws Exception {
        open();
        ShapeRadioButton chat = activity.findViewById(R.id.rb_friends);
        // The badge is read before the message, so the check holds whatever count the screen
        // starts with.
        int before = chat.getTextNum();
        // The server delivers an IM message from another seed account to the logged-in user's VoIP
        // account 80010001.
        TestSupport.post("/im/send", Map.of("from", "80010003", "to", "80010001", "text", "在吗"));
        TestSupport.waitFor(() -> chat.getTextNum() == before + 1);
    }

    @Test
    public void mineTabShowsTheUserAndItsRowsOpenScreens() throws Exception {
        open();
        activity.findViewById(R.id.rb_mine).performClick();
        // The mine fragment is taken by position 4 in the manager's list, which relies on the
        // order the main screen adds its fragments.
        View mine = activity.getSupportFragmentManager().getFragments().get(4).getView();
        // The signature comes from a server request, so it is awaited, and the name is asserted
        // only after it.
        TestSupport.waitFor(() -> "今天也要加油".equals(((TextView) mine.findViewById(R.id.tv_sign)).getText().toString()));
        assertEquals("张三", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());

        // Parallel arrays: clicking rows[i] must start screens[i], and two of the rows also pass
        // extras that are checked below.
        int[] rows = {R.id.mine, R.id.tv_signature, R.id.tv_huati, R.id.tv_dynamic, R.id.tv_set};
        Class<?>[] screens = {FriendsInformationActivity.class, SetSignActivity.class, MyTopicActivity.class,
                FindDynamicUserActivity.class, SetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (rows[i] == R.id.tv_signature) {
                assertEquals("今天也要加油", next.getStringExtra("sign"));
            } else if (rows[i] == R.id.tv_dynamic) {
                assertEquals("zhangsan", ((UserMessageBoard) next.getSerializableExtra("info")).getUserId());
            }
        }
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedWithANotification() throws Exception {
        // The server's "misc" area holds the published app version; publishing 1.1 gives the app's
        // check at start a newer version to find.
        standin.Misc misc = (standin.Misc) TestSupport.server().store.areas.get("misc");
        misc.publish("", "远大社区", "1.1", "新版本", "/download/ydacommunity-1.1.apk");
        File apk = new File("/sdcard/yuanda/download/YdaPhone1.1.apk");
        // Deleted first so the length check below proves this run wrote the file.
        apk.delete();
        try {
            open();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            TestSupport.clickInDialog("立即更新");
            Intent start = shadowOf(app).getNextStartedService();
            // Skips other started services until the one carrying an "update" extra, which is then
            // created and started by hand.
            while (!start.hasExtra("update")) {
                start = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification 1 is polled until it shows the launcher icon, which the checks after it
            // take as the finished download; its content intent must then open that file with
            // ACTION_VIEW.
            TestSupport.waitFor(() -> shadowOf(nm).getNotification(1) != null
                    && shadowOf(nm).getNotification(1).icon == R.drawable.ic_launcher);
            assertTrue(apk.length() > 0);
            Notification done = shadowOf(nm).getNotification(1);
            Intent install = shadowOf(done.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(apk.getPath(), install.getData().getPath());
        } finally {
            // Runs even when an assertion fails, putting back version 1.0 and removing the file.
            misc.publish("", "远大社区", "1.0", "修复了一些问题，体验更流畅。", "/download/ydacommunity.apk");
            apk.delete();
        }
    }

    @Test
    public void updateCheckWhenTheAppIsTheNewestSaysSo() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
        // No open() here, so there is no IM login and no main screen, only the settings screen
        // with the stored user.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        TextView version = set.findViewById(R.id.tv_update);
        TestSupport.waitFor(() -> version.getText().toString().startsWith("已是最新版本"));
        set.findViewById(R.id.ll_update).performClick();
        TestSupport.waitFor(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // When nothing is newer, the check ends in a toast and no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareDialogPostsOrSharesTheCounts() throws Exception {
        open();
        // The counts go in as an int array; the dialog shows the first, and the posted text uses
        // the first two, so {3, 5, 2} gives "遇到3人，通话5分钟".
        Intent share = new Intent(IndexActivity.INDEX_SHARE).putExtra("share", new int[]{3, 5, 2});
        app.sendBroadcast(share);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_1)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_2).performClick();
        TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored user's MD5 password is needed to delete the posted mood on the server.
        String md5 = com.calrotor.ydacommunity.model.UserData.getUser().getMd5Pwd();
        JSONObject mine = JSON.parseObject(TestSupport.post("/Mood.aspx?call=getUserMood", Map.of("userId", "zhangsan")))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("互动交友来星河！我刚在[星河社区]中遇到3人，通话5分钟。", mine.getString("content"));
        TestSupport.post("/Mood.aspx?call=deleteMood", Map.of("userId", "zhangsan", "md5Pwd", md5, "mid", mine.getString("id")));

        app.sendBroadcast(share);
        // A dialog already exists from the first share, so this waits for the latest one to be
        // showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_1).performClick();
        // The other share button hands its text to OnekeyShare, whose last share is polled for the
        // counts.
        TestSupport.waitFor(() -> OnekeyShare.getLastShare() != null
                && String.valueOf(OnekeyShare.getLastShare().get("text")).contains("遇到3人，通话5分钟"));
    }

    @Test
    public void loginSetsThePushAlias() {
        TestSupport.server();
        LoginFrame login = Robolectric.buildActivity(LoginFrame.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("lisi");
        ((EditText) login.findViewById(R.id.pwd)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.mainbtn).performClick();
        // The typed user id must end up under the key alias in the shared preferences file
        // jpush_standin.
        TestSupport.waitFor(() -> "lisi".equals(app.getSharedPreferences("jpush_standin", 0).getString("alias", null)));
    }
}
