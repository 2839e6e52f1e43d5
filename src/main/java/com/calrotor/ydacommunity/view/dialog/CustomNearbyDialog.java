/*
 * Shows an action dialog for a nearby user with up to four rows: details, dynamic posts, friend
 * request and a fourth row. Only when type is 4 is the fourth row added; otherwise the first three
 * are shown. Row 0 passes the NearbyInfo itself to FriendsInformationActivity, row 1 passes a
 * UserMessageBoard built from it to FindDynamicUserActivity, and row 2 hands off to DialogUtil's
 * apply dialog. Each tap dismisses this dialog.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicUserActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;

public class CustomNearbyDialog extends Dialog {

	private Context context;
	private NearbyInfo info;
	private int type;
	private String[] strs = {"查看详情", "查看动态", "申请好友", "语音通话"};

	public CustomNearbyDialog(Context context, NearbyInfo info, int type) {
		super(context, R.style.CustomDialog);
		this.info = info;
		this.context = context;
		this.type = type;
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
		if(TextUtils.isEmpty(name)) {
			// The fallback already goes through getNo_pUserId, and the title line applies it again
			// to whichever name was chosen.
			name = Util.getNo_pUserId(info.getUserId());
		}
		tv_dialog_title.setText(Util.getNo_pUserId(name));
		// Row count is 3 by default and strs.length, 4, when type is 4; e.g. type 1 shows rows 0
		// to 2 only.
		int count = 3;
		if(type == 4) {
			count = strs.length;
		}
		for(int i = 0; i < count; i++) {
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
					case 0: //查看详情
						// Unlike row 1, the NearbyInfo goes across whole as a Serializable extra
						// under "info".
						Util.showIntent(context, FriendsInformationActivity.class, new String[] {"info"}, new Serializable[] {info});
						break;

					case 1:
						UserMessageBoard board = new UserMessageBoard();
						board.setUserId(info.getUserId());
						board.setUserFace(info.getUserFace());
						board.setNickName(info.getNickName());
						board.setUserRemark(info.getUserRemark());
						Util.showIntent(context, FindDynamicUserActivity.class, new String[] {"info"}, new Serializable[] {board});
						break;

					case 2: //申请好友
						// Opens a second dialog from DialogUtil, while this one is closed right
						// after by the shared dismiss call.
						DialogUtil.showApplyDialog(context, false, info); //申请好友
						break;

					case 3:
						if(type == 4) {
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
}
