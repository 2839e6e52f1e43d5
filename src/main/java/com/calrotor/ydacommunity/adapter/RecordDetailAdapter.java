/*
 * Draws each row of a friend-request or record list from a shared item list and wires taps to
 * actions on that row's item. When mode is 0, tapping a pending request opens a three-item dialog:
 * view the sender's profile, accept or refuse. Accepting or refusing goes to the server through
 * refusalOrAgreeFriend. Otherwise tapping a row offers to delete that record from the local
 * database. After a successful accept, refuse or delete, the owning fragment's fragementOnResume
 * reloads the list.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.fragment.BaseReceiverFragment;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.RecordInfo;
import com.calrotor.ydacommunity.model.RecordReceiveInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.dialog.CustomListDialog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Shows the rows of one of two record lists. mode 0 means the list holds RecordReceiveInfo items,
 * which tapping can agree to or refuse; any other value means RecordInfo items, which tapping can
 * delete.
 */
public class RecordDetailAdapter extends NewBaseAdapter {
	/**
	 * Chooses the model type cast in getView and which click behaviour and text layout each row
	 * gets.
	 */
	private int mode;
	/**
	 * Told to reload through fragementOnResume after a row is deleted or a request is answered.
	 */
	private BaseReceiverFragment fragment;

	public RecordDetailAdapter(Context c, List list, int mode,
			BaseReceiverFragment fragment) {
		super(c, list);
		this.mode = mode;
		this.fragment = fragment;
	}

	public View getView(int position, View v, ViewGroup parent) {
			// Rows are recycled, so lookups run only when a new row is inflated; later calls reuse
			// the ViewCache kept in the view's tag.
			if(v==null){
				ViewCache cache = new ViewCache();
				v = inflater.inflate(R.layout.community_record_message_item, null);
				cache.iv_message = (ImageView)v.findViewById(R.id.iv_message);
				cache.tv_unread = (TextView) v.findViewById(R.id.tv_unread);
				cache.tv_message_name = (TextView)v.findViewById(R.id.tv_message_name);
				cache.tv_message_time = (TextView) v.findViewById(R.id.tv_message_time);
				cache.tv_message_message = (TextView)v.findViewById(R.id.tv_message_message);
				cache.iv_arrows = v.findViewById(R.id.iv_arrows);
				v.setTag(cache);
			}
			ViewCache cache = (ViewCache)v.getTag();
			String name = "";
			String time = "";
			String userFace = "";
			String message = "";
			String userId = "";
			String status = "";
			// The cast must match mode. A list of the other model type throws ClassCastException
			// here.
			if(mode == 0){
				// Declared final so the dialog callbacks act on this position's item even after
				// the row view is reused for another position.
				final RecordReceiveInfo info = (RecordReceiveInfo)list.get(position);
				name = info.getName();
				time = info.getTime();
				userFace = info.getUserFace();
				message = info.getMessage();
				userId = info.getUserId();
				status = info.getStatus();
				String shownName = name;
				if(TextUtils.isEmpty(shownName)){
					shownName = Util.getNo_pUserId(userId);
				}
				// Copied into a final local so the anonymous listener can capture it; an empty
				// name falls back to the id formatted by Util.getNo_pUserId.
				final String dialogTitle = shownName;
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						new CustomListDialog(context, dialogTitle, new String[]{"查看资料","同意申请","拒绝申请"}, new CustomListDialog.OnItemClick() {
							public void itemClick(AdapterView<?> parentView, View itemView, int position,long id) {
								switch (position) {
								case 0:
									NearbyInfo nearbyInfo = new NearbyInfo();
									nearbyInfo.setUserId(info.getUserId());
									nearbyInfo.setUserFace(info.getUserFace());
									Util.showIntent(context, FriendsInformationActivity.class,
											new String[] { "info" },
											new Serializable[] { nearbyInfo });
									break;
								case 1:
									refusalOrAgreeFriend(context, info, "agree");
									break;
								case 2:
									refusalOrAgreeFriend(context, info, "refusal");
									break;
								}
							}
						}).show();
					}
				};
				// only pending requests can be handled
				if(status.equals("1")){
					v.setOnClickListener(onClickListener);
				}else{
					// Clears any listener left by the item this recycled row showed before, so a
					// handled request cannot reopen the dialog.
					v.setOnClickListener(null);
				}
			}else{
				final RecordInfo info = (RecordInfo)list.get(position);
				name = info.getName();
				time = info.getTime();
				userFace = info.getUserFace();
				message = info.getMessage();
				userId = info.getUserId();
				status = info.getStatus();
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						new CustomDialog("删除", "是否删除本条申请？", context, "取消", "确定", null, new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// Deletes the record row by its id through xUtils DbUtils,
									// then reloads; on DbException only the stack trace is printed
									// and the list is not reloaded.
									DbUtils.create(context).deleteById(RecordInfo.class, info.getId());
									fragment.fragementOnResume();
								} catch (DbException e) {
									e.printStackTrace();
								}
						
							}
						}).show();
					}
				};
				v.setOnClickListener(onClickListener);
			}
			// Hidden on every bind, so no row in either mode shows the unread marker.
			cache.tv_unread.setVisibility(View.GONE);
			AnimeUtil.getImageLoad().displayImage(userFace, cache.iv_message,AnimeUtil.getImageRectOption());
			
			if(TextUtils.isEmpty(name)){
				name = Util.getNo_pUserId(userId);
			}
			cache.tv_message_name.setText(Util.getNo_pUserId(name));
			
			if(mode ==0){
				String str = "";
				// Status 1, 2 or 3 picks one of three labels; any other value leaves the time
				// field empty.
				switch (Util.getInt(status)) {
				case 1:
					str = "未通过";
					break;
				case 2:
					str = "已通过";
					break;
				case 3:
					str = "已拒绝";
					break;
				}
				cache.tv_message_time.setText(str);
				cache.tv_message_message.setText("我想加你为好友！");
			}else{
				if(!TextUtils.isEmpty(time)){
					// Rewrites the stored time between the two date patterns before
					// Util.friendly_time formats it for display.
					time = Util.formatDateTime("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", time);
					cache.tv_message_time.setText(Util.friendly_time(time));
				}
				
				if(!TextUtils.isEmpty(message)){
					cache.tv_message_message.setText(message);
				}
			}
			String shownName = name;
			if(TextUtils.isEmpty(shownName)){
				
			}
			// Replaces any long-click listener on the recycled view; returning false leaves the
			// long press unconsumed.
			v.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					return false;
				}
			});
		return v;
	}
	/**
	 * Sends the request id, the action ("agree" or "refusal") and the signed-in user's id and
	 * password hash. A reply code of "200" reloads the list and broadcasts a friend-change action.
	 * Any other code shows the server's message when it is non-empty.
	 */
	private void refusalOrAgreeFriend(final Context context,final RecordReceiveInfo info,final String type){
		NewWebAPI.getNewInstance().refusalOrAgreeFriend(info.getId(),
				type, UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
						String message = map.get("message");
						if (map.get("code").equals("200")) {
							fragment.fragementOnResume();
							if(type.equals("agree")){
							}
							Intent intent = new Intent("com.yda.action.friend.change");
							context.sendBroadcast(intent);
						} else {
							if (!TextUtils.isEmpty(message)) {
								Util.show(message);
							}
						}
					}
		});
	}
	/**
	 * Holds one row's child views so getView finds them only once per inflated row.
	 */
	class ViewCache{
		private ImageView iv_message;
		private TextView tv_unread;
		private TextView tv_message_name;
		private TextView tv_message_time;
		private TextView tv_message_message;
		private View iv_arrows;
		
	}
}
