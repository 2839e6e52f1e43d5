/*
 * Tests a post that has a picture but no text, under native graphics so that the saved PNG is
 * really decoded. The test saves a picture in the camera folder, opens the post screen from the
 * feed, and goes through the album and picture screens. It hands each screen's result back by
 * hand, then sends the post. The upload runs in DynamicService, which the test runs itself, and
 * the new post must reach the top of the feed with its picture, its city and a server-side file
 * path. Opening and destroying the post screen again must not leave a bound service behind.
 */
package com.calrotor.ydacommunity.activity.find;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calrotor.ydacommunity.PostsUi;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TestSupport;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.service.DynamicService;
import com.calrotor.ydacommunity.view.uploadpics.AlbumAcy;
import com.calrotor.ydacommunity.view.uploadpics.PicturesAcy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture post without text, picked in the album, sent in the background, shown in the feed
 * (in the start command's graphics mode, where pictures are decoded for real). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDynamicAddActivityTest {

    @Test
    public void picturePostWithoutTextIsSentInTheBackground() throws Exception {
        TestSupport.server();
        TestSupport.login("wangwu");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // A 16x16 PNG is written to the camera folder so that the album has one picture to list.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "d5.png"))) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IndexActivity.getSupple();
        // The test waits for IndexActivity.supple, filled in by getSupple, to reach 5 before
        // opening the screens.
        TestSupport.waitFor(() -> IndexActivity.supple >= 5);

        FindDynamicActivity feed = Robolectric.buildActivity(FindDynamicActivity.class).setup().get();
        feed.findViewById(R.id.my_mood_pay).performClick();
        FindDynamicAddActivity add = PostsUi.opened(feed, FindDynamicAddActivity.class);
        ((GridView) add.findViewById(R.id.gv_pic)).performItemClick(null, 0, 0);
        Intent toAlbum = shadowOf(add).getNextStartedActivityForResult().intent;
        AlbumAcy album = Robolectric.buildActivity(AlbumAcy.class, toAlbum).setup().get();
        ((GridView) album.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The intent is peeked, not taken, so PostsUi.opened can still build the screen from it,
        // and it is kept to match the result later.
        Intent toPictures = shadowOf(album).peekNextStartedActivity();
        PicturesAcy pictures = PostsUi.opened(album, PicturesAcy.class);
        GridView grid = pictures.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        pictures.findViewById(R.id.top_right).performClick();
        // Robolectric does not pass results between activities that were built separately, so each
        // screen's result intent is delivered by hand, first to the album and then to the post
        // screen.
        shadowOf(album).receiveResult(toPictures, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
        album.findViewById(R.id.top_right).performClick();
        shadowOf(add).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals(2, ((GridView) add.findViewById(R.id.gv_pic)).getAdapter().getCount());

        add.findViewById(R.id.top_right).performClick();
        // Sending finishes the screen at once, and the upload is left to the service.
        assertTrue(add.isFinishing());
        // The test runs the service that the screen started, because Robolectric does not run a
        // started service by itself.
        PostsUi.runStartedService(DynamicService.class);
        ListView list = PostsUi.list(feed);
        // The top post is read only once it has files, because the feed may first show the list
        // from before the upload finished.
        TestSupport.waitFor(() -> ((UserMessageBoard) list.getAdapter().getItem(0)).getFiles().length() > 0);
        UserMessageBoard top = (UserMessageBoard) list.getAdapter().getItem(0);
        assertEquals("wangwu", top.getUserId());
        assertEquals("", top.getContent());
        list.setSelection(0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.one_image).getVisibility());
        // The city line comes from the location that the screen got through the location
        // permission granted above.
        assertEquals("来自长沙市", PostsUi.text(list.getChildAt(0), R.id.message_board_city));
        // The server stored the uploaded picture under an "/upload/" path.
        assertTrue(PostsUi.postsOf("wangwu", "wangwu").get(0).getString("files").contains("/upload/"));

        // The number of bound connections is taken before the second screen opens, so equality
        // afterwards means destroy unbound whatever create bound.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        Robolectric.buildActivity(FindDynamicAddActivity.class).setup().destroy();  // opened and closed again
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
