/*
 * Creates a new photo album or edits an existing one, depending on whether an AlbumsInfo was
 * passed in the intent. The user enters a name, picks a visibility that maps to mode 0, 1 or 2,
 * and may choose a cover image through the base class. Saving first uploads the chosen cover, if
 * any, and passes the returned path to the create or update request; editing without a new cover
 * reuses the old picture. A response with code 200 closes the screen, and every request path hides
 * the iv_center animation when it ends.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseUpImageActivity;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.UpLoadPicUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.File;
import java.util.Map;

/**
 * <pre>
 *     desc   :新建或编辑相册
 *     @see BaseUpImageActivity
 *     目前功能包括， 编辑相册 ，新增相册
 * </pre>
 */
@ContentView(R.layout.community_set_new_photo_activity)
public class SetNewPhotoActivity extends BaseUpImageActivity {
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.iv_cover)
    private ImageView iv_cover;
    @ViewInject(R.id.rg_visible)
    private RadioGroup rg_visible;
    /**
     * Null means create mode. It is set only from the intent extra in getIntentData, which
     * onCreate calls before setView.
     */
    private AlbumsInfo info;
    /**
     * Mode sent to the server. It starts at 0 and changes only through onCheckedChanged.
     */
    private int visible;//可见
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;
    /**
     * Set in upLoadPicOther and decides whether saving uploads a new cover; create mode requires
     * it to be true.
     */
    private boolean isPic = false;//是否选择上传图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        getIntentData();
        setView();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        if (info == null) {
            top_center.setText("新建相册");
            top_right.setText("保存");
        } else {
            top_center.setText(info.getAlbumsName());
            top_right.setText("保存");
            if (!TextUtils.isEmpty(info.getMode()) && Util.isInt(info.getMode())) {
                // The mode string is used as a child index, so the group's children must be
                // ordered to match the 0/1/2 codes in onCheckedChanged. Checking the button also
                // fires that handler and sets visible. Example: mode "2" checks child 2 and sets
                // visible to 2.
                RadioButton childAt = (RadioButton) rg_visible.getChildAt(Integer.parseInt(info.getMode()));
                childAt.setChecked(true);
            }
            et_name.setText(info.getAlbumsName());
            // Every "fm_" is removed from the stored picture path before it is joined to the image
            // server address.
            AnimeUtil.getImageLoad().displayImage("http://" + Web.imgServer + info.getPicture().replace("fm_",""), iv_cover, AnimeUtil.getImageOption());
        }
    }

    /**
     * 获取相册数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("info")) {
            info = (AlbumsInfo) intent.getSerializableExtra("info");
        }
    }

    @OnClick({R.id.top_right, R.id.iv_cover})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.top_right://右键
                String name = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Util.show("相册名不能为空！");
                } else if (info == null && !isPic) {//如果没有选择图片
                    Util.show("请选择相册封面！");
                } else {
                    Log.e("isPic", isPic + "!!");
                    if (isPic) {//选择图片
                        upLoadPictrue(name, "" + visible);
                    } else if (info != null) {//否则使用原封面
                        updateAlbums(name, visible + "", info.getPicture(), info.getId());
                    }
                    // Starts after the request is dispatched; requestEnd or the upload's fail
                    // callback hides it.
                    AnimeUtil.startImageAnimation(iv_center);
                }
                break;
            case R.id.iv_cover://图片
                showOptionsDialog();
                break;
        }
    }

    //选好封面后显示预览
    @Override
    public void upLoadPicOther() {
        super.upLoadPicOther();
        isPic = true;
        // Same fixed file that upLoadPictrue reads, so the preview and the upload refer to one
        // image.
        File imgFile = new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/image/head.jpg");
        String picPath = imgFile.getAbsolutePath();
        AnimeUtil.getImageLoad().displayImage("file://" + picPath, iv_cover);
    }

    @OnRadioGroupCheckedChange(R.id.rg_visible)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_visible_all://公开
                visible = 0;
                break;
            case R.id.rb_visible_friend://好友
                visible = 1;
                break;
            case R.id.rb_visible_myself://私密
                visible = 2;
                break;
        }
    }
    //新增相册
    private void createAlbums(String name, String mode, String pictrue) {
        NewWebAPI.getNewInstance().createAlbums(name, mode, pictrue, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                // Any non-empty message is shown whether or not the request succeeded. Only code
                // "200" closes the screen; otherwise the user stays and can save again.
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                if (!TextUtils.isEmpty(message)) {
                    Util.show(message);
                }
                if (map.get("code").equals("200")) {
                    finish();
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                iv_center.setVisibility(View.GONE);
            }
        });
    }
    //上传封面图
    private void upLoadPictrue(final String name, final String mode) {
        File imgFile = new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/image/head.jpg");
        String picPath = imgFile.getAbsolutePath();
        UpLoadPicUtil.uploadImageFromLocalFiles("upAlbumsPicturePhoto", null, UserData.getUser().getUserNo(), new String[]{picPath}, new UpLoadPicUtil.UpLoadPicCallBack() {
            @Override
            public void success(String result) {
                // Strips every "|_|" marker from the returned path before it is sent as the album
                // picture, e.g. "|_|/a.jpg|_|" becomes "/a.jpg".
                if (result.contains("|_|")) {//对返回数据进行处理
                    result = result.replace("|_|", "");
                }
                // Uses the same info check as click, so the choice between create and update stays
                // consistent from the button press to the request.
                if (info == null) {//并进行新增或者编辑相册
                    createAlbums(name, mode, result);
                } else {
                    updateAlbums(name, mode, result, info.getId());
                }
            }

            @Override
            public void fail() {
                Util.show("上传失败");
                iv_center.setVisibility(View.GONE);
            }
        });
    }

    //更新
    private void updateAlbums(String name, String mode, String pictrue, String id) {
        // Same response handling as createAlbums. click also calls this directly when an edit
        // keeps the old cover.
        NewWebAPI.getNewInstance().updateAlbums(name, mode, pictrue, id, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                if (!TextUtils.isEmpty(message)) {
                    Util.show(message);
                }
                if (map.get("code").equals("200")) {
                    finish();
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                iv_center.setVisibility(View.GONE);
            }
        });
    }

}
