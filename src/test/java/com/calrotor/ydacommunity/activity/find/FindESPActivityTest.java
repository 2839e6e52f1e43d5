package com.calrotor.ydacommunity.activity.find;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.util.TagUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** D11: a user's tag icons (TagUtil) open the people with that tag. */
@RunWith(RobolectricTestRunner.class)
public class FindESPActivityTest {

    @Test
    public void tagIconListsThePeopleWithThatTag() throws Exception {
        TestSupport.server();
        TestSupport.login("lisi");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout tags = new LinearLayout(host);
        TagUtil.initTag(host, tags, "旅游|_|摄影|_|");
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(0).performClick();
        FindESPActivity esp = PostsUi.opened(host, FindESPActivity.class);
        assertEquals("旅游", PostsUi.text(esp.getWindow().getDecorView(), R.id.top_center));
        ListView list = esp.findViewById(R.id.listview);
        TestSupport.waitFor(() -> PostsUi.row(list, "张三") != null);
    }
}
