/*
 * Lets a user recover a login password. When the account field loses focus, the server looks up
 * the account and may fill in the bound phone. The user then requests an SMS code, and the code is
 * validated before `ChangPwdFrame` opens. `getYzm` posts the account, phone and image code, and
 * the server's reply code decides whether it reveals the image-code row, starts the countdown or
 * shows a message. `TimeThread` and `handler` share the `seconds` field: the thread lowers it once
 * a second and posts each value, and the handler updates `get_yzm` and resets `seconds` to 60 when
 * the count hits 0. `initComponent` must look up the views before `init` attaches listeners to
 * them.
 */
package com.calrotor.ydacommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordFrame extends Activity {

    /**
     * Row holding the image-code input and picture; it is made visible only when the server
     * answers a code request with 408.
     */
    private LinearLayout yzmpic;
    private ImageView yzmpic_view;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    /**
     * Tappable label that requests the SMS code; it also shows the countdown and stays disabled
     * while counting.
     */
    private TextView get_yzm;
    private EditText yzm;
    private EditText yzmpic_code;
    private EditText userName;
    private TextView phoneDes, mailDes, useType;
    private RadioButton usePhone, useMail;
    private EditText phoneOrMail;
    private String userid;
    private Button submit, reset;

    /**
     * Countdown shared by `TimeThread`, which lowers it, and `handler`, which puts it back to 60
     * once a tick of 0 arrives.
     */
    private int seconds = 60;
    /**
     * This is created as a field, so it binds to the looper of the thread building the activity.
     * `TimeThread` posts here instead of touching views itself, because Android views may only be
     * changed on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 707 marks a countdown tick, and `msg.obj` is a boxed int, so it is compared as text.
            // "0" ends the countdown and re-enables the label; any other value, e.g. 59, is shown
            // as seconds with the label disabled.
            if (707 == msg.what) {
                if ("0".equals("" + msg.obj)) {
                    get_yzm.setText("获取验证码");
                    get_yzm.setEnabled(true);
                    seconds = 60;
                } else {
                    get_yzm.setText("　" + msg.obj + "秒　");
                    get_yzm.setEnabled(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_frame);

        // Fills the `@ViewInject` fields from the layout set just above, so it must come after
        // `setContentView` and before `init`, which uses `top_left` and `top_center`.
        ViewUtils.inject(this);

        init();
    }

    private void initComponent() {
        top_center.setText("忘记登录密码");
        top_left.setVisibility(View.VISIBLE);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The remaining views are looked up by id here; `init`'s listeners rely on these fields,
        // so this must run before them.
        userName = Util.getEditText(R.id.forget_userName, this);
        usePhone = Util.getRadioButton(R.id.forget_usePhone1, this);
        useMail = Util.getRadioButton(R.id.forget_useMail1, this);
        mailDes = Util.getTextView(R.id.forget_mail, this);
        phoneDes = Util.getTextView(R.id.forget_phone, this);
        phoneOrMail = Util.getEditText(R.id.forget_myPhoneOrMail, this);
        //hint字体设置
        SpannableString ss = new SpannableString(phoneOrMail.getHint().toString()); //定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);//设置字体大小 true表示单位是sp
        // The span covers the whole hint, so only the placeholder text is drawn at size 12, while
        // typed text keeps the layout's size.
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneOrMail.setHint(ss);

        useType = Util.getTextView(R.id.forget_useType, this);
        submit = Util.getButton(R.id.forget_submit, this);
        reset = Util.getButton(R.id.forget_reset, this);
        get_yzm = (TextView) findViewById(R.id.get_yzm);
        yzm = (EditText) findViewById(R.id.yzm_edit);
        yzmpic = (LinearLayout) findViewById(R.id.yzmpic);
        yzmpic_code = (EditText) findViewById(R.id.yzmpic_code);
        yzmpic_view = (ImageView) findViewById(R.id.yzmpic_view);

        get_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYzm();
            }
        });
    }

    /**
     * Checks that the phone field is filled and well formed, then asks the server to send an SMS
     * code. The image code is sent even when blank, since its row only appears after a 408 reply.
     */
    private void getYzm() {
        if (Util.isNull(phoneOrMail.getText().toString()))
            Util.show("请输入您的手机号！", this);
        else if (!Util.isPhoneNumber(phoneOrMail.getText().toString()))
            Util.show("您的手机号格式错误！");
        else {
            User user = UserData.getUser();
            // When no user is stored, the phone is not compared with a bound number.
            if (user != null && !phoneOrMail.getText().toString().equals(user.getMobilePhone())) {
                Util.show("手机号与绑定手机不匹配！", ForgetPasswordFrame.this);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("userId", userName.getText().toString());
            map.put("phone", phoneOrMail.getText().toString());
            map.put("imgcode", yzmpic_code.getText().toString());
            NewWebAPI.getNewInstance().getWebRequest("/ShortMessage.aspx?call=sendUPM", map, new WebRequestCallBack() {

                @Override
                public void success(Object result) {
                    JSONObject json = JSON.parseObject(result.toString());

                    // On 408, shows the image-code row and loads an image keyed by the account
                    // field's text. `skipMemoryCache` makes Picasso fetch it again instead of
                    // reusing a cached picture for the same URL.
                    if (408 == json.getIntValue("code")) {
                        yzmpic.setVisibility(View.VISIBLE);
                        Picasso.with(ForgetPasswordFrame.this).load("http://" + Web.webImage +
                                "/ashx/ImgCode.ashx?action=imgcode&phone=" + userName.getText().toString())
                                .skipMemoryCache().into(yzmpic_view);
                        Util.show(json.getString("message"), ForgetPasswordFrame.this);
                    } else if (200 == json.getIntValue("code")) {
                        Util.show("验证码已经发送成功，\n请注意查收", ForgetPasswordFrame.this);
                        LogUtils.e("验证码已发送");
                        TimeThread timeThread = new TimeThread();
                        timeThread.start();
                    } else if (707 == json.getIntValue("code")) {
                        Util.show(json.getString("message"), ForgetPasswordFrame.this);
                    } else {
                        Util.show("网络错误，请稍等。", ForgetPasswordFrame.this);
                    }
                }

                @Override
                public void requestEnd() {

                }
            });
        }
    }

    /**
     * Counts down from the current `seconds`, posting one 707 message per step. Starting at 60, it
     * posts 59 at once, then one value per second down to 0. It stops after posting 0 without
     * sleeping again.
     */
    class TimeThread extends Thread {

        @Override
        public void run() {
            while (seconds > 0) {
                seconds--;
                Message msg = new Message();
                msg.what = 707;
                msg.obj = seconds;
                handler.sendMessage(msg);
                if (seconds == 0)
                    break;
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void init() {
        initComponent();

        TextView cannotyam = (TextView) findViewById(R.id.cannotyam);
        cannotyam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showConnotYzm(ForgetPasswordFrame.this);
            }

        });
        usePhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only the newly checked button acts; the button losing its check also fires, with
                // false, and is ignored.
                if (isChecked) {
                    useType.setText("您的手机：");
                }

            }
        });
        useMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    useType.setText("您的邮箱：");
                }

            }
        });

        // Requires an account, a phone or mail value and a code of at least 4 characters, then
        // asks the server to validate the SMS code. The code itself is checked only by the server.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = userName.getText().toString();
                String pm = phoneOrMail.getText().toString();
                String type = "";

                RadioGroup group = (RadioGroup) findViewById(R.id.forget_useTypeGroup111);
                View rg = findViewById(group
                        .getCheckedRadioButtonId());
                type = rg.getTag() + "";

                if(Util.isNull(name))
                    Util.show("请输入您要找回的帐号！",ForgetPasswordFrame.this);
                else if (Util.isNull(pm))
                    Util.show("请输入您找回帐号的手机/邮箱。！", ForgetPasswordFrame.this);
                else if (yzm.getText().length() < 4)
                    Util.show("请输入合适的验证码", ForgetPasswordFrame.this);
                else {
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", userName.getText().toString());
                    map.put("phone", phoneOrMail.getText().toString());
                    map.put("code", yzm.getText().toString());
                    NewWebAPI.getNewInstance().getWebRequest("/ShortMessage.aspx?call=validataSMSCode", map, new WebRequestCallBack() {
                        @Override
                        public void success(Object result) {
                            super.success(result);
                            // An empty reply is reported as a network error; otherwise the JSON
                            // `message` field decides the outcome.
                            if (Util.isNull(result)) {
                                Util.show("网络错误，请重试！", ForgetPasswordFrame.this);
                            } else {
                                String message = JSON.parseObject(result.toString()).getString("message");
                                // Success is detected by the message text containing 成功, not by a
                                // status code. On success, the account, phone and code are passed
                                // as extras to `ChangPwdFrame`.
                                if (message.contains("成功")) {
                                    Util.show(message, ForgetPasswordFrame.this);
                                    Intent intent = new Intent(ForgetPasswordFrame.this, ChangPwdFrame.class);
                                    intent.putExtra("userId", userName.getText().toString());
                                    intent.putExtra("phone", phoneOrMail.getText().toString());
                                    intent.putExtra("yzm", yzm.getText().toString());
                                    startActivity(intent);
                                } else {
                                    Util.show(message, ForgetPasswordFrame.this);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Restores phone mode and clears the account, description and phone fields; the code
        // inputs and any running countdown are left as they are.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useType.setText("您的手机：");

                usePhone.setChecked(true);
                userName.setText("");
                phoneDes.setText("");
                mailDes.setText("");
                phoneOrMail.setText("");
            }
        });

        // When the account field loses focus, `run` queries `/validaUserName` with the account.
        // `updateUI` then reads the reply text, warning if the account is unknown or filling the
        // phone field from it.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.asynTask(ForgetPasswordFrame.this, "获取信息中",
                            new IAsynTask() {

                                @Override
                                public void updateUI(Serializable runData) {
                                    String result = runData + "";
                                    if (result.contains("你输入的用户不存在！")) {
                                        Util.show("你输入的帐号还未绑定手机号!\n如确认账号无误，请联系客服找回密码", ForgetPasswordFrame.this);
                                    } else if (result.contains("|,|phone:")) {
                                        // Everything after the 9-character marker `|,|phone:` is
                                        // taken as the phone, e.g. `abc|,|phone:123` yields `123`.
                                        int index = result.indexOf("|,|phone:");
                                        String num = result.substring(index + 9);
                                        phoneOrMail.setText(num);
                                    }
                                }

                                @Override
                                public Serializable run() {
                                    Web web = new Web("/validaUserName",
                                            "userid="
                                                    + userName.getText()
                                                    .toString());
                                    return web.getPlan();
                                }
                            });
                }
            }

        });

    }
}
