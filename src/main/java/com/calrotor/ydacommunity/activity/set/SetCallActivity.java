/*
 * Opens the call alert page. After xUtils injects the title bar and the radio group with its
 * vibrate and ring buttons, it shows the close control and titles the page. The layout comes from
 * the ContentView annotation, which BaseActivity is expected to apply before injection.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;

@ContentView(R.layout.community_set_call_activity)
public class SetCallActivity extends BaseActivity {
	@ViewInject(R.id.top_left)
	private TextView top_left;// 关闭
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_center)
	private TextView top_center;// 标题

	@ViewInject(R.id.rg_voice)
	private RadioGroup rg_voice;// 选择提示方式
	@ViewInject(R.id.rb_shake)
	private RadioButton rb_shake;// 震动
	@ViewInject(R.id.rb_call)
	private RadioButton rb_call;// 铃声
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the annotated fields, so setView must run after it or the title bar
		// fields would still be null.
		ViewUtils.inject(context);
		setView();
	}

	/**
	 * 设置视图
	 */
	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_center.setText("电话提醒");
		SharedPreferencesUtils.getSharedPreferencesInt("isCallSet");
		SharedPreferencesUtils.getSharedPreferencesInt("isCallVibrate");
		SharedPreferencesUtils.getSharedPreferencesInt("isCallSound");

	}

}
