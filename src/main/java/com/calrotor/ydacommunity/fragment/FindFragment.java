/*
 * Hosts the discovery screen: a ViewPager of three child fragments (rank list, photo wall and
 * dynamic feed) kept in step with a RadioGroup, plus a publish popup opened from the top-right
 * button or the menu key. The pager is built only once, on the first fragementOnResume while
 * adapter is still null. After that, the pager and radio listeners drive each other by index.
 */
package com.calrotor.ydacommunity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.SupportFragmentAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.view.dialog.CustomPublishPopupwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class FindFragment extends BaseReceiverFragment {
	@ViewInject(R.id.top_left)
	private TextView top_left;

	@ViewInject(R.id.top_right)
	private TextView top_right;

	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.rg_find)
	private RadioGroup group;

	@ViewInject(R.id.pager)
	public ViewPager pager;

	private SupportFragmentAdapter adapter;
	private FragmentManager supportManager;

	/**
	 * Set by onPageSelected to the shown page's position.
	 */
	private int index;// 用于记录列表选中下标

	private CustomPublishPopupwindow popupwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.community_find_fragment, container, false);
		ViewUtils.inject(this, v);
		setView();
		fragementOnResume();
		return v;
	}

	@Override
	public void fragementOnResume() {
		super.fragementOnResume();
		// The null-adapter check keeps setViewPager to one run, even though onCreateView calls
		// fragementOnResume and it may run again later.
		if (adapter == null) {
			setViewPager();
		}
	}

	private void setView() {
		top_center.setText("发现");
		top_right.setText("发布");
		top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.community_trigon, 0);
		top_right.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.top_left, R.id.top_right })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_right:

			openMenu();

			break;
		case R.id.top_left:
			// The left button only sets Configs.isNotify to true.
			Configs.isNotify = true;

			break;
		}
	}

	private void setViewPager() {

		supportManager = getChildFragmentManager();
		buidData();
		adapter = new SupportFragmentAdapter(supportManager, list);
		pager.setAdapter(adapter);
		// A limit of 3 keeps all three pages alive, so switching tabs does not recreate
		// FindDynamicFragment and its list.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				index = position;
				// Relies on the radio buttons being the group's direct children, in the same order
				// as list.
				RadioButton rb = (RadioButton) group.getChildAt(position);
				rb.setChecked(true);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to its page, and an unknown id falls back to page 0. A
				// check made from onPageSelected also lands here and just re-selects the current
				// page.
				int num = 0;
				switch (checkedId) {
				case R.id.rb_ranklist:
					num = 0;
					break;
				case R.id.rb_photo_wall:
					num = 1;
					break;

				case R.id.rb_dynamic:
					num = 2;

				}
				pager.setCurrentItem(num);
			}
		});
	}

	private List<BaseReceiverFragment> list;

	private void buidData() {
		// Order here fixes the page indexes both listeners use: 0 rank list, 1 photo wall, 2
		// dynamic feed.
		list = new ArrayList<BaseReceiverFragment>();
		list.add(new FindRankListFragment());
		list.add(new FindPhotoWallFragment());
		list.add(new FindDynamicFragment());
	}

	private void openMenu() {
		if (popupwindow == null) {
			popupwindow = new CustomPublishPopupwindow(context, top_right, pager);
		}
		// Clearing the field on dismiss means the next openMenu builds a new popup; the isShowing
		// branch dismisses only while one is open.
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupwindow = null;
			}
		});

		if (popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			popupwindow.show();
		}

	}

	@Override
	public void onMenuClick() {
		// The menu key opens or closes the same popup as the publish button before the base
		// handling runs.
		openMenu();
		super.onMenuClick();
	}

}
