/*
 * Shows the nearby screen: a title bar whose right button changes with the selected ViewPager
 * page, and a pager filled from buidData through SupportFragmentAdapter. setView labels the bar,
 * setViewPager builds the pages, and onPageSelected records the selected position in index. The
 * click handler and onMenuClick read index: positions 0 and 1 open the filter menu, and position 2
 * asks to clear call records on the server, then broadcasts CallRecordFragment.TAG so that
 * fragment reloads.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.SupportFragmentAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.dialog.FiltratePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class CallFragment extends BaseReceiverFragment {
	@ViewInject(R.id.rg)
	private RadioGroup group;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.viewpager)
	private ViewPager pager;

	private SupportFragmentAdapter adapter;
	private FragmentManager supportManager;
	private List<BaseFragment> list;
	/**
	 * Selected pager position; it stays 0 until a page change is reported, which matches the bar
	 * set up by setView.
	 */
	private int index;
	/**
	 * Filter popup, built on demand by openMenu and set back to null whenever it is dismissed.
	 */
	private FiltratePopupWindow popupwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.community_nearby_fragment,
				container, false);
		ViewUtils.inject(this, v);
		setView();
		setViewPager();
		return v;
	}

	private void setView() {
		/* 设置标题 */
		top_center.setText("附近");

		/* 设置筛选按钮显示 */
		top_right.setVisibility(View.VISIBLE);
		top_left.setVisibility(View.VISIBLE);
		top_right.setText("筛选");
		top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.community_trigon, 0);
	}

	@OnClick({ R.id.top_left, R.id.top_right })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			Configs.isNotify = true;
			getActivity().finish();
			break;
		case R.id.top_right:
			if (index == 0 || index == 1) {
				openMenu();
			} else if (index == 2) {
				// Clearing is confirmed first; only the confirm listener sends clearMyCallInfo
				// with the user's id and getMd5Pwd value.
				new CustomDialog("清空", "是否清空记录？", context, "取消", "确定", null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NewWebAPI.getNewInstance().clearMyCallInfo(
										UserData.getUser().getUserId(),
										UserData.getUser().getMd5Pwd(),
										new WebRequestCallBack() {
											public void success(Object result) {
												super.success(result);
												Util.show("清空成功！");
												// The action is the TAG that CallRecordFragment
												// registers for, so that fragment refetches page 1
												// after a successful clear.
												context.sendBroadcast(new Intent(
														CallRecordFragment.TAG));
											};

											public void fail(Throwable e) {
												super.fail(e);
												Util.show("清空失败！");
											};
										});
							}
						}).show();
			}
			break;
		}
	}

	private void setViewPager() {
		supportManager = getChildFragmentManager();
		buidData();
		adapter = new SupportFragmentAdapter(supportManager, list);
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive instead of destroying them
		// off screen.
		pager.setOffscreenPageLimit(3);
		// The listener keeps index and the right button in step: pages 0 and 1 show the filter
		// label and triangle, and page 2 shows only the clear icon.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				top_right.setVisibility(View.VISIBLE);
				switch (position) {
				case 0:
					top_right.setText("筛选");
					top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.community_trigon, 0);
					break;
				case 1:
					top_right.setText("筛选");
					top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.community_trigon, 0);
					break;
				case 2:
					top_right.setText("");
					top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.community_call_clear, 0);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void buidData() {
		list = new ArrayList<BaseFragment>();
		list.add(new NearbyFragment());
	}

	/** 打开筛选菜单 */
	private void openMenu() {
		// When Configs.isFilter is set, the dialog from DialogUtil is shown in place of the filter
		// popup.
		if (Configs.isFilter) {
			DialogUtil.showSetInforDialog(context);
		} else {
			if (popupwindow == null)
				popupwindow = new FiltratePopupWindow(context, top_right, 0);/*
																			 * 筛选
																			 */
			popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupwindow = null;
				}
			});
			// A second tap while the popup is open closes it instead of reopening it.
			if (popupwindow.isShowing())
				popupwindow.dismiss();
			else
				popupwindow.show();
		}
	}

	@Override
	public void onMenuClick() {
		// The menu key opens the filter only on positions 0 and 1, then defers to the base
		// handling.
		if (index == 0 || index == 1) {
			openMenu();
		}
		super.onMenuClick();
	}
}
