/*
 * Binds CallRecordInfo entries into the shared message-row layout, showing the caller's face,
 * name, a friendly start time and the call length in seconds. Tapping a row asks for confirmation,
 * then asks the server to delete that record using the current user's id and md5Pwd. On success
 * the adapter does not edit its own list. It broadcasts an Intent whose action is
 * CallRecordFragment.TAG, so whatever receives that broadcast has to reload the records. A failed
 * request only shows a toast.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.fragment.CallRecordFragment;
import com.calrotor.ydacommunity.model.CallRecordInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;

import java.util.List;

/**
 * 通话记录adapter
 */
public class CallRecordAdapter extends NewBaseAdapter {

	public CallRecordAdapter(Context c, List list) {
		super(c, list);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewCache cache = null;
		// New rows keep their looked-up views in a ViewCache tag, and recycled rows read it back
		// below.
		if (v == null) {
			cache = new ViewCache();

			v = inflater.inflate(R.layout.community_record_message_item,
					null);
			cache.iv_message = (ImageView) v.findViewById(R.id.iv_message);
			cache.tv_unread = (TextView) v.findViewById(R.id.tv_unread);
			cache.tv_message_name = (TextView) v
					.findViewById(R.id.tv_message_name);
			cache.tv_message_time = (TextView) v
					.findViewById(R.id.tv_message_time);
			cache.tv_message_message = (TextView) v
					.findViewById(R.id.tv_message_message);
			//箭头
			cache.iv_arrows = v.findViewById(R.id.iv_arrows);
			v.setTag(cache);
		}
		cache = (ViewCache) v.getTag();

		final CallRecordInfo info = (CallRecordInfo) list.get(position);
		String name = info.getCallUser();
		String time = info.getStartTime();
		String userFace = info.getUserFace();
		String message = info.getCallTime();
		final String userId = info.getUserId();
		
		//点击删除
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new CustomDialog("删除", "是否删除本条记录？", context, "取消",
						"确定", null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The record is identified by info.getId(), and the request
								// carries the logged-in user's id and md5Pwd.
								NewWebAPI.getNewInstance().deleteMyCallInfo(info.getId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack(){
									
									@Override
									public void success(Object result) {
										super.success(result);
										Util.show("删除成功！");
										// Success only announces the change; the row stays in this
										// adapter until the list is reloaded elsewhere.
										context.sendBroadcast(new Intent(CallRecordFragment.TAG));
									}
									@Override
									public void fail(Throwable e) {
										super.fail(e);
										Util.show("删除失败！");
									}
									
								});
							}
						}).show();
				
			}
		});

		// Call rows never show the unread badge that the shared layout contains.
		cache.tv_unread.setVisibility(View.GONE);

		// The face value is used directly as the image URL, with no server prefix.
		AnimeUtil.getImageLoad().displayImage(
				userFace, cache.iv_message,
				AnimeUtil.getImageRectOption());

		//名字--手机号换格式
		if(TextUtils.isEmpty(name)){
			// With no caller name, the record's userId stands in. Either value then passes through
			// Util.getNo_pUserId before display, so the fallback goes through it twice.
			name = Util.getNo_pUserId(userId);
		}
		cache.tv_message_name.setText(Util.getNo_pUserId(name));

		cache.tv_message_time.setText(Util.friendly_time(time));

		if(TextUtils.isEmpty(message)){
			// A missing duration is shown as zero, giving "通话时长：0秒".
			message = "0";
		}
		cache.tv_message_message.setText("通话时长："+message+"秒");

		return v;
	}

	class ViewCache {
		private ImageView iv_message;

		private TextView tv_unread;

		private TextView tv_message_name;

		private TextView tv_message_time;
		private TextView tv_message_message;

		//箭头
		private View iv_arrows;

	}

}
