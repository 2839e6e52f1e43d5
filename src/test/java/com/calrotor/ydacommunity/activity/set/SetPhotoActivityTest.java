/*
 * Robolectric tests for creating, listing, editing and deleting albums and for adding and deleting
 * photos in an album and on the photo wall, each checked against the test server's replies.
 * albums() fetches a user's albums as raw JSON text so tests can match fragments; upload(),
 * deleteLast() and popupItem() repeat the user's taps on the detail grid and its top-right popup.
 * Cover and photo uploads run in the background, so tests keep polling with TestSupport.waitFor,
 * and one test swaps Web.imgUServer and restores it in finally so later tests reach the picture
 * server again.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.net.Web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My albums (SetPhotoActivity, SetNewPhotoActivity), their photos and my photo wall (SetPhotoDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class SetPhotoActivityTest {

    /**
     * Returns the server's reply unparsed; callers look for fragments such as "list":[] in it.
     */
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
        // top_right on the album list opens the new-album screen.
        final SetNewPhotoActivity n = Screens.next(mine, SetNewPhotoActivity.class);
        ((EditText) n.findViewById(R.id.et_name)).setText("毕业照");
        n.findViewById(R.id.rb_visible_friend).performClick();
        n.findViewById(R.id.iv_cover).performClick();
        Screens.pickInDialog(1);
        Screens.answerPicker(n);
        // 封面在后台裁好后才算选好：像用户一样点到“保存”开始上传为止
        TestSupport.waitFor(() -> {
            // Polling stops at the first poll where iv_center is visible, so save is not clicked
            // again after the upload has begun.
            n.findViewById(R.id.top_right).performClick();
            return n.findViewById(R.id.iv_center).getVisibility() == View.VISIBLE;
        });
        TestSupport.waitFor(n::isFinishing);
        assertEquals("相册创建成功", Screens.toast());
        String reply = albums("p5album");
        // rb_visible_friend must be stored as mode 1, and the cover path must lie under
        // /upload/albums/.
        assertTrue(reply, reply.contains("\"albumsName\":\"毕业照\"") && reply.contains("\"mode\":\"1\"")
                && reply.contains("/upload/albums/"));

        // Pausing and resuming mine reloads its list, as on coming back from the new-album screen.
        c.pause().resume();
        final ListView lv = mine.findViewById(R.id.listview);
        TestSupport.waitFor(() -> lv.getChildCount() == 1);
        View row = lv.getChildAt(0);
        assertEquals("毕业照", ((TextView) row.findViewById(R.id.tv_message_name)).getText().toString());
        assertEquals("好友可见", ((TextView) row.findViewById(R.id.tv_message_message)).getText().toString());
        // a long press, as a finger does it: the delete question, and the album does not open as well
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the downTime t but are 1000 ms apart, and the looper runs for a second
        // between them, so the long-press timeout fires before the finger lifts.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        // Null means the UP event started no album detail screen.
        assertNull(shadowOf(mine).getNextStartedActivity());
        TestSupport.clickInDialog("确定");
        // The row leaving the adapter is checked first, then the server must no longer list the
        // album.
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
        assertFalse(albums("p5album").contains("毕业照"));
    }

    @Test
    public void albumWithNoNameIsRefused() throws Exception {
        Screens.loginOwn("p5noname");
        SetNewPhotoActivity n = Robolectric.buildActivity(SetNewPhotoActivity.class).setup().get();
        n.findViewById(R.id.top_right).performClick();
        // A missing name is refused with a toast, the screen stays open and the server holds no
        // album.
        assertEquals("相册名不能为空！", Screens.toast());
        assertFalse(n.isFinishing());
        assertTrue(albums("p5noname").contains("\"list\":[]"));
    }

    @Test
    public void aCoverThatCannotBeUploadedIsReportedAndNoAlbumIsMade() throws Exception {
        Screens.loginOwn("p5nocover");
        final SetNewPhotoActivity n = Robolectric.buildActivity(SetNewPhotoActivity.class).setup().get();
        ((EditText) n.findViewById(R.id.et_name)).setText("旅行");
        n.findViewById(R.id.iv_cover).performClick();
        Screens.pickInDialog(1);
        Screens.answerPicker(n);
        // The original server is kept and restored in finally, so a failed wait does not leave the
        // unreachable server for the tests after it.
        String server = Web.imgUServer;
        Web.imgUServer = "127.0.0.1:1";  // the picture server cannot be reached
        try {
            TestSupport.waitFor(() -> {
                n.findViewById(R.id.top_right).performClick();
                // iv_center showing marks that the upload has begun.
                return n.findViewById(R.id.iv_center).getVisibility() == View.VISIBLE;
            });
            // iv_center hidden again marks that the failed upload was handled.
            TestSupport.waitFor(() -> n.findViewById(R.id.iv_center).getVisibility() == View.GONE);
        } finally {
            Web.imgUServer = server;
        }
        assertEquals("上传失败", Screens.toast());
        assertFalse(n.isFinishing());
        // After the failure the screen stays open and the server holds no album.
        assertTrue(albums("p5nocover").contains("\"list\":[]"));
    }

    /** Uploads one picture through the header's "上传照片", as the user picks it from the album. */
    private static void upload(SetPhotoDetailActivity a, GridView grid) throws Exception {
        // Position 0 of the grid holds the upload control; item 1 of the source dialog is picked
        // and the picker is answered with an image.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_upload).performClick();
        Screens.pickInDialog(1);
        Screens.answerPicker(a);
    }

    /** Switches the grid to select mode (already done by the caller), ticks the last photo and deletes it. */
    private static void deleteLast(SetPhotoDetailActivity a, GridView grid) {
        ListAdapter ad = grid.getAdapter();
        // The grid is already in select mode, so a click on the last item ticks it.
        ad.getView(ad.getCount() - 1, null, grid).performClick();
        // scrolled off and back, the photo still shows ticked
        assertTrue(((CheckBox) ad.getView(ad.getCount() - 1, null, grid).findViewById(R.id.cb_select)).isChecked());
        // tv_delete deletes the ticked photos.
        a.findViewById(R.id.tv_delete).performClick();
    }

    private static View popupItem(String text) {
        // The latest popup the app showed is searched for the item with this text.
        return Screens.byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    @Test
    public void albumPhotosAreUploadedDeletedAndTheAlbumEdited() throws Exception {
        Screens.loginOwn("p5photo");
        // The album is made straight through the server with mode 0 and no picture, so the test
        // starts from one empty album.
        TestSupport.post("/Albums.aspx?call=createAlbums", Map.of("name", "春游", "mode", "0", "picture", "",
                "userId", "p5photo", "md5Pwd", Screens.MD5PWD));
        SetPhotoActivity mine = Robolectric.buildActivity(SetPhotoActivity.class).setup().get();
        final ListView lv = mine.findViewById(R.id.listview);
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        final SetPhotoDetailActivity a = Screens.next(mine, SetPhotoDetailActivity.class);
        final GridView grid = a.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // header is the item count before any photo, so header + 1 and then header again track the
        // uploaded photo.
        final int header = grid.getAdapter().getCount();

        upload(a, grid);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == header + 1);
        assertTrue(albums("p5photo").contains("/upload/albums/"));

        a.findViewById(R.id.top_right).performClick();
        // 管理照片 switches the grid to select mode, as deleteLast requires.
        popupItem("管理照片").performClick();
        deleteLast(a, grid);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == header);

        a.findViewById(R.id.top_right).performClick();
        popupItem("编辑相册").performClick();
        // Editing reuses SetNewPhotoActivity, prefilled with the album name.
        final SetNewPhotoActivity edit = Screens.next(a, SetNewPhotoActivity.class);
        assertEquals("春游", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("秋游");
        edit.findViewById(R.id.rb_visible_myself).performClick();
        edit.findViewById(R.id.top_right).performClick();
        TestSupport.waitFor(edit::isFinishing);
        String reply = albums("p5photo");
        // rb_visible_myself must be stored as mode 2 together with the new name.
        assertTrue(reply, reply.contains("\"albumsName\":\"秋游\"") && reply.contains("\"mode\":\"2\""));
    }

    @Test
    public void photoWallPictureIsUploadedAndDeleted() throws Exception {
        Screens.loginOwn("p5wall");
        Map<String, String> me = Map.of("userId", "p5wall", "md5Pwd", Screens.MD5PWD);
        // Built with no album, the detail screen works on the photo wall.
        SetPhotoDetailActivity a = Robolectric.buildActivity(SetPhotoDetailActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        upload(a, grid);
        // A wall upload finishes the screen at once with wall=true in its result; the photo
        // reaches the server later, so that is polled.
        assertTrue(a.isFinishing());
        assertEquals(true, shadowOf(a).getResultIntent().getBooleanExtra("wall", false));
        TestSupport.waitFor(() -> TestSupport.post("/PhotoWall.aspx?call=getMyPhotoWall", me).contains("/upload/wall/photo_"));

        // A second picture is put on the wall directly through the server.
        TestSupport.post("/PhotoWall.aspx?call=uploadPhotoWall", Map.of("name", "", "picture", "/upload/wall/seed_lisi_1.png",
                "userId", "p5wall", "md5Pwd", Screens.MD5PWD));
        ActivityController<SetPhotoDetailActivity> bc = Robolectric.buildActivity(SetPhotoDetailActivity.class).create();
        // Only create() has run, so 管理 is clicked while the wall is still empty; start, resume and
        // visible then finish the lifecycle.
        bc.get().findViewById(R.id.top_right).performClick();  // 管理 before the wall has loaded
        SetPhotoDetailActivity b = bc.start().resume().visible().get();
        GridView grid2 = b.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() > 3);
        // a second screen on the wall deletes the last photo first
        SetPhotoDetailActivity c = Robolectric.buildActivity(SetPhotoDetailActivity.class).setup().get();
        GridView grid3 = c.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid3.getAdapter() != null && grid3.getAdapter().getCount() > 3);
        c.findViewById(R.id.top_right).performClick();
        deleteLast(c, grid3);
        // c's grid ends one item shorter than b's, which still shows the photo c deleted.
        TestSupport.waitFor(() -> grid3.getAdapter().getCount() == grid2.getAdapter().getCount() - 1);
        // the first screen then deletes both: the one still there goes, and it shows the empty wall
        int n = grid2.getAdapter().getCount();
        b.findViewById(R.id.top_right).performClick();
        // b ticks the second-last item and deleteLast adds the last, so b asks to delete both
        // although one is already gone on the server.
        grid2.getAdapter().getView(n - 2, null, grid2).performClick();
        deleteLast(b, grid2);
        // Both items must leave b's grid, and the server's wall list must end empty.
        TestSupport.waitFor(() -> grid2.getAdapter().getCount() == n - 2);
        assertTrue(TestSupport.post("/PhotoWall.aspx?call=getMyPhotoWall", me).contains("\"list\":[]"));
    }
}
