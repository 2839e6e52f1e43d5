/*
 * Lets the user toggle message reminder options, each stored as an int in SharedPreferences.
 * setView reads the stored values and sets the check boxes. Because ViewUtils.inject has already
 * wired onCheckedChanged, those setChecked calls run the same handler that later saves user
 * changes. Five keys use 0 for on and 1 for off, while isDisturbing uses 1 for on and is written
 * only by its own branch. Turning the main reminder off greys out and disables the other options
 * without changing their stored values.
 */
package com.calrotor.ydacommunity.activity.set;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.view.dialog.CustomNoRemindDialog;

/**
 * <pre>
 *     desc   :消息提醒
 * </pre>
 */
@ContentView(R.layout.community_set_message_activity)
public class SetMassageActivity extends BaseActivity {

    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.cb_message)
    private CheckBox cb_message;
    @ViewInject(R.id.cb_voice)
    private CheckBox cb_voice;
    @ViewInject(R.id.cb_shake)
    private CheckBox cb_shake;
    @ViewInject(R.id.cb_no_disturbing)
    private CheckBox cb_no_disturbing;
    @ViewInject(R.id.tv_disturbing_time)
    private TextView tv_disturbing_time;
    @ViewInject(R.id.cb_stranger)
    private CheckBox cb_stranger;
    @ViewInject(R.id.cb_dynamic)
    private CheckBox cb_dynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies the @ContentView layout, fills the fields and wires the
        // @OnCompoundButtonCheckedChange handler, so it must run before setView touches the check
        // boxes.
        ViewUtils.inject(context);
        setView();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("消息提醒");
        int isRemind = SharedPreferencesUtils.getSharedPreferencesInt("isRemind");
        int isSound = SharedPreferencesUtils.getSharedPreferencesInt("isSound");
        int isVibrate = SharedPreferencesUtils.getSharedPreferencesInt("isVibrate");
        int isDisturbing = SharedPreferencesUtils.getSharedPreferencesInt("isDisturbing");
        int isStranger = SharedPreferencesUtils.getSharedPreferencesInt("isStranger");
        int isDynamic = SharedPreferencesUtils.getSharedPreferencesInt("isDynamic");
        // A stored 0 means on. If setChecked changes the box, it fires onCheckedChanged, which
        // writes the same 0 back and calls openRemind again.
        if (isRemind == 0) {
            cb_message.setChecked(true);
            openRemind();
        } else {
            cb_message.setChecked(false);
            closeRemind();
        }
        if (isSound == 0) {
            cb_voice.setChecked(true);
        }
        if (isVibrate == 0) {
            cb_shake.setChecked(true);
        }
        // Here 1 means on. Checking the box fires onCheckedChanged while its tag is still null, so
        // the handler only sets the tag and returns instead of opening the dialog. Example: a
        // stored start of 22 and end of 7 show as 22点—7点.
        if (isDisturbing == 1) {
            cb_no_disturbing.setChecked(true);
            int start_time = SharedPreferencesUtils.getSharedPreferencesInt("start_time");
            int end_time = SharedPreferencesUtils.getSharedPreferencesInt("end_time");
            tv_disturbing_time.setVisibility(View.VISIBLE);
            tv_disturbing_time.setText(start_time + "点—" + end_time + "点");
        } else {
            // Setting the tag here means the user's first check is not swallowed and does open the
            // dialog.
            cb_no_disturbing.setTag("");
            tv_disturbing_time.setVisibility(View.GONE);
        }
        if (isStranger == 0) {
            cb_stranger.setChecked(true);
        }
        if (isDynamic == 0) {
            cb_dynamic.setChecked(true);
        }
    }

    /**
     * Handles every option box. Each case picks a preference key, and the block at the end stores
     * 0 for checked and 1 for unchecked, except for isDisturbing.
     */
    @OnCompoundButtonCheckedChange({R.id.cb_message, R.id.cb_voice, R.id.cb_shake, R.id.cb_no_disturbing,
            R.id.cb_stranger, R.id.cb_dynamic})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = "";
        switch (buttonView.getId()) {
            case R.id.cb_message://消息提醒
                key = "isRemind";
                if (isChecked) {
                    openRemind();
                } else {
                    closeRemind();
                }
                break;
            case R.id.cb_voice://声音
                key = "isSound";
                break;
            case R.id.cb_shake://震动
                key = "isVibrate";
                break;
            case R.id.cb_no_disturbing://免打扰
                // 初始化时的首次勾选只打标记，不弹窗
                if (buttonView.getTag() == null) {
                    buttonView.setTag("");
                    return;
                }
                // Checking opens a dialog. Confirm keeps the box on and stores 1. Cancel unchecks
                // it, which re-enters this method with isChecked false and stores 0. Until the
                // user answers, the previously stored value stays.
                if (isChecked) {
                    new CustomNoRemindDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_no_disturbing.setChecked(true);
                            SharedPreferencesUtils.setSharedPreferencesInt("isDisturbing", 1);
                            int start_time = SharedPreferencesUtils.getSharedPreferencesInt("start_time");
                            int end_time = SharedPreferencesUtils.getSharedPreferencesInt("end_time");
                            tv_disturbing_time.setVisibility(View.VISIBLE);
                            tv_disturbing_time.setText(start_time + "点—" + end_time + "点");
                        }
                    }, new View.OnClickListener() {//取消
                        @Override
                        public void onClick(View v) {
                            cb_no_disturbing.setChecked(false);
                            SharedPreferencesUtils.setSharedPreferencesInt("isDisturbing", 0);
                            tv_disturbing_time.setVisibility(View.GONE);
                        }
                    }).show();
                } else {
                    SharedPreferencesUtils.setSharedPreferencesInt("isDisturbing", 0);
                    tv_disturbing_time.setVisibility(View.GONE);
                }
                // Assigned after the branch only so the check below skips the generic save.
                key = "isDisturbing";
                break;
            case R.id.cb_stranger://陌生人
                key = "isStranger";
                break;
            case R.id.cb_dynamic://动态
                key = "isDynamic";
                break;
        }
        // The generic mapping would invert isDisturbing, which uses 1 for on. Example: unchecking
        // cb_voice stores isSound = 1.
        if (!key.equals("isDisturbing")) {//免打扰已单独保存
            if (isChecked) {
                SharedPreferencesUtils.setSharedPreferencesInt(key, 0);
            } else {
                SharedPreferencesUtils.setSharedPreferencesInt(key, 1);
            }
        }
    }

    /**
     * Greys and disables the five dependent boxes; their checked states and stored values are left
     * as they were.
     */
    private void closeRemind() {
        cb_dynamic.setTextColor(Color.GRAY);
        cb_no_disturbing.setTextColor(Color.GRAY);
        cb_shake.setTextColor(Color.GRAY);
        cb_stranger.setTextColor(Color.GRAY);
        cb_voice.setTextColor(Color.GRAY);
        cb_dynamic.setEnabled(false);
        cb_no_disturbing.setEnabled(false);
        cb_shake.setEnabled(false);
        cb_stranger.setEnabled(false);
        cb_voice.setEnabled(false);
    }

    private void openRemind() {
        cb_dynamic.setTextColor(Color.BLACK);
        cb_no_disturbing.setTextColor(Color.BLACK);
        cb_shake.setTextColor(Color.BLACK);
        cb_stranger.setTextColor(Color.BLACK);
        cb_voice.setTextColor(Color.BLACK);
        cb_dynamic.setEnabled(true);
        cb_no_disturbing.setEnabled(true);
        cb_shake.setEnabled(true);
        cb_stranger.setEnabled(true);
        cb_voice.setEnabled(true);
    }

}
