/*
 * Checks the standalone nearby screens opened directly by intent, with zhangsan logged in before
 * each test. NearByActivity's list is read through its `mlistall` field and compared, in order, as
 * nicknames, both before and after the filter popup narrows it by sex and distance. The test also
 * checks that destroying the activity leaves no bound service. NewNearByActivity's RecyclerView is
 * laid out by idling the main looper before its first row is read.
 */
package com.calrotor.ydacommunity.activity.nearby;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The standalone nearby screens, opened by intent, zhangsan at his seed position in Changsha. */
@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {

    /**
     * Every test starts the server and logs in zhangsan, whose position the nearby results are
     * measured from.
     */
    @Before
    public void login() throws Exception {
        TestSupport.server();
        TestSupport.login("zhangsan");
    }

    /**
     * Collects nicknames in list order, so comparing with a fixed list also checks the order.
     */
    private static List<String> names(List<NearbyInfo> list) {
        List<String> names = new ArrayList<String>();
        for (NearbyInfo info : list) {
            names.add(info.getNickName());
        }
        return names;
    }

    @Test
    public void listsMeFirstThenFiltersByDistanceAndSex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearByActivity.class);
        ActivityController<NearByActivity> c = Robolectric.buildActivity(NearByActivity.class, intent).setup();
        final NearByActivity activity = c.get();
        // The logged-in user comes first, followed by the four other users in distance order as
        // the server returns them.
        TestSupport.waitFor(() -> names(activity.mlistall).equals(Arrays.asList("张三", "李四", "王五", "赵六", "孙七")));

        activity.findViewById(R.id.top_right).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing male and the third distance option, then confirming, must leave only 张三 and 王五.
        menu.findViewById(R.id.rb_gender_male).performClick();
        menu.findViewById(R.id.distance3).performClick();
        menu.findViewById(R.id.tv_filtrate_sure).performClick();
        TestSupport.waitFor(() -> names(activity.mlistall).equals(Arrays.asList("张三", "王五")));
        // leaving the screen releases the location service
        c.destroy();
        // After destroy, no service connections may remain bound on the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void newNearByScreenShowsTheNearbyPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNearByActivity.class);
        NewNearByActivity activity = Robolectric.buildActivity(NewNearByActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.teamlist);
        // The new nearby page is ready when it has four rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Idling the main looper lets the RecyclerView lay out its rows;
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        ShadowLooper.idleMainLooper();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        // The first row shown is 李四.
        assertEquals("李四", first.getText().toString());
        TestSupport.requestsEnded();
    }
}
