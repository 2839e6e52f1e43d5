/*
 * Shows a report menu titled with a fixed label and one row per reason in strs. Each row is styled
 * like the other list dialogs, with a 0.5dp top gap. Tapping any row only dismisses the dialog.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.util.Util;

public class CustomReportDialog extends Dialog {
	private String[] strs = { "广告骚扰", "色情信息", "欺诈诈骗", "侮辱诽谤", "政治敏感" };
	private Context context;

	public CustomReportDialog(Context context, String userId) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_list_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		LinearLayout ll_dialog_list = (LinearLayout) findViewById(R.id.ll_dialog_list);
		tv_dialog_title.setText("举报");
		// There is one row per entry, so adding a reason to strs adds a row with no other change.
		for (int i = 0; i < strs.length; i++) {
			TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Util.dpToPx(0.5f), 0, 0);
			tv.setLayoutParams(params);
			// Captured so each listener knows its row; the switch below treats every index the
			// same.
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (index) {
					case 0:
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
