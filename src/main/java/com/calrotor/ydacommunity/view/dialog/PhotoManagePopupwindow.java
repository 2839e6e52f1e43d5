/*
 * Drop-down menu of two album actions anchored to a view. Row 0 opens SetNewPhotoActivity with the
 * AlbumsInfo passed as a serializable "info" extra. Row 1 reveals the supplied ll view and
 * switches the photo adapter's display flag on before refreshing it. Every row click closes the
 * menu, and Back and Menu close it too. Construct it, then call show().
 */
package com.calrotor.ydacommunity.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.set.SetNewPhotoActivity;
import com.calrotor.ydacommunity.adapter.PhotoGridviewAdapter;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;

/**
 * 照片墙管理 popupwindow
 */
public class PhotoManagePopupwindow extends PopupWindow {

	/**
	 * Row order matters: the click switch maps index 0 and 1 to these two labels.
	 */
	private String[] strs = new String[] { "编辑相册", "管理照片" };
	private Context context;

	private View v;

	public PhotoManagePopupwindow(final Context context, View v,
			final AlbumsInfo info, final PhotoGridviewAdapter adapter,
			final View ll) {
		super(context);
		this.context = context;
		this.v = v;
		final LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.community_custom_list_popupwindow, null);
		for (int i = 0; i < strs.length; i++) {
			final TextView tv = (TextView) LayoutInflater.from(context)
					.inflate(R.layout.community_custom_dialog_list_item, null);
			tv.setText(strs[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Util.dpToPx(0.5f), 0, 0);
			tv.setLayoutParams(params);
			view.addView(tv);
			// Copied into a final local so each row's listener keeps its own index.
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (index) {
					case 0:
						Util.showIntent(context, SetNewPhotoActivity.class,
								new String[] { "info" },
								new Serializable[] { info });
						break;
					case 1:
						// ll is made visible first, then notifyDataSetChanged makes the grid
						// rebind its rows after the display flag changes.
						ll.setVisibility(View.VISIBLE);
						adapter.setDisplay(true);
						adapter.notifyDataSetChanged();
						break;
					}
					dismiss();
				}
			});
		}

		this.setAnimationStyle(R.style.set_popup_animation);
		this.setWidth(Util.dpToPx(170));
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable plus focusable and outside-touchable let an outside touch dismiss
		// the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);

		// The content view must be focusable in touch mode for its key listener to receive Back
		// and Menu.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:// 监听按键
						dismiss();
						break;
					case KeyEvent.KEYCODE_BACK:// 监听按键
						dismiss();
						break;
					}
				}
				// Every key event is consumed while the popup has focus, not only the two that
				// dismiss it.
				return true;
			}
		});
	}

	public void show() {
		showAsDropDown(v, 0, 0);
	}
}
