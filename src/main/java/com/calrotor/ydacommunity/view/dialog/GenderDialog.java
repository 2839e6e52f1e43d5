/*
 * Shows a two-option radio dialog, checks the option matching the gender code passed in, and
 * reports a tap through ChangeListener.finish before closing. Codes are 0 and 1, in the same order
 * as the two buttons.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrotor.ydacommunity.R;

/**
 * 性别选择dialog
 */
public class GenderDialog extends Dialog {
	/**
	 * Optional callback; when it is null a tap still checks the button and closes the dialog.
	 */
	private ChangeListener listener;
	private int gender;

	public GenderDialog(Context context, int gender, ChangeListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		this.gender = gender;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_gender_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);

		RadioGroup group = (RadioGroup) findViewById(R.id.rg_gender);
		final RadioButton rb_man = (RadioButton) findViewById(R.id.rb_man);
		final RadioButton rb_woman = (RadioButton) findViewById(R.id.rb_woman);
		// Only 0 and 1 select a button; any other value falls through with both buttons unchecked.
		switch (gender) {
		case 0:
			rb_man.setChecked(true);
			break;
		case 1:
			rb_woman.setChecked(true);
			break;
		}
		rb_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called first, then the button is checked and the dialog
				// dismissed, so the callback runs while the dialog is still showing.
				if (listener != null) {
					listener.finish(0);
				}
				rb_man.setChecked(true);
				dismiss();
			}
		});
		rb_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.finish(1);
				}
				rb_woman.setChecked(true);
				dismiss();
			}
		});
	}

	public interface ChangeListener {
		public void finish(int gender);
	}
}
