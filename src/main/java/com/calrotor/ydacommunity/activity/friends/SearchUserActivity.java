/*
 * Shows the signed-in user's friends, fetched once from the server, and filters them locally as
 * the user types; tapping a row opens either the friend's profile or a chat, depending on the
 * intent's "code" extra. onCreate reads "code" and "text" and then calls init, which attaches the
 * TextWatcher and starts the getMyFriend request. A successful response fills items and builds the
 * adapter. The watcher does nothing while items is still null, so typing before the response
 * arrives filters nothing.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.RongXin.Ui.BaseIMActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.TagUtil;
import com.calrotor.ydacommunity.util.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends BaseIMActivity {

	/**
	 * The full friend list from the server response, or null until a successful response arrives.
	 * Each keystroke filters this array rather than the adapter's current list, so deleting
	 * characters brings back rows that an earlier, longer query had hidden.
	 */
	private JSONObject[] items;
	private BaseMallAdapter<JSONObject> adapter = null;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.topic_invite_user_list)
	private ListView listView;
	@ViewInject(R.id.iv_center)
	private ImageView iv_center;
	@ViewInject(R.id.topic_invite_user_search)
	private EditText search;
	/**
	 * Chooses what a row click does; it stays 0 when the intent carries no "code" extra.
	 */
	int code = 0;
	public List<IMChatMessageDetail> list;
	/**
	 * The message text handed to the chat screen when code is 100; getStringExtra replaces the
	 * default with null when the extra is absent.
	 */
	String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_topic_invite_user);
		ViewUtils.inject(this);
		code = getIntent().getIntExtra("code", 0);
		text = getIntent().getStringExtra("text");
		list = new ArrayList<>();
		init();
	}

	private void init() {
		top_left.setVisibility(View.VISIBLE);
		top_center.setText("搜索好友");
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This local list shadows the field of the same name and only collects the rows
				// that match this keystroke.
				List<JSONObject> list = new ArrayList<>();
				if (items != null) {
					for (JSONObject item : items) {
						// An empty query puts every friend back. Otherwise matching is a
						// case-sensitive substring test on remark, nickname or userId: typing "12"
						// keeps a friend whose userId is "10123".
						if (!Util.isNull(s)) {
							// A friend may have no remark or no nickname: those fields are null then.
							String remark = item.getString("userRemark"), nickName = item.getString("nickName");
							if (remark != null && remark.contains(s + "") || nickName != null && nickName.contains(s + "") || item.getString("userId").contains(s + "")) {
								list.add(item);
							}
						} else {
							list.add(item);
						}
					}
					adapter.setList(list);
					adapter.updateUI();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Map<String, String> params = new HashMap<>();
		params.put("userId", UserData.getUser().getUserId());
		params.put("md5Pwd", UserData.getUser().getMd5Pwd());
		// Shows a loading animation as the list's empty view while the request runs.
		AnimeUtil.setAnimationEmptyView(this, listView, true);
		NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getMyFriend", params, new WebRequestCallBack() {

			@Override
			public void success(Object result) {
				super.success(result);
				// A null result shows a network-error toast, and a body whose code is not 200
				// shows the server's message. In both cases items stays null, so the filter stays
				// inactive.
				if (Util.isNull(result))
					Util.show("网络异常，请重试！", SearchUserActivity.this);
				else {
					JSONObject json = JSON.parseObject(result.toString());
					if (200 != json.getIntValue("code"))
						Util.show(json.getString("message"), SearchUserActivity.this);
					else {
						items = json.getJSONArray("list").toArray(new JSONObject[0]);
						adapter = new BaseMallAdapter<JSONObject>(R.layout.community_topic_search_user_list_item, SearchUserActivity.this, items) {

							@Override
							public View getView(final int position, View convertView, ViewGroup parent, final JSONObject t) {
								// The display name falls back from remark to nickname to the
								// userId passed through Util.getNo_pUserId.
								String name = t.getString("userRemark");
								if (TextUtils.isEmpty(name)) {
									name = t.getString("nickName");
									if (TextUtils.isEmpty(name)) {
										name = Util.getNo_pUserId(t.getString("userId"));
									}
								}
								this.setText(R.id.tv_name, name);

								String time = t.getString("loginTime");
								String timestamp = "";
								if (!TextUtils.isEmpty(time)) {
									timestamp = Util.formatDateTime("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", time);
								}
								this.setText(R.id.tv_time, Util.getRecentTime(timestamp));

								AnimeUtil.getImageLoad().displayImage(t.getString("userFace"), (ImageView) this.getCacheView(R.id.lv_head), AnimeUtil.getImageRectOption());

								String city = t.getString("city");
								// Treats the literal text "null" the same as a missing city and
								// shows the default label instead.
								if (TextUtils.isEmpty(city) || "null".equals(city))
									city = "互动社区";
								this.setText(R.id.tv_city, city);

								this.setText(R.id.tv_flower_sum, t.getString("flowers"));

								String signature = t.getString("signature");
								if (TextUtils.isEmpty(signature))
									signature = "这家伙很懒，还没有签名。";
								this.setText(R.id.tv_signature, signature);

								String sex = t.getString("sex");
								// Any sex value other than "男", including null, gets the girl icon
								// and the pink age badge.
								if ("男".equals(sex)) {
									((ImageView) this.getCacheView(R.id.iv_gender)).setImageResource(R.drawable.community_boy);
									this.getCacheView(R.id.tv_age).setBackgroundResource(R.drawable.community_blue_round_shape);
								} else {
									((ImageView) this.getCacheView(R.id.iv_gender)).setImageResource(R.drawable.community_girl);
									this.getCacheView(R.id.tv_age).setBackgroundResource(R.drawable.community_pink_round_shape);
								}

								// The listener is set again on every getView call because row
								// views are reused, so each click uses the friend currently bound
								// to that row.
								convertView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Code 0, also the value when the starting intent has no
										// "code" extra, opens the profile; 100 (a message forwarded
										// from a chat) opens the chat with this friend, which sends
										// "text". Any other code leaves the row click doing nothing.
										switch (code) {
										case 0:
											Util.showIntent(context, FriendsInformationActivity.class, new String[] { "info", "canCall", "from"}, new Serializable[] { JSONObject.toJavaObject(t, NearbyInfo.class),2,2});
											break;
										case 100: // 转发：在与该好友的聊天中发出 text
											Util.showIntent(context, FriendChatActivity.class, new String[] { "info", "from", "text" }, new Serializable[] { JSONObject.toJavaObject(t, NearbyInfo.class), "2", text });
											finish();
											break;
										default:
											break;
										}
									}
								});
								// If the birthday is empty or does not parse, the age, zodiac and
								// constellation texts are not set for this row, and the parse
								// failure is only printed.
								try {
									String birthday = t.getString("birthday");
									if (!TextUtils.isEmpty(birthday)) {

										Date date = Configs.sdfDate.parse(birthday);
										// Date.getYear counts from 1900 and getMonth from 0. A
										// parsed birthday of 1990-05-12 gives year 1990 and month
										// 5. Configs.sdfDate decides which text format parses.
										int year = date.getYear() + 1900;
										this.setText(R.id.tv_age, ConstellationUtil.date2age(year) + "");
										this.setText(R.id.tv_zodiak, ConstellationUtil.date2Zodica(year));
										this.setText(R.id.tv_constellation, ConstellationUtil.date2Constellation(date.getMonth() + 1, date.getDate()));
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Builds the tag views inside ll_tags from the friend's "tag"
								// string.
								TagUtil.initTag(context, (LinearLayout) this.getCacheView(R.id.ll_tags), t.getString("tag"));

								return convertView;
							}
						};
						listView.setAdapter(adapter);
					}
				}
			}

			@Override
			public void requestEnd() {
				super.requestEnd();
				// Replaces the loading view with a no-results message. Tapping it selects all of
				// the search text and focuses the field so the user can type a new query.
				AnimeUtil.setNoDataEmptyView("没有找到您要查找的好友！", R.drawable.community_dynamic_empty, SearchUserActivity.this, listView, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						search.setSelection(0, search.getText().toString().length());
						search.setFocusable(true);
						search.setFocusableInTouchMode(true);
						search.requestFocus();
					}
				});
			}
		});

	}

}
