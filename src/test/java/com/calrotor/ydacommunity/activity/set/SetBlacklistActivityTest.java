package com.calrotor.ydacommunity.activity.set;

import android.widget.ListView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertTrue;

/** P6: the blacklist lists whom I blocked; tapping one and confirming removes them. */
@RunWith(RobolectricTestRunner.class)
public class SetBlacklistActivityTest {

    @Test
    public void blockedUserIsListedAndRemoved() throws Exception {
        Screens.loginOwn("p6black");
        Map<String, String> me = Map.of("friendUserId", "sunqi", "userId", "p6black",
                "md5Pwd", Screens.MD5PWD);
        TestSupport.post("/Friend.aspx?call=addBlacklist", me);
        SetBlacklistActivity a = Robolectric.buildActivity(SetBlacklistActivity.class).setup().get();
        final ListView lv = a.findViewById(R.id.listview);
        TestSupport.waitFor(() -> lv.getChildCount() == 1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Screens.clickInDialog("确定");
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
        assertTrue(TestSupport.post("/Friend.aspx?call=userInBlacklist", me).contains("不存在"));
    }
}
