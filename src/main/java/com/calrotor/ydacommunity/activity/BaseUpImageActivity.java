/*
 * Lets the user pick an image by camera or album, then sizes it off the main thread and writes it
 * to one fixed JPEG on external storage. The flow runs from showOptionsDialog through photo() or
 * the album, then onActivityResult, then savePicture. After that it either uploads a head picture
 * or calls upLoadPicOther. A head upload goes through the image service, then reloads the profile
 * to get the new face URL and saves that user locally. startUpPic and endUpPic bracket the upload.
 * Every pick overwrites the same file, so a subclass must read it before the next pick.
 */
package com.calrotor.ydacommunity.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.UpLoadPicUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomListDialog;
import com.calrotor.ydacommunity.view.uploadpics.AlbumUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选一张图片（拍照或从相册），裁好后存为 yuanda/YdaCommunity/image/head.jpg：
 * isHead 为 true 时作为头像上传（startUpPic / endUpPic 通知子类），否则交给子类的 upLoadPicOther 处理。
 * 同 BaseUpPicActivity 的做法：弹窗选择，拍照走系统相机，相册走 AlbumUtil.gotoAlbum（结果带 "drr"）。
 */
public class BaseUpImageActivity extends BaseActivity {

    /** 拍照的请求码 */
    public static final int TAKE_PICTURE = 0x201;
    /** 头像边长（像素），头像裁成正方形 */
    private static final int HEAD_SIZE = 320;
    /** 其它图片（如相册封面）的最长边 */
    private static final int OTHER_MAX = 960;

    /** true：选好的图片作为头像上传 */
    protected boolean isHead = false;
    /** 拍照输出的文件 */
    private String cameraPath = "";

    /** 选好的图片存到这里，子类从此读取 */
    private static File getHeadFile() {
        // Always the same path, so each saved picture replaces the previous one.
        return new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/image/head.jpg");
    }

