/*
 * Builds a drop-down menu of friend actions anchored to a given view. Each label in strs becomes a
 * row with the matching icon from rids, and a row's click is routed by its index. Row 0 opens
 * SetSignActivity with the target userId. Row 1 sends a delete-friend request with the current
 * user's id and hashed password, shows any server message and, on code "200", broadcasts the
 * friend-change action. The blacklist helpers use the same request and reply handling and share
 * isBlack and tv_blacklist. Construct it, then call show().
 */
package com.calrotor.ydacommunity.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.set.SetSignActivity;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.Map;

/**
 * 下拉弹出的好友操作菜单列表
 */
public class InformPopupwindow extends PopupWindow {
	/**
	 * strs and rids are matched by index: row i uses strs[i] and rids[i], and the click switch
	 * keys on i, so both arrays must keep the same length and order.
	 */
	private String[] strs = new String[] { "修改备注", "删除好友" };
	private int[] rids = new int[] { R.drawable.community_record,
			R.drawable.community_friend_delete };
	/**
	 * Set by userInBlacklist from the server reply; true when the reply reports the user as
	 * present.
	 */
	private boolean isBlack = false;
	private Context context;
	/**
	 * The row whose label userInBlacklist rewrites; the constructor assigns it only for index 3.
	 */
	private TextView tv_blacklist;
	/**
	 * Anchor view used by show().
	 */
	private View v;

	public InformPopupwindow(final Context context, View v,
			final String userId, boolean isFriend) {
		super(context);
		this.context = context;
		this.v = v;
		final LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.community_custom_list_popupwindow, null);
		for (int i = 0; i < strs.length; i++) {
			final TextView tv = (TextView) LayoutInflater.from(context)
					.inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			tv.setCompoundDrawablesWithIntrinsicBounds(rids[i], 0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each row gets a 0.5dp top margin, separating it from the row above.
			params.setMargins(0, Util.dpToPx(0.5f), 0, 0);
			tv.setLayoutParams(params);
			view.addView(tv);
			if (i == 3) {
				tv_blacklist = tv;
			}
			// For non-friends, rows 0 and 1 are hidden rather than left out, so row indices still
			// match positions in strs.
			if (!isFriend) {
				if (i == 1 || i == 0) {
					tv.setVisibility(View.GONE);
				}
			}
			// Copied into a final local so each anonymous listener captures its own row's index.
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (index) {
					case 0:
						Util.showIntent(context, SetSignActivity.class,
								new String[] { "userId" },
								new String[] { userId });
						break;
					case 1:
						NewWebAPI.getNewInstance().deleteFriend(userId,
								UserData.getUser().getUserId(),
								UserData.getUser().getMd5Pwd(),
								new WebRequestCallBack() {

									@Override
									public void success(Object result) {
										Map<String, String> map = JsonUtil
												.getNewApiJson(result
														.toString());
										String message = map.get("message");
										if (!TextUtils.isEmpty(message)) {
											Util.show(message);
										}
										// The code is compared as a string. The broadcast goes out
										// only on "200", while a non-empty message is shown
										// whatever the code.
										if (map.get("code").equals("200")) {
											context.sendBroadcast(new Intent(
													"com.yda.action.friend.change"));
										}

									}
								});
						break;
					}
					// Every row click closes the menu, including row 1 before its request returns;
					// the reply callback uses the captured context, not the popup.
					dismiss();
				}
			});
		}

		this.setAnimationStyle(R.style.set_popup_animation);
		this.setWidth(Util.dpToPx(170));
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with focusable and outside-touchable so that
		// touches outside the window dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);

		// The content view takes focus in touch mode so its key listener receives Back and Menu.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:// 监听按键
						dismiss();
						break;
					case KeyEvent.KEYCODE_BACK:// 监听按键
						dismiss();
						break;
					}
				}
				// Returns true for every key, so the popup consumes all key events while it has
				// focus; only Back and Menu on key-down close it.
				return true;
			}
		});
	}

	/**
	 * Opens directly below the anchor given to the constructor, with no offset.
	 */
	public void show() {
		showAsDropDown(v, 0, 0);
	}

	/**
	 * 加入黑名单
	 * 
	 * @param userId
	 *            被加入的用户Id
	 */
	private void addBlacklist(String userId) {
		NewWebAPI.getNewInstance().addBlacklist(userId,
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {

					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						if (!TextUtils.isEmpty(message)) {
							Util.show(message);
						}
						if (map.get("code").equals("200")) {
							context.sendBroadcast(new Intent(
									"com.yda.action.friend.change"));
						}
					}

				});
	}

	/**
	 * 取消黑名单
	 * 
	 * @param userId
	 */
	private void cancelBlacklist(String userId) {
		NewWebAPI.getNewInstance().cancelBlacklist(userId,
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {

					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						if (!TextUtils.isEmpty(message)) {
							Util.show(message);
						}
						if (map.get("code").equals("200")) {
							context.sendBroadcast(new Intent(
									"com.yda.action.friend.change"));
						}
					}

				});
	}

	/**
	 * 用户是否在黑名单里
	 * 
	 * @param userId
	 */
	private void userInBlacklist(String userId) {
		NewWebAPI.getNewInstance().userInBlacklist(userId,
				UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {

					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil
								.getNewApiJson(result.toString());
						String message = map.get("message");
						// On code "200" the message text decides the state: exactly "存在" marks the
						// user as blacklisted and gives the row the remove label, while any other
						// message gives it the add label. Other codes only show the message.
						if (map.get("code").equals("200")) {
							if ("存在".equals(message)) {
								isBlack = true;
								tv_blacklist.setText("移出黑名单");
							} else {
								tv_blacklist.setText("加入黑名单");
								isBlack = false;
							}
						} else {
							if (!TextUtils.isEmpty(message)) {
								Util.show(message);
							}
						}
					}

				});
	}
}
