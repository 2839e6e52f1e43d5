/*
 * Form for the five basic profile items: avatar, nickname, sex, birthday and city. On create it
 * fetches the user's own profile, keeps it in userInfo, and initView fills the form from it. The
 * avatar upload inherited from BaseUpImageActivity starts from showOptionsDialog and ends in
 * endUpPic, which takes the new address from the stored User into userFace. save checks that all
 * five items are set, sends updateMyData with the edited items and every other item copied from
 * userInfo, and on success refreshes the supple count through IndexActivity.getSupple and closes.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseUpImageActivity;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.Date;
import java.util.Map;

/**
 * 完善资料：补齐基本资料（头像、昵称、性别、生日、城市），这五项都有了 IndexActivity.supple 才为 5，
 * 才能发动态、随机通话。保存同 SetInformationActivity 走 updateMyData，其余资料按服务器上的原值带上。
 */
@ContentView(R.layout.perfect_info_activity)
public class PerfectInfoActivity extends BaseUpImageActivity {

    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.iv_head)
    private CircleImageView iv_head;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.man)
    private RadioButton man;
    @ViewInject(R.id.woman)
    private RadioButton woman;
    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    /**
     * Request code for the city picker; onActivityResult matches on it.
     */
    private final int FROM_CITY = 0x101;

    /** 服务器上的资料，保存时其余项照原样带上 */
    private CommunityUserInfo userInfo;
    /** 当前头像地址（服务器上的） */
    private String userFace = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        isHead = true;
        setView();
        // Runs at once; until it succeeds userInfo stays null and save refuses to send.
        getUserInfoDataByUserId();
    }

    private void setView() {
        top_center.setText("完善资料");
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("保存");
    }

    /** 把服务器上已有的资料填进表单 */
    private void initView() {
        // userFace is taken from the server even when empty, so save's avatar check reflects the
        // server's value until an upload replaces it.
        userFace = userInfo.getUserFace();
        if (!TextUtils.isEmpty(userFace)) {
            Glide.with(this).load(userFace).into(iv_head);
        }
        et_name.setText(userInfo.getNickName());
        // Only the exact values "男" and "女" check a button; any other value leaves both unchecked,
        // and save then stops at the sex check.
        if ("男".equals(userInfo.getSex())) {
            man.setChecked(true);
        } else if ("女".equals(userInfo.getSex())) {
            woman.setChecked(true);
        }
        tv_birthday.setText(userInfo.getBirthday());
        tv_city.setText(userInfo.getCity());
    }

    @OnClick({R.id.top_left, R.id.top_right, R.id.iv_head, R.id.tv_birthday, R.id.tv_city})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.top_right:
                save();
                break;
            case R.id.iv_head:
                showOptionsDialog();
                break;
            case R.id.tv_birthday:
                // The shared picker writes the chosen date into tv_birthday, and save reads the
                // date back from that view.
                SetInformationActivity.buildDatePicker(context, tv_birthday);
                break;
            case R.id.tv_city:
                // The chosen city comes back through onActivityResult under FROM_CITY.
                startActivityForResult(new Intent(context, SetLocationCityActivity.class), FROM_CITY);
                break;
        }
    }

    @Override
    public void startUpPic() {
        super.startUpPic();
        // The loading animation runs in iv_center during the upload; endUpPic hides it.
        AnimeUtil.startImageAnimation(iv_center);
    }

    @Override
    public void endUpPic() {
        super.endUpPic();
        iv_center.setVisibility(View.GONE);
        // The new address is read from the stored User; when it is empty, userFace and the shown
        // avatar stay as they were.
        User user = UserData.getUser();
        if (user != null && !TextUtils.isEmpty(user.getUserFace())) {
            userFace = user.getUserFace();
            Glide.with(this).load(userFace).into(iv_head);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out returns no data or no "city" extra, which leaves the city text unchanged.
        if (requestCode == FROM_CITY && data != null && data.hasExtra("city")) {
            tv_city.setText(data.getStringExtra("city"));
        }
    }

    /**
     * 五项都要填；通过后 updateMyData，成功则刷新 IndexActivity.supple 并关闭
     */
    private void save() {
        User user = UserData.getUser();
        if (user == null) {
            return;
        }
        if (userInfo == null) {
            // 资料还没取到，保存会把其余项清空
            Util.show("正在获取资料，请稍后再试");
            getUserInfoDataByUserId();
            return;
        }
        String nickName = et_name.getText().toString().trim();
        String birthday = tv_birthday.getText().toString();
        String city = tv_city.getText().toString();
        // When neither radio button is checked, sex is empty and fails the check below.
        String sex = man.isChecked() ? "男" : (woman.isChecked() ? "女" : "");
        // Checks run in this order and report only the first missing item. The avatar check reads
        // userFace, the server or uploaded address, not what the image view shows.
        if (TextUtils.isEmpty(userFace)) {
            Util.show("请上传头像！");
        } else if (TextUtils.isEmpty(nickName)) {
            Util.show("呢称不能为空！");
        } else if (TextUtils.isEmpty(sex)) {
            Util.show("性别不能为空！");
        } else if (TextUtils.isEmpty(birthday)) {
            Util.show("生日不能为空！");
        } else if (TextUtils.isEmpty(city)) {
            Util.show("城市不能为空！");
        } else {
            AnimeUtil.startImageAnimation(iv_center);
            // Sex, birthday, nickName and city come from the form. Emotion, sexuality, doing, both
            // resource fields, likes and hates are passed back unchanged from userInfo so this
            // update leaves them as they were.
            NewWebAPI.getNewInstance().updateMyData(sex, birthday, userInfo.getEmotion(), nickName,
                    userInfo.getSexuality(), city, userInfo.getDoing(), userInfo.getHasResources(),
                    userInfo.getNeedResources(), userInfo.getIlike(), userInfo.getIhate(),
                    user.getUserId(), user.getMd5Pwd(), new WebRequestCallBack() {
                        @Override
                        public void success(Object result) {
                            super.success(result);
                            Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                            String message = map.get("message");
                            // The code is compared as the string "200" because getNewApiJson
                            // returns a string map.
                            if ("200".equals(map.get("code"))) {
                                Util.show(TextUtils.isEmpty(message) ? "资料已完善" : message);
                                // 重新计算 supple，各处的完善资料提示随之消失
                                IndexActivity.getSupple();
                                finish();
                            } else if (!TextUtils.isEmpty(message)) {
                                Util.show(message);
                            }
                        }

                        @Override
                        public void fail(Throwable error) {
                            super.fail(error);
                            Util.show("网络异常，请重试！");
                        }

                        @Override
                        public void requestEnd() {
                            super.requestEnd();
                            // requestEnd hides the animation after success and after failure
                            // alike.
                            iv_center.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 取自己的资料
     */
    private void getUserInfoDataByUserId() {
        User user = UserData.getUser();
        if (user == null) {
            return;
        }
        // The same user id is passed twice because the profile being requested and the requester
        // are the same person.
        NewWebAPI.getNewInstance().getUserInfoDataByUserId(user.getUserId(), user.getUserId(), user.getMd5Pwd(),
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        CommunityUserInfo info = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
                        // Only a 200 answer replaces userInfo, and initView then overwrites the
                        // form fields with the server values.
                        if (info != null && "200".equals(info.getCode())) {
                            userInfo = info;
                            initView();
                        } else if (info != null && !TextUtils.isEmpty(info.getMessage())) {
                            Util.show(info.getMessage());
                        }
                    }
                });
    }
}
