/*
 * Shows three caller-supplied texts and two share buttons. strs[0] and strs[1] are also built into
 * a share message that reads as a count of people met and minutes of call time. The first button
 * opens the one-key share panel with that message, the second posts it as a dynamic through
 * WebUtil, and both then dismiss the dialog.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.util.WebUtil;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class CustomShareDialog extends Dialog {
	private String[] strs;

	/**
	 * At least three texts are needed, because onCreate reads indexes 0 to 2.
	 */
	public CustomShareDialog(Context context, String... texts) {
		super(context, R.style.CustomDialog);
		strs = texts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_share_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		TextView tv_1 = (TextView) findViewById(R.id.tv_1);
		TextView tv_2 = (TextView) findViewById(R.id.tv_2);
		TextView tv_3 = (TextView) findViewById(R.id.tv_3);
		TextView tv_share_1 = (TextView) findViewById(R.id.tv_share_1);
		TextView tv_share_2 = (TextView) findViewById(R.id.tv_share_2);
		tv_1.setText(strs[0]);
		tv_2.setText(strs[1]);
		tv_3.setText(strs[2]);
		// Only the first two texts go into the message; the third is shown in the dialog and
		// nowhere else.
		final String str = "互动交友来星河！我刚在[星河社区]中遇到" + strs[0] + "人，通话" + strs[1] + "分钟。";

		View.OnClickListener click = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_share_1:
					showShareDialog(getContext(), str);
					break;
				case R.id.tv_share_2:
					WebUtil.addDynamic(str);
				default:
					break;
				}
				dismiss();
			}
		};
		tv_share_1.setOnClickListener(click);
		tv_share_2.setOnClickListener(click);
	}

	public static void showRedPocketShare(Context context, boolean silence, String platform,
										   boolean captureView, String url) {
	}

	/**
	 * Uses the same string for both the title and the body of the share.
	 */
	public void showShareDialog(Context context, String str) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(str);
		oks.setText(str);
		oks.show(context);
	}

}
