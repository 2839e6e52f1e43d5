/*
 * Shows the community feed of all users' posts in a pull-to-refresh list, paged from the server's
 * getAllUserMood call, with the current user's locally stored posts that are not yet sent merged
 * in. onResume, pull-down and a success broadcast all reload page 1, which clears the shared list;
 * pull-up appends the next page. Broadcasts about a pending post update its send_type both in the
 * local database and in the matching adapter row. Before opening FindDynamicAddActivity, the
 * publish buttons check IndexActivity.supple, and the picture button also checks camera and
 * storage permissions.
 */
package com.calrotor.ydacommunity.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.dynamic.FindDynamicActivity;
import com.calrotor.ydacommunity.activity.find.FindDynamicAddActivity;
import com.calrotor.ydacommunity.activity.find.FindDynamicUnReadActivity;
import com.calrotor.ydacommunity.activity.find.FindFriendDynamicActivity;
import com.calrotor.ydacommunity.activity.set.PerfectInfoActivity;
import com.calrotor.ydacommunity.adapter.FindDynamicAdapter;
import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.NewWebAPIRequestCallback;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.PermissionManager;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindDynamicFragment extends BasePagerFragment {
	@ViewInject(R.id.top_left)
	private TextView top_left;

	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.my_mood)
	private View my_mood;
	@ViewInject(R.id.top_center)
	private TextView top_center;

	@ViewInject(R.id.top)
	private View top;

	@ViewInject(R.id.refreshListView)
	private PullToRefreshListView refreshListView;
	private ListView listview;

	private FindDynamicAdapter adapter;

	/**
	 * Set true once the views are injected in onCreateView; lazyLoad does nothing before that, and
	 * mHasLoadedOnce keeps it to a single run.
	 */
	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	private View headerView;
	private List<UserMessageBoard> list;// 数据集合
	/**
	 * 1-based page index sent to the server: every full reload resets it to 1, and pull-up
	 * increments it. size is the page length, 20 items per request.
	 */
	private int page = 1;
	private int size = 20;
	/**
	 * Set true by either pull gesture and never cleared here, so it only tells
	 * SoundUtil.playDynamicSound whether a pull has happened since the fragment was created.
	 */
	boolean isrefresh = false;
	private LinearLayout liner_header;
	private TextView tv_no_read;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance and shared with the adapter, so every change to it
		// must be followed by adapter.notifyDataSetChanged.
		list = new ArrayList<UserMessageBoard>();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.community_finddyanmic_listview,
				container, false);
		ViewUtils.inject(this, v);
		// Compares exact classes, so the top bar with back button and title shows only when
		// FindDynamicActivity hosts the fragment directly; in any other host, a subclass included,
		// the whole bar is hidden.
		if (getActivity().getClass() != FindDynamicActivity.class) {
			top.setVisibility(View.GONE);
		} else {
			top_left.setVisibility(View.VISIBLE);
			top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			top_center.setVisibility(View.VISIBLE);
			top_center.setText("动态");
		}
		my_mood.setVisibility(View.VISIBLE);

		top_right.setVisibility(View.VISIBLE);
		isPrepared = true;
		listview = refreshListView.getRefreshableView();
		refreshListView.setTimeId(105);
		refreshListView.setBackgroundResource(R.color.main_deep_bg);
		listview.setDividerHeight(0);
		refreshListView.setPullLoadEnabled(true);
		// Header inflation must come before getNoRead, which adds headerView to the list and
		// writes into tv_no_read.
		HeaderView();// 头视图
		getNoRead();// 判断有无头视图
		adapter = new FindDynamicAdapter(context, list, true, null,
				FindDynamicFragment.this, "");
		AnimeUtil.setAnimationAdapter(adapter, listview,
				AnimeUtil.AnimationAdapterType.BottomIn);
		setListener();
		AnimeUtil.setAnimationEmptyView(context, listview, true);
		return v;
	}

	// 消息头视图
	private void HeaderView() {

		// The header is only inflated here; getNoRead adds it to the list only when the host
		// intent reports unread messages.
		headerView = LayoutInflater.from(context).inflate(R.layout.no_read_header_view,
				null);
		tv_no_read = ((TextView) headerView.findViewById(R.id.no_read));
		liner_header = (LinearLayout) headerView.findViewById(R.id.liner_header);
		liner_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, FindDynamicUnReadActivity.class);
				intent.putExtra("center", "回复我的");
				// Hides the header row as the unread-replies screen opens.
				liner_header.setVisibility(View.GONE);
				startActivity(intent);
				listview.removeHeaderView(v);
			}
		});

	}

	// 向后台发出清除未读消息请求
	private void removeHeader() {
		// Sends the user id and md5Pwd as query parameters; on success it only checks that the
		// reply's code is 200 and otherwise shows an error toast, changing nothing locally.
		NewWebAPI
				.getNewInstance()
				.getWebRequest(
						"/Mood.aspx?call=readerMessage"
								+ "&userId="
								+ UserData.getUser().getUserId() + "&md5Pwd="
								+ UserData.getUser().getMd5Pwd(),
						new NewWebAPIRequestCallback() {
							@Override
							public void timeout() {
								Util.show("网络超时！");
							}

							@Override
							public void success(Object result) {
								if (Util.isNull(result)) {
									Util.show("网络异常！");
								} else {

									JSONObject json = JSON.parseObject(result
											.toString());
									if (200 != json.getIntValue("code")) {
										Util.show("网络异常！");
										return;
									}
								}
							}

							@Override
							public void requestEnd() {
							}

							@Override
							public void fail(Throwable e) {
								Util.show("网络异常，请重试！");
							}
						});
	}

	/**
	 * 跳转至发布与发图
	 */

	@OnClick(R.id.top_right)
	public void click(View v) {
		Log.e("supple------------2-",IndexActivity.supple+"");
		// When IndexActivity.supple is below 5, a dialog appears whose confirm button opens
		// PerfectInfoActivity and whose cancel button does nothing. Otherwise the composer opens
		// with from=publish.
		if (5 > IndexActivity.supple) {
			Log.e("supple----------in2---",IndexActivity.supple+"");
			CustomDialog customDialog = new CustomDialog("温馨提示", "发表动态请先完善基本资料！",
					getActivity(), "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.showIntent(getActivity(), PerfectInfoActivity.class);

						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {

						}
					});
			customDialog.show();
		} else {
			Util.showIntent(context, FindDynamicAddActivity.class, new String[]{"from"}, new Serializable[]{"publish"});
		}

	}

	/**
	 * 跳转至图库页面点击发图
	 */

	@OnClick(R.id.my_mood_pay)
	public void picClick(View v) {
		Log.e("supple-------------",IndexActivity.supple+"");
		// Same supple check as click; past it, the composer opens with from=picture only when
		// checkPress returns 0.
		if (5 > IndexActivity.supple) {
			Log.e("supple------------in-",IndexActivity.supple+"");
			CustomDialog customDialog = new CustomDialog("温馨提示", "发表动态请先完善基本资料！",
					getActivity(), "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.showIntent(getActivity(), PerfectInfoActivity.class);

						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View paramView) {

						}
					});
			customDialog.show();

		} else {
			// Request code 200 here is the one onRequestPermissionsResult matches to open the
			// composer after the user answers.
			int isHavePermission = new PermissionManager().checkPress(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
					200, context);
			if (isHavePermission == 0) {
				Util.showIntent(context, FindDynamicAddActivity.class, new String[] { "from" }, new Serializable[] { "picture" });
			}
		}
	}

	/**
	 * 列表刷新监听
	 */
	private void setListener() {
		PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from page 1, so the success handler clears the list before
				// adding the reply.
				isrefresh = true;
				page = 1;
				getAllDynamic();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isrefresh = true;
				// Pull-up asks for the next page, and its items are appended after those already
				// shown.
				page++;
				getAllDynamic();
			}
		};

		refreshListView.setOnRefreshListener(refreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads the first page, replacing whatever the list held,
		// including cached rows from lazyLoad.
		page = 1;
		getAllDynamic();
	}

	private void getAllDynamic() {
		// page and size pick the slice, userId is the current user, and containsTop is always sent
		// as 1.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("size", size + "");
		map.put("userId", UserData.getUser().getUserId());
		map.put("containsTop", "1");
		NewWebAPI.getNewInstance().getWebRequest(
				"/Mood.aspx?call=getAllUserMood", map,
				new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						// Both refresh indicators are closed and more data is assumed before the
						// reply is checked; requestEnd closes them again.
						refreshListView.onPullDownRefreshComplete();
						refreshListView.onPullUpRefreshComplete();
						refreshListView.setHasMoreData(true);
						if (Util.isNull(result)) {
							Util.show("网络异常，请重试！");
						} else {
							JSONObject json = JSON
									.parseObject(result.toString());
							if (200 != json.getIntValue("code")) {
								Util.show("网络异常，请重试！");
								return;
							}

							String arrlist = json.getString("list");
							List<UserMessageBoard> pageList = JSON.parseArray(
									arrlist, UserMessageBoard.class);
							// A null or empty page turns off pull-up loading, and the list stays
							// as it was.
							if (Util.isNull(pageList)) {
								refreshListView.setPullLoadEnabled(false);
							} else {
								// Only page 1 clears the list, so later pages append; for example,
								// a 20-item page 2 grows a 20-item list to 40.
								if (page == 1) {
									list.clear();
								}
								list.addAll(pageList);
								// On page 1, the user's local DynamicInfo rows whose send_type is
								// not type_finish become list rows, so posts still being sent
								// appear in the feed.
								if (1 == page) {
									DbUtils db = DbUtils.create(context);
									try {
										List<DynamicInfo> unsentList = db
												.findAll(Selector
														.from(DynamicInfo.class)
														.where("userId", "=",
																UserData
																		.getUser()
																		.getUserId())
														.and(
																"send_type",
																"<>",
																UserMessageBoard.type_finish));
										if (unsentList != null) {
											// Walking backwards and inserting each row at index 1
											// keeps their stored order right after the first
											// server item. For unsent [A, B], B goes in first and
											// then A before it, giving [first, A, B, ...]. Index 1
											// needs the list to hold at least one item already.
											for (int i = unsentList.size() - 1; i >= 0; i--) {
												UserMessageBoard umb = new UserMessageBoard();
												DynamicInfo info = unsentList.get(i);
												umb.setId(info.getId() + "");
												umb.setCity(info.getCity());
												// Counters and praise state start at 0 for these
												// local rows, and the face comes from the current
												// user.
												umb.setComments("0");
												umb.setContent(info.getContent());
												umb.setCreateTime(info
														.getCreateTime());
												umb.setFiles(info.getFiles());
												umb.setNickName(info
														.getNickName());
												umb.setNoRead("0");
												umb.setPraise("0");
												umb.setPraiseState("0");
												umb.setSend_type(info
														.getSend_type());
												umb.setUserFace(UserData
														.getUser()
														.getUserFace());
												umb.setUserId(info.getUserId());
												umb.setUserRemark(info
														.getUserRemark());
												list.add(1, umb);
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
								adapter.notifyDataSetChanged();
								// Re-enables pull-up in case an earlier empty page turned it off.
								refreshListView.setPullLoadEnabled(true);
								SoundUtil.playDynamicSound(isrefresh);
							}

						}
					}

					@Override
					public void timeout() {
						Util.show("网络超时！");
					}

					@Override
					public void fail(Throwable e) {
						Util.show("网络异常，请重试！");
					}

					@Override
					public void requestEnd() {
						refreshListView.onPullDownRefreshComplete();
						refreshListView.onPullUpRefreshComplete();
					}
				});

	}

	@Override
	public void onReceiveBroadcast(Intent intent) {
		super.onReceiveBroadcast(intent);
		// Only the dynamic.wait action is handled. A success extra of exactly "success" reloads
		// page 1; any other value is treated as a status update for one pending post.
		if (null != intent
				&& "com.yda.action.dynamic.wait".equals(intent.getAction())) {
			if ("success".equals(intent.getStringExtra("success"))) {
				page = 1;
				getAllDynamic();
			} else {
				String successText = intent.getStringExtra("success") + "KK";
				String idText = "" + intent.getStringExtra("id");
				Log.e("广播接收者", successText + "KK" + idText);
				// An id extra of 707 only shows a short toast and changes no record.
				if (idText.equals("707")) {
					Toast.makeText(getActivity(), "5分钟之内只能发布一条动态",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The id extra must parse as an int; a null or non-numeric id throws here,
						// and the outer catch drops the broadcast with nothing changed.
						int id = Integer
								.parseInt(intent.getStringExtra("id"));
						int type = intent.getIntExtra("type", 0);
						
						// The stored post gets the send_type from the type extra (default 0), so
						// the next page-1 reload sees it; database errors are printed, and the
						// adapter row is still updated.
						DbUtils db = DbUtils.create(App.getContext());
						try {
							DynamicInfo info = db.findById(DynamicInfo.class,
									id);
							if (info != null) {
								info.setSend_type(type);
								db.saveOrUpdate(info);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						db.close();

						// Adapter rows keep ids as strings, so the int id is turned back into text
						// for the comparison; only the first matching row changes.
						for (int i = 0, end = adapter.getCount(); i < end; i++) {
							UserMessageBoard umb = (UserMessageBoard) adapter
									.getItem(i);
							if (umb.getId().equals(id + "")) {
								umb.setSend_type(type);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected void lazyLoad() {
		// Runs only once, after onCreateView has set isPrepared and while the fragment is visible;
		// mHasLoadedOnce blocks later calls.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce = true;
		fragementOnResume();
		DbUtils db = null;
		try {

			// Appends every cached UserMessageBoard row from the local database so the list has
			// content before the network reply; a page-1 reply clears them again.
			db = DbUtils.create(App.getContext());
			List<UserMessageBoard> cachedList = db.findAll(Selector
					.from(UserMessageBoard.class));
			if (cachedList != null && cachedList.size() > 0) {
				list.addAll(cachedList);
				adapter.notifyDataSetChanged();
			}
		} catch (DbException ex) {
			ex.printStackTrace();
		}

	}

	@OnClick({ R.id.my_mood, R.id.my_friend_mood_rel, R.id.dynamic_top_unhandled })
	public void topClick(View v) {

		// The intent is built before the login check; with no user, a toast is shown and nothing
		// opens.
		Intent intent = new Intent();
		intent.setClass(context, FindFriendDynamicActivity.class);
		if (UserData.getUser() == null) {
			Util.show("对不起，请先登录！", context);
			return;
		}
		// dynamic_top_unhandled has no case, so it opens FindFriendDynamicActivity without a
		// center extra.
		switch (v.getId()) {
		case R.id.my_mood:
			intent.putExtra("center", "我的动态");
			break;
		case R.id.my_friend_mood_rel:
			intent.putExtra("center", "好友动态");
			break;
		}
		startActivity(intent);

	}

	// 判断头视图是否显示
	private void getNoRead() {
		// Reads no_read from the host activity's intent, and the value must be a numeric string or
		// parseInt throws. Only a count above 0, such as 3, adds the header, with text naming 3
		// new messages.
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("no_read")) {
			String no_read = intent.getStringExtra("no_read");
			if (Integer.parseInt(no_read) > 0) {
				listview.addHeaderView(headerView);
				tv_no_read.setVisibility(View.VISIBLE);
				tv_no_read.setText("你有" + no_read + "条新消息");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request code 200 matches the one passed to checkPress in picClick, and only the first
		// grant result decides whether the composer opens.
		switch (requestCode) {
			case 200:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Util.showIntent(context, FindDynamicAddActivity.class, new String[]{"from"}, new Serializable[]{"picture"});
				}else {
					Toast.makeText(context, "未取得拍照相关权限", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

}
