/*
 * Builds a drop-down popup with one tappable row for each entry of the parallel strs and rids
 * arrays, shown under the anchor view by show(). Row 0 opens PublicshActivity unless the current
 * user is blocked, in which case a toast appears instead; row 1 opens FriendsAddActivity. The
 * popup takes focus and closes on outside touches, Back or Menu.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendsAddActivity;
import com.calrotor.ydacommunity.activity.topic.PublicshActivity;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.Util;

public class ChatPopupwindow extends PopupWindow {

	private View v;
	/**
	 * strs and rids are read by the same index, so both arrays must keep the same length and
	 * order.
	 */
	private String[] strs = {"创建话题", "添加朋友"};
	private int[] rids = {R.drawable.community_new_friend_create_topic, R.drawable.community_new_friend_add_friend};

	@SuppressLint("NewApi")
	public ChatPopupwindow(final Context context, View v) {
		super(context);
		this.v = v;
		LinearLayout view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.community_custom_newfriend_list_popupwindow, null);
		for(int i = 0; i < strs.length; i++) {
			TextView tv = (TextView)LayoutInflater.from(context).inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			tv.setBackground(null);
			tv.setTextColor(Color.WHITE);
			tv.setCompoundDrawablesWithIntrinsicBounds(rids[i], 0, 0, 0);
			tv.setCompoundDrawablePadding(Util.dpToPx(10));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Util.dpToPx(0.5f), Util.dpToPx(0.5f), Util.dpToPx(0.5f), 0);
			tv.setLayoutParams(params);
			view.addView(tv);
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(index == 0) {
						User user = UserData.getUser();
						// Blocked only when levelId is exactly "2" and the parsed shop type is
						// below 3; e.g. level "2" with shop type "1" shows the toast, while shop
						// type "3" or any other level opens the publish screen.
						if("2".equals(user.getLevelId()) && 3 > Util.getInt(user.getShopTypeId())) {
							Util.show("普通会员不能创建话题，选择一个话题加入讨论吧！");
						} else {
							Util.showIntent(context, PublicshActivity.class);
						}
					} else if(1 == index) { //添加朋友
						Util.showIntent(context, FriendsAddActivity.class);
					}
				}
			});
		}
		
        setAnimationStyle(R.style.set_popup_animation);
        setWidth(Util.dpToPx(170));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        
        // The content view must be focusable in touch mode so it receives the key events handled
        // below.
        view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						dismiss();
						break;

					case KeyEvent.KEYCODE_BACK:
						dismiss();
						break;
					}
				}
				
				// Returns true for every key, so all key events reaching the content view are
				// consumed, not only Menu and Back.
				return true;
			}
		 });
	}
	
	public void show() {
		showAsDropDown(v, 0, 0);
	}
}
