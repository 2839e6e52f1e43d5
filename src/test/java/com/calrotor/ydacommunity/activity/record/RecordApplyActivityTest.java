/*
 * Tests the friend-request records screen, opened with no extras. Received requests are accepted
 * or refused from an option dialog, and a sent request is listed and then deleted. Rows are found
 * by laying out each pager page's ListView by hand and scanning its child views by name. The
 * status is read from the row's time text view. The sent-request test first hosts RecordFragment
 * so the local record row exists before a request is sent from a profile.
 */
package com.calrotor.ydacommunity.activity.record;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.fragment.RecordFragment;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.MD5;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Request records, opened as the record list's "申请好友记录" row opens them (no extras). */
@RunWith(RobolectricTestRunner.class)
public class RecordApplyActivityTest {

    /**
     * Starts the test server before every test.
     */
    @Before
    public void start() {
        TestSupport.server();
    }

    /** The rows of the visible page's list, laid out. */
    private static ListView page(RecordApplyActivity activity, int index) {
        // The page's index is its child index in the pager; measure and layout are needed because
        // a ListView creates child rows only during layout, so every call lays it out again to
        // pick up new data.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.record_pager)).getChildAt(index)
                .findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Looks only at laid-out child rows and returns null if no row has that name.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_message_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String status(RecordApplyActivity activity, String name) {
        View row = row(page(activity, 0), name);
        // The row's time view shows the request's status text, which the waits below compare.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_message_time)).getText().toString();
    }

    /** Picks an item of the option list on screen. */
    private static void pick(String item) {
        // Finds the option list in the latest dialog's decor view and clicks every item whose text
        // equals the choice, passing no row view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = find(dialog.getWindow().getDecorView());
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (item.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Searches depth first and returns the first ListView found, or null.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void receivedRequestsAreAcceptedOrRefused() throws Exception {
        String md5 = new MD5().getMD5ofStr(TestSupport.PASSWORD);
        // Sends two requests to sunqi, one from lisi and one from zhaoliu, so both show on the
        // received page.
        for (String from : new String[]{"lisi", "zhaoliu"}) {
            TestSupport.post("/Friend.aspx?call=addFriend", Map.of("userId", from, "md5Pwd", md5, "friendUserId", "sunqi"));
        }
        TestSupport.login("sunqi");
        RecordApplyActivity activity = Robolectric.buildActivity(RecordApplyActivity.class).setup().get();
        assertEquals("好友申请记录", ((TextView) activity.findViewById(R.id.top_center)).getText().toString());
        // Both requests start as "未通过".
        TestSupport.waitFor(() -> "未通过".equals(status(activity, "李四")) && "未通过".equals(status(activity, "赵六")));

        // Clicking a row opens the dialog of options that pick() chooses from.
        row(page(activity, 0), "李四").performClick();
        pick("同意申请");
        TestSupport.waitFor(() -> "已通过".equals(status(activity, "李四")));
        // Accepting the request makes the two users friends in the server store.
        assertTrue(TestSupport.server().store.areFriends("sunqi", "lisi"));
        row(page(activity, 0), "赵六").performClick();
        pick("拒绝申请");
        TestSupport.waitFor(() -> "已拒绝".equals(status(activity, "赵六")));

        // The top-left button finishes the screen.
        activity.findViewById(R.id.top_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSentRequestIsListedAndDeleted() throws Exception {
        TestSupport.login("sunqi");
        // The static user id is set by hand because no main screen runs in this test.
        Configs.userId = "sunqi"; // as the main screen sets it
        // the record list makes its "申请好友记录" row, which a sent request is filed under
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, and the wait ends when the local database holds
        // the NearbyInfo record with userId "1".
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordFragment()).commitNow();
        TestSupport.waitFor(() -> DbUtils.create(host).findFirst(Selector.from(NearbyInfo.class).where("userId", "=", "1")) != null);

        NearbyInfo wangwu = new NearbyInfo();
        wangwu.setUserId("wangwu");
        wangwu.setNickName("王五");
        // The profile is opened with no "from" extra.
        FriendsInformationActivity profile = Robolectric.buildActivity(FriendsInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendsInformationActivity.class).putExtra("info", wangwu))
                .setup().get();
        profile.findViewById(R.id.ll_addfriend).performClick();
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> "请等待对方同意！".equals(ShadowToast.getTextOfLatestToast()));

        RecordApplyActivity activity = Robolectric.buildActivity(RecordApplyActivity.class).setup().get();
        // The second tab shows sent requests, which live on pager page 1.
        activity.findViewById(R.id.rb_rg_2).performClick();
        TestSupport.waitFor(() -> row(page(activity, 1), "王五") != null);
        row(page(activity, 1), "王五").performClick();
        TestSupport.clickInDialog("确定");
        // Confirming the deletion must leave the sent page with no rows.
        TestSupport.waitFor(() -> page(activity, 1).getChildCount() == 0);
    }
}
