/*
 * Decides where the app opens. It asks for storage access before creating the local database and
 * lets another app open a listed screen with login data. When the version stored in shared
 * preferences matches the current one, the first saved User selects LaunchActivity or LoginFrame;
 * otherwise a four-page guide is shown with a login button on its last page. The isOpen flag ties
 * onCreate to onResume so the activity closes itself after handing off to an opened screen.
 */
package com.calrotor.ydacommunity.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.PermissionManager;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.picviewpager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 引导页
 * 
 */
@ContentView(R.layout.leading_activity)
public class LeadingActivity extends BaseActivity {

	ViewPagerAdapter adapter;
	@ViewInject(R.id.pager)
	ViewPager pager;
	List<View> list;
	@ViewInject(R.id.ll_btn)
	View ll_btn;

	public static boolean isOtherApp = false;
	/** 其他应用可带登录信息打开的界面 */
	private static final List<String> OPEN_CLASSES = Arrays.asList(IndexActivity.class.getName());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化注解方法
		ViewUtils.inject(context);
		// checkPress returns 0 when the permission is already held, so the database is created
		// right away; in any other case creation waits for onRequestPermissionsResult with request
		// code 100.
		int permissionState = new PermissionManager().checkPress(
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				100, this);
		if (permissionState == 0) {
			// 初始化数据库
			App.getInstance().creatSql();
		}

		Intent otherIntent = getIntent();
		if (otherIntent.hasExtra("action")
				&& otherIntent.hasExtra("openClassName")) {
			Log.e("tag", "startstart1");
			// Only a fixed action value together with an openClassName listed in OPEN_CLASSES
			// enters this path; any other request falls through to normal startup.
			String action = otherIntent.getStringExtra("action");
			// 由其他应用带登录信息打开指定界面；只开 OPEN_CLASSES 中的界面
			if ("lin00123".equals(action) && OPEN_CLASSES.contains(otherIntent.getStringExtra("openClassName"))) {
				// The caller's id and password are kept in Util's static fields, and isotherapp is
				// set before any login attempt.
				Util.isothername = otherIntent.getStringExtra("userId");
				Util.isotherpass = otherIntent.getStringExtra("md5Pwd");
				Util.isotherapp = true;
				String userId = otherIntent.getStringExtra("userId");
				String md5Pwd = otherIntent.getStringExtra("md5Pwd");
				String userFace = otherIntent.getStringExtra("userFace");
				String userNo = otherIntent.getStringExtra("userNo");
				Log.i("tag", "userId"+userId);
				Log.i("tag", "userFace"+userFace);
				Log.i("userNo", "userNo"+userNo);
				Log.e("tag", "startstart2");
				if (Util.isNull(userId) == false
						&& Util.isNull(md5Pwd) == false
						&& Util.isNull(userNo) == false) {
					Log.e("tag", "startstart3");
					// 带来的帐号经服务器校验通过后才成为当前用户（Util.doLogin）
					Util.doLogin(context, userId, md5Pwd, false);
				}
				// 尚无当前用户时照常启动，不开指定界面
				if (UserData.getUser() != null) try {
					// The class is loaded by name; if it cannot be loaded or started, the
					// exception is printed and startup continues below.
					Intent intent = new Intent(this, Class.forName(otherIntent.getStringExtra("openClassName")));
					intent.putExtra("from", otherIntent.getStringExtra("from"));
					startActivity(intent);
					// isOpen makes onResume finish this activity once the opened screen has been
					// started.
					isOpen = true;
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		// 非第一次打开app
		String sp_version = SharedPreferencesUtils
				.getSharedPreferencesString("version");
		// 更新版本号
		SharedPreferencesUtils.setSharedPreferencesString("version",
				Util.version);
		// 如果不是第一次安装并打开本程序 并且 没有更新app
		if (!TextUtils.isEmpty(sp_version)
				&& sp_version.equals(Util.version)) {
			// The stored version is read before it is overwritten, so a first install (empty
			// value) or an upgrade (different value) goes to the guide; only an unchanged version
			// reaches this lookup.
			try {
				DbUtils db = DbUtils.create(getApplicationContext());
				// The first saved User counts as logged in and is made current before the splash
				// starts.
				User user = db.findFirst(User.class);
				if (user != null) {
					UserData.setUser(user);
					// 跳转动画界面
					Util.showIntent(context, LaunchActivity.class);
				} else {
					// 跳转登陆界面
					Util.showIntent(context, LoginFrame.class);
				}
				finish();
			} catch (DbException e) {
				// On a database error no redirect happens and the guide is shown.
				e.printStackTrace();
			}
		}
		// 开始引导界面功能
		list = new ArrayList<>();
		int[] imgs = { R.drawable.lead_1, R.drawable.lead_2, R.drawable.lead_3, R.drawable.lead_4 };
		for (int i = 0; i < imgs.length; i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(imgs[i]);
			iv.setAdjustViewBounds(false);
			list.add(iv);
		}
		adapter = new ViewPagerAdapter(list);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 3 is the last of the four pages, so the login button shows only there.
				if (position == 3) {
					ll_btn.setVisibility(View.VISIBLE);
				} else {
					ll_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private boolean isOpen = false;

	@Override
	protected void onResume() {
		super.onResume();
		Intent otherIntent = getIntent();
		if(otherIntent.hasExtra("action") && otherIntent.hasExtra("openClassName")){
			LogUtils.e("action="+otherIntent.getStringExtra("action")+ "   "+otherIntent.getStringExtra("openClassName"));
			if(isOpen){
				finish();
				return;
			}
		}

	}

	@OnClick({ R.id.btn_login })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			Util.showIntent(context, LoginFrame.class);
			break;
		}
		// finish runs for any clicked id, not only btn_login.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("权限请求", requestCode+"");
		switch (requestCode) {
			case 100:
				// Only one permission was requested, so grantResults[0] holds its result; an empty
				// array, as when the request is interrupted, counts as denied and closes the
				// activity.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 初始化数据库
					App.getInstance().creatSql();
				} else {
					// 未获取权限
					Toast.makeText(context, "未取得读取文件相关权限,请打开读取权限", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;

			default:
				break;
		}
	};

}
