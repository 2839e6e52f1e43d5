/*
 * One checkbox controls whether strangers may randomly call the user. Its checked-change handler
 * stores the choice in "isRandomQueue" and joins or leaves the server's queue. setView sets the
 * box from the stored value, so on opening the screen the handler runs and rejoins the queue when
 * the stored value is 1.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.WebUtil;

/**
 * <pre>
 *     desc   :隐私设置
 *     是否让陌生人随机呼叫我：开则加入服务器的随机通话队列（WebUtil.joinRandomPhoneQueue），
 *     关则退出（WebUtil.cancelRandomPhoneQueue，退出登录时也会退出）。选择存在 "isRandomQueue"（1 为开）。
 * </pre>
 */
@ContentView(R.layout.set_private_activity)
public class SetPrivateActivity extends BaseActivity {

    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.cb_random_call)
    private CheckBox cb_random_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        setView();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("隐私");
        // 监听在 inject 时已注册：保存的是开时，这里勾上会触发一次加入，
        // 退出登录后被服务器移出队列的人由此按保存的选择重新加入
        cb_random_call.setChecked(SharedPreferencesUtils.getSharedPreferencesInt("isRandomQueue") == 1);
    }

    @OnClick(R.id.top_left)
    public void click(View v) {
        finish();
    }

    @OnCompoundButtonCheckedChange(R.id.cb_random_call)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change sends its request right away; toggling several times sends one request per
        // change, and the last one decides the server state.
        if (isChecked) {
            SharedPreferencesUtils.setSharedPreferencesInt("isRandomQueue", 1);
            WebUtil.joinRandomPhoneQueue();
        } else {
            SharedPreferencesUtils.setSharedPreferencesInt("isRandomQueue", 0);
            WebUtil.cancelRandomPhoneQueue();
        }
    }
}
