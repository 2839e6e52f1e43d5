/*
 * Shows a chat partner's profile and chat options, all driven by the NearbyInfo passed in the
 * "info" extra. onCreate injects the views, then sets the title and the reminder checkbox from the
 * "isMessage" preference, then fills the profile fields from that object. The click handler reuses
 * the same info for three actions: reporting, blacklisting through NewWebAPI, and clearing local
 * chat history. Blacklisting and clearing each ask for confirmation in a dialog first. The
 * checkbox writes the preference back each time it toggles.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.IMDao;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.find.FindReportActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

/**
 *  显示好友基本资料
 *
 */
@ContentView(R.layout.community_friends_chat_set_activity)
public class FriendsChatSetActivity extends BaseActivity {
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.iv_head)
    private CircleImageView iv_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_sex)
    private ImageView tv_sex;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_signature)
    private TextView tv_signature;
    @ViewInject(R.id.cb_remind)
    private CheckBox cb_remind;
    @ViewInject(R.id.tv_inform) //举报
    private TextView tv_inform;
    @ViewInject(R.id.tv_blacklist)  //移入黑名单
    private TextView tv_blacklist;
    @ViewInject(R.id.tv_chat_clear)  //清除聊天记录
    private TextView tv_chat_clear;

    /**
     * Only getIntentDate sets this, and only when the Intent has an "info" extra; the report,
     * blacklist and clear actions all read it, so the screen expects that extra.
     */
    private NearbyInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setView and getIntentDate, because both write to injected views.
        ViewUtils.inject(context);
        setView();
        getIntentDate();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("聊天设置");
        int isMessage = SharedPreferencesUtils
                .getSharedPreferencesInt("isMessage");
        // A stored 0 means reminders are on and shows as checked. If the box was unchecked, this
        // call also fires onCheckedChanged, which inject has already bound, and that writes the
        // same 0 back.
        if (isMessage == 0) {
            cb_remind.setChecked(true); // 消息提醒 = 1 不提醒
        }
    }

    private void getIntentDate() {
        Intent it = getIntent();
        if (it.hasExtra("info")) {
            info = (NearbyInfo) it.getSerializableExtra("info");
            Log.e("-----", info.toString());
            // 设置头像
            if (!Util.isNull(info.getUserFace())) {
                // Picasso loads the face URL into the circular view; an empty value gets the
                // default head drawable instead.
                Picasso.with(this).load(info.getUserFace()).into(iv_head);
            } else {
                iv_head.setImageResource(R.drawable.community_image_head_rect);
            }
            // 设置名字
            String name = info.getNickName();
            if (TextUtils.isEmpty(name)) {
                name = info.getUserId();
            }
            // The shown name is the first value that Util.isNull does not reject, in this order:
            // remark, nickname, name, Util.getNo_pUserId(name), then Util.getNo_pUserId(userId).
            String voipName = info.getUserRemark();
            if (Util.isNull(voipName)) {
                voipName = info.getNickName();
                if (Util.isNull(voipName)) {
                    voipName = info.getName();
                    if (Util.isNull(voipName)) {
                        voipName = Util.getNo_pUserId(info.getName());
                        if (Util.isNull(voipName)) {
                            voipName = Util.getNo_pUserId(info.getUserId());
                        }
                    }
                }
            }
            tv_name.setText(voipName);

            // 设置生日年龄
            Date birth = null;
            try {
                // A birthday that fails to parse leaves birth null, and the age then shows "未知"
                // below.
                birth = Configs.sdfDate.parse(info.getBirthday());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (Util.isNull(birth)) {
                tv_age.setText("未知");
            } else {
                // Date.getYear counts from 1900, so a 1990 birthday gives 90 + 1900 = 1990. Only
                // the year reaches date2age, so the month and day don't change the age shown.
                int year = birth.getYear() + 1900;
                tv_age.setText(ConstellationUtil.date2age(year) + "岁");
            }
            // 设置性别
            if (info.getSex().contains("男")) {
                tv_sex.setImageResource(R.drawable.community_boy);
            } else {
                tv_sex.setImageResource(R.drawable.community_girl);
            }
            // 设置城市 签名
            if (!TextUtils.isEmpty(info.getCity())) {
                tv_city.setText(info.getCity());
            }
            if (!TextUtils.isEmpty(info.getSignature())) {
                tv_signature.setText(info.getSignature());
            }
        }
    }

    @OnClick({R.id.tv_chat_clear, // 清空聊天记录
            R.id.tv_inform, R.id.tv_blacklist,R.id.top_left})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.tv_inform:
                // 举报
                Util.showIntent(context, FindReportActivity.class,
                        new String[]{"userId"},
                        new String[]{info.getUserId()});
                break;
            case R.id.tv_blacklist:
                // 加入黑名单
                String blackName = info.getNickName();
                if (TextUtils.isEmpty(blackName)) {
                    blackName = info.getUserId();
                }
                new CustomDialog(blackName, "是否将" + blackName + "加入黑名单？",
                        context, "取消", "确定", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        addBlacklist(info.getUserId());
                    }
                }).show();
                break;
            case R.id.tv_chat_clear:
                new CustomDialog(null, "是否清空聊天记录？", context, "取消", "清空",
                        null, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // Deletes only rows of the current account whose sessionId (xUtils)
                            // or chat object (IMDao, where the chat screen reads its history) is
                            // this friend's voip account. Other users' copies stay.
                            IMDao.deletehistoryrecord(info.getVoipAccount());
                            DbUtils.create(App.getContext()).delete(
                                    IMChatMessageDetail.class,
                                    WhereBuilder.b("myUserId", "=",
                                            UserData.getUser().getUserId())
                                            .and("sessionId", "=",
                                                    info.getVoipAccount()));
                            // The screen closes only after both deletes return without a
                            // DbException. On that exception the trace is printed and the screen
                            // stays open.
                            finish();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();

                break;

            default:
                break;
        }
    }

    @OnCompoundButtonCheckedChange({R.id.cb_remind })
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 消息提醒
        int m;
        // Checked stores 0 and unchecked stores 1, which is the same mapping setView reads back on
        // the next launch.
        if (isChecked) {
            m = 0;
        } else {
            m = 1;
        }
        SharedPreferencesUtils.setSharedPreferencesInt("isMessage", m);
    }

    // 加入黑名单
    private void addBlacklist(String userId) {
        // Sends the target's id together with the current account's userId and md5Pwd. Nothing
        // changes locally until the reply arrives.
        NewWebAPI.getNewInstance().addBlacklist(userId,
                UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(),
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // The reply's message, when present, is shown whatever the code is. Only
                        // code "200" sends the "com.yda.action.friend.change" broadcast.
                        Map<String, String> map = JsonUtil.getNewApiJson(result
                                .toString());
                        String msg = map.get("message");
                        if (!TextUtils.isEmpty(msg)) {
                            Util.show(msg);
                        }
                        String code = map.get("code");
                        if (code.equals("200")) {
                            context.sendBroadcast(new Intent(
                                    "com.yda.action.friend.change"));
                        }
                    }
                });

    }
}
