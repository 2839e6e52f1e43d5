package com.calrotor.ydacommunity.activity.set;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P5: photos of an album and of my photo wall (SetPhotoDetailActivity): upload, manage, delete; edit the album. */
@RunWith(RobolectricTestRunner.class)
public class SetPhotoDetailActivityTest {

    /** Uploads one picture through the header's "上传照片", as the user picks it from the album. */
    private static void upload(SetPhotoDetailActivity a, GridView grid) throws Exception {
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_upload).performClick();
        Screens.pickInDialog(1);
        Screens.answerPicker(a);
    }

    /** Switches the grid to select mode (already done by the caller), ticks the last photo and deletes it. */
    private static void deleteLast(SetPhotoDetailActivity a, GridView grid) {
        ListAdapter ad = grid.getAdapter();
        ad.getView(ad.getCount() - 1, null, grid).performClick();
        a.findViewById(R.id.tv_delete).performClick();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void albumPhotosAreUploadedDeletedAndTheAlbumEdited() throws Exception {
        Screens.loginOwn("p5photo");
        TestSupport.post("/Albums.aspx?call=createAlbums", Map.of("name", "春游", "mode", "0", "picture", "",
                "userId", "p5photo", "md5Pwd", Screens.MD5PWD));
        SetPhotoActivity mine = Robolectric.buildActivity(SetPhotoActivity.class).setup().get();
        final ListView lv = mine.findViewById(R.id.listview);
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        final SetPhotoDetailActivity a = Screens.next(mine, SetPhotoDetailActivity.class);
        final GridView grid = a.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        final int header = grid.getAdapter().getCount();

        upload(a, grid);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == header + 1);
        assertTrue(SetPhotoActivityTest.albums("p5photo").contains("/upload/albums/"));

        a.findViewById(R.id.top_right).performClick();
        Screens.byText(popup().getContentView(), "管理照片").performClick();
        deleteLast(a, grid);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == header);

        a.findViewById(R.id.top_right).performClick();
        Screens.byText(popup().getContentView(), "编辑相册").performClick();
        final SetNewPhotoActivity edit = Screens.next(a, SetNewPhotoActivity.class);
        assertEquals("春游", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("秋游");
        edit.findViewById(R.id.rb_visible_myself).performClick();
        edit.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(edit::isFinishing);
        String reply = SetPhotoActivityTest.albums("p5photo");
        assertTrue(reply, reply.contains("\"albumsName\":\"秋游\"") && reply.contains("\"mode\":\"2\""));
    }

    @Test
    public void photoWallPictureIsUploadedAndDeleted() throws Exception {
        Screens.loginOwn("p5wall");
        Map<String, String> me = Map.of("userId", "p5wall", "md5Pwd", Screens.MD5PWD);
        SetPhotoDetailActivity a = Robolectric.buildActivity(SetPhotoDetailActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        upload(a, grid);
        assertTrue(a.isFinishing());
        assertEquals(true, shadowOf(a).getResultIntent().getBooleanExtra("wall", false));
        TestSupport.waitFor(() -> TestSupport.post("/PhotoWall.aspx?call=getMyPhotoWall", me).contains("/upload/wall/photo_"));

        SetPhotoDetailActivity b = Robolectric.buildActivity(SetPhotoDetailActivity.class).setup().get();
        GridView grid2 = b.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() > 2);
        b.findViewById(R.id.top_right).performClick();
        deleteLast(b, grid2);
        TestSupport.waitFor(() -> TestSupport.post("/PhotoWall.aspx?call=getMyPhotoWall", me).contains("\"list\":[]"));
    }
}
