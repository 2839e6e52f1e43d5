/*
 * Drives the nearby list in a bare FragmentActivity with zhangsan logged in, reading results
 * straight from the fragment's mlistall. openTab keeps the ActivityController so a test can
 * destroy the activity later. drag fakes a vertical swipe (a down, five moves and an up), which is
 * how pulls on the refresh layout are triggered. The tests cover ordering by distance, paging and
 * refresh, voice and text search, the gender and distance filter, and release of the bound
 * location service on destroy.
 */
package com.calrotor.ydacommunity.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby tab (as IndexActivity's first page) against the stand-in server, zhangsan in Changsha. */
@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private NearbyFragment fragment;

    @Before
    public void login() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
    }

    /** The device stays at zhangsan's seed position (assets/location.properties). */
    private void openTab() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        fragment = new NearbyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // The names keep mlistall's order, so waitForNames checks order as well as membership;
        // called with no arguments it waits for an empty list.
        for (NearbyInfo info : fragment.mlistall) {
            names.add(info.getNickName());
        }
        return names;
    }

    private void waitForNames(final String... expected) {
        TestSupport.waitFor(() -> names().equals(Arrays.asList(expected)));
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Each move covers a fifth of the distance. From 400 to 100 the moves land at 340,
            // 280, 220, 160 and 100, 10 ms apart, with the up at 60 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void listsNearestFirstPagesSearchesByVoiceAndOpensProfile() {
        Store store = TestSupport.server().store;
        List<Store.User> extra = new ArrayList<Store.User>();
        for (int i = 0; i < 12; i++) {
            Store.User u = new Store.User();
            // Twelve extra users share one latitude, with longitudes stepping by 0.0001, so each
            // is slightly farther east than the last. Together with the four seeded users there
            // are 16 others. The first load shows 15, and the next page adds the sixteenth, 孙七.
            u.userId = u.nickName = "nearby" + i;
            u.userNo = "9900" + i;
            u.lat = "28.1941";
            u.lon = String.valueOf(112.9823 + i * 0.0001);
            extra.add(u);
            store.users.put(u.userId, u);
        }
        // Clearing zhangsan's latitude makes the position upload visible: the wait below expects
        // it to become "28.19409".
        store.users.get("zhangsan").lat = "";
        try {
            openTab();
            TestSupport.waitFor(() -> fragment.mlistall.size() == 15);
            for (int i = 1; i < 15; i++) {
                // Distances must never decrease from one row to the next.
                assertTrue(Double.parseDouble(fragment.mlistall.get(i - 1).getDistance())
                        <= Double.parseDouble(fragment.mlistall.get(i).getDistance()));
            }
            TestSupport.waitFor(() -> store.users.get("zhangsan").lat.equals("28.19409"));

            View layout = activity.findViewById(R.id.smoothRefreshLayout_with_recyclerView);
            // Scrolling to the last row and dragging up from 400 to 100 loads the next page.
            // Scrolling back to the top and dragging down from 100 to 400 reloads from the start.
            // Because nearby0 was removed from the server in between, the reload gives 15 rows
            // without it.
            fragment.teamlist.scrollToPosition(14);
            ShadowLooper.idleMainLooper();
            drag(layout, 400, 100);
            TestSupport.waitFor(() -> fragment.mlistall.size() == 16);
            assertEquals("孙七", fragment.mlistall.get(15).getNickName());
            store.users.remove("nearby0");
            fragment.teamlist.scrollToPosition(0);
            ShadowLooper.idleMainLooper();
            drag(layout, 100, 400);
            TestSupport.waitFor(() -> fragment.mlistall.size() == 15);
            assertFalse(names().contains("nearby0"));

            // The voice dialog returns "李四。". The search box must show "李四" without the full stop,
            // and the list narrows to that one user.
            BaiduASRDigitalDialog.setNextResult("李四。");
            activity.findViewById(R.id.iv_voice).performClick();
            waitForNames("李四");
            TextView search = activity.findViewById(R.id.et_search);
            assertEquals("李四", search.getText().toString());
            ShadowLooper.idleMainLooper();
            // The looper is idled first so the RecyclerView has bound row 0 before its view holder
            // is read.
            fragment.teamlist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.friends_item).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(FriendsInformationActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("lisi", ((NearbyInfo) next.getSerializableExtra("info")).getUserId());
        } finally {
            // The twelve added users are removed whether or not the assertions pass.
            for (Store.User u : extra) {
                store.users.remove(u.userId);
            }
        }
    }

    @Test
    public void filterLeavesOutWomenAndFarUsers() {
        openTab();
        waitForNames("李四", "王五", "赵六", "孙七");
        // top_right opens the filter popup. Choosing male and distance3 and confirming must leave
        // only 王五 of the four seeded users.
        activity.findViewById(R.id.top_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();
        menu.findViewById(R.id.rb_gender_male).performClick();
        menu.findViewById(R.id.distance3).performClick();
        menu.findViewById(R.id.tv_filtrate_sure).performClick();
        waitForNames("王五");
        // leaving the screen releases the location service
        controller.destroy();
        // After destroy, the application must hold no bound service connections.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void searchWithNoMatchEmptiesTheList() {
        openTab();
        waitForNames("李四", "王五", "赵六", "孙七");
        ((TextView) activity.findViewById(R.id.et_search)).setText("没有这个人");
        activity.findViewById(R.id.iv_search).performClick();
        waitForNames();
        // a pull to refresh drops the search and lists everyone again
        drag(activity.findViewById(R.id.smoothRefreshLayout_with_recyclerView), 100, 400);
        waitForNames("李四", "王五", "赵六", "孙七");
    }
}
