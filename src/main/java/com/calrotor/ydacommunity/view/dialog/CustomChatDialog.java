/*
 * Shows an action dialog for one chat message, titled from the given name, with copy, forward and
 * delete rows. Text messages, meaning those with an empty file path, get all three rows; messages
 * with a file path get only delete. Delete removes the message from both stores and from the
 * caller's list, then refreshes the adapter. Every tap dismisses the dialog.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IMDao;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.SearchUserActivity;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.util.Util;

import java.util.List;

public class CustomChatDialog extends Dialog {

	private IMChatMessageDetail detail;
	private String name;
	private BaseAdapter adapter;
	/**
	 * Caller-owned list; delete removes the message from it and then notifies adapter, so both are
	 * expected to describe the same rows.
	 */
	private List<IMChatMessageDetail> list;
	private String[] strs = {"复制", "转发", "删除"};

	public CustomChatDialog(Context context, IMChatMessageDetail detail, String name, BaseAdapter adapter, List<IMChatMessageDetail> list) {
		super(context, R.style.CustomDialog);
		this.detail = detail;
		this.adapter = adapter;
		this.list = list;
		this.name = name;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_list_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);

		TextView tv_dialog_title = (TextView)findViewById(R.id.tv_dialog_title);
		LinearLayout ll_dialog_list = (LinearLayout)findViewById(R.id.ll_dialog_list);
		tv_dialog_title.setText(Util.getNo_pUserId(name));
		boolean isText = TextUtils.isEmpty(detail.getFilePath()); //是否是文本消息
		// Every row gets a listener, but the add step at the end of the loop decides which rows
		// are actually shown.
		for(int i = 0; i < 3; i++) {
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
						case 0:
							ClipboardManager clipboard = (ClipboardManager)App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(detail.getMessageContent()); //目前只能复制文本消息内容
							break;
						case 1: // 转发
							String text = detail.getMessageContent();
							Intent intent = new Intent(getContext(), SearchUserActivity.class);
							intent.putExtra("text", text);
							// Code 100 travels with the message text to SearchUserActivity; what
							// it selects is decided by that activity.
							intent.putExtra("code", 100);
							getContext().startActivity(intent);
							break;

						case 2: // 删除
							// The DbUtils delete runs first; if it throws DbException, the IMDao
							// delete, list removal and adapter refresh are all skipped, and the
							// dialog still closes.
							try {
								DbUtils db = DbUtils.create(App.getContext());
								db.delete(detail);
								IMDao.delete(detail); // the chat screen reads its history from IMDao
								list.remove(detail);
								adapter.notifyDataSetChanged();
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
			// For a message with a file path only index 2, delete, is added, giving a one-row
			// dialog.
			if(!isText) {
				if(i == 2) {
					ll_dialog_list.addView(tv);
				}
			} else {
				ll_dialog_list.addView(tv);
			}
		}
	}
}
