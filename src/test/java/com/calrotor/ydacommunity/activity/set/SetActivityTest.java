/*
 * Robolectric tests that drive the settings screen and the screens its rows start, checking stored
 * preferences, toasts and records on the test server reached through TestSupport. Each test logs a
 * user in where the server is involved, builds the activity with setup() so it is created, started
 * and resumed, then clicks views by id and asserts on views, SharedPreferences values or the
 * server's store. Server-bound actions finish asynchronously, so those tests poll with
 * TestSupport.waitFor instead of asserting right after the click.
 */
package com.calrotor.ydacommunity.activity.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SetActivity), the screens its rows open, and the signature. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /** Each row opens its screen, which its top bar's 关闭 closes; clearing the image cache. */
    @Test
    public void rowsOpenTheirScreensAndCacheClears() throws Exception {
        // Only called for its effect here; the returned server is not used in this test.
        TestSupport.server();
        TestSupport.login("zhangsan");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i, so both have to change together, e.g. index 6 pairs tv_about with AboutMeFrame.
        int[] rows = {R.id.tv_pwd, R.id.tv_private, R.id.tv_blacklist, R.id.tv_set_message, R.id.tv_set_call,
                R.id.tv_voice_debug, R.id.tv_about};
        Class<?>[] screens = {SetPwdActivity.class, SetPrivateActivity.class, SetBlacklistActivity.class,
                SetMassageActivity.class, SetCallActivity.class, SetVoiceDebugActivity.class, AboutMeFrame.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            // The unchecked cast lets one generic call serve every screen type, since a Class<?>
            // element cannot be passed where Class<Activity> is expected.
            @SuppressWarnings("unchecked")
            Activity opened = Screens.next(set, (Class<Activity>) screens[i]);
            // The opened screen must not finish by itself, so the isFinishing check after the
            // top_left click proves that button is what closes it.
            assertFalse(opened.isFinishing());
            opened.findViewById(R.id.top_left).performClick();
            assertTrue(opened.isFinishing());
        }
        set.findViewById(R.id.tv_clear_cache).performClick();
        assertEquals("清空成功！", Screens.toast());
        // The settings screen is closed last, after every child screen was opened from it.
        set.findViewById(R.id.top_left).performClick();
        assertTrue(set.isFinishing());
    }

    /** Message reminders are stored as switched, quiet hours chosen; the call-reminder choice shows. */
    @Test
    public void remindersAreStoredAndCallReminderShows() {
        SetMassageActivity a = Robolectric.buildActivity(SetMassageActivity.class).setup().get();
        CheckBox voice = a.findViewById(R.id.cb_voice);
        // The sound switch starts checked, and one click from that state must leave isSound at 1,
        // so the stored value is tied to the state after the click.
        assertTrue(voice.isChecked());
        voice.performClick();
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isSound"));
        a.findViewById(R.id.cb_no_disturbing).performClick();
        // Turning on quiet hours opens a dialog, and confirming it is what shows the time text and
        // stores isDisturbing.
        TestSupport.clickInDialog("确定");
        TextView time = a.findViewById(R.id.tv_disturbing_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("22点—8点", time.getText().toString());
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isDisturbing"));
        // Once cb_message is clicked, isRemind is 1 and the sound switch is disabled, so the sound
        // option depends on the message reminder switch.
        a.findViewById(R.id.cb_message).performClick();
        assertEquals(1, SharedPreferencesUtils.getSharedPreferencesInt("isRemind"));
        assertFalse(voice.isEnabled());

        // The call reminder screen is only checked for its title and for rb_call being the
        // preselected choice.
        SetCallActivity call = Robolectric.buildActivity(SetCallActivity.class).setup().get();
        assertEquals("电话提醒", ((TextView) call.findViewById(R.id.top_center)).getText().toString());
        assertTrue(((RadioButton) call.findViewById(R.id.rb_call)).isChecked());
    }

    /** Voice debug opens its detail; recording counts down ten seconds, then offers playback. */
    @Test
    public void voiceDebugCountsDownThenOffersPlayback() {
        SetVoiceDebugActivity a = Robolectric.buildActivity(SetVoiceDebugActivity.class).setup().get();
        a.findViewById(R.id.tv_voice_debug).performClick();
        SetVoiceDebugDetailActivity d = Screens.next(a, SetVoiceDebugDetailActivity.class);
        TextView tv = d.findViewById(R.id.tv_voice_debug);
        d.findViewById(R.id.ll_voice_debug).performClick();
        // 2.5 seconds of main-looper time is inside the ten-second recording, so the text shows
        // only digits; the regex accepts any count, so the exact tick does not matter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(tv.getText().toString().matches("[0-9]+"));
        // Eleven more seconds pass the end of the recording, after which the text must read 播放声音.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("播放声音", tv.getText().toString());
    }

    /** Privacy: letting strangers call me joins the server's random-call queue; off leaves it. */
    @Test
    public void randomCallSwitchJoinsAndLeavesTheQueue() throws Exception {
        Screens.loginOwn("p1private");
        // The live set from the server's store is held and read again on every poll of waitFor.
        final Set<String> queue = TestSupport.server().store.randomQueue;
        SetPrivateActivity a = Robolectric.buildActivity(SetPrivateActivity.class).setup().get();
        a.findViewById(R.id.cb_random_call).performClick();
        TestSupport.waitFor(() -> queue.contains("p1private"));
        // The same checkbox is clicked a second time, and that click must undo the first on the
        // server.
        a.findViewById(R.id.cb_random_call).performClick();
        TestSupport.waitFor(() -> !queue.contains("p1private"));
    }

    /** A first trade password (SetPwdActivity opens SetSencondPwdFrame when there is none) is stored. */
    @Test
    public void tradePasswordIsSet() throws Exception {
        Screens.loginOwn("p1trade");
        // SetSencondPwdFrame is built directly, without going through SetPwdActivity.
        SetSencondPwdFrame a = Robolectric.buildActivity(SetSencondPwdFrame.class).setup().get();
        ((EditText) a.findViewById(R.id.newpass)).setText("654321");
        ((EditText) a.findViewById(R.id.okpass)).setText("654321");
        a.findViewById(R.id.okBtn).performClick();
        // The screen finishing marks that the server answered, and only then is the toast read.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("交易密码设置成功", Screens.toast());
        // The server keeps the MD5 of the trade password, so the expected value is hashed the same
        // way.
        assertEquals(new MD5().getMD5ofStr("654321"), TestSupport.server().store.user("p1trade").tradePwd);
    }

    /** The blacklist lists whom I blocked; tapping one and confirming removes them. */
    @Test
    public void blockedUserIsListedAndRemoved() throws Exception {
        Screens.loginOwn("p6black");
        // One map names both the blocked friend and the blocker; it is used to add the block and
        // later to ask whether it still exists.
        Map<String, String> me = Map.of("friendUserId", "sunqi", "userId", "p6black",
                "md5Pwd", Screens.MD5PWD);
        TestSupport.post("/Friend.aspx?call=addBlacklist", me);
        SetBlacklistActivity a = Robolectric.buildActivity(SetBlacklistActivity.class).setup().get();
        final ListView lv = a.findViewById(R.id.listview);
        // One child row means the blacklist has loaded from the server.
        TestSupport.waitFor(() -> lv.getChildCount() == 1);
        // Position 0 and id 0 tap the only row, which opens the removal dialog.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
        // An empty adapter is not enough: the server is asked too, and its reply must contain 不存在.
        assertTrue(TestSupport.post("/Friend.aspx?call=userInBlacklist", me).contains("不存在"));
    }

    /** The signature, opened from the mine tab in "sign" mode, is published. */
    @Test
    public void signatureIsPublished() throws Exception {
        Screens.loginOwn("p3sign");
        // The sign extra is empty, so no earlier signature is handed to the screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SetSignActivity.class).putExtra("sign", "");
        final SetSignActivity a = Robolectric.buildActivity(SetSignActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.et_user)).setText("今天也要加油");
        // top_right publishes; the activity finishes once the server has answered.
        a.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("今天也要加油", TestSupport.server().store.user("p3sign").signature);
        assertEquals("签名发布成功", Screens.toast());
    }
}
