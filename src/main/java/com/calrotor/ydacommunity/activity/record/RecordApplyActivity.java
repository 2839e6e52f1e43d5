/*
 * Shows the friend-request or call-request history, each with "received" and "sent" tabs in a
 * ViewPager. The mere presence of a "from" extra selects calls (from = 1); otherwise from stays 0
 * for friends. onCreate runs getIntentData, setView and setViewPager in that order, because the
 * later two read from. getIntentData resets the unread count on the current user's matching row in
 * the local xUtils database, then sends an "com.yda.intent.im.recive" broadcast. Swiping a page
 * checks the matching radio button, and checking a button moves the pager.
 */
package com.calrotor.ydacommunity.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.SupportFragmentAdapter;
import com.calrotor.ydacommunity.fragment.BaseReceiverFragment;
import com.calrotor.ydacommunity.fragment.RecordReceiveCallApplyFragment;
import com.calrotor.ydacommunity.fragment.RecordReceiveFriendApplyFragment;
import com.calrotor.ydacommunity.fragment.RecordSendCallApplyFragment;
import com.calrotor.ydacommunity.fragment.RecordSendFriendApplyFragment;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 记录, 申请记录界面
 *
 */
@ContentView(R.layout.community_record_apply_activity)
public class RecordApplyActivity extends FragmentActivity {

	private FragmentManager supportManager;
	private List<BaseReceiverFragment> list;
	private SupportFragmentAdapter adapter;

	@ViewInject(R.id.record_pager)
	private ViewPager pager;

	@ViewInject(R.id.rg)
	private RadioGroup group;

	@ViewInject(R.id.rb_rg_1)
	private RadioButton rb_rg_1;

	@ViewInject(R.id.rb_rg_2)
	private RadioButton rb_rg_2;

	@ViewInject(R.id.top_left)
	private TextView top_left;

	@ViewInject(R.id.top_center)
	private TextView top_center;

	@ViewInject(R.id.top_right)
	private TextView top_right;


	/**
	 * Assigned only in getIntentData, so it must run before setView and buidData.
	 */
	private int from;//0,来自消息列表添加好友，1，来至记录里面的通话申请

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		getIntentData();
		setView();
		setViewPager();
	}

	private void getIntentData() {
		// Only the presence of the key matters, not its value.
		if (getIntent().hasExtra("from")) {
			from = 1;
		}
		if (from == 0) {
			NearbyInfo info = null;
			try {
				// Finds the current user's row whose userId is "1", the friend-request entry; the
				// call branch below uses "2".
				info = DbUtils.create(App.getContext()).findFirst(
						Selector.from(NearbyInfo.class)
								.where("myUserId", "=",
										UserData.getUser().getUserId())
								.and("userId", "=", "1"));
				if (info != null) {
					// Clearing noRead is saved back with update; a missing row is skipped.
					info.setNoRead(0);
					DbUtils.create(App.getContext()).update(info);
				}

			} catch (DbException e) {
				// A database error is only printed; the broadcast below is still sent.
				e.printStackTrace();
			}
		} else {
			NearbyInfo info = null;
			try {
				info = DbUtils.create(App.getContext()).findFirst(
						Selector.from(NearbyInfo.class)
								.where("myUserId", "=",
										UserData.getUser().getUserId())
								.and("userId", "=", "2"));
				if (info != null) {
					info.setNoRead(0);
					DbUtils.create(App.getContext()).update(info);
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// Sent after the update attempt whether or not a row was found or saved.
		Intent it = new Intent("com.yda.intent.im.recive");
		sendBroadcast(it);
	}

	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		rb_rg_1.setText("收到的申请");
		rb_rg_2.setText("发出的申请");
		if (from == 0) {
			top_center.setText("好友申请记录");
		} else {
			top_center.setText("通话申请记录");
		}

	}

	@OnClick({R.id.top_left})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void setViewPager() {
		supportManager = getSupportFragmentManager();
		// The fragment list must exist before the adapter is built from it.
		buidData();
		adapter = new SupportFragmentAdapter(supportManager, list);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Page i checks group child i, so the radio buttons must sit in the same order as the
			// fragment list.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) group.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}

		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// An unrecognized id falls back to page 0.
				int index = 0;
				switch (checkedId) {
				case R.id.rb_rg_1:
					index = 0;
					break;
				case R.id.rb_rg_2:
					index = 1;
					break;
				}
				pager.setCurrentItem(index);
			}
		});

	}

	private void buidData() {
		// The order is received first, then sent, matching rb_rg_1 at index 0 and rb_rg_2 at index
		// 1.
		list = new ArrayList<BaseReceiverFragment>();
		if (from == 0) {
			list.add(new RecordReceiveFriendApplyFragment());
			list.add(new RecordSendFriendApplyFragment());
		} else {
			list.add(new RecordReceiveCallApplyFragment());
			list.add(new RecordSendCallApplyFragment());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
