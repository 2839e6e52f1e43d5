/*
 * Lets a logged-in user enter a topic title, pick which member levels may join, and then publish
 * the topic. setView fills a list with a header row at index 0, followed by six level rows that
 * each start switched on. Each toggle writes its state back into the shared LevelItem objects.
 * topRightClick validates the input and joins the selected level codes into one string, then calls
 * publishTopic. On a code-200 reply it chains a joinTopic call with the returned group id, opens
 * FriendChatActivity for that group and finishes. A single progress dialog covers both requests.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建话题的页面
 */
@SuppressLint("NewApi")
public class PublicshActivity extends Activity {

	/**
	 * Set in onCreate and used inside the request callbacks, where `this` would refer to the
	 * anonymous callback rather than the activity.
	 */
	private Context mContext;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.topic_dialog_title)
	private EditText topic_dialog_title;
	@ViewInject(R.id.topic_join_level)
	private ListView listView;
	/**
	 * Row 0 is the header item; the level rows follow it, and topRightClick reads them from index
	 * 1 onward.
	 */
	private BaseMallAdapter<LevelItem> adapter = null;
	
	/** 加入限制的项 */
	private LevelItem switchLevel;
	/**
	 * These are the same objects that go into the adapter data, so an isOn change made by a toggle
	 * is seen later when topRightClick scans the adapter.
	 */
	private List<LevelItem> switchLevelItem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_topic_publish);
		// Must run after setContentView, so that the @ViewInject fields and the @OnClick binding
		// resolve; setView dereferences those fields immediately afterwards.
		ViewUtils.inject(this);
		mContext = this;
		setView();

	}

	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_right.setText("完成");
		top_right.setVisibility(View.VISIBLE);
		top_center.setText("创建话题");

		
		// The header row's "-1" code is never sent, because the submit scan starts at index 1.
		switchLevel = new LevelItem("加入限制", true, "-1");
		
		switchLevelItem = new ArrayList<LevelItem>();
		switchLevelItem.add(new LevelItem("普通会员", true, "1"));
		switchLevelItem.add(new LevelItem("城市总裁", true, "6"));
		switchLevelItem.add(new LevelItem("联盟商家", true, "3"));
		switchLevelItem.add(new LevelItem("城市经理", true, "2"));
		switchLevelItem.add(new LevelItem("城市总监", true, "5"));
		switchLevelItem.add(new LevelItem("城市CEO", true, "4"));
		
		// The order matters: the header comes first, so position 0 in getView always means the
		// header.
		List<LevelItem> data = new ArrayList<LevelItem>();
		data.add(switchLevel);
		data.addAll(switchLevelItem);

		adapter = new BaseMallAdapter<LevelItem>(R.layout.community_topic_level_item,PublicshActivity.this, data) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent,final LevelItem t) {
				
				setText(R.id.topic_level_name, t.name);
				final ToggleButton toggle = getCacheView(R.id.topic_level_switch);

				
				
				// The header row hides its switch and replaces its text with a centred prompt.
				if(position == 0){
					toggle.setVisibility(View.GONE);
					TextView textView = convertView.findViewById(R.id.topic_level_name);
					textView.setGravity(Gravity.CENTER);
					textView.setText("请选择加入组员的等级");
				}else{
					// Sets the switch from the item each time the row is bound, so a reused row
					// view does not keep the state of a previous item.
					if (t.isOn == true) {
						toggle.setToggleOn();
					} else {
						toggle.setToggleOff();
					}
					toggle.postInvalidate();
					
					toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
						
						@Override
						public void onToggle(boolean on) {
							// Saves the new state on the item itself; topRightClick builds the
							// level string from this flag.
							t.isOn = on;
							if(on){
								// When only the header row remains (count 1), the level rows are
								// added back and the list is refreshed.
								if(1 == adapter.getCount()){
									adapter.add(switchLevelItem);
									adapter.updateUI();
									listView.postInvalidate();
								}
								
							}else{
								if(position == 0){
									adapter.clear();
									adapter.add(switchLevel);
									adapter.updateUI();
									listView.postInvalidate();
								}
							}
						}
					});
				}
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		LevelItem.setListViewHeightBasedOnChildren(listView);
		
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicshActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes the activity and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当我点击右上角的创建话题的时候，这个地方是创建完成之后，再去调用
	 * topic.aspx?call=joinTopic 这个接口加入组，取得组的数据
	 * 
	 * @param view
	 */
	@OnClick(R.id.top_right)
	public void topRightClick(View view) {
		User user = UserData.getUser();
		// With no logged-in user, the login screen is opened with a "finish" extra and nothing is
		// submitted.
		if (user == null) {
			Util.showIntent(PublicshActivity.this, LoginFrame.class,
					new String[] { "finish" }, new String[] { "finish" });
		} else {
			final String title = topic_dialog_title.getText().toString();
			if (Util.isNull(title)) {
				Util.show("请输入要创建的话题！");
			} 
			else if (50 < title.length()) {
				Util.show("要创建的话题不能超过10个字！");
			} else if ("2".equals(user.getLevelId())
					&& 3 > Util.getInt(user.getShopTypeId())){

				Util.show("要您的级别不能创建话题！");
			} 
			else {
				
				/* 拼接选中的等级，格式为 ",1,2,3," */
				String level = ",";
				// For example, if only the codes 1 and 3 are switched on, level becomes ",1,3,"
				// and levels becomes 2.
				int levels = 0;
				int end = adapter.getCount();
				
				// Index 0 is the header, so the scan starts at 1; if only the header is present,
				// levels stays 0.
				if(1 < end){
					for (int i = 1; i < end; i++) {
						LevelItem item = adapter.getItem(i);
						if(item.isOn){
							level += item.getLeve() + ",";
							levels ++;
						}
					}
				}
				// If no level is selected, a toast is shown and no request is sent.
				if(levels <= 0){
					Toast.makeText(mContext, "请选择加入组员的等级", Toast.LENGTH_SHORT).show();
				}else{
					
					String sasid=UserData.getUser().getSubAccountSid();
					Log.e("SubAccount",sasid+"KK");
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("subAccount", sasid);
					params.put("level",level);
					params.put("city",LocationService.getCity());
					params.put("userId", user.getUserId());
					params.put("md5Pwd", user.getMd5Pwd());
					params.put("title", title);

					// The dialog stays open across both chained requests; each callback's
					// requestEnd closes it, as does a successful join.
					final CustomProgressDialog cpd = CustomProgressDialog
							.showProgressDialog(PublicshActivity.this, "话题创建中...");

					NewWebAPI.getNewInstance().getWebRequest(
							"/Topic.aspx?call=publishTopic", params,
							new WebRequestCallBack() {

								@Override
								public void success(Object result) {
									super.success(result);
									// An empty or null reply is reported as a network error.
									if (Util.isNull(result)) {
										Util.show("网络错误,请重试！");
									} else {
										JSONObject json = JSON.parseObject(result.toString());
										// Any code other than 200 shows the server's message text.
										if (200 != json.getIntValue("code")) {
											Util.show(json.getString("message"));
										} else {
											String sasid=UserData.getUser().getSubAccountSid();
											Log.e("SubAccount",sasid+"KK");
											
											
											Map<String, String> params = new HashMap<String, String>();
											// On success, the message field carries the new
											// group's id; it is sent as yunId and later used as
											// both the group id and the voip account.
											final String groupId = json.getString("message");//拿到创建出来的组的id
											Log.e("得到的组id",groupId+"PPP");
											// This is a new local map; it shadows the publish
											// parameters.
											params.put("yunId", groupId);
											params.put("userId", UserData.getUser().getUserId());
											params.put("md5Pwd", UserData.getUser().getMd5Pwd());
											params.put("subAccount", sasid);
											
											
											
											NewWebAPI.getNewInstance()
													.getWebRequest(
															"/Topic.aspx?call=joinTopic",
															params,
															new WebRequestCallBack() {

																@Override
																public void success(
																		Object result) {
																	super.success(result);
																	// Same checks as for the publish reply: an empty
																	// reply gives a network error, and a non-200 code
																	// shows the message.
																	if (Util.isNull(result)) {
																		Util.show("网络异常，请重试！");
																	} else {
																		JSONObject json = JSON
																				.parseObject(result
																						.toString());
																		if (200 != json
																				.getIntValue("code")) {
																			Util.show(json
																					.getString("message"));
																		} else {
																			cpd.cancel();
																			cpd.dismiss();
																			json.getString("message");
																			// Carries the group id and title to the chat screen
																			// as the serializable "info" extra.
																			NearbyInfo infos = new NearbyInfo();
																			infos.setGroupId(groupId);
																			infos.setVoipAccount(groupId);
																			infos.setName(title);
																			Util.showIntent(
																					mContext,
																					FriendChatActivity.class,
																					new String[] { "info" },
																					new Serializable[] { infos });
																			Toast.makeText(
																					mContext,
																					"话题创建成功",
																					Toast.LENGTH_SHORT)
																					.show();
																			// Finishing here means pressing back in the chat
																			// does not return to the filled-in form.
																			finish();
		
																		}
																	}
																}
																
																@Override
																public void requestEnd() {
																	super.requestEnd();
																	// Closes the dialog when the join request ends, so
																	// paths that only show a message still clear it.
																	cpd.cancel();
																	cpd.dismiss();
																}
															});
										}
									}
								}

								@Override
								public void requestEnd() {
									// Closes the dialog when the publish request ends, including
									// when no join request follows.
									super.requestEnd();
									cpd.cancel();
									cpd.dismiss();
								}
							});
				}
			}
		}
	}
	

}
