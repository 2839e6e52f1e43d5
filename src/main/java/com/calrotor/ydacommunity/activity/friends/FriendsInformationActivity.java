/*
 * Shows a community user's profile page: the header avatar and name, the detail fields, up to four
 * albums, up to five message-board posts, and add-friend or chat actions at the bottom. onCreate
 * reads the intent to fix userId and the from mode, sets up the header, then starts requests for
 * the friendship status, the message board and the albums. onResume fetches the full profile again
 * each time the page becomes visible. The fields from and isFriend are shared state: the
 * friendship and profile callbacks can change both after the page is first drawn, and setView,
 * openMenu and click read them.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yanzhenjie.permission.PermissionListener;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.RongXin.VoIPCallActivity;
import com.calrotor.ydacommunity.activity.set.SetInformationActivity;
import com.calrotor.ydacommunity.adapter.FindInforDynamicAdapter;
import com.calrotor.ydacommunity.adapter.FindPhotoWallAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.util.WebUtil;
import com.calrotor.ydacommunity.view.dialog.InformPopupwindow;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.community_friends_information_activity)
public class FriendsInformationActivity extends BaseActivity {
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.ll_addfriend)
	private View ll_addfriend;
	@ViewInject(R.id.ll_askcall)
	private View ll_askcall;
	@ViewInject(R.id.ll_bottom)
	private View ll_bottom;
	@ViewInject(R.id.gridview1)
	private GridView gridview1;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.tv_dynamic_empty)
	private TextView tv_dynamic_empty;
	@ViewInject(R.id.tv_photo_empty)
	private TextView tv_photo_empty;
	@ViewInject(R.id.tv_askcall)
	private TextView tv_askcall;
	@ViewInject(R.id.tv_addfriend)
	private TextView tv_addfriend;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_gender)
	private ImageView iv_gender;
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_birthday)
	private TextView tv_birthday;
	@ViewInject(R.id.tv_constellation)
	private TextView tv_constellation;
	@ViewInject(R.id.tv_dosomething)
	private TextView tv_dosomething;
	@ViewInject(R.id.tv_need)
	private TextView tv_need;
	@ViewInject(R.id.tv_have)
	private TextView tv_have;
	@ViewInject(R.id.tv_like)
	private TextView tv_like;
	@ViewInject(R.id.tv_hate)
	private TextView tv_hate;
	@ViewInject(R.id.tv_role)
	private TextView tv_role;
	@ViewInject(R.id.tr_dosomething)
	private View tr_dosomething;
	@ViewInject(R.id.tr_have)
	private View tr_have;
	@ViewInject(R.id.tr_need)
	private View tr_need;
	/**
	 * Built lazily by openMenu. Its dismiss listener sets this back to null, so each opening
	 * builds a new popup with the current userId and isFriend.
	 */
	private InformPopupwindow popupwindow;
	/**
	 * Taken from the "info" intent extra and null when the page was opened with only a "userId"
	 * extra. The avatar, add-friend dialog, chat screen and voice call all read it.
	 */
	private NearbyInfo info;
	/**
	 * Stays null until the first profile response arrives, so a head tap does nothing before then.
	 * It is replaced on every onResume fetch.
	 */
	private CommunityUserInfo userInfo;
	private String userId = "";
	/**
	 * The value 2 is also set when isFriend confirms a friendship and gives the menu icon. Any
	 * other value disables the top-right button in setView.
	 */
	private int from;// 判断打开的不同情况,1是自己，非1他人
	private String nickName = "";
	/**
	 * Starts false and becomes true when isMyFriend reports a friend, or when openMenu runs with
	 * from equal to 2.
	 */
	private boolean isFriend = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be injected before any method below touches them. getIntentData must run
		// before setView and the requests, because they read from and userId.
		ViewUtils.inject(this.context);
		getIntentData();
		setView();
		isFriend();
		getDynamic();
		getAlbums();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching here means that coming back from SetInformationActivity, opened from the
		// top-right button, redraws the page with the latest profile.
		getUserInfoDataByUserId();
	}


	private void setView() {
		if (top_left != null && top_right != null) {
			top_left.setVisibility(View.VISIBLE);
			top_right.setVisibility(View.VISIBLE);
		}
		// Own profile: edit icon, no bottom action bar, and a header filled from the logged-in
		// user instead of the server response.
		if (from == 1) {
			top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.update, 0);
			ll_bottom.setVisibility(View.GONE);

			User user = UserData.getUser();
			if (user != null) {
				Log.e("头像iv2", "" + UserData.getUser().getUserFace());
				Glide.with(FriendsInformationActivity.this)
						.load(UserData.getUser().getUserFace()).into(iv_head);
				nickName = UserData.getUser().getUserRemark();
				if (Util.isNull(nickName)) {
					nickName = UserData.getUser().getNickName();
				}
				if (TextUtils.isEmpty(nickName)) {
					nickName = Util.getNo_pUserId(UserData.getUser().getUserId());
				}
				// The displayed name comes from getUsername's chain (remark, nickname, name,
				// userId), passed through Util.getNo_pUserId.
				tv_name.setText(Util.getNo_pUserId(getUsername()));
			}
		} else if (from == 2) {
			top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.community_find_menu, 0);
		} else {
			// Strangers get a disabled top-right button until isFriend enables it on a positive
			// answer.
			top_right.setEnabled(false);
		}
		// When a NearbyInfo was passed, its avatar is loaded, even over the own-profile avatar set
		// above.
		if (info != null) {
			Log.e("头像iv33", "" + info.getUserFace());
			Glide.with(FriendsInformationActivity.this)
					.load(info.getUserFace())
					.into(iv_head);
		}
	}

	private void getIntentData() {
		Intent i = getIntent();
		// Without the extra, from keeps its default 0 and the page acts as another user's profile.
		if (i.hasExtra("from")) {
			from = i.getIntExtra("from", 0);
		}
		if (i.hasExtra("info")) {
			info = (NearbyInfo) i.getSerializableExtra("info");
			userId = info.getUserId();// 先记录下userId
		}

		// Own profile always uses the logged-in user's id, whatever extras were passed.
		if (from == 1) {
			userId = UserData.getUser().getUserId();
		} else {
			// Without a NearbyInfo, the id must come from the plain "userId" extra.
			if (Util.isNull(info)) {
				userId = i.getStringExtra("userId");
				Log.e("userId",userId + "");
			} else {
				userId = info.getUserId();
			}

		}

	}

	@OnClick({ R.id.ll_addfriend, R.id.top_right,R.id.iv_head, R.id.ll_askcall })
	public void click(View v) {
		switch (v.getId()) {
		// On the own profile this opens the editor with the fetched userInfo. Otherwise it toggles
		// the popup menu.
		case R.id.top_right:
			if (from == 1) {
				Util.showIntent(context, SetInformationActivity.class, new String[] { "info" }, new Serializable[] { userInfo });
			} else {
				openMenu();
			}
			break;
		case R.id.iv_head:
			ArrayList<String> arrayList = new ArrayList<String>();
			if (userInfo != null){
				String userFace = userInfo.getUserFace();
				if (!TextUtils.isEmpty(userFace)){
					// Removes every "_97" from the face URL, then shows the single image full
					// screen starting at index 0.
					userFace = userFace.replace("_97","");
					System.out.println(userFace);
					arrayList.add(userFace);
					new PicViewpagerPopup(context,arrayList,0,true,null);
				}
			}
			break;
		case R.id.ll_addfriend:
			// The friend request dialog is built from the passed NearbyInfo, not from the fetched
			// profile.
			DialogUtil.showApplyDialog(context, false, info);
			break;
		case R.id.ll_askcall:
			// The chat screen gets the same info and the current from value.
			Util.showIntent(context, FriendChatActivity.class, new String[] {
					"info", "from" }, new Serializable[] { info, from });
			break;

		default:
			break;
		}
	}

	private void openMenu() {
		// The popup is created only when none exists. Mode 2 forces isFriend to true so the menu
		// is built for a friend.
		if (popupwindow == null) {
			if (from == 2) {
				isFriend = true;
			}
			popupwindow = new InformPopupwindow(context, top_right, userId,
					isFriend);
		}
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupwindow = null;
			}
		});
		// Pressing the button while the popup is open closes it, and the dismiss listener then
		// clears the reference.
		if (popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			popupwindow.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same popup as the top-right button. It returns false and
		// skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openMenu();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void isFriend() {
		// Asks the server whether userId is the logged-in user's friend. A "message" of "0" means
		// no; any other value means yes.
		NewWebAPI.getNewInstance().isMyFriend(userId,
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack(){
					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String code = map.get("code");
						if (code.equals("200")) {
							String myFriend = map.get("message");

							if (!myFriend.equals("0")) {
								// 已经是好友，打电话
								isFriend = true;
								// Switching to mode 2 changes what openMenu builds and what click
								// does. It also enables the menu button that setView disabled for
								// strangers.
								from = 2;
								top_right
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												0,
												R.drawable.community_find_menu,
												0);
								top_right.setEnabled(true);
								ll_addfriend.setVisibility(View.GONE);
								ll_askcall.setVisibility(View.VISIBLE);
								// Passes the new status to the album adapter that getAlbums
								// created, so the grid can reflect it.
								if (padapter != null) {
									padapter.setMyFriend(isFriend);
								}

							} else {
								// 不是好友，添加朋友
								ll_askcall.setVisibility(View.GONE);
								ll_addfriend.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	private void getUserInfoDataByUserId() {
		Log.e("userId",userId + "");
		NewWebAPI.getNewInstance().getUserInfoDataByUserId(userId,
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						Log.e("getUserInfoDataByUserId","返回数据"+result.toString());

						userInfo = JsonUtil.getPerson(result.toString(),
								CommunityUserInfo.class);
						// If the response cannot be parsed into a profile, a minimal one holding
						// only the passed user's id and nickname is built instead.
						if (userInfo == null && info != null){
							userInfo = new CommunityUserInfo();
							userInfo.setUserId(info.getUserId());
							userInfo.setNickName(info.getNickName());
						}
						String code,message;
						// When both the parsed profile and info are null, getCode throws a
						// NullPointerException here, and the callback logs it and stops.
						try {
							code = userInfo.getCode();

						} catch (Exception e) {
							Log.e("Exception",e.toString());
							return;
						}
						 message = userInfo.getMessage();
						if ("200".equals(code)) {
							String birthday = userInfo.getBirthday();
							String city = userInfo.getCity();
							String doing = userInfo.getDoing();
							String hasResources = userInfo.getHasResources();
							String needResources = userInfo.getNeedResources();
							String nickName = userInfo.getNickName();
							String remark = userInfo.getUserRemark();
							String sex = userInfo.getSex();
							String signature = userInfo.getSignature();
							String userFace = userInfo.getUserFace();
							// The server's id replaces the field, so later menu and request calls
							// use it.
							userId = userInfo.getUserId();
							String showLevel = userInfo.getShowLevel();
							String ihate = userInfo.getIhate();
							String ilike = userInfo.getIlike();

							if (TextUtils.isEmpty(ilike)){
								ilike = "不公开";
							}
							if (TextUtils.isEmpty(ihate)){
								ihate = "不公开";
							}
							tv_like.setText(ilike);
							tv_hate.setText(ihate);

							// If the profile turns out to be the logged-in user's, the page
							// switches to own mode and redraws the header.
							if (userId.equals(UserData.getUser().getUserId())){
								from = 1;
								setView();
							}
                            String name;
                            // Name precedence is remark, then nickname, then the id passed through
                            // Util.getNo_pUserId.
                            if ( !TextUtils.isEmpty(remark) ) {
								name = remark;
							} else if ( TextUtils.isEmpty(remark) && !TextUtils.isEmpty(nickName) ) {
								name = nickName;
							} else {
								name = Util.getNo_pUserId(userInfo.getUserId());
							}
							tv_name.setText(name);
							top_center.setText("详细资料");
							// A literal "null" string from the server is treated like an empty
							// city.
							if (!TextUtils.isEmpty(city)&&!city.equals("null")) {
								tv_city.setText(city);
							} else {
								tv_city.setText("未知");
							}
							if (!TextUtils.isEmpty(signature)) {
								tv_sign.setText(signature);
							}
							// Date.getYear counts from 1900 and getMonth from 0, hence the +1900
							// and +1. For example, "1990-03-15", if sdfDate parses it, gives year
							// 1990 for age and zodiac and (3, 15) for the constellation. A parse
							// failure keeps the birthday text but leaves age and constellation
							// unchanged.
							if (!TextUtils.isEmpty(birthday)) {
								tv_birthday.setText(birthday);
								try {
									Date date = Configs.sdfDate.parse(birthday);
									int year = date.getYear()+1900;
									tv_age.setText(ConstellationUtil.date2age(year)+"岁");
									tv_constellation.setText(ConstellationUtil.date2Zodica(year)+"  "+ ConstellationUtil.date2Constellation(date.getMonth()+1, date.getDate()));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							if (!TextUtils.isEmpty(sex)) {
								tv_gender.setText(sex);
								// Any non-empty sex other than "女" gets the boy icon.
								if (sex.equals("女")) {
									iv_gender
											.setImageResource(R.drawable.community_girl);
								} else {
									iv_gender
											.setImageResource(R.drawable.community_boy);
								}
							}
							if (TextUtils.isEmpty(doing)) {
								tv_dosomething.setText("不公开");
							} else {
								tv_dosomething.setText(doing);
							}
							if (TextUtils.isEmpty(needResources)) {
								tv_need.setText("不公开");
							} else {
								tv_need.setText(needResources);
							}
							if (TextUtils.isEmpty(hasResources)) {
								tv_have.setText("不公开");
							} else {
								tv_have.setText(hasResources);
							}
							if (!TextUtils.isEmpty(showLevel)) {
								tv_role.setText("系统角色：" + showLevel);
							}

							Log.e("头像iv1",userFace+"");
							if (Util.isNull(userFace)) {
								iv_head.setImageResource(R.drawable.community_image_head_rect);
							} else {
								Glide.with(FriendsInformationActivity.this)
										.load(userFace)
										.into(iv_head);
							}
							// The own profile is also handed to WebUtil.setUserInfo.
							if (userId.equals(UserData.getUser().getUserId())){
								WebUtil.setUserInfo(userInfo);
							}


						} else {
							// For a non-200 code, the server message is shown only when it is
							// non-empty.
							if (!TextUtils.isEmpty(message)) {
								Util.show(message);
							}
						}
					}

				});
	}
	/**
	 * Counts how many of 14 profile fields are non-empty, giving a value from 0 to 14. For example,
	 * a profile with only a nickname and a sex gives 2.
	 */
	private int computeSupplement(CommunityUserInfo info) {
		// Each of the 14 checks adds exactly one, so their order does not change the result.
		int mFinishCount = 0;
		String birthday = info.getBirthday();
		String city = info.getCity();
		String doing = info.getDoing();
		String emotion = info.getEmotion();
		String hasResources = info.getHasResources();
		String needResources = info.getNeedResources();
		String nickName = info.getNickName();
		String sex = info.getSex();
		String sexuality = info.getSexuality();
		String signature = info.getSignature();
		String userFace = info.getUserFace();


		String tag = info.getTag();//标签
		String ihate = info.getIhate();//你的讨厌
		String ilike = info.getIlike();//你的喜好

		if (!TextUtils.isEmpty(birthday)) {
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(city)) {
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(doing)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(emotion)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(hasResources)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(needResources)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(nickName)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(sex)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(sexuality)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(signature)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(userFace)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(tag)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(ihate)){
			mFinishCount+= 1;
		}
		if (!TextUtils.isEmpty(ilike)){
			mFinishCount+= 1;
		}

		return mFinishCount;

	}

	private void getAlbums() {
		final List<AlbumsInfo> albumList = new ArrayList<AlbumsInfo>();
		// The adapter is bound to an empty list at once. The callback then fills that same list in
		// place.
		padapter = new FindPhotoWallAdapter(context, albumList, 1);
		padapter.setMyFriend(isFriend);
		gridview1.setAdapter(padapter);
		NewWebAPI.getNewInstance().getAlbums(
				userId,
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(),
				new WebRequestCallBack(){
					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						String code = map.get("code");
						// An empty or missing "list", or a list with no items, leaves the grid and
						// the empty label as they were.
						if (code.equals("200")) {
							String list = map.get("list");
							if (!TextUtils.isEmpty(list)) {
								List<AlbumsInfo> mlist = JsonUtil.getPersons(
										list,
										new TypeToken<List<AlbumsInfo>>() {
										});
								// The adapter already holds albumList, so clearing and refilling
								// that list followed by notifyDataSetChanged updates the grid.
								// Only the first four albums are kept.
								if (mlist != null && mlist.size() > 0) {
									// 有数据
									albumList.clear();
									// 最多显示4张
									if (mlist.size() > 4) {
										// For example, seven albums returned give indices 0 to 3
										// in the grid.
										for (int i = 0; i < 4; i++) {
											AlbumsInfo info = mlist.get(i);
											albumList.add(info);
										}
									} else {
										albumList.addAll(mlist);
									}
									padapter.notifyDataSetChanged();
									gridview1.setVisibility(View.VISIBLE);
									tv_photo_empty.setVisibility(View.GONE);
								}

							}

						}

					}

					@Override
					public void requestEnd() {
						super.requestEnd();
					}
				});
	}

	private void getDynamic() {

		// The list is only appended to, never cleared. getDynamic runs once from onCreate, so
		// posts are not duplicated.
		final List<UserMessageBoard> gridList = new ArrayList<UserMessageBoard>();
		User user = UserData.getUser();
		final FindInforDynamicAdapter adapter = new FindInforDynamicAdapter(
				context, gridList);
		// Dividers are 0.5 dp, converted to pixels.
		listview.setDividerHeight(Util.dpToPx(0.5f));
		listview.setAdapter(adapter);

		// run builds the request and returns its result. updateUI receives that value and fills
		// the list.
		Util.asynTask(new IAsynTask() {
			@Override
			public void updateUI(Serializable runData) {
				if (runData != null) {
					HashMap<String, List<UserMessageBoard>> map = (HashMap<String, List<UserMessageBoard>>) runData;
					List<UserMessageBoard> mlist = map.get("list");
					if (mlist != null && mlist.size() > 0) {
						// 有数据
						gridList.addAll(mlist);
						adapter.notifyDataSetChanged();
						listview.setVisibility(View.VISIBLE);
						tv_dynamic_empty.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public Serializable run() {
				// With no logged-in user, loginUser is sent as an empty string.
				String loginUser = "";
				if (user != null) {
					loginUser = user.getUserId();
				}
				// Requests only the first page of at most five posts for userId.
				Web web = new Web("/getUserMessageBoard",
						"userId="+userId+"&page=1&size=5&loginUser="+loginUser);
				List<UserMessageBoard> list = web
						.getList(UserMessageBoard.class);

				// The list is wrapped in a HashMap under "list" because run must return a
				// Serializable. updateUI unwraps it with the same key.
				HashMap<String, List<UserMessageBoard>> map = new HashMap<String, List<UserMessageBoard>>();
				map.put("list", list);
				return map;
			}
		});

	}
	/**
	 * Set by getAlbums and read by the isFriend callback to pass the friendship status to the
	 * grid.
	 */
	FindPhotoWallAdapter padapter;


	private final int defaultRequestCode = 123;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.e("权限请求",""+requestCode);
		// Only request code 100 is handled, and only the first result is checked. A grant goes
		// straight to gocallphone; a denial shows a toast.
		switch (requestCode){
			case 100:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					gocallphone();
				}else {
					Toast.makeText(context,"对不起，未取得打电话的权限",Toast.LENGTH_SHORT).show();
				}
		}

	}

	/**
	 * Starts an outgoing voice call screen to the passed user's VoIP account, so it needs a
	 * non-null info.
	 */
	public void gocallphone(){
		Intent intent = new Intent();
		intent.setClass(context, VoIPCallActivity.class);
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", info.getName());
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", info.getVoipAccount());
		intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VOICE);
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
		intent.putExtra("info", info);
		startActivity(intent);
	}

	/**
	 * Both callbacks only log, and only for request code 200.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			// 权限申请成功回调。
			if (requestCode == 200){
				Log.e("申请权限","成功");
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// 权限申请失败回调。
			if (requestCode == 200){
				Log.e("申请权限","失败");
			}
		}
	};

	/**
	 * Returns the logged-in user's first non-null value among remark, nickname, name and id. It
	 * returns "" when there is no user or all four are null.
	 */
	private String getUsername() {
		String readName = "";
		if (UserData.getUser() != null) {
			String remarkName = UserData.getUser().getUserRemark();
			String mnickName = UserData.getUser().getNickName();
			String userName = UserData.getUser().getName();
			String userId = UserData.getUser().getUserId();
			if (!Util.isNull(remarkName)) {// 先判断备注

				readName = remarkName;

			} else if (!Util.isNull(mnickName)) {// 昵称
				readName = mnickName;
			} else if (!Util.isNull(userName)) {
				readName = userName;
			} else if (!Util.isNull(userId)) {
				readName = userId;
			}
		}
		return readName;

	}
}
