/*
 * Shows a pull-to-refresh list of topics, with the joined ones first, and opens a topic's group
 * chat when a row is tapped. Every resume, pull or handled broadcast runs the same two-step load.
 * First getAllTopPic fetches all topics into topList. Then getAlltData calls the URL picked in
 * setView and, on code 200, copies topList into tempList, sorts it and builds a fresh adapter.
 * Tapping a row calls joinGroup, which joins the topic on the server and then starts
 * FriendChatActivity for it.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.TopPic;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.NewWebAPIRequestCallback;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.BitmapUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJoinTopicActivity extends Activity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView refreshListView;

	@ViewInject(R.id.top_left)
	private TextView top_left;

	@ViewInject(R.id.top_center)
	private TextView top_center;

	@ViewInject(R.id.top_right)
	private TextView top_right;

	@ViewInject(R.id.iv_center)
	private ImageView iv_center;

	/**
	 * Request path for the second step of the load, set once in setView from the launch intent.
	 */
	private String url;
	private ListView listView;
	/**
	 * Replaced as a whole by each topic fetch; its items are what the list displays, after being
	 * copied into tempList.
	 */
	private List<TopPic> topList = new ArrayList<TopPic>();
	/**
	 * Backing list of the adapter; it is cleared and refilled rather than replaced, so it stays
	 * the same list object.
	 */
	private List<TopPic> tempList = new ArrayList<TopPic>();
	private BaseMallAdapter<TopPic> adapter;

	/**
	 * Set only when launched with tag "friend"; otherwise it stays null when put into the request
	 * parameters.
	 */
	private String toUserId;
	private Context mContext;
	/**
	 * Points at the most recently created screen; onDestroy clears it only while it still points
	 * at that same screen.
	 */
	public static MyJoinTopicActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_topic_activity);
		ViewUtils.inject(this);
		instance = this;
		mContext = this;
		// Only the four group and topic actions are acted on in bReceiver; exit_time is received
		// but matches no branch.
		IntentFilter i = new IntentFilter();
		i.addAction("topic_flush");
		i.addAction("exit_time");
		i.addAction("group_chat_join");
		i.addAction("group_chat_exit");
		i.addAction("group_chat_remove");
		registerReceiver(bReceiver, i);
		// Loading more on pull-up or scroll is off, so the list is always the full set from one
		// load.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setTimeId(100);
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		AnimeUtil.setAnimationEmptyView(this, listView,true);
		// setView needs the injected views above and sets url before the first onResume load uses
		// it.
		setView();
	}

	@OnClick(R.id.top_right)
	public void rightClick(View v) {
		User u = UserData.getUser();
		// With no user, the login screen opens with a "finish" extra.
		if (u == null) {
			Util.showIntent(this, LoginFrame.class,
					new String[] { "finish" },
					new String[] { "finish" });
		} else if ("2".equals(u.getLevelId())
				&& Util.getInt(u.getShopTypeId()) < 3) {
			// Level "2" with Util.getInt of the shop type below 3 is refused with a toast; any
			// other logged-in user reaches the publish screen.
			Util.show("普通会员不能创建话题，选择一个话题加入讨论吧！");
		} else {
			Util.showIntent(this, PublicshActivity.class);
		}
	}

	private BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each handled action reloads by calling onResume directly, which also calls through
			// to the framework's onResume.
			if ("topic_flush".equals(action)) {
				onResume();
			} else if ("group_chat_remove".equals(action)) {
				onResume();
			} else if ("group_chat_join".equals(action)) {
				onResume();
			} else if ("group_chat_exit".equals(action)) {
				onResume();
			}
		}
	};

	private void setView() {
		Intent i = getIntent();
		// A "friend" tag switches to the getUserJoinOverTopic call, sent with toUserId; any other
		// or missing tag uses getAllUserTopic.
		if ("friend".equals(i.getStringExtra("tag"))) {
			url = "/Topic.aspx?call=getUserJoinOverTopic";
			toUserId = i.getStringExtra("toUserId");
		} else {
			url = "/Topic.aspx?call=getAllUserTopic";
		}
		
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_center.setText("参与话题");
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("创建");

		// Both pull directions rerun the whole load through onResume.
		PullToRefreshBase.OnRefreshListener listener = new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				onResume();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				onResume();
			}
		};
		refreshListView.setOnRefreshListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show, on return from another screen, on every pull and on each handled
		// broadcast.
		getAllTopPic();
	}

	/**
	 * 获取所有话题
	 */
	private void getAllTopPic() {
		// With no logged-in user the topics are asked for without one, as getAlltData does.
		User u = UserData.getUser();
		NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=getAllTopic"+(u == null ? "" : "&userId="+u.getUserId()+"&md5Pwd="+u.getMd5Pwd()),new NewWebAPIRequestCallback() {
			
			@Override
			public void timeout() {
				Util.show("网络超时，请重试1");
			}
			
			@Override
			public void success(Object result) {
				// A null or empty body and a non-200 code both stop here, so getAlltData never
				// runs and the list keeps its previous rows.
				if (Util.isNull(result)) {
					Util.show("网络异常，请重试！");
				} else {
					JSONObject json = JSON.parseObject((String) result);
					if (200!= json.getIntValue("code")) {
						Util.show(json.getString("message"));
					} else {
						// A new list replaces topList; tempList is untouched until the second
						// request succeeds.
						topList = JSON.parseArray(json.getString("list"), TopPic.class);
						
						getAlltData();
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
	 * 获取更新话题
	 */
	private void getAlltData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("toUserId", toUserId);
		if (UserData.getUser() != null) {
			params.put("userId", UserData.getUser().getUserId());
			params.put("md5Pwd", UserData.getUser().getMd5Pwd());
		}
		 NewWebAPI.getNewInstance().getWebRequest(url, params, new WebRequestCallBack() {
			@Override
			public void success(Object result) {
				super.success(result);
				if (Util.isNull(result)) {
					Util.show("网络异常，请重试！");
				} else {
					// Only this response's code is checked; the rows shown come from topList.
					JSONObject json = JSON.parseObject(result.toString());
					if (200 != json.getIntValue("code")) {
						Util.show(json.getString("message"));
					} else {
						Log.e("topListsize====", topList.size() + "");
						// Clearing and refilling keeps tempList the same list that the adapter
						// holds.
						tempList.clear();
						tempList.addAll(topList);
						
						Log.e("tempListsize====", tempList.size() + "");
						// checkunjoin lets only one row carry the "未加入话题" header. It is reset here
						// before a new adapter is built, and the first row with isDisband "0" that
						// getView draws raises it to 1.
						checkunjoin = 0;
						if (tempList != null && tempList.size() > 0) {
							
							//设置群组优先显示
							Collections.sort(tempList, new Comparator<TopPic>() {
								@Override
								public int compare(TopPic t, TopPic t1) {
									Log.e("数据比较",t.getIsDisband()+"KKK"+t1.getIsDisband());
									// isDisband strings are parsed as numbers and compared in
									// reverse, so larger values come first; for example
									// "0","1","0" becomes "1","0","0". Collections.sort is stable,
									// so equal values keep the server's order.
									return new Double(t1.getIsDisband()).compareTo(new Double(t.getIsDisband()));
								}
							});
							
							adapter = new BaseMallAdapter<TopPic>(
									R.layout.community_topic_activity_item,
									MyJoinTopicActivity.this, tempList) {

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent,
										TopPic t) {
									TextView person = getCacheView(R.id.topic_item_person);
									person.setText(t.getPerson());
									person.setTag(t.getLevel());
									setText(R.id.topic_item_title, t.getTitle());
									ImageView imageView = getCacheView(R.id.topic_item_face);

									TextView topic_join_topic = getCacheView(R.id.topic_join_topic);
									// After sorting, row 0 with isDisband "1" heads the joined
									// group and gets the joined header.
									if(position == 0 && t.getIsDisband().equals("1")){
										topic_join_topic.setVisibility(View.VISIBLE);
										topic_join_topic.setText("正在参与话题");
									}else if(checkunjoin == 0 &&  t.getIsDisband().equals("0")){
										checkunjoin = checkunjoin+1;
										topic_join_topic.setVisibility(View.VISIBLE);
										topic_join_topic.setText("未加入话题");}
									else{
										topic_join_topic.setVisibility(View.GONE);
									}
									if (!Util.isNull(t.getUserFace())) {
										BitmapUtils.loadBitmap(t.getUserFace(),
												imageView);
									} else {
										imageView.setImageResource(R.drawable.ic_launcher);
									}
									// The listener is set again on every bind, so a recycled row
									// opens the topic it now shows.
									convertView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													joinGroup(t);
												}
											});

									return convertView;
								}
							};
							// When tempList is empty no adapter is set, and the list keeps
							// whatever adapter it had.
							listView.setAdapter(adapter);
						}
					}
				}
			}

			@Override
			public void fail(Throwable error) {
				super.fail(error);
			}

			@Override
			public void requestEnd() {
				// Runs after success or failure, so the pull indicator always stops and no more
				// data is offered.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setHasMoreData(false);
				iv_center.setVisibility(View.GONE);
				// The empty view invites the user to create a topic. Tapping it plays the grow
				// animation, and when that ends it clicks the create button, which goes through
				// rightClick's checks.
				AnimeUtil.setNoDataEmptyView("快来创建属于你的话题吧！", R.drawable.community_dynamic_empty, MyJoinTopicActivity.this, listView, true, v->{
					AnimeUtil.startAnimation(MyJoinTopicActivity.this, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd(){

						@Override
						public void start() {  }
						@Override
						public void repeat() { }
						@Override
						public void end() {
							top_right.performClick();
						}
					});
				});
			}

		});
	}
	
	/** 是否显示"正在参与话题" 和 "未加入话题" **/
	private int checkunjoin = 0;
	
	boolean has = false;

	/**
	 * 加入群组
	 */
	public void joinGroup(final TopPic t) {
		
		// With no user, login opens using the application context rather than this screen.
		if (UserData.getUser()==null) {
			Util.showIntent(App.getContext(), LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
		}else {
			final String groupId = t.getYunId();
			final String groupName = t.getTitle();
			final String adminUserId = t.getUserId();
			// A topic with no userId takes its createUserId; adminUserId above was read before
			// this fallback.
			if(Util.isNull(t.getUserId()))
			t.setUserId(t.getCreateUserId());
			// requestEnd dismisses the dialog whatever the outcome; the success path also closes
			// it before leaving.
			final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(this, "正在进入话题...");
			String sasid = UserData.getUser().getSubAccountSid();
			Log.e("SubAccount",sasid+"KK");
			Map<String, String> params = new HashMap<String, String>();
			params.put("yunId", groupId);
			params.put("userId",UserData.getUser().getUserId());
			params.put("md5Pwd",UserData.getUser().getMd5Pwd());
			// subAccount comes from the logged-in user and is logged before sending.
			params.put("subAccount", sasid);
			NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=joinTopic",
		        params,
		        new WebRequestCallBack() {
		        	
					@Override
					public void success(Object result) {
						super.success(result);
						if(Util.isNull(result)){
							Util.show("网络异常，请重试！");
						} else {
							JSONObject json = JSON.parseObject(result.toString());
							if(200 != json.getIntValue("code")){
								Util.show(json.getString("message"));
							} else {
								cpd.cancel();
								cpd.dismiss();
								String info = json.getString("message");
								NearbyInfo groupInfo = new NearbyInfo();
								// The chat screen gets a NearbyInfo whose group id is "-1", with
								// the topic's yunId serving as both userNo and voipAccount.
								groupInfo.setGroupId("-1");
								groupInfo.setName(groupName);
								groupInfo.setUserNo(groupId);
								Log.e("组id",groupId);
								groupInfo.setVoipAccount(groupId);
								Log.e("加入组的名字",groupName);
								
								Log.e("加入组的头像",t.getUserFace()+"");
								groupInfo.setUserFace(t.getUserFace());
								// Started from mContext, which is this activity, unlike the login
								// jump above.
								Util.showIntent(mContext, FriendChatActivity.class,
										new String[] { "info" },
										new Serializable[] { groupInfo });
							}
						}
					}

					@Override
					public void requestEnd() {
						super.requestEnd();
						cpd.cancel();
						cpd.dismiss();
					}
		        });
		}
		
	}

	@Override
	protected void onDestroy() {
		// At destroy, not finish: a screen the system destroys without finish() must let go too.
		unregisterReceiver(bReceiver);
		// Another instance may have been created since; clearing only this screen's own reference
		// leaves that newer one in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}


}
