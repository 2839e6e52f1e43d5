/*
 * Runs the login screen. On creation it fills the name and password fields from one of two places.
 * If another app's content provider returns a row, it logs in at once with no progress dialog.
 * Otherwise it uses the newest saved LoginUser record. It also binds PositionService so a location
 * fix can go with the request. doLogin checks the input, hashes the password with MD5 and sends it
 * through NewWebAPI. On a code-200 reply it registers a push alias, stores the User and a
 * LoginUser history row through dbUtils, and sets the global UserData. The history list reads and
 * deletes those same LoginUser rows, and focusedEditText decides which clear button the text
 * watchers may show.
 */
package com.calrotor.ydacommunity.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.LoginUser;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.PositionService;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.MD5;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.progress.CustomProgress;

import java.util.Date;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.login)
public class LoginFrame extends BaseActivity {
	@ViewInject(R.id.top_center)
	private TextView top_center;// 标题

	@ViewInject(R.id.tistv)
	private TextView tistv;		// 说明文字

	@ViewInject(R.id.name)
	private EditText name = null;

	@ViewInject(R.id.pwd)
	private EditText pwd = null;

	@ViewInject(R.id.login_pwd_clear)
	private ImageView login_pwd_clear;
	@ViewInject(R.id.login_name_clear2)
	private ImageView login_name_clear2;
	@ViewInject(R.id.login_user_hsitory_img)
	private ImageView login_user_hsitory_img;

	/**
	 * Created in onCreate before any database access and shared by the auto-fill, the login
	 * success path and the history list.
	 */
	private DbUtils dbUtils;
	/**
	 * Set only by click when a field is tapped. Until then it is null, so the text watchers keep
	 * both clear buttons hidden while text is filled in by code.
	 */
	private EditText focusedEditText = null;
	@ViewInject(R.id.top_left)
	private TextView top_left;

	@ViewInject(R.id.top_right)
	private TextView top_right;

