/*
 * Builds the personal menu: a header with the current user's avatar, name and signature, and rows
 * that each open one screen. A single click listener switches on the view id, launches the
 * matching activity with extras built from UserData, then dismisses. The signature is fetched
 * asynchronously from the constructor. When the reply arrives it fills tv_sign and the signature
 * field, which the signature row later passes to SetSignActivity. Back and Menu also dismiss;
 * show() opens the menu below the anchor.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.set.SetActivity;
import com.calrotor.ydacommunity.activity.set.SetPhotoActivity;
import com.calrotor.ydacommunity.activity.set.SetPhotoDetailActivity;
import com.calrotor.ydacommunity.activity.set.SetSignActivity;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.Map;

/**
 * 弹出的个人菜单列表选择框
 */
public class SetPopupwindow extends PopupWindow {
	private View v;
	/**
	 * Starts empty and is replaced only by a successful, non-empty signature reply, so opening the
	 * signature editor before the reply arrives passes "".
	 */
	private String signature = "";

	public SetPopupwindow(final Context context, View v) {
		super(context);
		this.v = v;
		View view = LayoutInflater.from(context).inflate(
				R.layout.community_set_popupwindow, null);
		View mine = view.findViewById(R.id.mine);
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
		TextView tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic);
		TextView tv_myphoto = (TextView) view.findViewById(R.id.tv_myphoto);
		TextView tv_photowall = (TextView) view.findViewById(R.id.tv_photowall);
		TextView tv_signature = (TextView) view
				.findViewById(R.id.tv_signature);
		TextView tv_set = (TextView) view.findViewById(R.id.tv_set);
		// Only starts the request; the callback writes tv_sign later, whenever the reply comes
		// back, possibly after the popup is already shown.
		getNewSignature(tv_sign);
		AnimeUtil.getImageLoad().displayImage(
				UserData.getUser().getUserFace(), iv_head,
				AnimeUtil.getImageRectOption());
		// Falls back to the user id when the nickname is empty; the result is then passed through
		// Util.getNo_pUserId before display.
		String name = UserData.getUser().getNickName();
		if (TextUtils.isEmpty(name)) {
			name = UserData.getUser().getUserId();
		}
		tv_name.setText(Util.getNo_pUserId(name));

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// "from" is sent as the integer 1, boxed as a Serializable.
				case R.id.mine:
					Util.showIntent(context,
							FriendsInformationActivity.class,
							new String[] { "from" }, new Serializable[] { 1 });
					break;
				case R.id.tv_signature:
					Util.showIntent(context, SetSignActivity.class,
							new String[] { "sign" },
							new String[] { signature });
					break;
				case R.id.tv_dynamic:
					// Builds a UserMessageBoard from the current user's id, face and nickname,
					// which FindDynamicUserActivity receives under "info".
					String userId = UserData.getUser().getUserId();
					String userFace = UserData.getUser().getUserFace();
					String nickName = UserData.getUser().getNickName();
					UserMessageBoard info = new UserMessageBoard();
					info.setUserId(userId);
					info.setUserFace(userFace);
					info.setNickName(nickName);
					Util.showIntent(context, FindDynamicUserActivity.class,
							new String[] { "info" },
							new Serializable[] { info });
					break;
				case R.id.tv_set:
					Util.showIntent(context, SetActivity.class);
					break;
				case R.id.tv_myphoto:
					Util.showIntent(context, SetPhotoActivity.class);
					break;
				case R.id.tv_photowall:
					Util.showIntent(context, SetPhotoDetailActivity.class);
					break;
				}
				// Runs after every branch, so each wired view closes the menu once its screen is
				// launched.
				dismiss();
			}
		};
		// The same listener serves all six views; its switch tells them apart by id.
		mine.setOnClickListener(clickListener);
		tv_signature.setOnClickListener(clickListener);
		tv_dynamic.setOnClickListener(clickListener);
		tv_myphoto.setOnClickListener(clickListener);
		tv_photowall.setOnClickListener(clickListener);
		tv_set.setOnClickListener(clickListener);

		this.setAnimationStyle(R.style.set_popup_animation);
		this.setWidth(Util.dpToPx(170));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, with focusable and outside-touchable, lets a touch outside the
		// menu close it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);

		// Needed for the key listener to receive Back and Menu while the popup has focus.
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
				// Every key event is consumed; only Back and Menu on key-down dismiss.
				return true;
			}
		});
	}

	public void show() {
		showAsDropDown(v, 0, 0);
	}
	
	/**
	 * 获得签名
	 */
	private void getNewSignature(final TextView tv) {
		// With no current user no request is sent, and tv_sign keeps whatever the layout gave it.
		User user = UserData.getUser();
		if (user != null) {
			NewWebAPI.getNewInstance().getNewSignature(user.getUserId(),
					user.getMd5Pwd(), new WebRequestCallBack() {

						@Override
						public void success(Object result) {
							super.success(result);
							Map<String, String> map = JsonUtil
									.getNewApiJson(result.toString());
							String code = map.get("code");
							String message = map.get("message");
							// On "200" a non-empty message is taken as the signature and shown; an
							// empty one leaves both the field and tv_sign unchanged. Other codes
							// pass a non-empty message to Util.show.
							if (code.equals("200")) {
								if (!TextUtils.isEmpty(message)) {
									signature = message;
									tv.setText(message);
								}
							} else {
								if (!TextUtils.isEmpty(message)) {
									Util.show(message);
								}
							}
						}

						@Override
						public void fail(Throwable e) {
							super.fail(e);
						}

					});
		}
	}
}
