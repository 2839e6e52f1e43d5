/*
 * Edits one line of text and saves it in one of three ways, chosen by the launching intent: as the
 * user's signature, as a remark name for another user, or as a new topic. setView reads the intent
 * extras once to set type, the title and the hint. The save button then routes through sure to
 * setSign, updateUserRemark or publishTopic. Each of these reads et_user, calls the matching
 * NewWebAPI method with the stored user's id and md5Pwd, and closes the screen when the reply's
 * code is "200".
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.Map;

/**
 * 设置签名
 */
@ContentView(R.layout.community_friends_add_activity)
public class SetSignActivity extends BaseActivity {

    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;

    @ViewInject(R.id.et_user)
    private EditText et_user;

    /**
     * Stays 0 when none of the known extras is present, so the save button then saves a signature.
     */
    private int type;// 0 个性签名， 1 修改备注名， 2 话题
    private String userId;
    /**
     * Set only in signature mode; when true, the typed signature goes back to the caller instead
     * of to the server.
     */
    private boolean isNoSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setView();
    }

    private void setView() {
        top_right.setText("保存");
        top_right.setVisibility(View.VISIBLE);
        top_left.setVisibility(View.VISIBLE);

        // The three checks are independent, so when several extras are present the last match
        // wins: topic over userId over sign.
        Intent intent = getIntent();
        // 0 个性签名， 1 修改备注名
        if (intent.hasExtra("sign")) {
            type = 0;

            top_center.setText("我的签名");
            et_user.setHint("请输入签名");

            String sign = intent.getStringExtra("sign");
            if (!TextUtils.isEmpty(sign)) {
                // The current signature is shown as the hint, not as text, so saving without
                // typing leaves the field empty and setSign rejects it.
                et_user.setHint(sign);
            }
            if (intent.hasExtra("isNoSend")) { // 是否发送请求
                // Only the key's presence matters; its value is never read.
                isNoSend = true;
            }
        }
        if (intent.hasExtra("userId")) {
            type = 1;

            top_center.setText("修改备注");
            et_user.setHint("请输入备注名");

            userId = intent.getStringExtra("userId");
            if (!TextUtils.isEmpty(userId)) {
                // The hint shows the userId itself, which is also the target that updateUserRemark
                // sends.
                et_user.setHint(userId);
            }
        }

        // 话题
        if (intent.hasExtra("topic")) {
            type = 2;

            top_center.setText("修改话题");
            et_user.setHint("请输入话题");
        }
    }

    /**
     * 完成事件
     */
    @OnClick(R.id.top_right)
    public void sure(View v) {
        switch (type) {
            case 0: // 签名
                setSign(v);
                break;
            case 1: // 备注
                updateUserRemark(v);
                break;
            case 2: // 话题
                publishTopic();
                break;
        }
    }

    /**
     * 设置签名
     */
    private void setSign(final View v) {
        if (!Util.isNetworkConnected()) {
            Util.show("没有检测到网络，请检查您的网络连接...");
            return;
        }

        // Leading and trailing spaces are dropped, so "  " counts as empty.
        final String string = et_user.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            Util.show("签名不能为空");
            return;
        }

        if (isNoSend) {
            Intent intent = new Intent();
            intent.putExtra("sign", string);
            // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller has to read
            // the sign extra rather than check for RESULT_OK.
            setResult(0, intent);
            finish();
            return;
        }

        User user = UserData.getUser();
        if (user == null)
            return;
        // The button stays disabled for the whole request and is enabled again on a non-200 reply
        // or on failure; on 200 the screen closes instead.
        v.setEnabled(false);

        NewWebAPI.getNewInstance().publishSignature(user.getUserId(), user.getMd5Pwd(), string, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String code = map.get("code");
                String message = map.get("message");

                // Any server message is shown whether the save worked or not.
                if (!TextUtils.isEmpty(message))
                    Util.show(message);

                if (code.equals("200")) {
                    finish();
                } else
                    v.setEnabled(true);
            }

            @Override
            public void fail(Throwable e) {
                super.fail(e);
                v.setEnabled(true);
            }
        });
    }

    /**
     * 修改备注
     */
    private void updateUserRemark(final View v) {
        // Every space is removed, not only those at the ends, so "a b" becomes "ab"; an empty
        // result is still sent.
        String string = et_user.getText().toString().replace(" ", "");
        v.setEnabled(false);

        NewWebAPI.getNewInstance().updateUserRemark(userId, string, UserData.getUser().getUserId(),
                UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);

                        Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                        String message = map.get("message");
                        if (!TextUtils.isEmpty(message))
                            Util.show(message);
                        if (map.get("code").equals("200")) {
                            // Tells listeners for this action that a friend's data changed, before
                            // the screen closes.
                            context.sendBroadcast(new Intent("com.yda.action.friend.change"));
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(message))
                                Util.show(message);
                        }
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        // requestEnd re-enables the button, so this covers success and failure
                        // alike.
                        v.setEnabled(true);
                    }
                });
    }

    /**
     * 发布话题
     */
    private void publishTopic() {
        // The topic is trimmed and must be non-empty; on a non-200 reply the screen stays open
        // with the server message shown.
        String string = et_user.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            Util.show("话题不能为空");
            return;
        }

        NewWebAPI.getNewInstance().publishTopic(string, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(),
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);

                        Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                        String message = map.get("message");
                        if (!TextUtils.isEmpty(message))
                            Util.show(message);
                        if (map.get("code").equals("200"))
                            finish();
                    }
                });

    }
}