	// 定位服务
	private PositionService locationService;
	// 服务连接
	private ServiceConnection locationServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("MapLMSJFrame", "bind服务成功！");
			// 位置信息
			PositionService.PositionBinder locationBinder = (PositionService.PositionBinder) service;
			locationService = locationBinder.getService();
			// 开始定位
			locationService.startLocation();
			// The listener ignores every message; doLogin reads the last fix through the static
			// PositionService.getLocationLatlng instead.
			locationService.setOnPositionListener(new PositionService.OngetPositionListener() {
				@Override
				public void onProgress(int messageId) {
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before setView and changeHint, which use the injected views and
		// would throw a NullPointerException otherwise.
		ViewUtils.inject(this);
		setView();

		dbUtils = DbUtils.create(this);

		this.changeHint();

		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.mall.view.userdata.ContentProvider.userprovider/user");

		// 查询字段
		String[] columns = { "userId", "userNo", "md5Pwd", "pwd", "sessionId" };

		// A null cursor or an empty result leaves isMall false, so the local login history is used
		// instead.
		Cursor cursor = resolver.query(uri, columns, null, null, null);
		boolean isMall = false;
		// Only the first row is read. Its plain pwd column is passed on, and doLogin hashes it
		// itself.
		if (cursor != null && cursor.moveToNext()) {
			isMall = true;
			String userId = cursor.getString(cursor
					.getColumnIndex("userId"));
			// 密码
			String pwd = cursor.getString(cursor
					.getColumnIndex("pwd"));
			cursor.close();
			name.setText(userId);

			// This runs before the location service is bound below, so the request carries
			// whatever fix PositionService already holds, or empty strings if it holds none.
			doLogin(userId, pwd, false);

		}

		try {
			if (!isMall) {
				// 登录历史
				LoginUser lastLogin = dbUtils.findFirst(Selector.from(
						LoginUser.class).orderBy("time", true));

				if (null != lastLogin) {
					// This shows the id in the same Util.getNo_pUserId form that the history list
					// uses.
					name.setText(Util.getNo_pUserId(lastLogin.userId));
					pwd.setText(lastLogin.pwd);
				}
			}
		} catch (DbException e) {

		}

		// 初始化定位
		Intent locationIntent = new Intent();
		// The action together with the package restricts the bind to this app's own
		// PositionService.
		locationIntent.setAction(PositionService.TAG);
		locationIntent.setPackage(getPackageName());
		context.getApplicationContext().bindService(locationIntent,
				locationServiceConnection, BIND_AUTO_CREATE);

	}

	/**
	 * 销毁地图定位资源
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止定位（服务可能尚未连接）
		if (locationService != null) {
			// Location stops only if onServiceConnected has already set locationService.
			locationService.stopLocation();
		}
		context.getApplicationContext().unbindService(
				locationServiceConnection);
	}

	/**
	 * 更改提示文作大小
	 */
	private void changeHint() {
		// The span sets 12 density-independent pixels because its second argument is true. The
		// same span is reused for both hints.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
		// Both fields need a hint in the layout; a null getHint() would throw here.
		SpannableString ss = new SpannableString(name.getHint().toString());
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		name.setHint(ss);
		SpannableString sspwd = new SpannableString(pwd.getHint()
				.toString());
		sspwd.setSpan(ass, 0, sspwd.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		pwd.setHint(sspwd);

	}

	/**
	 * 设置显示的UI
	 */
	private void setView() {
		top_center.setText("登录");
		tistv.setText(Html.fromHtml("<font color=\"#E21918\">温馨提示</font>: 本系统仅供星河创客成员使用。若需使用，请通过“星河商城”APP注册会员，并申请开通创客即可登录使用。"));

		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The name clear button shows only when the field holds text and was the last one
				// tapped.
				if (name.getText().toString().length() != 0
						&& focusedEditText == name) {
					// 当EditText有数据时显示此按钮
					login_name_clear2.setVisibility(View.VISIBLE);

				} else {
					login_name_clear2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (pwd.getText().toString().length() != 0
						&& focusedEditText == pwd) {
					// 当EditText有数据时显示此按钮
					login_pwd_clear.setVisibility(View.VISIBLE);

				} else {
					login_pwd_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@OnClick(R.id.pwd_clear)
	public void pwdClearClick(View view) {
		pwd.setText("");
	}

	@OnClick(R.id.login_name_clear)
	public void nameClearClick(View view) {
		name.setText("");
	}

	@OnClick({ R.id.pwd, R.id.name })
	public void click(View view) {
		// The cast holds because this handler is bound only to the two EditText ids.
		focusedEditText = (EditText) view;
		if (view == pwd) {
			login_pwd_clear.setVisibility(View.VISIBLE);
			login_name_clear2.setVisibility(View.GONE);
		} else {
			login_pwd_clear.setVisibility(View.GONE);
			login_name_clear2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 登录
	 */
	private void doLogin(String lName, final String lpwd,
			boolean isShowProgess) {
		// With no network the method returns before any dialog is shown, so nothing needs hiding.
		if (!Util.isNetworkConnected()) {
			Util.show("未检测到网络连接...");
			return;
		}

		if (Util.isNull(lName)) {
			Util.show("请输入用户名");
		} else if (Util.isNull(lpwd)) {
			Util.show("请输入密码");

		} else if ("".equals(lpwd.trim())) {
			Util.show("空格不能作为登录密码");

		} else {
			// The MD5 hex of the typed password is what gets sent and later saved as md5Pwd. This
			// local variable shadows the pwd field inside the method and its callback.
			final String pwd = new MD5().getMD5ofStr(lpwd);
			String latitude = "";
			String longitude = "";
			// 第三方登录
			String province = "";
			String city = "";
			String type = "";
			String openId = type;
			String thirdLoginId = openId;
			String thirdLoginType = type;
			AMapLocation location = PositionService.getLocationLatlng();
			Log.e("地图地位是否为空", (location == null) + "");
			if (null != location) {
				Log.e("经度", location.getLongitude() + "");
				Log.e("纬度", location.getLatitude() + "");
				 latitude = location.getLatitude()+"";
				 longitude = location.getLongitude()+"";
			}

			// The dialog appears only when the user presses the button. Auto-login from onCreate
			// passes false.
			if (isShowProgess) {
				CustomProgress.showProgressDialog(LoginFrame.this, "登录中...");
			}
			NewWebAPI.getNewInstance().doLogin(lName, pwd, latitude,
					longitude, province, city, thirdLoginId, thirdLoginType,
					new WebRequestCallBack() {
						@Override
						public void success(Object result) {
							super.success(result);
							// An empty result is reported as a network timeout.
							if (Util.isNull(result)) {
								CustomProgress.hideProgressDialog();
								Util.show("网络超时，请重试！");
							} else {
								JSONObject json = JSON.parseObject(result
										.toString());
								// Any code other than 200 shows the server's message and stops
								// there.
								if (200 != json.getIntValue("code")) {
									CustomProgress.hideProgressDialog();
									Util.show(json.getString("message"));
								} else {
									User user = JSON.parseObject(
											result.toString(), User.class);

									// The push alias is the userId. Its outcome arrives in
									// mAliasCallback, which on success calls Util.getTotalData.
									JPushInterface
											.setAliasAndTags(
													getApplicationContext(),
													user.getUserId(), null,
													mAliasCallback);

									user.setLoginDate("这是我保存的日期");
									// The id is taken from userNo, so userNo must be numeric.
									// Otherwise Long.parseLong throws a NumberFormatException
									// inside this callback.
									user.setId(Long.parseLong(user.getUserNo()));
									user.setMd5Pwd(pwd);
									Log.e("登录后 subAccountSid",
											json.getString("subAccountSid"));
									user.setSubAccountSid(json
											.getString("subAccountSid"));

									LoginUser lu = new LoginUser();
									lu.userId = user.getUserId();
									lu.userFace = user.getUserFace();
									lu.userNo = user.getUserNo();
									lu.sessionId = json.getString("sessionId");
									lu.time = (new Date()).getTime() + "";
									try {
										dbUtils.saveOrUpdate(lu);
										// 将User赋给全局UserData
										UserData.setUser(user);

										// Clearing the table first keeps exactly one stored User,
										// the one that just logged in.
										dbUtils.deleteAll(User.class);

										// 把user数据保存到数据库
										try {
											dbUtils.save(user);
										} catch (DbException e) {
											// If the save fails, the table is dropped and the save
											// tried once more. A second failure reaches the outer
											// catch after UserData is already set.
											dbUtils.dropTable(User.class);
											dbUtils.save(user);
											e.printStackTrace();
										}
									} catch (DbException e) {

										e.printStackTrace();
									}
									LogUtils.e("登录返回SessionId："
											+ !Util.isNull(user.getSessionId()));

									// These calls run only after UserData holds the new user.
									IndexActivity.getSupple();
									SDKCoreHelper.init(context);

								}
							}

						}

						@Override
						public void fail(Throwable e) {
							super.fail(e);
							// Failure hides the dialog whether or not one was shown; success with
							// code 200 does not hide it here.
							CustomProgress.hideProgressDialog();
						}

						@Override
						public void requestEnd() {
							super.requestEnd();
						}
					});

		}
	}

	@OnClick(R.id.mainbtn)
	public void loginClick(View v) {
		String lName = name.getText().toString();
		String lPwd = pwd.getText().toString();
		// A login started by the user passes true so the progress dialog appears.
		this.doLogin(lName, lPwd, true);
	}

	@OnClick(R.id.re_tv)
	public void reClick(View view) {
		Util.showIntent(context, RegisterFrame.class);
	}

	@OnClick(R.id.forget_pwd)
	public void forgetPasswordClick(View v) {
		Util.showIntent(context, ForgetPasswordFrame.class);
	}

	@OnClick(R.id.login_user_hsitory)
	public void LoginUserHistory(View v) {
		LinearLayout container = (LinearLayout) findViewById(R.id.login_users_container);
		// Visibility toggles on every tap, and the list is reloaded even when it is being hidden.
		if (container.getVisibility() == View.VISIBLE) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}

		try {

			List<LoginUser> list = dbUtils.findAll(Selector.from(LoginUser.class)
					.orderBy("time", true));

			// An empty history leaves the container's earlier items in place.
			if (null != list && list.size() > 0) {
				initLoginUsersContainer(list, container);
			}

		} catch (DbException ex) {
			ex.printStackTrace();
		}
	}

	private void initLoginUsersContainer(List<LoginUser> list,
			final LinearLayout container) {
		// Clearing first stops each rebuild, including the one after a delete, from adding
		// duplicate rows.
		container.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			LoginUser user = list.get(i);
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.login_user_item, null);
			ImageView logo = (ImageView) layout.findViewById(R.id.user_logo);
			TextView user_name = (TextView) layout
					.findViewById(R.id.user_name);
			ImageView delete = (ImageView) layout
					.findViewById(R.id.delete);

			if (!Util.isNull(user.userId)) {
				user_name.setText(Util.getNo_pUserId(user.userId));
			}

			AnimeUtil.getImageLoad().displayImage(user.userFace, logo,
					AnimeUtil.getImageRoundOption());

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					name.setText(Util.getNo_pUserId(user.userId));
					pwd.setText(user.pwd);
					name.setSelection(name.getText().length());
					pwd.setSelection(pwd.getText().length());
					// performClick triggers the click handler through the name field's click
					// listener. That sets focusedEditText to name and shows the name clear button.
					name.performClick();
					name.invalidate();
					pwd.invalidate();
					container.setVisibility(View.GONE);
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// Rows are deleted by userNo. The re-query has no ordering, so the rebuilt
						// list follows storage order rather than time.
						dbUtils.deleteById(LoginUser.class, user.userNo);

						List<LoginUser> remaining = dbUtils
								.findAll(LoginUser.class);

						if (null != remaining && remaining.size() > 0) {
							initLoginUsersContainer(remaining, container);
						} else {
							// Once the last entry is deleted, the whole container is hidden.
							container.setVisibility(View.GONE);
						}

					} catch (DbException ex) {
						ex.printStackTrace();
					}
				}
			});

			container.addView(layout);
		}
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			Log.e("别名返回数据", code + "LLLL");
			// Code 0 fetches data for the alias. 6002 is only logged, with no retry scheduled, and
			// any other code is logged as an error.
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				Util.getTotalData(context, alias);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}
	};
	/**
	 * TAG is an instance field read only when the callback runs, so it is already set even though
	 * it is declared after mAliasCallback.
	 */
	private String TAG = "Login";
}