    /**
     * 弹窗选择拍照或从相册选取图片
     */
    public void showOptionsDialog() {
        // Position 0 opens the camera and position 1 opens the album. The album screen's result
        // comes back through onActivityResult.
        new CustomListDialog(context, "请选择图片", new String[]{"拍照", "从相册中选取"},
                new CustomListDialog.OnItemClick() {
                    @Override
                    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                photo();
                                break;
                            case 1:
                                // 相册页返回时带 "drr"（选中的路径），只取第一张
                                AlbumUtil.gotoAlbum(context, null, isHead ? 1 : 0);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 调用系统相机拍照，输出到 image 目录下的新文件（API 24 起用 MediaStore 的 content Uri，同 BaseIMActivity）
     */
    private void photo() {
        File dir = new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/image/");
        dir.mkdirs();
        // The timestamp gives every shot its own file name. cameraPath is kept for
        // onActivityResult to check.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            try {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.DATA, cameraPath);
                // If the insert fails, uri stays null and the camera is started without an output
                // target.
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                Log.e("BaseUpImageActivity", "no output uri for the camera: " + e);
            }
        }
        // 没有输出地址时相机在结果的 "data" 里带回缩略图
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        try {
            // The catch covers a device with no camera app, where startActivityForResult throws.
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            Util.show("无法打开相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String source = null;
        Bitmap thumb = null;
        if (requestCode == TAKE_PICTURE) {
            File shot = new File(cameraPath);
            // A non-empty file at cameraPath wins. Otherwise the thumbnail bitmap that the camera
            // returned in "data" is used.
            if (shot.exists() && shot.length() > 0) {
                source = cameraPath;
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                thumb = (Bitmap) data.getExtras().get("data");
            }
        } else if (data != null && data.hasExtra("drr")) {
            ArrayList<String> drr = data.getStringArrayListExtra("drr");
            if (drr != null && drr.size() > 0) {
                source = drr.get(0);
            }
        }
        // With neither a path nor a thumbnail there is nothing to save.
        if (source == null && thumb == null) {
            return;
        }
        savePicture(source, thumb);
    }

    /**
     * 在后台把图片裁好存为 head.jpg，然后上传头像或交给子类
     */
    private void savePicture(final String source, final Bitmap thumb) {
        // isHead is captured now, so changing it while the background task runs does not change
        // how this picture is handled.
        final boolean head = isHead;
        Util.asynTask(new IAsynTask() {
            @Override
            public Serializable run() {
                // The thumbnail is used as is. Otherwise the bitmap is loaded from the path
                // through Util. A null result ends in the failure toast.
                Bitmap bm = thumb != null ? thumb : Util.getBitmapByNetWork(source);
                if (bm == null) {
                    return null;
                }
                // Head pictures come out square. Other images keep their aspect ratio.
                Bitmap out = head ? cropSquare(bm, HEAD_SIZE) : scaleDown(bm, OTHER_MAX);
                File file = getHeadFile();
                // Creates the folder if it is missing, since FileOutputStream does not create
                // parent directories.
                file.getParentFile().mkdirs();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // Written as JPEG at quality 90, whatever the source format was.
                    out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } catch (IOException e) {
                    Log.e("BaseUpImageActivity", "head.jpg not written: " + e);
                    return null;
                } finally {
                    // The stream is closed in finally, so an IOException does not leave the file
                    // handle open.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // The path goes back as a String, which satisfies the Serializable result type.
                return file.getAbsolutePath();
            }

            @Override
            public void updateUI(Serializable runData) {
                // Both a null bitmap and a failed write end here.
                if (runData == null) {
                    Util.show("图片读取失败");
                    return;
                }
                if (head) {
                    upLoadHead(runData.toString());
                } else {
                    upLoadPicOther();
                }
            }
        });
    }

    /** 中间取正方形再缩到 size */
    private static Bitmap cropSquare(Bitmap bm, int size) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int side = Math.min(w, h);
        // Takes the centred square. For 800x600 the side is 600, starting at x 100, y 0.
        Bitmap square = Bitmap.createBitmap(bm, (w - side) / 2, (h - side) / 2, side, side);
        // A square of 320 or less is returned unscaled. A 200x200 crop stays 200x200 and is never
        // enlarged.
        if (side <= size) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /** 最长边超过 max 时按比例缩小 */
    private static Bitmap scaleDown(Bitmap bm, int max) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int longer = Math.max(w, h);
        if (longer <= max) {
            return bm;
        }
        // For 1920x1080 the scale is 960/1920 = 0.5, which gives 960x540.
        float scale = (float) max / longer;
        // Math.max keeps very thin images at least 1 pixel wide. For 5000x2 the height rounds to
        // 0, and this raises it to 1.
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * 上传头像：图片服务的 upUserFace 收下图片并设为该用户的头像，
     * 然后重新取资料，把新的头像地址记到当前用户上
     */
    private void upLoadHead(String picPath) {
        final User user = UserData.getUser();
        // With no logged-in user, neither startUpPic nor endUpPic is called.
        if (user == null) {
            return;
        }
        // The fail path calls endUpPic directly. The success path reaches it through
        // refreshUserFace, so every start is matched by an end in both paths.
        startUpPic();
        UpLoadPicUtil.uploadImageFromLocalFiles("upUserFace", user.getUserNo(), null, new String[]{picPath},
                new UpLoadPicUtil.UpLoadPicCallBack() {
                    @Override
                    public void success(String fileNames) {
                        // The upload response is not read. The new face URL is taken from a fresh
                        // profile request instead.
                        refreshUserFace(user);
                    }

                    @Override
                    public void fail() {
                        Util.show("上传失败");
                        endUpPic();
                    }
                });
    }

    /** 取服务器上的资料，更新当前用户（内存和库里）的头像地址 */
    private void refreshUserFace(final User user) {
        NewWebAPI.getNewInstance().getUserInfoDataByUserId(user.getUserId(), user.getUserId(), user.getMd5Pwd(),
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        CommunityUserInfo info = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
                        // The user is updated only when the code is "200" and a face URL is
                        // present. Otherwise nothing is shown.
                        if (info != null && "200".equals(info.getCode()) && !TextUtils.isEmpty(info.getUserFace())) {
                            user.setUserFace(info.getUserFace());
                            try {
                                // Saves the updated face to xUtils's database as well as the
                                // in-memory user.
                                DbUtils.create(context).saveOrUpdate(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            Util.show("头像上传成功");
                        }
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        // endUpPic is tied to requestEnd rather than to success, so it also runs
                        // when the profile reply is not usable.
                        endUpPic();
                    }
                });
    }

    /** 头像开始上传 */
    public void startUpPic() {
    }

    /** 头像上传结束（成功或失败），成功时 UserData 里已是新头像 */
    public void endUpPic() {
    }

    /** 非头像的图片已存为 head.jpg，由子类处理 */
    public void upLoadPicOther() {
    }
}
