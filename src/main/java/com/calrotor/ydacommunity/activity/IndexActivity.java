/*
 * Hosts the main tabbed screen: five fragments are built once, added to one container, and then
 * switched by hiding them all and showing the chosen one, with the radio group kept in step. On
 * creation it handles the login and permission steps, requests the friend list into local storage,
 * and starts a profile check whose callback sets the static supple count. A broadcast receiver for
 * INDEX_SHARE opens a share dialog, and an EventBus subscriber, registered only between onStart
 * and onStop, refreshes the chat fragment and the unread badge on the fourth tab. fragmentIndex is
 * the shared state that setCurrentFragment, onResume and onKeyDown all read.
 */
package com.calrotor.ydacommunity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.IMDao;
import com.IMFriendInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.set.PerfectInfoActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.fragment.BaseReceiverFragment;
import com.calrotor.ydacommunity.fragment.MineFragment;
import com.calrotor.ydacommunity.fragment.NearbyFragment;
import com.calrotor.ydacommunity.fragment.New_ChatFragment;
import com.calrotor.ydacommunity.fragment.New_TopicFragment;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.FriendInfo;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.MessageEvent;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.UpdateService;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomShareDialog;
import com.calrotor.ydacommunity.view.dialog.VoipDialog;
import com.calrotor.ydacommunity.view.shaperadiobutton.ShapeRadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@ContentView(value = R.layout.community_index_activity)
public class IndexActivity extends FragmentActivity {
	@ViewInject(value = R.id.rb_yunshang)
	private RadioButton rb_yunshang;
	@ViewInject(value = R.id.rb_friends)
	private RadioButton rb_friends;
	@ViewInject(value = R.id.rg_index)
	private RadioGroup rg_main_index;
	@ViewInject(value = R.id.ll_supplement)
	private View ll_supplement;

	/**
	 * Position in list of the fragment now shown. It starts at 0 and is reused when
	 * setCurrentFragment gets no argument, by onResume and by the menu key.
	 */
	private int fragmentIndex;
	private FragmentTransaction ftd;
	/**
	 * Fragments in tab order. Position n must match child n of rg_main_index, because
	 * setCurrentFragment checks getChildAt(fragmentIndex) for the same index.
	 */
	private List<BaseReceiverFragment> list;
	/**
	 * Count of filled profile fields, from 0 to 5, written by the getSupple callback.
	 */
	public static int supple;

	private CustomShareDialog customShareDialog;
	public static final String INDEX_SHARE = "com.calrotor.ydacommunity.activity.indexShare";
	public InternalReceiver internalReceiver = null;

	public Activity context;

	public static boolean isOtherApp = false;
	/**
	 * Re-read from the launching intent on every resume. When it equals "cy666", the back key
	 * calls Util.close instead of going to the home screen.
	 */
	String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		context = this;
		if (LeadingActivity.isOtherApp) {
			LogUtils.e("finish");
			Util.close();
		}

		if (Util.isotherapp) {
			Log.e("第三方登录", "登录中");
			Util.doLogin(context, Util.isothername, Util.isotherpass, false);
		}

