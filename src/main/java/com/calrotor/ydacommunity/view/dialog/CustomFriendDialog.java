/*
 * Shows an action dialog for one friend, titled with the nickname or the user id when the nickname
 * is empty, with rows that open SetSignActivity, open FindDynamicUserActivity or delete the
 * friend. Rows 0 and 1 pass the friend's data as intent extras. Row 2 sends a delete request
 * through NewWebAPI with the current user's id and getMd5Pwd value, and on code "200" broadcasts a
 * friend-change action. Each tap dismisses the dialog.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.set.SetSignActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.Map;

public class CustomFriendDialog extends Dialog {

	private Context context;
	private NearbyInfo info;
	private String[] strs = {"修改备注", "查看动态", "删除好友"};

	public CustomFriendDialog(Context context, NearbyInfo info) {
		super(context, R.style.CustomDialog);
		this.info = info;
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_list_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);

		TextView tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);
		LinearLayout ll_dialog_list = (LinearLayout)findViewById(R.id.ll_dialog_list);
		String name = info.getNickName();
		// Falls back to the user id when the nickname is null or empty, so a friend without a
		// nickname still gets a title.
		if(TextUtils.isEmpty(name)) {
			name = info.getUserId();
		}
		tv_dialog_title.setText(Util.getNo_pUserId(name));
		for(int i = 0; i < strs.length; i++) {
			TextView tv = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Util.dpToPx(0.5f), 0, 0);
			tv.setLayoutParams(params);
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (index) {
					case 0: //修改备注
						Util.showIntent(context, SetSignActivity.class, new String[] {"userId"}, new String[] {info.getUserId()});
						break;

					case 1: //查看动态
						// The dynamic screen receives a UserMessageBoard under "info" rather than
						// the NearbyInfo, so these four fields are copied across.
						UserMessageBoard board = new UserMessageBoard();
						board.setUserId(info.getUserId());
						board.setUserFace(info.getUserFace());
						board.setNickName(info.getNickName());
						board.setUserRemark(info.getUserRemark());
						Util.showIntent(context, FindDynamicUserActivity.class, new String[] {"info"}, new Serializable[] {board});
						break;

					case 2: //删除好友
						NewWebAPI.getNewInstance().deleteFriend(info.getUserId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack(){
							@Override
							public void success(Object result) {
								// Only the code field decides the outcome: "200" broadcasts the
								// change, and any other code shows the server message when it is
								// non-empty.
								Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
								String message = map.get("message");
								if(map.get("code").equals("200")) { //删除成功
									// The dialog updates no list itself; any refresh is left to
									// receivers of this broadcast.
									context.sendBroadcast(new Intent("com.yda.action.friend.change"));
								} else {
									if(!TextUtils.isEmpty(message)) {
										Util.show(message);
									}
								}
							}
						});
						break;

					default:
						break;
					}
					dismiss();
				}
			});
			ll_dialog_list.addView(tv);
		}
	}
}
