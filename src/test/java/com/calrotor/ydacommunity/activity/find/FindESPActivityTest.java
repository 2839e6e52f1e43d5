/*
 * The user logged in as lisi sees two tag icons built by TagUtil.initTag inside a bare host
 * activity, taps the first and lands in FindESPActivity, which lists the users with that tag under
 * the tag's title. The test then binds the list's hidden header row and a user row by hand. This
 * checks that a header view reused for a user becomes visible again. It also checks that a long
 * press on a user row shows CustomNearbyDialog without starting an activity.
 */
package com.calrotor.ydacommunity.activity.find;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.util.TagUtil;
import com.calrotor.ydacommunity.view.dialog.CustomNearbyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's tag icons (TagUtil) open the people with that tag. */
@RunWith(RobolectricTestRunner.class)
public class FindESPActivityTest {

    @Test
    public void tagIconListsThePeopleWithThatTag() throws Exception {
        TestSupport.server();
        TestSupport.login("lisi");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout tags = new LinearLayout(host);
        // Two tags, each followed by the separator, give exactly two icons; the trailing separator
        // adds no empty one.
        TagUtil.initTag(host, tags, "旅游|_|摄影|_|");
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).performClick();
        FindESPActivity esp = PostsUi.opened(host, FindESPActivity.class);
        assertEquals("旅游", PostsUi.text(esp.getWindow().getDecorView(), R.id.top_center));
        ListView list = esp.findViewById(R.id.listview);
        // The list fills in the background, so the test polls until the seeded user's row appears.
        TestSupport.waitFor(() -> PostsUi.row(list, "张三") != null);
        // the header row, hidden, is filled last (as when the list is scrolled back up); a reused header shows its user
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, header.getVisibility());
        // Binding position 1 into the view made for position 0 must switch it from GONE back to
        // VISIBLE.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, header, list).getVisibility());
        list.getAdapter().getView(0, null, list);
        // Child 0 is the hidden header, so child 1 is the first real user.
        PostsUi.longPress(list.getChildAt(1).findViewById(R.id.friends_item));  // the first user's row
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomNearbyDialog);
        // The long press only shows a dialog; no screen is started.
        assertNull(shadowOf(esp).getNextStartedActivity());
    }
}
