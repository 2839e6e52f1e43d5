/*
 * Settings hub. After injection it titles the page and runs Util.ydaupdate with the update label.
 * One annotated click handler routes each listed view id to another settings screen, an explicit
 * update check, clearing the image cache, or a logout confirmation. Logout calls
 * SDKCoreHelper.logout and finishes the main screen held in Configs. It then cancels the random
 * phone queue, clears the user from memory and the local database, and opens login.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.util.WebUtil;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;

@ContentView(R.layout.community_set_activity)
public class SetActivity extends BaseActivity {
	@ViewInject(R.id.top_center)
	private TextView top_center;// 标题
	@ViewInject(R.id.top_left)
	private TextView top_left;// 关闭
	@ViewInject(R.id.tv_update)
	private TextView tv_update;// 检测更新
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(context);
		setView();
	}

	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_center.setText("设置");
		// The start-up call passes false and the update label; the ll_update click passes true and
		// no label.
		Util.ydaupdate(context,false,tv_update);
	}

	/**
	 * The settings_unhandled ids in this list have no case below, so clicking them is bound but
	 * does nothing.
	 */
	@OnClick({ R.id.tv_pwd, R.id.tv_set_message, R.id.tv_private, R.id.tv_voice_debug, R.id.tv_blacklist, R.id.tv_clear_cache, R.id.settings_unhandled_2, R.id.settings_unhandled_3,
			R.id.tv_exit, R.id.settings_unhandled_1, R.id.tv_about, R.id.tv_set_call, R.id.ll_update })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ll_update:
			Util.ydaupdate(context,true,null);
			break;
			case R.id.tv_blacklist:
				Util.showIntent(context, SetBlacklistActivity.class);
				break;
			case R.id.tv_pwd:
				Util.showIntent(context, SetPwdActivity.class);
				break;
			case R.id.tv_private:
				Util.showIntent(context, SetPrivateActivity.class);
				break;
			case R.id.tv_set_message://消息提醒
				Util.showIntent(context, SetMassageActivity.class);
				break;
			case R.id.tv_set_call://电话提醒
				Util.showIntent(context, SetCallActivity.class);
				break;
			case R.id.tv_voice_debug://语音调试  
				Util.showIntent(context, SetVoiceDebugActivity.class);
				break;
			case R.id.tv_about://关于我们
				Util.showIntent(SetActivity.this, AboutMeFrame.class);
				break;
			case R.id.tv_clear_cache://清除缓存
				// Both the disc and the memory cache of the shared image loader are cleared before
				// the success toast.
				AnimeUtil.getImageLoad().clearDiscCache();
				AnimeUtil.getImageLoad().clearMemoryCache();
				Util.show("清空成功！");
				break;
			case R.id.tv_exit://退出登录
				
				new CustomDialog("", "亲，您确定要退出吗？", context, "确定", "取消", new View.OnClickListener() {// 退出登录
					@Override
					public void onClick(View view) {
						SDKCoreHelper.logout(false);
						// The main screen is finished only when one is registered and not already
						// finishing, so a null or closing reference is left alone.
						if (Configs.indexActivity != null && !Configs.indexActivity.isFinishing()) {// 关闭主界面
							Configs.indexActivity.finish();
						}
						WebUtil.cancelRandomPhoneQueue();
						// The user is dropped both from memory and from the stored User rows. A
						// database failure is only printed and the logout steps still continue.
						UserData.setUser(null);
						try {
							DbUtils.create(SetActivity.this)
									.deleteAll(User.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Util.showIntent(context, LoginFrame.class);
						SetActivity.this.finish();						
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				
				break;

		}
	}
}
