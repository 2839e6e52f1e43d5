/*
 * Singleton that drives the Yuntongxun ECDevice SDK lifecycle: init stores the application context
 * and calls ECDevice.initial, whose onInitialized callback registers notify options, the IM
 * receive listener and a VoIP pending intent, then logs in with the VoIP account and password of
 * the first User row in the local xUtils database. Login results arrive in onConnectState, which
 * handles sign-out and network failure codes, moves the login screen onward on success, and
 * broadcasts ACTION_SDK_CONNECT. logout tears the SDK down and onLogout clears the stored params.
 * sendTarget forwards messages to whatever Handler was registered with setHandler.
 */
package com.calrotor.ydacommunity.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.LaunchActivity;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.RongXin.RongLianYunTongXunInfo;
import com.calrotor.ydacommunity.activity.RongXin.Ui.chatting.IMChattingHelper;
import com.calrotor.ydacommunity.activity.RongXin.VoIPCallActivity;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.view.progress.CustomProgress;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;

import java.util.List;

/**
 * <p>
 * 类描述：sdk初始化帮助类
 * </p>
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener,
		ECDevice.OnLogoutListener {
	/**
	 * Created lazily by getInstance; every static method reads or writes state through this one
	 * object.
	 */
	private static SDKCoreHelper sInstance;
	private Context mContext;
	/**
	 * Set to CONNECTING before ECDevice.initial, to the reported state in onConnectState's
	 * non-failure branch, and back to CONNECT_FAILED when no stored user exists or on logout.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
	private ECInitParams mInitParams;
	private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.FORCE_LOGIN;
	private ECNotifyOptions mOptions;

	public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
	public static final String ACTION_KICK_OFF = "com.yuntongxun.Intent_ACTION_KICK_OFF";
	public static final String ACTION_LOGOUT = "com.yuntongxun.ECDemo_logout";
	public static final int WHAT_SHOW_PROGRESS = 4122;
	public static final int WHAT_CLOSE_PROGRESS = 4123;
	public static SoftUpdate mSoftUpdate;
	public static final int ERROR_CODE_INIT = -3;
	/**
	 * True only after the 175004 failure in onConnectState; init, a successful connection and
	 * release all clear it.
	 */
	private boolean mKickOff = false;
	public static final String TAG = "SDKCoreHelper";

	private ECDevice device;

	private Handler handler;

	/**
	 * Timestamp at which sendTarget began waiting for a handler.
	 */
	long waitStart = 0L;

	private SDKCoreHelper() {
		initNotifyOptions();
	}

	public String getVoipAccount() {
		return VoipAccount;
	}

	public static SDKCoreHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	public static boolean isKickOff() {
		return getInstance().mKickOff;
	}

	public static void init(Context ctx) {
		init(ctx, ECInitParams.LoginMode.AUTO);
	}

	/**
	 * Resets the kick-off flag, records mode and context, then either starts SDK initialisation
	 * or, if already initialised, calls onInitialized directly so a login is still attempted.
	 */
	public static void init(Context ctx, ECInitParams.LoginMode mode) {
		// 初始化请求登录
		getInstance().mKickOff = false;
		Log.d(TAG, "[init] start regist..");

		// The ctx argument is replaced, so the singleton always keeps the application context
		// rather than the caller's.
		ctx = App.getInstance().getApplicationContext();
		getInstance().mMode = mode;
		getInstance().mContext = ctx;

		if (!ECDevice.isInitialized()) {
			getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;
			// This object is the InitListener, so success continues in onInitialized and failure
			// in onError.
			ECDevice.initial(ctx, getInstance());
			postConnectNotify();
		} else {
			Log.d(TAG, " SDK has inited , then regist..");
			getInstance().onInitialized();
		}

	}

	public static void setSoftUpdate(String version, String desc, boolean mode) {
		mSoftUpdate = new SoftUpdate(version, desc, mode);
	}

	private void initNotifyOptions() {
		if (mOptions == null) {
			mOptions = new ECNotifyOptions();
		}
		mOptions.setNewMsgNotify(true);
		mOptions.setIcon(R.drawable.ic_launcher);
		mOptions.setSilenceEnable(false);
		// The 23:00 to 08:00 window is configured while silence itself is disabled on the line
		// above.
		mOptions.setSilenceTime(23, 0, 8, 0);// 设置静默时间段
		mOptions.enableShake(true);// 收到消息是否需要震动
		mOptions.enableSound(true);// 收到消息是否需要提示声音
	}

	@Override
	public void onInitialized() {
		Log.e(TAG, "ECSDK is ready");
		ECDevice.setNotifyOptions(mOptions);

		// 加载IM模块
		IMChattingHelper chattingUI = IMChattingHelper.getInstance();
		chattingUI.initManager();

		// FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not an
		// Activity.
		Intent vIntent = new Intent(getInstance().mContext,
				VoIPCallActivity.class);
		vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and refreshes its
		// extras; FLAG_MUTABLE states mutability explicitly, which newer Android versions require.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getInstance().mContext, 0, vIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		ECDevice.setPendingIntent(pendingIntent);

		// 注册消息接收监听
		ECDevice.setOnChatReceiveListener(chattingUI);
		ECDevice.setOnDeviceConnectListener(this);

		// 自己的数据库
		User user = null;
		try {
			// Only the first User row is read; a database error leaves user null and takes the
			// no-account path below.
			user = DbUtils.create(mContext.getApplicationContext()).findFirst(
					User.class);
		} catch (DbException e) {
			e.printStackTrace();
			Log.e("数据异常", e.toString());
		}
		// Without a stored user there is no account to log in with.
		if (user == null) {
			mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
			return;
		}

		if (mInitParams == null) {
			mInitParams = ECInitParams.createParams();
		}

		// The params object is reused across logins, so reset clears values from a previous
		// account before new ones are set.
		mInitParams.reset();
		// Appending an empty string turns the account into text; if getVoipAccount returns a null
		// reference the user id becomes the string "null".
		VoipAccount = user.getVoipAccount() + "";
		Log.e("电话", VoipAccount + "");
		mInitParams.setUserid(VoipAccount);// 容联返回给开发人员的，用来识别用户
		mInitParams.setPwd(user.getVoipPwd());// 容联返回给开发人员的，用来识别用户密码。
		mInitParams.setAppKey(RongLianYunTongXunInfo.APP_ID);
		mInitParams.setToken(RongLianYunTongXunInfo.APP_TOKEN);
		mInitParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		mInitParams.setMode(ECInitParams.LoginMode.FORCE_LOGIN);// 设置登录方式
																// ，FORCE_LOGIN(强制登录)

		ECDevice.login(mInitParams);

	}

	@Override
	public void onConnect() {
	}

	@Override
	public void onDisconnect(ECError ex) {
	}

	private String isstoponlinestate = "";
	private String VoipAccount = "";

	/**
	 * Failure states only toast and navigate, never updating mConnect or broadcasting; any other
	 * state, success or not, is stored in mConnect and broadcast with the error code.
	 */
	@Override
	public void onConnectState(ECDevice.ECConnectState state, final ECError error) {

		Log.e("登录回调", "登录：" + state + "error：" + error);
		if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
			// For 175004 the user is sent from the current activity to LoginFrame, that activity
			// is finished, the server message is shown and mKickOff is set.
			if (error.errorCode == 175004) {
				Log.e("登录回调", "==帐户异地登录");
				isstoponlinestate = "no";
				Activity activity = App.getContext().getmActivity();
				Intent intent = new Intent(activity, LoginFrame.class);
				activity.startActivity(intent);
				activity.finish();
				MyUtil.showToast("" + error.errorMsg);
				mKickOff = true;
			} else if (error.errorCode == 171139 || error.errorCode == 171004) {
				// Marks the network failure so the next CONNECT_SUCCESS shows the reconnected
				// toast once.
				isstoponlinestate = "yes";
				Log.e("登录回调", "SDK请求服务器失败，请检查网络状况");
				MyUtil.showToast("请检查网络状况");
			}
		} else {
			if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
				Log.e("登录回调", "==登陆成功" + state);
				// 之前因网络失败断开过，提示重新登录成功
				if (isstoponlinestate.equals("yes")) {
					MyUtil.showToast("联网重新登录成功！");
				}
				isstoponlinestate = "no";

				final Activity activity = App.getContext().getmActivity();

				// Navigation happens only while the login screen is current: the first successful
				// login ever stores first_in and opens LaunchActivity, later ones open
				// IndexActivity.
				if (activity instanceof LoginFrame) {// 跳到正确的activity
					String first_in = SharedPreferencesUtils
							.getSharedPreferencesString("first_in");
					if (Util.isNull(first_in)) {
						SharedPreferencesUtils.setSharedPreferencesString(
								"first_in", "first_in");
						Util.showIntent(activity, LaunchActivity.class);
					} else {
						Util.showIntent(activity, IndexActivity.class);
					}
					activity.finish();
					Log.e("进度条关闭", "closeProgress");
					CustomProgress.hideProgressDialog();
				}

				mKickOff = false;
				getInstance().mConnect = ECDevice.ECConnectState.CONNECT_SUCCESS;
				// 社区服务器已连接：取子账号等（CCPConfig，话题的加入、退出要用）
				if (UserData.getUser() != null) {
					WebUtil.initCCP(mContext);
				}

				// The group list is only logged; a non-200 code logs the failure instead.
				getECGroupManager().queryOwnGroups(ECGroupManager.Target.ALL,
						new ECGroupManager.OnQueryOwnGroupsListener() {
							@Override
							public void onQueryOwnGroupsComplete(ECError error,
									List<ECGroup> list) {
								Log.e("获取组信息", error.toString() + "KKK"
										+ list.size());
								if (200 == error.errorCode) {
									for (ECGroup g : list) {
										Log.e("群组id", g.getGroupId() + "KKKK");
									}
								} else {
									Log.e("ECSDK_Demo", "query own groups fail , errorCode="
											+ error.errorCode);
								}
							}
						});
			}
			// Reached for CONNECT_SUCCESS and any other non-failed state such as CONNECTING.
			getInstance().mConnect = state;

			Intent intent = new Intent(ACTION_SDK_CONNECT);
			// Receivers get the SDK error code under the extra "error".
			intent.putExtra("error", error.errorCode);
			mContext.sendBroadcast(intent);

			postConnectNotify();
		}
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	@Override
	public void onLogout() {
		getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		if (mInitParams != null && mInitParams.getInitParams() != null) {
			mInitParams.getInitParams().clear();
		}
		mInitParams = null;
		mContext.sendBroadcast(new Intent(ACTION_LOGOUT));

	}

	@Override
	public void onError(Exception exception) {
		Log.e("SDKCoreHelper", "ECSDK couldn't start: "
				+ exception.getLocalizedMessage());
	}

	private static void postConnectNotify() {
	}

	/**
	 * isNotice picks IN_NOTIFY or NOT_NOTIFY; this object receives onLogout, then the SDK is
	 * uninitialised and the kick-off flag cleared.
	 */
	public static void logout(boolean isNotice) {
		ECDevice.logout(isNotice ? ECDevice.NotifyMode.IN_NOTIFY
				: ECDevice.NotifyMode.NOT_NOTIFY, getInstance());
		ECDevice.unInitial();
		release();
	}

	public static void release() {
		getInstance().mKickOff = false;
	}

	public static ECChatManager getECChatManager() {
		ECChatManager ecChatManager = ECDevice.getECChatManager();
		Log.e(TAG, "ecChatManager :" + ecChatManager);
		return ecChatManager;
	}

	public static ECGroupManager getECGroupManager() {
		return ECDevice.getECGroupManager();
	}

	public static ECDeskManager getECDeskManager() {
		return ECDevice.getECDeskManager();
	}

	public static ECVoIPCallManager getVoIPCallManager() {
		return ECDevice.getECVoIPCallManager();
	}

	public static ECVoIPSetupManager getVoIPSetManager() {
		return ECDevice.getECVoIPSetupManager();
	}

	public boolean isSupportMedia() {
		return ECDevice.isSupportMedia();
	}

	/**
	 * 判断是否是全角 规则：半角字符串长度 ！= 全角字符串长度
	 */
	public static boolean hasFullSize(String inStr) {
		// Compares encoded byte count with char count using the platform default charset: "abc"
		// gives 3 and 3, so false; any character that encodes to several bytes makes the counts
		// differ and returns true.
		if (inStr.getBytes().length != inStr.length()) {
			return true;
		}
		return false;
	}

	/**
	 * 收到视频会议消息，记录日志并组装成 Bundle
	 */
	public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg videoMsg) {
		Log.e(TAG,
				"[onReceivevideomsg ] Receive video phone message  , id :"
						+ videoMsg.getMeetingNo()
						+ ",type="
						+ videoMsg.getMsgType());

		Bundle bundle = new Bundle();
		bundle.putParcelable("VideoConferenceMsg", videoMsg);
	}

	/**
	 * Blocks the calling thread, polling every 80 ms for up to 3500 ms (about 44 checks) until
	 * setHandler supplies a handler; interruptions are ignored and the wait continues.
	 */
	public void sendTarget(int what, Object obj) {
		// 最多等待 3.5 秒，直到 handler 被设置
		waitStart = System.currentTimeMillis();
		while (handler == null
				&& ((System.currentTimeMillis() - waitStart) < 3500L)) {
			try {
				Thread.sleep(80L);
			} catch (InterruptedException e) {
			}
		}

		// If no handler arrived in time the message is dropped with only a warning.
		if (handler == null) {
			Log.w(TAG,
					"[RLVoiceHelper] handler is null, activity maybe destory, wait...");
		} else {
			Message msg = Message.obtain(handler);
			msg.what = what;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	/**
	 * 以 SDK 是否已初始化作为判断
	 */
	public static boolean isUIShowing() {
		return ECDevice.isInitialized();
	}

	/**
	 * Update info filled by setSoftUpdate; its mode argument becomes force.
	 */
	public static class SoftUpdate {
		public String version;
		public String desc;
		public boolean force;

		public SoftUpdate(String version, String desc, boolean force) {
			this.version = version;
			this.force = force;
			this.desc = desc;
		}
	}

}
