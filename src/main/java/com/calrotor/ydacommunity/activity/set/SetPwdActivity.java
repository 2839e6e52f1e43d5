/*
 * Password-management screen whose four rows open the login-password change, the
 * transaction-password change or setup, and the two password-recovery pages. The second row first
 * checks the signed-in user's stored transaction password, then either offers to set one or opens
 * the same change page as the first row with its "login" flag false.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.ForgetPasswordFrame;
import com.calrotor.ydacommunity.activity.ForgetTradePasswordFrame;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;

import java.io.Serializable;

/**
 * 密码管理页面
 */
public class SetPwdActivity extends BaseActivity {

	@ViewInject(R.id.top_left) private TextView top_left;
	@ViewInject(R.id.top_right) private TextView top_right;
	@ViewInject(R.id.top_center) private TextView top_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pwd_activity);
		ViewUtils.inject(this);
		setView();
	}

	private void setView() {
		top_center.setText("密码管理");
		top_left.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.tv_pwd_1, R.id.tv_pwd_2, R.id.tv_pwd_3 ,R.id.tv_pwd_4})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_pwd_1:
			// The "login" extra set to true sends this page to the login password; setTwoPwd opens
			// it with false for the transaction password.
			Util.showIntent(context, UsermodpassFrame.class,new String[]{"login"},new Serializable[]{true});
			break;
		case R.id.tv_pwd_2:
			setTwoPwd();
			break;
		case R.id.tv_pwd_3:
			Util.showIntent(context,ForgetPasswordFrame.class);
			break;
		case R.id.tv_pwd_4:
			Util.showIntent(context,ForgetTradePasswordFrame.class);
			break;
		}
	}

	private void setTwoPwd() {
		User user = UserData.getUser();
		// With no signed-in user the tap does nothing.
		if (user != null) {
			String secondPasswd = user.getSecondPwd();
			// An empty value or "0" counts as no transaction password; confirming the dialog opens
			// the setup page, and the cancel button is given no listener.
			if (TextUtils.isEmpty(secondPasswd) || secondPasswd.equals("0")) {
				CustomDialog dialog = new CustomDialog("设置交易密码", "您还没有设置交易密码，是否现在去设置？",
						context, "确定", "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.showIntent(context,SetSencondPwdFrame.class );
							}
						}, null);
				dialog.show();
			} else {
				 Util.showIntent(context, UsermodpassFrame.class,new String[]{"login"},new Serializable[]{false});
			}
		}
	}
}
