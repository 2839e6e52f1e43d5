/*
 * Lets the user pick up to seven hobby tags from Configs.tagTitle shown in a grid. The constructor
 * parses the existing tag string into listOld as positions in tagTitle. The grid adapter copies
 * those into listSelect when it is built, and each tap toggles a position after a scale animation.
 * The left button hands listSelect to ChangeListener.finish only when it is non-empty; the right
 * button just closes. Tag positions, not titles, are returned.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * 爱好特长 选择对话框
 */
public class TagDialog extends Dialog {
	private ChangeListener listener;
	/**
	 * Cell backgrounds cycle through these six shapes by position % 6.
	 */
	private int[] colors = new int[] { R.drawable.community_tag1_circle_shape,
			R.drawable.community_tag2_circle_shape,
			R.drawable.community_tag3_circle_shape,
			R.drawable.community_tag4_circle_shape,
			R.drawable.community_tag5_circle_shape,
			R.drawable.community_tag6_circle_shape, };
	private Set<Integer> listSelect;
	/**
	 * Positions parsed from str, held apart so the starting selection is applied only when the
	 * adapter is created.
	 */
	private Set<Integer> listOld;
	private String str = ""; // 原来的标签String，以"|_|"分隔，可能为空

	public TagDialog(Context context, String str, ChangeListener listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
		this.str = str;
		listSelect = new HashSet<Integer>();
		listOld = new HashSet<Integer>();
		if (!TextUtils.isEmpty(str)) {
			// The separator is escaped for the regex, so "a|_|b" splits into "a" and "b". Titles
			// not found in Configs.tagTitle are dropped, each title takes its first matching
			// index, and repeats collapse in the Set.
			String[] split = str.split("\\|_\\|");
			for (int i = 0; i < split.length; i++) {
				for (int j = 0; j < Configs.tagTitle.length; j++) {
					if (split[i].equals(Configs.tagTitle[j])) {
						listOld.add(j);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_custom_tag_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);

		GridView ncv_tags = (GridView) findViewById(R.id.ncv_tags);
		final TextView dialog_left = (TextView) findViewById(R.id.dialog_left);
		final TextView dialog_right = (TextView) findViewById(R.id.dialog_right);
		GridAdapter adapter = new GridAdapter(getContext());
		ncv_tags.setAdapter(adapter);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only dialog_left confirms. Any other clicked view dismisses without calling the
				// listener, and with a null listener the left button does nothing.
				if (v == dialog_left) {
					if (listener != null) {
						int size = listSelect.size();
						if (size > 0) {
							listener.finish(listSelect);
							dismiss();
						} else {
							Util.show("请选择爱好特长！");
						}
					}
				} else {
					dismiss();
				}
			}
		};
		dialog_left.setOnClickListener(clickListener);
		dialog_right.setOnClickListener(clickListener);
	}

	class GridAdapter extends BaseAdapter {
		private Context context;

		public GridAdapter(Context context) {
			this.context = context;
			// Seeds the selection from the parsed starting tags; onCreate builds one adapter, so
			// this happens once per onCreate.
			listSelect.addAll(listOld);
		}

		@Override
		public int getCount() {
			return Configs.tagTitle.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final ViewCache cache;
			if (v == null) {
				cache = new ViewCache();
				v = LayoutInflater.from(context).inflate(
						R.layout.community_custom_tag_item, null);
				cache.tv_custom_tag = (TextView) v
						.findViewById(R.id.tv_custom_tag);
				cache.tv_tag_select = (TextView) v
						.findViewById(R.id.tv_tag_select);
				v.setTag(cache);
			} else {
				cache = (ViewCache) v.getTag();
			}
			// Cells are square at a quarter of dpToPx(260); if that returns 520, each side is
			// 130px.
			int width = Util.dpToPx(260) / 4;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
			cache.tv_custom_tag.setLayoutParams(params);
			cache.tv_tag_select.setLayoutParams(params);
			cache.tv_custom_tag.setBackgroundResource(colors[position % 6]);
			cache.tv_custom_tag.setText(Configs.tagTitle[position]);
			// The marker view's tag mirrors selection, "" when selected and null when not, so the
			// tap handler reads the state from the view itself.
			if (listSelect.contains(position)) {
				cache.tv_tag_select.setVisibility(View.VISIBLE);
				cache.tv_tag_select.setTag("");
			} else {
				cache.tv_tag_select.setVisibility(View.GONE);
				cache.tv_tag_select.setTag(null);
			}
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnimeUtil.startAnimation(context, v,
							R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {

								@Override
								public void start() {
								}

								@Override
								public void repeat() {
								}

								@Override
								public void end() {
									// The toggle runs in the animation's end callback, so the
									// state changes only after the animation. With seven already
									// chosen, a tap on an unselected tag shows the limit message
									// and adds nothing.
									if (cache.tv_tag_select.getTag() == null) { // 之前没选择过，点击后应该变成选择
										if (listSelect.size() == 7) {
											Util.show("爱好特长数最多7个");
										} else {
											cache.tv_tag_select
													.setVisibility(View.VISIBLE);
											cache.tv_tag_select.setTag("");
											listSelect.add(position);
										}
									} else { // 之前选择过，点击后应该变成未选
										cache.tv_tag_select
												.setVisibility(View.GONE);
										cache.tv_tag_select.setTag(null);
										// Deselecting frees a slot under the seven-tag cap.
										listSelect.remove(position);
									}
								}
							});
				}
			});
			return v;
		}

		/**
		 * Holds a cell's two views; stored as the cell's tag so recycled cells skip findViewById.
		 */
		class ViewCache {
			private TextView tv_custom_tag;
			private TextView tv_tag_select;
		}
	}

	public interface ChangeListener {
		/**
		 * Receives the live listSelect set of positions into Configs.tagTitle.
		 */
		public void finish(Set<Integer> tags);
	}
}
