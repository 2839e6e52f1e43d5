/*
 * Lets the user pick one of six role filters from a radio group and saves the pick in shared
 * preferences. The type passed in chooses the key: 0 uses "isRole" and 1 uses "isRoleRandom". On
 * open, the saved index checks the matching button. On a tap, the button's id maps back to an
 * index, that index is written under the same key, and the dialog closes.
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
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;

public class CustomRolesDialog extends Dialog {
	/**
	 * Index of the chosen role, 0 to 5, matching both the radio group's child order and the values
	 * written to preferences.
	 */
	private int isRole;
	private int type;

	public CustomRolesDialog(Context context, int type) {
		super(context, R.style.CustomDialog);
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_roles_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		RadioGroup rg_roles = (RadioGroup) findViewById(R.id.rg_roles);
		RadioButton rb_roles_all = (RadioButton) findViewById(R.id.rb_roles_all);
		RadioButton rb_roles_vip = (RadioButton) findViewById(R.id.rb_roles_vip);
		RadioButton rb_roles_csjl = (RadioButton) findViewById(R.id.rb_roles_csjl);
		RadioButton rb_roles_cszj = (RadioButton) findViewById(R.id.rb_roles_cszj);
		RadioButton rb_roles_yyzx = (RadioButton) findViewById(R.id.rb_roles_yyzx);
		RadioButton rb_roles_lmsj = (RadioButton) findViewById(R.id.rb_roles_lmsj);
		switch (type) {
		case 0:
			isRole = SharedPreferencesUtils.getSharedPreferencesInt("isRole");
			break;
		case 1:
			isRole = SharedPreferencesUtils.getSharedPreferencesInt("isRoleRandom");
			break;
		// For any other type, isRole keeps its default of 0, so the first child is checked and
		// taps save nothing.
		default:
			break;
		}

		// Relies on the group's children being exactly the six buttons in index order. A saved
		// value outside 0 to 5 would give no child here.
		RadioButton rb = (RadioButton) rg_roles.getChildAt(isRole);
		rb.setChecked(true);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rb_roles_all:
					isRole = 0;
					break;
				case R.id.rb_roles_vip:
					isRole = 1;
					break;
				case R.id.rb_roles_csjl:
					isRole = 2;
					break;
				case R.id.rb_roles_cszj:
					isRole = 3;
					break;
				case R.id.rb_roles_yyzx:
					isRole = 4;
					break;
				case R.id.rb_roles_lmsj:
					isRole = 5;
					break;
				default:
					break;
				}
				switch (type) {
				case 0:
					SharedPreferencesUtils.setSharedPreferencesInt("isRole", isRole);
					break;
				case 1:
					SharedPreferencesUtils.setSharedPreferencesInt("isRoleRandom", isRole);
					break;
				default:
					break;
				}

				dismiss();
			}
		};
		rb_roles_all.setOnClickListener(onClickListener);
		rb_roles_csjl.setOnClickListener(onClickListener);
		rb_roles_cszj.setOnClickListener(onClickListener);
		rb_roles_lmsj.setOnClickListener(onClickListener);
		rb_roles_vip.setOnClickListener(onClickListener);
		rb_roles_yyzx.setOnClickListener(onClickListener);
	}

}
