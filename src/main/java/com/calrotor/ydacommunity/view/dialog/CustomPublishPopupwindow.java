/*
 * Builds a drop-down popup under an anchor view with two rows, each taking its label and left icon
 * from the parallel strs and rids arrays. Row 0 starts SetPhotoDetailActivity for a result, so the
 * context must be an Activity; row 1 moves the given ViewPager to item 2 and opens
 * FindDynamicAddActivity. A row tap, an outside touch, Back or Menu closes the popup, and show()
 * displays it.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindDynamicAddActivity;
import com.calrotor.ydacommunity.activity.set.SetPhotoDetailActivity;
import com.calrotor.ydacommunity.util.Util;

public class CustomPublishPopupwindow extends PopupWindow {

	private View v;
	private String[] strs = {"照片墙", "动态"};
	private int[] rids = {R.drawable.community_publish_photowall, R.drawable.community_publish_dynamic};

	public CustomPublishPopupwindow(final Context context, View v, final ViewPager pager) {
		super(context);
		this.v = v;
		LinearLayout view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.community_custom_list_popupwindow, null);
		for(int i = 0; i < strs.length; i++) {
			TextView tv = (TextView)LayoutInflater.from(context).inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			tv.setCompoundDrawablesWithIntrinsicBounds(rids[i], 0, 0, 0);
			tv.setCompoundDrawablePadding(Util.dpToPx(10));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Util.dpToPx(0.5f), 0, 0);
			tv.setLayoutParams(params);
			view.addView(tv);
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (index) {
					case 0: //照片墙
						// The context is cast to Activity below, which throws ClassCastException
						// for any other context; request code 0 comes back through that activity's
						// onActivityResult.
						Intent intent = new Intent(context, SetPhotoDetailActivity.class);
						((Activity)context).startActivityForResult(intent, 0);
						break;

					case 1: //动态
						// The pager is moved before the new screen opens, so returning from it
						// lands on item index 2.
						pager.setCurrentItem(2);
						Util.showIntent(context, FindDynamicAddActivity.class);
						break;

					default:
						break;
					}
					dismiss();
				}
			});
		}
		
        setAnimationStyle(R.style.set_popup_animation);
        setWidth(Util.dpToPx(170));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        
        // Focusable in touch mode lets the content view receive the key events handled below.
        view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						dismiss();
						break;

					case KeyEvent.KEYCODE_BACK:
						dismiss();
						break;
					}
				}
				
				// Every key event is consumed, not just Menu and Back, while the popup holds
				// focus.
				return true;
			}
		 });
	}
	
	public void show() {
		showAsDropDown(v, 0, 0);
	}
}
