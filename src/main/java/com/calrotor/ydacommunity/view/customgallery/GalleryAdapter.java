/*
 * Supplies Gallery cells that each show one image URL from the adapter's list, loaded through
 * AnimeUtil's image loader, and reuses the view the Gallery passes back when there is one.
 */
package com.calrotor.ydacommunity.view.customgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calrotor.ydacommunity.adapter.NewBaseAdapter;
import com.calrotor.ydacommunity.util.AnimeUtil;

import java.util.List;

public class GalleryAdapter extends NewBaseAdapter {

	public GalleryAdapter(Context c, List list) {
		super(c, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(context);
		} else
			iv = (ImageView) convertView;
		// List items must be Strings, since any other type throws ClassCastException here.
		String url = (String) list.get(position);
		AnimeUtil.getImageLoad().displayImage(url, iv, AnimeUtil.getImageOption());
		iv.setLayoutParams(new Gallery.LayoutParams(160, 240));
		return iv;
	}
}
