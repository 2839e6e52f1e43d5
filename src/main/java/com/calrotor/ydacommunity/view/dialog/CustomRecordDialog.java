/*
 * Shows a three-item action menu (send message, voice chat, delete messages) for a nearby-contact
 * record, titled with the contact's nickname or, when that is empty, its user id. The constructor
 * fires an asynchronous friend check that may clear the isFriend flag, and the voice-chat item
 * reads that flag when tapped. The delete item removes the current user's stored chat messages and
 * record rows for the contact's voip account, then broadcasts so other screens refresh. Every tap
 * ends by dismissing the dialog.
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

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.Map;

public class CustomRecordDialog extends Dialog {
	private String[] strs = { "发消息", "语音聊天", "删除消息" };
	private Context context;
	private NearbyInfo info;
	/**
	 * Starts true and is only ever set false by the server reply, so the voice-chat item passes
	 * its check until that reply arrives.
	 */
	private boolean isFriend = true;

	public CustomRecordDialog(Context context, NearbyInfo info) {
		super(context, R.style.CustomDialog);
		this.info = info;
		this.context = context;
		isFriend();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_list_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		LinearLayout ll_dialog_list = (LinearLayout) findViewById(R.id.ll_dialog_list);
		String name = info.getNickName();
		if (TextUtils.isEmpty(name)) {
			name = info.getUserId();
		}
		tv_dialog_title.setText(Util.getNo_pUserId(name));
		// The bound of 3 matches the three labels in strs, so adding a label needs this count
		// raised too.
		for (int i = 0; i < 3; i++) {
			TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Puts a 0.5dp gap above each item.
			params.setMargins(0, Util.dpToPx(0.5f), 0, 0);
			tv.setLayoutParams(params);
			// Copied to a final local so the anonymous listener can capture which row it belongs
			// to.
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (index) {
					case 1:
						if (!isFriend) {
							Util.show("对方不是好友！");
							return;
						}
						break;
					case 2:
						try {
							// Both deletes are scoped to the logged-in user. Message rows match on
							// sessionId and record rows on voipAccount, and both are compared with
							// the contact's voip account.
							DbUtils.create(App.getContext()).delete(IMChatMessageDetail.class, WhereBuilder.b("myUserId", "=", UserData.getUser().getUserId()).and("sessionId", "=", info.getVoipAccount()));
							DbUtils.create(App.getContext()).delete(NearbyInfo.class, WhereBuilder.b("myUserId", "=", UserData.getUser().getUserId()).and("voipAccount", "=", info.getVoipAccount()));
							Intent intent = new Intent("com.yda.intent.im.recive");
							context.sendBroadcast(intent);
							// the record list reloads on this one
							context.sendBroadcast(new Intent("com.yda.intent.im.recive.record"));
						} catch (DbException e) {
							e.printStackTrace();
						}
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

	/**
	 * 判断是否是好友
	 */
	private void isFriend() {
		NewWebAPI.getNewInstance().isMyFriend(info.getUserId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {

			@Override
			public void success(Object result) {
				super.success(result);
				Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
				// The flag flips only when code is "200" and message is "0"; any other reply
				// leaves it true.
				if (map.get("code").equals("200") && map.get("message").equals("0")) {
					isFriend = false;
				}
			}
		});
	}
}
