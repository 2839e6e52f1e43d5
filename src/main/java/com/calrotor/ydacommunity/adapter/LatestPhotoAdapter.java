/*
 * Shows each LatestPhoto as a square, center-cropped ImageView loaded through the shared image
 * loader, sized to a third of the screen width after 30dp is taken off.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calrotor.ydacommunity.model.LatestPhoto;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.List;

public class LatestPhotoAdapter extends NewBaseAdapter {

	private BitmapUtils bu;
	private int width;
	private AbsListView.LayoutParams params;
	private ImageLoader imageLoader = AnimeUtil.getImageLoad();

	public LatestPhotoAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new ImageView is created on every call and convertView is not reused.
		ImageView iv = new ImageView(context);

		LatestPhoto photo = (LatestPhoto) list.get(position);
		// The first "s_" in the picture path is removed before the path is joined to the host, so
		// "/a/s_1.jpg" becomes "/a/1.jpg".
		String uri = "http://img.community.example"
				+ photo.picture.replaceFirst("s_", "");
		// For example, if Util.dpToPx(30) returns 90 on a 1080-pixel-wide screen, each side is
		// (1080 - 90) / 3 = 330.
		width = (Util.getScreenWidth() - Util.dpToPx(30.0F)) / 3;
		params = new AbsListView.LayoutParams(width, width);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(params);

		imageLoader.displayImage(uri, iv, AnimeUtil.getImageOption());

		return iv;
	}

}
