/*
 * Lists message sessions from the local xUtils database, in RecordFragment hosted by a bare
 * FragmentActivity. Two session rows are saved before the fragment attaches: lisi with a last
 * message and the current time, and zhaoliu with an older time and no message. The list then holds
 * three rows, with the friend-request entry (user id "1") first. The test deletes lisi through the
 * trash icon and the remaining session through the long-press menu. It then opens the request
 * records from the last row.
 */
package com.calrotor.ydacommunity.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.record.RecordApplyActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Message records: nothing in the app hosts RecordFragment, so the test shows it in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    @Test
    public void listsTheSessionsDeletesOneAndOpensTheRequestRecords() throws Exception {
        TestSupport.login("wangwu");
        Configs.userId = "wangwu"; // as the main screen sets it
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the session row the chat leaves when it closes
        NearbyInfo lisi = new NearbyInfo();
        lisi.setUserId("lisi");
        lisi.setNickName("李四");
        lisi.setVoipAccount("80010002");
        lisi.setMessage("明天见");
        // lisi's time is now and zhaoliu's is older. With the request entry at position 0, lisi
        // shows at position 1, which the trash click and the "明天见" check rely on.
        lisi.setLoginTime(Configs.getNowTime());
        DbUtils.create(activity).saveBindingId(lisi);
        NearbyInfo zhaoliu = new NearbyInfo();
        zhaoliu.setUserId("zhaoliu");
        zhaoliu.setVoipAccount("80010004");
        zhaoliu.setLoginTime("2020-01-01 08:00:00");
        DbUtils.create(activity).saveBindingId(zhaoliu);

        // Both rows were saved before this commit, so the fragment's first load already finds
        // them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordFragment()).commitNow();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refreshListView)).getRefreshableView();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3
                && "1".equals(((NearbyInfo) list.getAdapter().getItem(0)).getUserId()));
        list.measure(0, 0);
        // The tall layout gives all three rows child views; it is repeated after each deletion
        // because children change only on layout.
        list.layout(0, 0, 480, 1600);
        assertEquals("申请好友记录", ((TextView) list.getChildAt(0).findViewById(R.id.tv_sys_name)).getText().toString());
        assertEquals("明天见", ((TextView) list.getChildAt(1).findViewById(R.id.tv_message_message)).getText().toString());

        list.getChildAt(1).findViewById(R.id.iv_trash).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TestSupport.clickInDialog("删除");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Deletion must also remove lisi's row from the database, not only from the list.
        assertNull(DbUtils.create(activity).findFirst(Selector.from(NearbyInfo.class).where("userId", "=", "lisi")));
        // the long-press menu's 删除消息 takes its row away too
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.getChildAt(1).findViewById(R.id.ll_item).performLongClick();
        TestSupport.clickInDialog("删除消息");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // After both deletions, only the request entry is left, and tapping it must start
        // RecordApplyActivity.
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertEquals(RecordApplyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
