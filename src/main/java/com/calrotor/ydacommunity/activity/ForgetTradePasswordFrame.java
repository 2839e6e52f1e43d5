/*
 * Recovers the trade password of the stored user by SMS. `getYzm` asks the server to send a code
 * to a checked phone, keeps the code from a success reply in `yzmS`, and starts a 60-second
 * countdown on `tv_yzm`. `click` checks the phone, compares the typed code with `yzmS` locally,
 * and only then sends the user's id, MD5 password, phone and code to `forgetTradePassword`.
 * `postText` drives the countdown by scheduling itself again each second until `time` reaches 0.
 */
package com.calrotor.ydacommunity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.Map;

/**
 * 忘记交易密码
 */
public class ForgetTradePasswordFrame extends Activity {
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.tv_yzm)
    private TextView tv_yzm;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;

    /**
     * Code taken from the last success reply; it stays empty until such a reply arrives and is
     * compared with the typed code in `click`.
     */
    private String yzmS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_trade_password_frame);
        // Binds the `@ViewInject` fields and `@OnClick` methods to views in the layout set just
        // above, so it must come after `setContentView`.
        ViewUtils.inject(this);
        setView();
    }

    private void setView() {
        top_center.setText("忘记交易密码");
        top_left.setVisibility(View.VISIBLE);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Seconds left in the countdown; `getYzm` sets it to 60, and each `postText` tick lowers it by
     * one.
     */
    int time = 60;

    @OnClick(R.id.tv_yzm)
    public void yzmClick(View v) {
        getYzm();
    }

    @OnClick(R.id.bt_change_trade_pwd)
    public void click(View v) {
        String yzm = et_yzm.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Util.show("手机号不能为空");
            return;
        } else if (!Util.isPhoneNumber(phone)) {
            Util.show("手机号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(yzm)) {
            Util.show("验证码不能为空");
            return;
        } else if (!yzm.equals(yzmS)) {
            Util.show("验证码不正确");
            return;
        }

        User user = UserData.getUser();
        // With no stored user, nothing is sent and no message is shown.
        if (user != null) {
            String name = user.getUserId();
            String pwd = user.getMd5Pwd();
            Util.showProgress("正在找回密码...", this);
            NewWebAPI.getNewInstance().forgetTradePassword(name, pwd, phone, yzm, new WebRequestCallBack() {
                @Override
                public void success(Object result) {
                    super.success(result);
                    String data = result.toString();
                    if (TextUtils.isEmpty(data)) {
                        Util.show("找回失败，请重试");
                    } else {
                        Map<String, String> map = JsonUtil.getNewApiJson(data);
                        String message = map.get("message");
                        if (!TextUtils.isEmpty(message)) {
                            Util.show(message);
                        }
                    }
                }

                @Override
                public void requestEnd() {
                    // Closes the progress dialog that was opened just before the request was sent.
                    Util.closeProgress();
                    super.requestEnd();
                }
            });
        }
    }

    private void getYzm() {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Util.show("手机号不能为空");
            return;
        } else if (!Util.isPhoneNumber(phone)) {
            Util.show("手机号格式不正确");
            return;
        }
        Util.asynTask(this, "发送验证码", new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                if (runData == null) {
                    Util.show("网络错误，请重试！");
                } else if (runData.toString().startsWith("success:")) {
                    String[] parts = (runData + "").split(":");
                    if (parts.length >= 2)
                        yzmS = parts[1];
                    time = 60;
                    postText();
                } else {
                    Util.show(runData + "");
                }
            }

            @Override
            public Serializable run() {
                Web web = new Web(Web.sendRandomCodeForNoMd5Pwd, "phone=" + phone);
                return web.getPlan();
            }
        });
    }

    /**
     * Each call schedules one tick a second later. Starting from 60, the label shows 59 after one
     * second and counts down to 1, and the tick that brings `time` to 0 restores the label and
     * re-enables it.
     */
    private void postText() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                time--;
                if (time > 0) {
                    tv_yzm.setText(" " + time + "秒 ");
                    tv_yzm.setEnabled(false);
                    postText();
                } else {
                    tv_yzm.setText("发送验证码");
                    tv_yzm.setEnabled(true);
                }
            }
        }, 1000);
    }
}
