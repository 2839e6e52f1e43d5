/*
 * Album photo grid with an optional selection mode. While isDisplay is true each cell shows a
 * checkbox, and tapping the cell toggles it. Checking adds the cell's AlbumsInfo to the caller's
 * selectList and unchecking removes it, so that list is changed in place. While isDisplay is
 * false, a tap opens PicViewpagerPopup at that position over URLs built from the whole list.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridviewAdapter extends NewBaseAdapter {
	private FrameLayout.LayoutParams params;
	/**
	 * Only read during getView, so a change shows once the grid rebinds its cells.
	 */
	public boolean isDisplay = false;
	private List strings;
	/**
	 * Owned by the caller and mutated here; membership is decided by contains and remove on
	 * AlbumsInfo.
	 */
	private List selectList;

	public PhotoGridviewAdapter(Context c, List list, List selectList) {
		super(c, list);
		this.selectList = selectList;
		int width = (Util.getScreenWidth() - Util.dpToPx(30)) / 4;
		params = new FrameLayout.LayoutParams(width, width);
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Rebuilt on every bind, so the popup always gets URLs for the list as it is now.
		strings = listToStringArray(list);
		View view = inflater.inflate(R.layout.community_find_imagview_item,
				null);
		final ImageView iv_image = (ImageView) view
				.findViewById(R.id.iv_image);
		final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
		final AlbumsInfo info = (AlbumsInfo) list.get(position);
		// The grid loads the picture path with every "s_" removed. Example: "s_abc.jpg" becomes
		// "abc.jpg". The popup's URLs keep the path unchanged.
		AnimeUtil.getImageLoad().displayImage(
				"http://" + Web.imgServer
						+ info.getPicture().replace("s_", ""), iv_image,
				AnimeUtil.getImageOption());
		if (isDisplay) {
			cb_select.setVisibility(View.VISIBLE);
		} else {
			cb_select.setVisibility(View.GONE);
		}
		iv_image.setLayoutParams(params);
		// A rebound photo shows whether it is already selected; set before the listener, so this
		// does not add it again.
		cb_select.setChecked(selectList.contains(info));
		cb_select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							selectList.add(info);
						} else {
							selectList.remove(info);
						}
					}
				});
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox's visibility follows isDisplay, so it decides between toggling
				// selection and opening the viewer.
				if (cb_select.getVisibility() == View.VISIBLE) {
					boolean ischecked = cb_select.isChecked();
					cb_select.setChecked(!ischecked);
				} else {
					new PicViewpagerPopup(context, strings, position, true,
							null);
				}
			}
		};
		view.setOnClickListener(click);
		return view;
	}

	private ArrayList<String> listToStringArray(List list) {
		ArrayList<String> strs = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			AlbumsInfo info = (AlbumsInfo) list.get(i);
			String picture = info.getPicture();
			String img = "http://" + Web.imgServer + picture;
			strs.add(img);
		}
		return strs;
	}

}