		// Runtime permissions exist only from Android 6.0 (M). On older versions they are granted
		// at install, so nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissionsArray = new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO
			};
			List<String> needRequestPermissonList = getDeniedPermissions(permissionsArray);
			if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
				ApplyForPermissions(needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]));
			}
		}
		// Starts the friend list request and the profile check. Both results arrive later in
		// callbacks, after onCreate has returned.
		getIntentData();
		SDKCoreHelper.init(context);
		try {
			Configs.version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}
		Configs.indexActivity = this;
		if (UserData.getUser() != null) {
			Configs.userId = UserData.getUser().getUserId();
		}
		// Must run before the add loop and setCurrentFragment, since both index into list.
		buidData();
		// All five fragments are added in one transaction, so later tab switches only hide and
		// show them and each keeps its state.
		ftd = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			ftd.add(R.id.content_fragment, list.get(i));
		}
		ftd.commit();
		setCurrentFragment(0);
		setListener();
		creatFile();
		// The receiver registered here is unregistered in onDestroy.
		registerReceiverAtBase(new String[]{INDEX_SHARE});

		Log.e("更新版本", "11111111111");
		Util.ydaupdate(this, false, null);
	}


	/**
	 * tv_set and tv_sure both store isSupplement as 1 and hide the prompt. Only tv_sure also opens
	 * PerfectInfoActivity.
	 */
	@OnClick(value = {R.id.tv_set, R.id.tv_sure, R.id.ll_supplement})
	public void click(View view) {
		switch (view.getId()) {

			case R.id.ll_supplement:

				break;
			case R.id.tv_set:
				SharedPreferencesUtils.setSharedPreferencesInt("isSupplement", 1);
				ll_supplement.setVisibility(View.GONE);
				break;
			case R.id.tv_sure:
				ll_supplement.setVisibility(View.GONE);
				SharedPreferencesUtils.setSharedPreferencesInt("isSupplement", 1);
				Util.showIntent(this, PerfectInfoActivity.class);
				break;
		}
	}

	private void getIntentData() {
		IndexActivity.getSupple();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", UserData.getUser().getUserId());
		map.put("md5Pwd", UserData.getUser().getMd5Pwd());
		NewWebAPI.getNewInstance().getWebRequest(
				"/Friend.aspx?call=getMyFriend", map,
				new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						if (!Util.isNull(result)) {
							Log.e("返回数据  getMyFriend", result.toString() + "!!!");
							JSONObject json = null;
							try {
								json = JSON.parseObject(result.toString());
							} catch (Exception e) {
								Log.e("朋友查询", "json 出错");
								return;
							}
							// Replies whose code is not 200 are ignored. The same "list" array is
							// parsed twice: as FriendInfo rows marked with isfriend "1" and
							// inserted through IMFriendInfo, and as NearbyInfo rows saved into the
							// yda_friend database.
							if (200 == json.getIntValue("code")) {

								List<NearbyInfo> list = JSON
										.parseArray(
												json.getString("list"),
												NearbyInfo.class);
								List<FriendInfo> friendList = JSON
										.parseArray(
												json.getString("list"),
												FriendInfo.class);
								try {
									if (friendList.size() > 0) {
										FriendInfo friend;
										for (int i = 0; i < friendList.size(); i++) {
											friend = friendList.get(i);
											friend.setIsfriend("1");
											IMFriendInfo.insert(friend);
										}
										Log.e("好友列表查询成功", "" + friendList.size());
									} else {
										Log.e("好友列表查询成功", "" + 0);
									}
									// Any exception from the inserts or the save is logged, which
									// ends this callback without affecting the activity.
									DbUtils dbUtils = DbUtils.create(IndexActivity.this, "yda_friend");
									dbUtils.saveOrUpdateAll(list);
								} catch (Exception e) {
									Log.e("保存好友简单资料失败！", "" + e.toString());
								}
							}

						}
					}
				});
	}

	private void setListener() {
		rg_main_index
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to a position in list, for example rb_friends to
						// 3, the fourth child of the group.
						int num = 0;
						switch (checkedId) {
							case R.id.rb_nearby:
								num = 0;
								break;
							case R.id.rb_find:
								num = 1;
								break;
							case R.id.rb_yunshang:
								// When toMail launches the other app, System.exit ends the
								// process, so the switch to 2 has effect only in the other
								// branches.
								toMail();
								num = 2;
								break;
							case R.id.rb_friends:
								num = 3;
								// radioButton is set by setChatNumber during onResume. If its
								// badge shows unread messages, a click on New_ChatFragment.chat is
								// simulated on entering the tab.
								if (radioButton.getTextNum() > 0) {
									New_ChatFragment.chat.performClick();
								}
								break;
							case R.id.rb_mine:
								num = 4;
								break;
						}
						setCurrentFragment(num);

					}
				});
	}

	/**
	 * 设置要显示的fragment
	 *
	 * @param num
	 */
	public void setCurrentFragment(int... num) {
		AnimeUtil.reDoLogin();
		ftd = getSupportFragmentManager().beginTransaction();
		// Only the first argument is used. With none, the current fragmentIndex is shown again:
		// after tab 3, setCurrentFragment() reshows list.get(3).
		if (num.length > 0) {
			fragmentIndex = num[0];
		}
		// Hides every fragment and then shows one, so exactly one is visible whichever was shown
		// before.
		for (int i = 0; i < list.size(); i++) {
			ftd.hide(list.get(i));
		}
		ftd.show(list.get(fragmentIndex));
		ftd.commit();
		((RadioButton) rg_main_index.getChildAt(fragmentIndex)).setChecked(true);
	}

	// 进入云商。
	private void toMail() {
		// Acts only if that package is installed. Otherwise a dialog offers the download.
		boolean install = Util.isInstall("com.cy666.activity");
		if (install) {
			if (LeadingActivity.isOtherApp) {
				Util.close();
			} else {
				// Explicit launcher intent for the other app's Loading screen. The credentials are
				// added as extras only when a user is stored.
				Intent i = new Intent("android.intent.action.MAIN");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory("android.intent.category.LAUNCHER");
				ComponentName component = new ComponentName("com.cy666.activity",
						"com.cy666.activity.Loading");
				i.putExtra("action", "lin00123");
				i.setComponent(component);
				User userData = UserData.getUser();
				if (userData != null) {
					i.putExtra("userId", UserData.getUser().getUserId());
					i.putExtra("md5Pwd", UserData.getUser().getMd5Pwd());
					i.putExtra("userNo", UserData.getUser().getUserNo());
					i.putExtra("userFace", UserData.getUser().getUserFace());
				}
				startActivity(i);
				// Ends this process right after handing off to the other app.
				System.exit(0);
			}
		} else {
			new VoipDialog(
					"你尚未安装远大创业，是否去下载安装？",
					this, "下载", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The download button starts UpdateService by its action, limited to
							// this package, and then calls Util.ydaupchuanye.
							startService(new Intent(UpdateService.TAG).setPackage(getPackageName()));
							Util.ydaupchuanye(context, true);
						}
					}, null).show();
		}
	}

	// 初始化数据。
	private void buidData() {
		// Order fixes the tab positions 0 to 4. A plain BaseReceiverFragment fills position 2, the
		// tab handled by toMail. new_chatFragment is kept separately for onMessageEvent.
		list = new ArrayList<BaseReceiverFragment>();
		list.add(new NearbyFragment());
		list.add(new New_TopicFragment());
		list.add(new BaseReceiverFragment());
		new_chatFragment = new New_ChatFragment();
		list.add(new_chatFragment);
		list.add(new MineFragment());
	}

	@Override
	protected void onResume() {
		super.onResume();
		from = this.getIntent().getStringExtra("from");
		Configs.isNotify = false;
		setChatNumber();
		// One-shot flag: it is cleared before tab 0 is forced, so the next resume keeps the
		// current tab.
		if (Configs.isNearByFragement) {
			Configs.isNearByFragement = false;
			setCurrentFragment(0);
		}

		// Tab 0 gets no fragementOnResume call from here.
		if (fragmentIndex != 0) {
			BaseReceiverFragment baseFragment = list.get(fragmentIndex);
			baseFragment.fragementOnResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The menu key goes to the current fragment and returns false. The back key returns true,
		// so the default finish never runs: the activity either calls Util.close or moves to the
		// home screen with Configs.isNotify set.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				BaseReceiverFragment fragment = list.get(fragmentIndex);
				fragment.onMenuClick();
				flag = false;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (LeadingActivity.isOtherApp || "cy666".equals(from)) {
					Util.close();
				} else {
					Configs.isNotify = true;
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
				}
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * mkdirs also creates missing parents and only returns false when a folder already exists. The
	 * results are ignored.
	 */
	private void creatFile() {
		File voiceFile = new File(Environment.getExternalStorageDirectory(),
				"yuanda/YdaCommunity/voice/");
		File imageFile = new File(Environment.getExternalStorageDirectory(),
				"yuanda/YdaCommunity/image/");
		File fileFile = new File(Environment.getExternalStorageDirectory(),
				"yuanda/YdaCommunity/file/");
		voiceFile.mkdirs();
		imageFile.mkdirs();
		fileFile.mkdirs();
	}

	New_ChatFragment new_chatFragment;

	/**
	 * Counts unread messages through IMDao and draws the number on tab child 3. That child must be
	 * a ShapeRadioButton, or the cast fails.
	 */
	public void setChatNumber() {
		List<IMChatMessageDetail> list = IMDao.queryAllunread();
		int number = list.size();
		Log.e("查询所有未读信息", number + "PPP");
		for (int i = 0; i < number; i++) {
			Log.e("未读信息体", "消息体" + list.get(i).toString());
		}
		radioButton = (ShapeRadioButton) getRadiaoButton(3);
		radioButton.setTextNum(number);
		radioButton.invalidate();
	}

	/**
	 * Written by setChatNumber and read by the tab listener, which relies on onResume having
	 * already run.
	 */
	ShapeRadioButton radioButton;

	public RadioButton getRadiaoButton(int n) {
		return (RadioButton) rg_main_index.getChildAt(n);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result carrying a "wall" extra switches to tab 1.
		if (data != null && data.hasExtra("wall")) {
			setCurrentFragment(1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Events are delivered to onMessageEvent only while the activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void registerReceiverAtBase(String[] actionArray) {
		IntentFilter intentfilter = new IntentFilter();
		for (String action : actionArray) {
			intentfilter.addAction(action);
		}
		if (internalReceiver == null) {
			internalReceiver = new InternalReceiver();
		}
		// One receiver instance is reused, so a second call registers it again with the new
		// filter.
		context.registerReceiver(internalReceiver, intentfilter);
	}

	class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 在底层收到广播
			if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
				// Broadcasts with a null or empty action are dropped before dispatch.
				onReceiveBroadcast(intent);
			}
		}
	}

	public void onReceiveBroadcast(Intent intent) {
		if (intent.getAction().equals(INDEX_SHARE)) {
			// Any open share dialog is dismissed first, so at most one is shown.
			if (customShareDialog != null) {
				customShareDialog.dismiss();
				customShareDialog = null;
			}
			if (intent.hasExtra("share")) {
				int[] share = intent.getIntArrayExtra("share");
				// Needs at least three ints with a positive first value: {5, 2, 7} opens the
				// dialog with "5", "2", "7", while {0, 2, 7} opens nothing.
				if(share != null && share.length >= 3 && share[0]>0) {
					customShareDialog = new CustomShareDialog(context, share[0] + "", share[1] + "", share[2] + "");
					customShareDialog.show();
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (internalReceiver != null) {
			context.unregisterReceiver(internalReceiver);
		}
	}

	/**
	 * Does nothing when no user is stored. For code "200" it counts the non-empty fields among
	 * five, and Configs.isFilter is true if any is empty. For example, an empty birthday and city
	 * give supple 3 and isFilter true.
	 */
	public static void getSupple() {
		if (UserData.getUser() != null) {
			NewWebAPI.getNewInstance().getUserInfoDataByUserId(UserData.getUser().getUserId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
				@Override
				public void success(Object result) {
					super.success(result);
					if (!TextUtils.isEmpty(result.toString())) {
						CommunityUserInfo bean = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
						if (bean != null && bean.getCode().equals("200")) {
							int supple = 0;
							String birthday = bean.getBirthday();
							String city = bean.getCity();
							String nickName = bean.getNickName();
							String sex = bean.getSex();
							String userFace = bean.getUserFace();
							if (TextUtils.isEmpty(userFace) || TextUtils.isEmpty(sex) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(city) || TextUtils.isEmpty(birthday)) {
								Configs.isFilter = true;
							} else {
								Configs.isFilter = false;
							}
							if (!TextUtils.isEmpty(birthday)) {
								supple++;
							}
							if (!TextUtils.isEmpty(city)) {
								supple++;
							}
							if (!TextUtils.isEmpty(nickName)) {
								supple++;
							}
							if (!TextUtils.isEmpty(sex)) {
								supple++;
							}
							if (!TextUtils.isEmpty(userFace)) {
								supple++;
							}
							IndexActivity.supple = supple;
							Log.e("bir--------", birthday + "");
							Log.e("city--------", city + "");
							Log.e("nickName--------", nickName + "");
							Log.e("sex--------", sex + "");
							Log.e("userFace--------", userFace + "");
							Log.e("supple--------", supple + "");
						}
					}
				}
			});
		}
	}

	public View getLl_supplement() {
		return ll_supplement;
	}

	//申请权限
	public void ApplyForPermissions(String[] permission) {
		// Request code 100 is the one matched in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(context, permission, 100);
	}

	/**
	 * 申请权限回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 100:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
		}
	}

	/**
	 * 获取请求权限中需要授权的权限
	 */
	private List<String> getDeniedPermissions(String[] permissions) {
		// Adds a permission if it is not granted or if a rationale should be shown. If only CAMERA
		// is denied, the result is just CAMERA.
		List<String> needRequestPermissonList = new ArrayList<>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this,
					perm) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, perm)) {
				needRequestPermissonList.add(perm);
				if (!(needRequestPermissonList.contains(perm))) {
					needRequestPermissonList.add(perm);
				}
			}
		}
		return needRequestPermissonList;
	}

	@Subscribe
	public void onMessageEvent(MessageEvent event) {
		// Any MessageEvent refetches the chat fragment's friends and recounts the badge.
		new_chatFragment.getMyFriend();
		setChatNumber();
		Log.e("消息发送到了", "KK" + event.message);
	}
}
