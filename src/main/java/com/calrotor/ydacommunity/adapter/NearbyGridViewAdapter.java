/*
 * Grid of user avatars laid out as square cells a quarter of the usable screen width wide. Each
 * cell loads the user's face image, and tapping it opens FriendsInformationActivity with the
 * NearbyInfo passed under "info".
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.util.List;

public class NearbyGridViewAdapter extends NewBaseAdapter {

	private AbsListView.LayoutParams params;

	public NearbyGridViewAdapter(Context c, List list) {
		super(c, list);
		// Integer division truncates the width. Example: if the screen is 1080 px and dpToPx(30)
		// gives 90, each cell is (1080-90)/4 = 247 px.
		int width = (Util.getScreenWidth() - Util.dpToPx(30)) / 4;
		params = new AbsListView.LayoutParams(width, width);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final NearbyInfo info = (NearbyInfo) list.get(position);
		// A new ImageView is built on each call and the recycled view is ignored, so every cell
		// shares the one params object.
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(params);

		AnimeUtil.getImageLoad().displayImage(info.getUserFace(), iv,
				AnimeUtil.getImageCallOption());
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.showIntent(context, FriendsInformationActivity.class,
						new String[] { "info" }, new Serializable[] { info });
			}
		});
		return iv;
	}

}
