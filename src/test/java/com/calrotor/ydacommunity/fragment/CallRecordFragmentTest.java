/*
 * Checks the call-record list end to end. A call is first posted to the server for zhaoliu. The
 * fragment is then attached to a bare FragmentActivity and marked user-visible after the commit,
 * the way a pager would show its page. The test waits for the single row, checks its name and
 * duration text, and deletes it through its confirmation dialog. The last assertion reads the
 * server's store directly, so a deletion that only empties the list would fail.
 */
package com.calrotor.ydacommunity.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Call records: nothing in the app hosts CallRecordFragment, so the test shows it as a visible pager page. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordFragmentTest {

    @Test
    public void listsTheRecordAndDeletesIt() throws Exception {
        TestSupport.server();
        User me = TestSupport.login("zhaoliu");
        // The start and end times are 42 seconds apart, which is where the asserted "通话时长：42秒"
        // comes from. md5Pwd is taken from the logged-in user, so the post carries zhaoliu's
        // credentials.
        TestSupport.post("/CallInfo.aspx?call=addCallInfo", Map.of("userId", "zhaoliu", "md5Pwd", me.getMd5Pwd(),
                "callUser", "李四", "callUserNo", "lisi", "startTime", "2024-05-02 10:00:00", "endTime", "2024-05-02 10:00:42"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallRecordFragment fragment = new CallRecordFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);

        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.refreshListView)).getRefreshableView();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // A ListView creates its child views only during layout, so measure and layout are forced
        // before getChildAt(0) can return the row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("李四", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_name)).getText().toString());
        assertEquals("通话时长：42秒", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_message)).getText().toString());

        // Clicking the row brings up the confirmation dialog. The wait below expects the row to be
        // gone once 确定 is pressed, and the server copy to be gone as well.
        list.getChildAt(0).performClick();
        TestSupport.clickInDialog("确定");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.server().store.calls.stream().filter(c -> c.ownerUserId.equals("zhaoliu")).count());
    }
}
