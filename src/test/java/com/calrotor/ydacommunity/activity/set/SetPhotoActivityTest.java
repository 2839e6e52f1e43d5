package com.calrotor.ydacommunity.activity.set;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P5: my albums (SetPhotoActivity): create one with a cover (SetNewPhotoActivity), see it listed, delete it. */
@RunWith(RobolectricTestRunner.class)
public class SetPhotoActivityTest {

    static String albums(String userId) {
        return TestSupport.post("/Albums.aspx?call=getAlbums", Map.of("userId", userId,
                "md5Pwd", Screens.MD5PWD));
    }

    @Test
    public void albumIsCreatedListedAndDeleted() throws Exception {
        Screens.loginOwn("p5album");
        ActivityController<SetPhotoActivity> c = Robolectric.buildActivity(SetPhotoActivity.class).setup();
        SetPhotoActivity mine = c.get();
        mine.findViewById(R.id.top_right).performClick();
        final SetNewPhotoActivity n = Screens.next(mine, SetNewPhotoActivity.class);
        ((EditText) n.findViewById(R.id.et_name)).setText("毕业照");
        n.findViewById(R.id.rb_visible_friend).performClick();
        n.findViewById(R.id.iv_cover).performClick();
        Screens.pickInDialog(1);
        Screens.answerPicker(n);
        // 封面在后台裁好后才算选好：像用户一样点到“保存”开始上传为止
        TestSupport.waitFor(() -> {
            n.findViewById(R.id.top_right).performClick();
            return n.findViewById(R.id.iv_center).getVisibility() == View.VISIBLE;
        });
        TestSupport.waitFor(n::isFinishing);
        assertEquals("相册创建成功", Screens.toast());
        String reply = albums("p5album");
        assertTrue(reply, reply.contains("\"albumsName\":\"毕业照\"") && reply.contains("\"mode\":\"1\"")
                && reply.contains("/upload/albums/"));

        c.pause().resume();
        final ListView lv = mine.findViewById(R.id.listview);
        TestSupport.waitFor(() -> lv.getChildCount() == 1);
        View row = lv.getChildAt(0);
        assertEquals("毕业照", ((TextView) row.findViewById(R.id.tv_message_name)).getText().toString());
        assertEquals("好友可见", ((TextView) row.findViewById(R.id.tv_message_message)).getText().toString());
        row.performLongClick();
        Screens.clickInDialog("确定");
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
        assertFalse(albums("p5album").contains("毕业照"));
    }

    @Test
    public void albumWithNoNameIsRefused() throws Exception {
        Screens.loginOwn("p5noname");
        SetNewPhotoActivity n = Robolectric.buildActivity(SetNewPhotoActivity.class).setup().get();
        n.findViewById(R.id.top_right).performClick();
        assertEquals("相册名不能为空！", Screens.toast());
        assertFalse(n.isFinishing());
        assertTrue(albums("p5noname").contains("\"list\":[]"));
    }
}
