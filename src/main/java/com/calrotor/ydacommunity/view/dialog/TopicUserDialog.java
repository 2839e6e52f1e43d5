/*
 * Shows a topic member's profile, built from a JSON object, in a dialog where the viewer can
 * remove, view, mention, report or close. onCreate binds the layout, fills it from json and routes
 * every button to onClick. onClick then either posts a removeUser request, opens another activity
 * or sends a broadcast. The "group_chat_remove" and "group_chat_at" intent actions carry results
 * out of the dialog. The dialog keeps no state beyond its constructor arguments and the bound
 * views.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindReportActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Constructed with the topic id (yunId), the creator's user id and the member's JSON. onCreate
 * reads that JSON by key, so it must hold the keys used there.
 */
public class TopicUserDialog extends Dialog implements
		View.OnClickListener {

	private String yunId;
	private String createUser;
	/**
	 * Member record read by key: userFace, userId, nickName, age, sex, signature and voipAccount.
	 */
	private JSONObject json;
	private View view;
	private Context context;
	private ImageView topic_user_dialog_logo;
	private TextView topic_user_dialog_userId;
	private TextView topic_user_dialog_age;
	private TextView topic_user_dialog_sign;
	private TextView topic_user_dialog_remove;
	private TextView topic_user_dialog_info;
	private TextView topic_user_dialog_at;
	private TextView topic_user_dialog_jb;
	private TextView topic_user_dialog_close;

	public TopicUserDialog(String yunId, String createUser, JSONObject json, Context context) {
		super(context, R.style.Dialog);
		this.yunId = yunId;
		this.json = json;
		this.context = context;
		this.createUser = createUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_topic_user_info_dialog);
		topic_user_dialog_logo = (ImageView) findViewById(R.id.topic_user_dialog_logo);
		topic_user_dialog_userId = (TextView) findViewById(R.id.topic_user_dialog_userId);
		topic_user_dialog_age = (TextView) findViewById(R.id.topic_user_dialog_age);
		topic_user_dialog_sign = (TextView) findViewById(R.id.topic_user_dialog_sign);
		topic_user_dialog_remove = (TextView) findViewById(R.id.topic_user_dialog_remove);
		topic_user_dialog_info = (TextView) findViewById(R.id.topic_user_dialog_info);
		topic_user_dialog_at = (TextView) findViewById(R.id.topic_user_dialog_at);
		topic_user_dialog_jb = (TextView) findViewById(R.id.topic_user_dialog_jb);
		topic_user_dialog_close = (TextView) findViewById(R.id.topic_user_dialog_close);

		BitmapUtils bmUtils = new BitmapUtils(context);
		bmUtils.display(topic_user_dialog_logo, json.getString("userFace"));
		// Shows the id and nickname together, e.g. userId "1001" and nickName "Ann" give
		// "1001(Ann)".
		topic_user_dialog_userId.setText(json.getString("userId") + "(" + json.getString("nickName") + ")");
		topic_user_dialog_age.setText(json.getString("age"));
		// A sex value of "女" switches the age badge to the pink round background; any other value
		// keeps the layout's default.
		if ("女".equals(json.getString("sex")))
			topic_user_dialog_age.setBackgroundResource(R.drawable.community_pink_round_shape);
		topic_user_dialog_sign.setText(json.getString("signature"));
		// The remove button stays visible only when the logged-in user is the topic creator. The
		// next check also hides it on the creator's own entry.
		if (UserData.getUser().getUserId().equals(createUser)) {} else {
			topic_user_dialog_remove.setVisibility(View.GONE);
		}
		if (json.getString("userId").equals(createUser)) {
			topic_user_dialog_remove.setVisibility(View.GONE);
		}
		topic_user_dialog_remove.setOnClickListener(this);
		topic_user_dialog_info.setOnClickListener(this);
		topic_user_dialog_at.setOnClickListener(this);
		topic_user_dialog_jb.setOnClickListener(this);
		topic_user_dialog_close.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.topic_user_dialog_remove) {
			// The progress dialog is captured as final so that both callbacks below can close it.
			final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "正在移除用户...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", UserData.getUser().getUserId());
			params.put("md5Pwd", UserData.getUser().getMd5Pwd());
			// The member to remove is named to the server by voipAccount, while userId and md5Pwd
			// identify the logged-in user.
			params.put("voipAccount", json.getString("voipAccount"));
			params.put("subAccount", CCPConfig.Sub_Account);
			params.put("yunId", yunId);
			NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=removeUser", params, new WebRequestCallBack() {

				@Override
				public void success(Object result) {
					super.success(result);
					if (Util.isNull(result)) {
						Util.show("网络错误！");
					} else {
						JSONObject resultJson = JSON.parseObject(result.toString());
						// Only code 200 counts as success; any other code shows the server's
						// message.
						if (200 != (resultJson.getIntValue("code"))) {
							Util.show(resultJson.getString("message"));
						} else {
							Util.show("移除用户成功！");
							// Tells receivers of the "group_chat_remove" action that the
							// membership changed; the profile dialog itself stays open.
							context.sendBroadcast(new Intent("group_chat_remove"));
							cpd.cancel();
							cpd.dismiss();
						}
					}
				}

				@Override
				public void requestEnd() {
					super.requestEnd();
					// Also closes the progress dialog, which covers the error branches of success
					// that leave it open.
					cpd.cancel();
					cpd.dismiss();
				}
			});
		} else if (v.getId() == R.id.topic_user_dialog_info) {
			// Round-trips the JSON through a string to bind it to NearbyInfo, the object passed to
			// FriendsInformationActivity under "info".
			NearbyInfo tempInfo = JSON.parseObject(json.toJSONString(), NearbyInfo.class);
			Util.showIntent(context, FriendsInformationActivity.class, new String[] { "info", "canCall" }, new Serializable[] {
					tempInfo, 2 });
		} else if (v.getId() == R.id.topic_user_dialog_at) {
			// Broadcasts the member's userId under the "at" extra, then dismisses the dialog.
			Intent intent = new Intent("group_chat_at");
			intent.putExtra("at", json.getString("userId"));
			context.sendBroadcast(intent);
			this.dismiss();
		} else if (v.getId() == R.id.topic_user_dialog_jb) {
			// Opens FindReportActivity with the member's userId; the dialog stays open behind it.
			Util.showIntent(context, FindReportActivity.class, new String[] { "userId" }, new String[] { json
					.getString("userId") });
		} else if (v.getId() == R.id.topic_user_dialog_close) {
			this.dismiss();
		}
	}
}
