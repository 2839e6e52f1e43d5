/*
 * Changes either the login password or the trade password, chosen by the boolean "login" extra.
 * The confirm button runs okbtn or submit. Each checks the three fields in a fixed order, then
 * sends MD5 hashes of the passwords through Web on a background task. A successful login change
 * also signs the user out, clears the stored user and restarts at LoginFrame with a cleared task.
 * A successful trade change just closes the screen.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.util.WebUtil;

import java.io.Serializable;

/**
 * 修改登陆/交易密码
 */
public class UsermodpassFrame extends BaseActivity {

    @ViewInject(R.id.oldpass)
    private EditText oldpass;

    @ViewInject(R.id.newpass)
    private EditText newpass;

    @ViewInject(R.id.okpass)
    private EditText okpass;

    @ViewInject(R.id.top_center)
    private TextView top_center;

    @ViewInject(R.id.top_left)
    private TextView top_left;

    @ViewInject(R.id.top_right)
    private TextView top_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usermodpass_frame);
        ViewUtils.inject(this);
        setView();

    }

    private boolean isLogin;// 登录密码，交易密码

    private void setView() {

        // A missing extra defaults to true, so the screen changes the login password unless the
        // caller passes false.
        isLogin = getIntent().getBooleanExtra("login", true);

        if (isLogin) {
            top_center.setText("修改登录密码");
        } else {
            top_center.setText("修改交易密码");
        }
        top_left.setVisibility(View.VISIBLE);
    }

    /**
     * up_clear only empties the three fields; it does not change the mode.
     */
    @OnClick(value = { R.id.okBtn, R.id.up_clear })
    public void clcik(View v) {
        switch (v.getId()) {
        case R.id.okBtn:
            if(isLogin){
                okbtn();
            } else {
                submit();
            }
            break;
        case R.id.up_clear:
            oldpass.setText("");
            newpass.setText("");
            okpass.setText("");
            break;
        default:
            break;
        }
    }

    private void okbtn() {
        // The checks stop at the first failure, in this order: old password present, new password
        // of at least 6 characters ("12345" fails), confirmation present, then confirmation equal
        // to the new password.
        if (oldpass.getText().toString().equals("")) {
            Util.show("请输入原密码!");
        } else if (newpass.getText().toString().equals("") || newpass.getText().toString().length() < 6) {
            Util.show("请输入新密码,至少6位!");
        } else if (okpass.getText().toString().equals("")) {
            Util.show("请再次输入新密码!");
        } else if (!okpass.getText().toString().equals(newpass.getText().toString())) {
            Util.show("两次输入密码不一致,请重新输入!");
        } else {
            Util.asynTask(this, "密码修改中...", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {

                    // runData is turned into a string, so only a reply of exactly "success"
                    // counts; anything else is shown to the user as the error text.
                    if ("success".equals("" + runData)) {
                        Util.show("密码修改成功，请重新登录！");
                        // The steps run in order: SDK logout, closing the screen held in
                        // Configs.indexActivity, storing the new hash, leaving the queue, then
                        // clearing the user.
                        SDKCoreHelper.logout(false);

                        if (Configs.indexActivity != null && !Configs.indexActivity.isFinishing()) {
                            Configs.indexActivity.finish();
                        }

                        // 服务器上已是新密码：带新密码退出随机通话队列
                        UserData.getUser().setMd5Pwd(new MD5().getMD5ofStr(newpass.getText().toString()));
                        // This call runs before UserData.setUser(null), so the user holding the
                        // new hash is still set while it runs.
                        WebUtil.cancelRandomPhoneQueue();

                        // 清除数据库中的User对象
                        UserData.setUser(null);
                        DbUtils dbUtils;
                        try {
                            dbUtils = DbUtils.create(App.getInstance());
                            // Deleting every User row removes the saved login; a DbException is
                            // only printed and the logout continues.
                            dbUtils.deleteAll(User.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // 设置、密码管理一并关闭：返回键不再回到没有用户的界面
                        startActivity(new Intent(context, LoginFrame.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    } else {
                        Util.show("" + runData);
                    }
                }

                @Override
                public Serializable run() {
                    UserData.getUser().getMd5Pwd();
                    // The new password hash is sent as both pwd and newPwd, alongside the hashed
                    // old password.
                    Web web = new Web("/updatePwd", "userId=" + UserData.getUser().getUserId() + "&pwd="
                            + new MD5().getMD5ofStr(newpass.getText().toString()) + "&oldPwd="
                            + new MD5().getMD5ofStr(oldpass.getText().toString()) + "&newPwd="
                            + new MD5().getMD5ofStr(newpass.getText().toString()));
                    // The reply from getPlan is returned as the task's result and is then checked
                    // in updateUI.
                    return web.getPlan();
                }
            });
        }
    }

    // 提交
    public void submit() {

        // Follows the same order as okbtn, except that blank fields are judged by Util.isNull and
        // each message names the trade password.
        if (Util.isNull(oldpass.getText().toString())) {
            Util.show("请输入原交易密码");
        } else if (Util.isNull(newpass.getText().toString())) {
            Util.show("请输入新的交易密码");
        } else if (newpass.getText().toString().equals("") || newpass.getText().toString().length() < 6) {
            Util.show("请输入新密码,至少6位!");
        } else if (Util.isNull(okpass.getText().toString())) {
            Util.show("请输入新的确认交易密码。");
        } else if (!newpass.getText().toString().equals(okpass.getText().toString())) {
            Util.show("新的交易密码不相同");
        } else {
            Util.asynTask(this, "正在修改，请稍等...", new IAsynTask() {

                @Override
                public void updateUI(Serializable runData) {

                    if ("success".equals("" + runData)) {

                        String newPwd = newpass.getText().toString();
                        newPwd = new MD5().getMD5ofStr(newPwd);

                        Util.show("修改成功");

                        finish();
                    } else {
                        // Any reply other than "success" gets this fixed message; the server's
                        // text is not shown.
                        Util.show("修改失败！");
                    }
                }

                @Override
                public Serializable run() {

                    String oldpas = oldpass.getText().toString();
                    oldpas = new MD5().getMD5ofStr(oldpas);
                    String newPwd = newpass.getText().toString();
                    newPwd = new MD5().getMD5ofStr(newPwd);

                    // Identifies the user by the stored login md5Pwd; the old and new trade
                    // passwords go as the twoPwd and newPwd hashes.
                    Web web = new Web("/updateTwoPwd2", "userId=" + UserData.getUser().getUserId() + "&md5Pwd="
                            + UserData.getUser().getMd5Pwd() + "&twoPwd=" + oldpas + "&newPwd=" + newPwd);
                    return web.getPlan();
                }
            });
        }
    }
}
