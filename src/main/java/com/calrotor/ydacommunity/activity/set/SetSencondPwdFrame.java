/*
 * Sets a first trade password. submit checks the two entries locally, then hands the work to
 * Util.asynTask. run hashes the new password with MD5 and sends it to /updateTwoPwd2 with the
 * user's credentials. updateUI reads the result: on "success" it stores the same hash as the
 * User's secondPwd, so later code sees that a trade password exists, and then closes the screen.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;

/**
 * 设置交易密码（还没有交易密码时，从 SetPwdActivity 进入）。
 * 检查同 UsermodpassFrame.submit，提交到同一个 /updateTwoPwd2，原交易密码 twoPwd 为空。
 */
public class SetSencondPwdFrame extends BaseActivity {

    @ViewInject(R.id.newpass)
    private EditText newpass;

    @ViewInject(R.id.okpass)
    private EditText okpass;

    @ViewInject(R.id.top_center)
    private TextView top_center;

    @ViewInject(R.id.top_left)
    private TextView top_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_sencond_pwd_frame);
        ViewUtils.inject(this);
        top_center.setText("设置交易密码");
        top_left.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.top_left, R.id.okBtn})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.okBtn:
                submit();
                break;
        }
    }

    // 提交
    private void submit() {
        // The entry is not trimmed, so spaces count toward the length and must also match in the
        // second entry.
        final String pwd = newpass.getText().toString();
        if (Util.isNull(pwd)) {
            Util.show("请输入交易密码");
        } else if (pwd.length() < 6) {
            Util.show("请输入交易密码,至少6位!");
        } else if (Util.isNull(okpass.getText().toString())) {
            Util.show("请再次输入交易密码。");
        } else if (!pwd.equals(okpass.getText().toString())) {
            Util.show("两次输入的交易密码不相同");
        } else {
            final User user = UserData.getUser();
            // The user is fetched only after the entries pass; with no signed-in user submit
            // returns without a message.
            if (user == null) {
                return;
            }
            Util.asynTask(this, "正在设置，请稍等...", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {
                    // "" + runData turns a null result into "null", so this comparison never
                    // throws.
                    if ("success".equals("" + runData)) {
                        // The locally stored value is the same MD5 string that was sent, not the
                        // plain password.
                        user.setSecondPwd(new MD5().getMD5ofStr(pwd));
                        Util.show("交易密码设置成功");
                        finish();
                    } else if (runData == null || TextUtils.isEmpty(runData.toString())) {
                        Util.show("设置失败！");
                    } else {
                        Util.show("" + runData);
                    }
                }

                @Override
                public Serializable run() {
                    // Hashing happens inside run, off the UI thread, using the final pwd captured
                    // from submit.
                    String newPwd = new MD5().getMD5ofStr(pwd);
                    Web web = new Web("/updateTwoPwd2", "userId=" + user.getUserId() + "&md5Pwd="
                            + user.getMd5Pwd() + "&twoPwd=" + "&newPwd=" + newPwd);
                    return web.getPlan();
                }
            });
        }
    }
}
