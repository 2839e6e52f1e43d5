/*
 * Last step of password recovery. It checks the new password locally, then sends the user id,
 * phone and verification code from the launching Intent together with the MD5 of the new password
 * to the forgetPassword call. On code "200" it opens the login screen and closes itself. The
 * server message is shown either way.
 */
package com.calrotor.ydacommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：短信验证通过后设置新的登录密码
 */
public class ChangPwdFrame extends BaseActivity {

    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.newpass)
    private EditText newpass;
    @ViewInject(R.id.okpass)
    private EditText okpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chang_pwd_frame);
        // Injection has to run after setContentView, or the annotated fields would stay null.
        ViewUtils.inject(this);
        top_center.setText("设置新密码");
        top_left.setVisibility(View.VISIBLE);
    }

    /**
     * This click handler is injected during onCreate, so BaseActivity's default close listener is
     * not added.
     */
    @OnClick(R.id.top_left)
    public void backClick(View v) {
        finish();
    }

    @OnClick(R.id.okBtn)
    public void click(View v) {
        String pass = newpass.getText().toString();
        // Length counts raw characters with no trimming, so spaces count. "12345" is too short,
        // while "12345 " passes.
        if (pass.length() < 6) {
            Util.show("请输入新密码,至少6位!");
        } else if (!pass.equals(okpass.getText().toString())) {
            Util.show("两次输入密码不一致,请重新输入!");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("userId", getIntent().getStringExtra("userId"));
            map.put("phone", getIntent().getStringExtra("phone"));
            // The Intent extra "yzm" is sent under the parameter name "code".
            map.put("code", getIntent().getStringExtra("yzm"));
            // Only the MD5 hash of the password is sent, never the typed text.
            map.put("newPwd", new MD5().getMD5ofStr(pass));
            NewWebAPI.getNewInstance().getWebRequest("/CommunityUser.aspx?call=forgetPassword", map, new WebRequestCallBack() {
                @Override
                public void success(Object result) {
                    super.success(result);
                    Map<String, String> datas = JsonUtil.getNewApiJson(result.toString());
                    Util.show(datas.get("message"));
                    if ("200".equals(datas.get("code"))) {
                        // finish() removes this screen, so Back from the login screen does not
                        // return to it.
                        Util.showIntent(context, LoginFrame.class);
                        finish();
                    }
                }
            });
        }
    }
}
