/*
 * Lets the user pick friends and invite them into a topic. init parses the topic from the
 * "topic_json" extra, loads the friend list from the server and builds a list adapter over the
 * items array. The search box filters a copy of that array. Checked state is stored on the shared
 * JSONObjects as "isChecked", so it survives filtering and row recycling. The top-right button
 * collects the checked friends and posts their userNo values to the server. Only after a 200 reply
 * does it send each friend a text message through the ECDevice chat manager, and then it closes.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.TagUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请好友进入party
 */
public class InviteUserActivity extends Activity {
	@ViewInject(R.id.iv_center)
	private ImageView iv_center;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.topic_invite_user_search)
	private EditText search;
	@ViewInject(R.id.topic_invite_user_list)
	private ListView listView;

	/**
	 * Stays null until the friend list loads; the search watcher and rightClick treat null as
	 * still loading.
	 */
	private BaseMallAdapter<JSONObject> adapter=null;
	/**
	 * Holds the complete friend list and is never filtered; filtered lists are built as new lists
	 * from it.
	 */
	private JSONObject[] items;
	/**
	 * Supplies yunId, title, userId and level for both the request and the invitation text.
	 */
	private JSONObject topic_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_topic_invite_user);
		// Must follow setContentView so the @ViewInject fields and the @OnClick handler bind
		// before init uses them.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		topic_json = JSONObject.parseObject(getIntent().getStringExtra("topic_json"));
		top_left.setVisibility(View.VISIBLE);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_center.setText("邀请好友");
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("确定");
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 好友列表尚未加载完成
				if(items==null||adapter==null){
					return;
				}
				// A friend matches if the text appears in its nickName, otherwise in its userId.
				// For example, "12" matches nickname "A12" or userId "8812". Empty text restores
				// every friend.
				List<JSONObject> list=new ArrayList<>();
				for (JSONObject json : items) {
					if(!Util.isNull(s)){
						String nickName=json.getString("nickName");
						if(nickName!=null&&nickName.contains(s+"")){
							list.add(json);
						}else if(json.getString("userId").contains(s+"")){
							list.add(json);
						}
					}else{
						list.add(json);
					}
				}
				// The adapter shows the filtered list, but items keeps its full contents.
				adapter.setList(list);
				adapter.updateUI();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		Map<String,String> params=new HashMap<>();
		// Requires a logged-in user.
		params.put("userId", UserData.getUser().getUserId());
		params.put("md5Pwd", UserData.getUser().getMd5Pwd());
		
		// The progress dialog is closed in requestEnd, whether the request succeeded or failed.
		final CustomProgressDialog cpd=CustomProgressDialog.showProgressDialog(InviteUserActivity.this, "获取好友中...");
		NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getMyFriend", params, new WebRequestCallBack(){
			@Override
			public void success(Object result) {
				super.success(result);
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！",InviteUserActivity.this);
					return;
				}else{
					JSONObject json=JSON.parseObject(result.toString());
					if(200 != json.getIntValue("code")){
						Util.show(json.getString("message"),InviteUserActivity.this);
						return;
					}else{
						// The adapter is created only on a 200 reply; on any failure it stays null
						// and the screen keeps reporting loading.
						items=json.getJSONArray("list").toArray(new JSONObject[0]);
						adapter = new BaseMallAdapter<JSONObject>(R.layout.community_topic_invite_user_list_item, InviteUserActivity.this, items) {
							
							@Override
							public View getView(int position, View convertView, ViewGroup parent, final JSONObject json) {
								// This is a click listener rather than a change listener, so the
								// programmatic setChecked below for a recycled row does not write
								// back into the friend's JSON.
								final CheckBox checkbox=getCacheView(R.id.topic_invite_user_item_checkbox);
								checkbox.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(checkbox.isChecked()){
											json.put("isChecked", "1");
										}else {
											json.put("isChecked", "0");
										}
									}
								});
								checkbox.setChecked("1".equals(json.getString("isChecked")));
								String userName=json.getString("nickName");
								// Friends without a nickname are shown by a name derived from
								// their userId.
								if(TextUtils.isEmpty(userName)){
									userName = Util.getNo_pUserId(json.getString("userId"));				
								}
								setText(R.id.tv_name,userName);
								// Rewrites the server's yyyy/MM/dd time into yyyy-MM-dd form
								// before getRecentTime; an empty time passes "".
								String time = json.getString("loginTime");
								String loginTime_longFormat="";
								if(!TextUtils.isEmpty(time)){
									loginTime_longFormat=Util.formatDateTime("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss",time);			
								}
								setText(R.id.tv_time, Util.getRecentTime(loginTime_longFormat));					
								AnimeUtil.getImageLoad().displayImage(json.getString("userFace"), (ImageView)getCacheView(R.id.lv_head), AnimeUtil.getImageRectOption());
								// 判断是否为空并设置到界面上
								String city = json.getString("city");
								// The literal text "null" is treated the same as a missing city.
								if(TextUtils.isEmpty(city)||"null".equals(city)){
									city="互动社区";
								}
								setText(R.id.tv_city, city);
								setText(R.id.tv_flower_sum, json.getString("flowers"));
								String signature = json.getString("signature");
								if(TextUtils.isEmpty(signature)){
									signature="这家伙很懒，还没有签名。";
								}
								setText(R.id.tv_signature, signature);
								String gender = json.getString("sex");//获取性别并显示
								// Any other value, including a missing sex, gets the girl icon and
								// pink badge.
								if("男".equals(gender)){
									((ImageView)getCacheView(R.id.iv_gender)).setImageResource(R.drawable.community_boy);
									getCacheView(R.id.tv_age).setBackgroundResource(R.drawable.community_blue_round_shape);
								}else{
									((ImageView)getCacheView(R.id.iv_gender)).setImageResource(R.drawable.community_girl);
									getCacheView(R.id.tv_age).setBackgroundResource(R.drawable.community_pink_round_shape);
								}
								try {
									String birthday = json.getString("birthday");
									if(!TextUtils.isEmpty(birthday)){						
										// Date.getYear counts from 1900 and getMonth from 0, hence
										// the offsets. A birthday that parses to 20 May 1990 gives
										// y=1990 for age and zodiac, and month 5, day 20 for the
										// constellation. A parse failure only skips these three
										// fields.
										Date birtDate = Configs.sdfDate.parse(birthday);
										int y = birtDate.getYear()+1900;
										setText(R.id.tv_age, (""+ConstellationUtil.date2age(y)));
										setText(R.id.tv_zodiak, ConstellationUtil.date2Zodica(y));
										setText(R.id.tv_constellation, ConstellationUtil.date2Constellation(birtDate.getMonth()+1, birtDate.getDate()));
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								TagUtil.initTag(context, ((LinearLayout)getCacheView(R.id.ll_tags)), json.getString("tag"));
								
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
				// The dialog is both cancelled and dismissed here and in the invite callback.
				cpd.cancel();
				cpd.dismiss();
			}
			
		});
	}
	
	@OnClick(R.id.top_right)
	public void rightClick(View view){
		// Guards against confirming before the friend list has loaded.
		if(adapter==null){
			Util.show("数据加载中...",InviteUserActivity.this);
			return;
		}
		final List<JSONObject> list=new ArrayList<>();
		// This walks the full friend list, so checked friends that a search filter hides are invited
		// too.
		for(int i=0,end=items.length;i<end;i++){
			JSONObject json =items[i];
			if("1".equals(json.getString("isChecked"))){
				list.add(json);
			}
		}
		if(list.size()==0){
			Util.show("请选择要邀请的好友！",InviteUserActivity.this);
			return;
		}
		// Joins userNo values with a trailing comma; two friends give "u1,u2,".
		StringBuffer sb=new StringBuffer();
		for(JSONObject json:list){
			sb.append(json.getString("userNo")+",");
		}
		Map<String,String> params=new HashMap<>();
		params.put("userId", UserData.getUser().getUserId());
		params.put("md5Pwd", UserData.getUser().getMd5Pwd());
		params.put("yunId", topic_json.getString("yunId"));
		params.put("friends", sb.toString());
		final CustomProgressDialog cpd=CustomProgressDialog.showProgressDialog(InviteUserActivity.this, "正在邀请您的好友...");
		NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=inviteFriend", params, new WebRequestCallBack(){
			@Override
			public void success(Object result) {
				super.success(result);
				// Closes the progress dialog before any toast; requestEnd closes it again.
				cpd.cancel();
				cpd.dismiss();
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！",InviteUserActivity.this);
					return;
				}else{
					JSONObject json=JSON.parseObject(result.toString());
					if(200 != json.getIntValue("code")){
						Util.show(json.getString("message"),InviteUserActivity.this);
						return;
					}else{
						// 给每个好友发邀请消息：yunId|话题标题|邀请人昵称|群主id|门槛等级（GolbalTopicDialog 按此解析）
						for(JSONObject friend:list){
							// Messages are sent with a null callback, so per-friend send results
							// are not checked. The success toast follows the loop regardless.
							ECMessage msg=ECMessage.createECMessage(ECMessage.Type.TXT);
							msg.setTo(friend.getString("voipAccount"));
							msg.setUserData(GolbalTopicDialog.TAG);
							msg.setBody(new ECTextMessageBody(topic_json.getString("yunId")+"|"+topic_json.getString("title")+"|"
									+UserData.getUser().getNickName()+"|"+topic_json.getString("userId")+"|"+topic_json.getString("level")));
							ECDevice.getECChatManager().sendMessage(msg, null);
						}
						Util.show("邀请成功，等待您的好友加入！",InviteUserActivity.this);
						// Leaves the screen only after a successful server reply; on failure the
						// user stays to retry.
						InviteUserActivity.this.finish();
					}
					return;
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
