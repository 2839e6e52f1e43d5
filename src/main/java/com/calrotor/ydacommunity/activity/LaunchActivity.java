/*
 * Shows a one-time animated splash for the current user and then opens either the login screen or
 * the home screen. onCreate first resolves the user, either from login extras passed with a "yda"
 * flag or from UserData. It then goes straight to IndexActivity unless the stored "first_in"
 * marker still holds its first value. Otherwise it hides every tile, starts a profile request
 * whose result sets supple, shows the avatar and runs staggered tile animations. A 5-second timer
 * and the skip button both lead to the same exit, and notSkipped stops the timer and pending tile
 * runnables once a skip has finished.
 */
package com.calrotor.ydacommunity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;

/**
 * 入口界面
 */
@ContentView(R.layout.community_launch)
public class LaunchActivity extends BaseActivity {

    @ViewInject(R.id.iv_launch_1)
    private ImageView iv_launch_1;
    @ViewInject(R.id.iv_launch_2)
    private ImageView iv_launch_2;
    @ViewInject(R.id.iv_launch_3)
    private ImageView iv_launch_3;
    @ViewInject(R.id.iv_launch_4)
    private ImageView iv_launch_4;
    @ViewInject(R.id.tv_bottom_1)
    private TextView tv_bottom_1;
    @ViewInject(R.id.tv_bottom_2)
    private TextView tv_bottom_2;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_jump)
    private TextView tv_jump;
    @ViewInject(R.id.tv_yda)
    private TextView tv_yda;

    /**
     * Cleared only when the skip button's animation ends; every delayed runnable checks it, so
     * nothing animates or navigates after a skip.
     */
    private boolean notSkipped = true;
    private User user;
    /**
     * Count of filled profile fields, 0 to 5, written by the profile request callback; it stays 0
     * until a successful response arrives, and whatever it holds when the user leaves is what
     * IndexActivity receives.
     */
    private int supple=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化注解方法
        ViewUtils.inject(context);
        Intent intent = getIntent();
        // Extras marked "yda" carry login data from the caller; getYdaUser builds the user from
        // them instead of reading the stored one.
        if (intent.hasExtra("yda")) {
            getYdaUser(intent);
        }else{
            user = UserData.getUser();
        }
        String first_in = SharedPreferencesUtils.getSharedPreferencesString("first_in");

        // The splash runs only while the stored marker is exactly "first_in"; an empty value or
        // any other value, such as the "second_in" written below, sends the user straight to
        // IndexActivity with the caller's "from" extra passed along.
        if(Util.isNull(first_in)){
            Intent intents = new Intent(context, IndexActivity.class);
            intents.putExtra("from",intent.getStringExtra("from"));
            startActivity(intents);
            finish();
            return;
        } else if(!"first_in".equals(first_in)){
            Intent intents = new Intent(context, IndexActivity.class);
            intents.putExtra("from",intent.getStringExtra("from"));
            startActivity(intents);
            finish();
            return;
        }
        // Rewriting the marker here makes the next launch take the direct route above, so the
        // animation is shown only once.
        SharedPreferencesUtils.setSharedPreferencesString("first_in","second_in");

        // All tiles and texts start hidden so that startAnim can reveal each one as its animation
        // begins.
        if (iv_launch_1 != null && iv_launch_2 != null && iv_launch_3 != null
                && iv_launch_4 != null) {
            iv_launch_1.setVisibility(View.INVISIBLE);
            iv_launch_2.setVisibility(View.INVISIBLE);
            iv_launch_3.setVisibility(View.INVISIBLE);
            iv_launch_4.setVisibility(View.INVISIBLE);
        }
        if (tv_bottom_1!=null&&tv_bottom_2!=null&&iv_head!=null&&tv_jump!=null&&tv_yda!=null) {
            tv_bottom_1.setVisibility(View.INVISIBLE);
            tv_bottom_2.setVisibility(View.INVISIBLE);
            iv_head.setVisibility(View.INVISIBLE);
            tv_yda.setVisibility(View.INVISIBLE);
        }
        // The request runs asynchronously, and its result lands in supple while the animations
        // play.
        getUserInfoDataByUserId();
        // With no user or no avatar URL the head view shows its layout image at once; otherwise it
        // stays hidden until the avatar either loads or fails.
        if (user!=null&& !TextUtils.isEmpty(UserData.getUser().getUserFace())){
            AnimeUtil.getImageLoad().displayImage(UserData.getUser().getUserFace(),
                    iv_head, AnimeUtil.getImageRoundOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            iv_head.setVisibility(View.VISIBLE);
                            // On failure the launcher drawable replaces the avatar so the zoom
                            // animation still has an image to show.
                            iv_head.setImageResource(R.drawable.community_launch);
                            AnimeUtil.startAnimation(context, iv_head, R.anim.unzoom_in,
                                    null);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            iv_head.setVisibility(View.VISIBLE);
                            AnimeUtil.startAnimation(context, iv_head, R.anim.unzoom_in,
                                    null);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }else{
            iv_head.setVisibility(View.VISIBLE);
            AnimeUtil.startAnimation(context, iv_head, R.anim.unzoom_in, null);
        }

        // 开启动画
        startAnim();

        // 5秒后动画界面自动消失
        iv_head.postDelayed(new Runnable() {
            // Runs 5000 ms after onCreate and navigates only if the skip button has not already
            // done so and the activity is not closing; a null user goes to LoginFrame, otherwise
            // IndexActivity receives supple under the key "supple".
            @Override
            public void run() {
                // 判断当前界面是否以点击跳过
                if (notSkipped && !isFinishing()) {
                    // 判断是否已登录
                    if (user == null) {
                        // 未登录 进入登录界面
                        Util.showIntent(context, LoginFrame.class);
                    } else {
                        // 已登录 进入主页
                        Util.showIntent(context, IndexActivity.class,new String []{"supple"}, new
                                Serializable[]{supple});
                    }
                    finish();
                }
            }
        }, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 页面动画
     */
    private void startAnim() {
        // 第一屏向上移动动画
        AnimeUtil.startAnimation(context, tv_yda,
                R.anim.in_translate_top, null);
        // Visibility is set right after each animation starts, so the view appears together with
        // its animation.
        tv_yda.setVisibility(View.VISIBLE);
        AnimeUtil.startAnimation(context, iv_launch_1,
                R.anim.push_up_in, null);
        iv_launch_1.setVisibility(View.VISIBLE);

        // Tiles 2 to 4 follow at 200, 400 and 600 ms to give a staggered rise, and each one checks
        // notSkipped so that a skip stops the later tiles.
        iv_launch_2.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (notSkipped) {
                    AnimeUtil.startAnimation(context, iv_launch_2,
                            R.anim.push_up_in, null);
                    iv_launch_2.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
        iv_launch_3.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (notSkipped) {
                    AnimeUtil.startAnimation(context, iv_launch_3,
                            R.anim.push_up_in, null);
                    iv_launch_3.setVisibility(View.VISIBLE);
                }
            }
        }, 400);
        iv_launch_4.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The last tile also fades in both bottom texts, so they all appear together at
                // 600 ms.
                if (notSkipped) {
                    AnimeUtil.startAnimation(context, iv_launch_4,
                            R.anim.push_up_in, null);
                    AnimeUtil.startAnimation(context, tv_bottom_1,
                            R.anim.alpha_in, null);
                    AnimeUtil.startAnimation(context, tv_bottom_2,
                            R.anim.alpha_in, null);
                    tv_bottom_1.setVisibility(View.VISIBLE);
                    tv_bottom_2.setVisibility(View.VISIBLE);
                    iv_launch_4.setVisibility(View.VISIBLE);
                }
            }
        }, 600);
    }

    /**
     * Navigation waits for the button's grow animation to end; clearing notSkipped there stops the
     * pending 5-second timer and any tile runnables still queued.
     */
    @OnClick(R.id.tv_jump)
    public void click(View v) {

        //执行放大动画后进入主页面
        AnimeUtil.startAnimation(context, v, R.anim.small_2_big,
                new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void repeat() {
                    }

                    @Override
                    public void end() {
                        // 防止回调产生跳转
                        notSkipped = false;
                        // user 不为空则为已登录
                        if (user == null) {
                            Util.showIntent(context, LoginFrame.class);
                        } else {

                            // The supple value passed here is whatever the profile callback has
                            // stored so far, which is 0 if no response has arrived.
                            Util.showIntent(context, IndexActivity.class,new
                                    String []{"supple"}, new Serializable[]{supple});

                        }
                        // 关闭此界面
                        finish();
                    }
                });
    }

    /**
     * Does nothing without a user. The request sends the current user's id twice, along with its
     * md5Pwd. Only a non-empty body that parses to CommunityUserInfo with code "200" updates
     * supple; any other response leaves it unchanged.
     */
    private void getUserInfoDataByUserId() {
        if (user!=null){
            NewWebAPI.getNewInstance().getUserInfoDataByUserId(UserData.getUser().getUserId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
                        @Override
                        public void success(Object result) {
                            super.success(result);
                            if (!TextUtils.isEmpty(result.toString())) {
                                CommunityUserInfo userinfo = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
                                if (userinfo != null) {
                                    if (userinfo.getCode().equals("200")) {
                                        supple = computeSupplement(userinfo);
                                    }
                                }
                            }
                        }
                    });
        }


    }

    /**
     * Counts how many of five profile fields are non-empty and sets the shared Configs.isFilter
     * flag, which is false only when all five are filled. For example, birthday and city set with
     * the rest empty returns 2 with isFilter true, and all five set returns 5 with isFilter false.
     */
    private int computeSupplement(CommunityUserInfo info) {

        int num = 0;
        String birthday = info.getBirthday();
        String city = info.getCity();
        String nickName = info.getNickName();
        String sex = info.getSex();
        String userFace = info.getUserFace();

       if (!TextUtils.isEmpty(userFace)&&!TextUtils.isEmpty(sex)&&!TextUtils.isEmpty(nickName)&&!TextUtils.isEmpty(city)&&!TextUtils.isEmpty(birthday)){
           Configs.isFilter = false;
       }else{
           Configs.isFilter = true;
       }

        if (!TextUtils.isEmpty(birthday)){
            num++;
        }
        if (!TextUtils.isEmpty(city)){
            num++;
        }
        if (!TextUtils.isEmpty(nickName)){
            num++;
        }

        if (!TextUtils.isEmpty(sex)){
            num++;
        }
        if (!TextUtils.isEmpty(userFace)){
            num++;
        }

        return num;

    }
    /**
     * If an IndexActivity is already running and not finishing, that screen is started and this
     * one is finished instead of building a user. Otherwise each missing extra defaults to an
     * empty string, and a user is built and stored in UserData only when userId is non-empty. With
     * no userId the user field stays null and the later flow treats the caller as not logged in.
     */
    private void getYdaUser(Intent intent) {
        if (Configs.indexActivity!=null&&!Configs.indexActivity.isFinishing()){
            Util.showIntent(context, IndexActivity.class);
            finish();
        }else {

            String userId = "";
            String userNo = "";
            String md5Pwd = "";
            String userFace = "";
            String sessionId = "";
            if (intent.hasExtra("userId")) {
                userId = intent.getStringExtra("userId");
                System.out.println(userId + "cccccccccccccccc");
            }
            if (intent.hasExtra("userNo")) {
                userNo = intent.getStringExtra("userNo");
            }
            if (intent.hasExtra("md5Pwd")) {
                md5Pwd = intent.getStringExtra("md5Pwd");
            }
            if (intent.hasExtra("userFace")) {
                userFace = intent.getStringExtra("userFace");
            }
            if (intent.hasExtra("sessionId")) {
                sessionId = intent.getStringExtra("sessionId");
            }
            if (!TextUtils.isEmpty(userId)) {
                user = new User();
                user.setUserId(userId);
                user.setUserNo(userNo);
                user.setSessionId(sessionId);
                user.setMd5Pwd(md5Pwd);
                user.setUserFace(userFace);
            }
            if (user != null) {
                UserData.setUser(user);
            }
        }
    }

}
