/*
 * Drop-down filter panel for gender, distance, time and age that reports its choice as strings to
 * a GetType callback. Sure reads the checked buttons into codes, cancel reports a fixed set of
 * defaults, and both then dismiss; with no callback set, they only dismiss. The class keeps the
 * all-ages button and the four age checkboxes mutually exclusive, and a key listener closes the
 * panel on back or menu. show anchors it below the view passed to the constructor.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.calrotor.ydacommunity.R;

public class FiltratePopupWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	GetType getType;
	private View v;
	View	tv_filtrate_sure, tv_filtrate_cancle;

	RadioButton	rb_all, rb_gender_male, rb_gender_woman, distance1,distance3,distance5,distance10,
	time1,time2,time3,age0;

	CheckBox	age1, age2, age3, age4;

	public static interface GetType {
		/**
		 * Receives, in order, the gender label, distance, time code and age code, all as strings.
		 */
		public void setOnlick(String type, String distance, String time,  String age);
	}

	public FiltratePopupWindow(Context context, View v, int type) {
		super(context);
		this.context = context;
		this.v = v;
		View view = LayoutInflater.from(context).inflate(R.layout.community_find_filtrate_popopwindow, null);
		tv_filtrate_sure = view.findViewById(R.id.tv_filtrate_sure);
		tv_filtrate_cancle = view.findViewById(R.id.tv_filtrate_cancle);
		rb_all = (RadioButton) view.findViewById(R.id.rb_all);
		rb_gender_male = (RadioButton) view.findViewById(R.id.rb_gender_male);
		rb_gender_woman = (RadioButton) view.findViewById(R.id.rb_gender_woman);
		distance1 = (RadioButton) view.findViewById(R.id.distance1);
		distance3 = (RadioButton) view.findViewById(R.id.distance3);
		distance5 = (RadioButton) view.findViewById(R.id.distance5);
		distance10 = (RadioButton) view.findViewById(R.id.distance10);
		time1 = (RadioButton) view.findViewById(R.id.time1);
		time2 = (RadioButton) view.findViewById(R.id.time2);
		time3 = (RadioButton) view.findViewById(R.id.time3);
		age0 = (RadioButton) view.findViewById(R.id.age);
		
		age1 = (CheckBox) view.findViewById(R.id.age1);
		age2 = (CheckBox) view.findViewById(R.id.age2);
		age3 = (CheckBox) view.findViewById(R.id.age3);
		age4 = (CheckBox) view.findViewById(R.id.age4);
		
		age0.setOnClickListener(this);
		age1.setOnClickListener(this);
		age2.setOnClickListener(this);
		age3.setOnClickListener(this);
		age4.setOnClickListener(this);
		
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		// Focusable so the content view can receive the key events handled below.
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		setAnimationStyle(R.style.set_popup_animation);
		view.setFocusableInTouchMode(true);
		tv_filtrate_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if (getType != null) {
					// Cancel reports defaults: all genders, distance "100000000", time "0" and age
					// "0".
					getType.setOnlick("全部", "100000000", "0", "0");
				}
				dismiss();
			}
		});
		tv_filtrate_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getType != null) {
					// A group with nothing checked stays an empty string in the callback.
					String sex = "", distance = "", time = "",  age = "";
					if (rb_gender_male.isChecked()) {
						sex = "男";
					} else if (rb_gender_woman.isChecked()) {
						sex = "女";
					} else if (rb_all.isChecked()) {
						sex = "全部";
					}
					if (distance1.isChecked()) {
						distance = "1000";
					}else if(distance3.isChecked()){
						distance = "3000";
					}else if(distance5.isChecked()){
						distance = "5000";
					}else if(distance10.isChecked()){
						distance = "10000";
					}
					if (time1.isChecked()) {
						time = "0";
					} else if (time2.isChecked()) {
					time = "1";
					} else if(time3.isChecked()){
						time = "2";
					}
					if (age0.isChecked()) {
						age = "0";
					} else {
						// Checked age boxes are joined with commas. For boxes 1 and 3 this builds
						// "1,3,", and the substring drops the trailing comma to give "1,3". With
						// none checked, age stays "".
						if (age1.isChecked()) {
							age = "1,";
						}
						if (age2.isChecked()) {
							age += "2,";
						}
						if (age3.isChecked()) {
							age += "3,";
						}
						if (age4.isChecked()) {
							age += "4,";
						}
						if (age.length() > 0) {
							age = age.substring(0, age.length() - 1);
						}
					}
					getType.setOnlick(sex, distance, time,  age);
				}
				dismiss();
			}
		});
		// 按返回键或菜单键时关闭
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_MENU:
							dismiss();
							break;
						case KeyEvent.KEYCODE_BACK:
							dismiss();
							break;
					}
				}
				// Returns true for every key, so all key events on this view are consumed, not
				// only back and menu.
				return true;
			}
		});
	}

	/**
	 * Must be called before the user taps sure or cancel for the choice to reach the caller.
	 */
	public void setOnclick(GetType getType) {
		this.getType = getType;
	}

	@Override
	public void onClick(View v) {
		// Any age checkbox unchecks the all-ages button. The all-ages button forces itself checked
		// and clears the four boxes, so tapping it twice leaves it on.
		if (age0.getId() != v.getId()) {
			age0.setChecked(false);
		} else {
			age0.setChecked(true);
			age1.setChecked(false);
			age2.setChecked(false);
			age3.setChecked(false);
			age4.setChecked(false);
		}
		
		
	}
	public void show() {
		showAsDropDown(v, 0, 0);
	}
}
