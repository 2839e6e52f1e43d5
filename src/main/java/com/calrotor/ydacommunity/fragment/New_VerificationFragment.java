/*
 * Shows the signed-in user's friend verification list in an Android screen and lets the user
 * accept pending requests. onCreate injects the views, sets the title, loads the requests through
 * show() and installs a scroll listener. show() binds each request to a row: a pending row gets an
 * accept button that calls doOperator, which reloads the list through show() and broadcasts a
 * friend-change intent. When what is 1 or 2, reaching the bottom of the list pages in more rows
 * from the all-users or tutor endpoints. The page counters, the load flag and the shared ListView
 * tie these paths together.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.find.FindAllESPActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserInfo;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.NewWebAPIRequestCallback;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Activity despite its name: every request, dialog and intent uses this instance as its
 * Context.
 */
public class New_VerificationFragment extends BaseActivity {
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.et_user)
	private EditText et_user;
	@ViewInject(R.id.community_friend_new_listView)
	private ListView listView;
	@ViewInject(R.id.community_no_chat)
	private LinearLayout community_no_chat;
	@ViewInject(R.id.tv_search)
	private ImageView tv_search;
	@ViewInject(R.id.iv_voice)
	private ImageView iv_voice;
	
	/**
	 * Grows by every non-empty page from getAllUsers, while the adapter is only given the newly
	 * fetched page.
	 */
	private List<UserInfo> allUserList = new ArrayList<UserInfo>();
	/**
	 * Grows by every non-empty tutor page, just as allUserList does for getAllUsers.
	 */
	private List<UserInfo> tutorList = new ArrayList<UserInfo>();
	
	private BaseMallAdapter<JSONObject> adapter;
	private BaseMallAdapter<UserInfo> allUserAdapter;
	private BaseMallAdapter<UserInfo> tutorAdapter;
	/**
	 * Chooses the endpoint for scroll paging: 1 pages all users, 2 pages tutors, and any other
	 * value means scrolling loads nothing.
	 */
	private int what = 0;
	/**
	 * Cleared by the first empty page from either endpoint; after that, scrolling starts no
	 * further page requests of either kind.
	 */
	private boolean load = true;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_friends_fragment_new_friend); 
		  // Injection must come before setView and setListener, because both read the @ViewInject
		  // fields.
		  ViewUtils.inject(this);
		  
		  this.setView();
		  this.show();
		  setListener();
	 }
	 
	/**
	 * Pre-incremented inside the request URL, so the first call asks for page 1 and each later
	 * call asks for the next page.
	 */
	int page = 0;
	int tutorPage = 0;
	private void setListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll to first visible index plus visible count, one past the last visible
			// row: first 20 with 10 visible gives 30.
			int lastItem ;
			int lastPosition;
			int lastVisible;
			// Becomes true once the bottom is reached and is never reset inside this listener.
			boolean last = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						//滚动停止
						lastVisible = view.getLastVisiblePosition();
						// With 30 rows in the adapter and lastItem 30, the last row is on screen,
						// so last becomes true.
						if(lastItem >= view.getAdapter().getCount()){
							last = true;
						}
						Log.e("first---------", view.getFirstVisiblePosition()+"");
						Log.e("visible---------", view.getLastVisiblePosition()+"");
						Log.e("last---------", last+"");
						// Loads only if the list stopped lower than where the drag began, the
						// bottom has been reached and paging has not been stopped.
						if(lastVisible > lastPosition && last && load){
							
							//当前最后可见位置大于上次位置 切且滚动到了最后一条
							if(1 == what){
								getAllUsers();
							}else
							if(2 == what){
								getTutors();
							}
							
						}
						
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						//滚动
						lastPosition = view.getLastVisiblePosition();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						//飞滚
						break;
			}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				Log.e("first---------", firstVisibleItem+"");
				Log.e("visible---------", visibleItemCount+"");
				Log.e("totalItemCount---------", totalItemCount+"");
				Log.e("last---------", last+"");
			}
		});
	}

	@OnClick(R.id.tv_search)
	public void Click(View view){
		String search = et_user.getText().toString().trim();
		// Passes the trimmed query under "search" and true under "friend" to the search screen; an
		// empty query is passed as it is.
		Util.showIntent(New_VerificationFragment.this, FindAllESPActivity.class, new String[]{"search","friend"}, new Serializable[]{search,true});
	}
	@OnClick(R.id.iv_voice)
	public void iv_voice(View view){
		// Only the first recognition result is used, and only when the result bundle and its list
		// are both non-empty.
		Util.startVoiceRecognition(context, new DialogRecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				ArrayList<String> rs =  null;
				if (results != null) {
					rs =  results
							.getStringArrayList("results_recognition"); 
				}
				if (rs != null && rs.size() > 0) {
					String contents = rs.get(0);
					// Strips the full-width full stop and comma the recognizer can add, so the
					// text can serve as a search term.
					contents = contents.replace("。", "").replace("，", "");
					et_user.setText(contents);
					
				}

			}
		});
	}
	/**
	 * 所有用户
	 */
	private void getAllUsers() {
		 // Every callback below dismisses this dialog, so it closes whether the request times out,
		 // fails or succeeds.
		 final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(New_VerificationFragment.this, "数据加载中...");
		// Requests 30 users per page and sends the stored user id and md5Pwd as query parameters.
		NewWebAPI.getNewInstance().getWebRequest("/Merchants.aspx?call=getAllUser&" 
				+ "page="+(++page)+"&size="+30+""
				+ "&userId=" + UserData.getUser().getUserId()
				+ "&md5Pwd=" + UserData.getUser().getMd5Pwd(), new NewWebAPIRequestCallback() {
			
			@Override
			public void timeout() {
				cpd.dismiss();
				Util.show("网络超时！", New_VerificationFragment.this);
			}
			
			@Override
			public void success(Object result) {
				cpd.dismiss();
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！", New_VerificationFragment.this);
				}else{
					JSONObject json = JSON.parseObject(result.toString());
					// Any code other than 200 shows the server's message and leaves the list
					// unchanged.
					if(200 != json.getIntValue("code")){
						Util.show(json.getString("message"), New_VerificationFragment.this);
					}else{
						List<UserInfo> list = JSON.parseArray(json.getString("list"), UserInfo.class);
						if(list !=null && list.size() > 0){
							allUserList.addAll(list);
							// The first non-empty page creates the adapter from that page and
							// binds it. Later pages are appended while what is 1; otherwise the
							// adapter is cleared, refilled with this page alone and bound again.
							if(null == allUserAdapter){
								listView.setAdapter(allUserAdapter = new BaseMallAdapter<UserInfo>(R.layout.community_friends_fragment_new_friend_item, New_VerificationFragment.this,list) {
									@Override
									public View getView(int position, View convertView, ViewGroup parent, final UserInfo t) {
										final String userFace = t.getUserFace();
										if(!Util.isNull(userFace)){
											Picasso.with(New_VerificationFragment.this).load(userFace).into(this.<CircleImageView>getCacheView(R.id.lv_new_head));
										}else{
											this.<CircleImageView>getCacheView(R.id.lv_new_head).setImageResource(R.drawable.community_image_head_rect);
										}
										final String userId = t.getUserId();
										final String TrueName = t.getName();
										final NearbyInfo info = new NearbyInfo();
										info.setUserId(userId);
										// Label is the user id, followed by the name in
										// parentheses when one exists: id 1001 with name A gives
										// "1001(A)".
										String Name = userId;
										if (!Util.isNull(TrueName)) {
											Name += "(" + TrueName + ")";
										}
										setText(R.id.tv_new_name, Name);
										setText(R.id.tv_new_message, "你好，我有个创意想和你聊聊...");
										// Rows from this endpoint have no accept action, so the
										// button is hidden.
										getCacheView(R.id.tv_new_button).setVisibility(View.GONE);
										final TextView textview = getCacheView(R.id.tv_new_tv);
										
										convertView.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												// Opens the profile with a NearbyInfo holding only
												// the user id, plus "from" set to 2.
												Util.showIntent(New_VerificationFragment.this, FriendsInformationActivity.class,
												new String[]{"info","from"}, new Serializable[]{info,2});
											}
										});
										return convertView;
									}
								});
							}else{
								if(1 == what){
									allUserAdapter.add(list);
								}else{
									allUserAdapter.clear();
									allUserAdapter.setList(list);
									listView.setAdapter(allUserAdapter);
								}
							}
						}else{
							// An empty or missing list stops all further scroll paging and tells
							// the user there is no more data.
							load = false;
							Util.show("暂无更多数据", New_VerificationFragment.this);
						}
					}
				}
			}
			
			@Override
			public void requestEnd() {
				cpd.dismiss();
			}
			
			@Override
			public void fail(Throwable error) {
				cpd.dismiss();
				Util.show("网络异常，请重试！", New_VerificationFragment.this);
			}
		});
	}
	
	/**
	 * 我的导师
	 */
	private void getTutors() {
		 final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(New_VerificationFragment.this, "数据加载中...");
		// Follows the same flow as getAllUsers with its own page counter tutorPage, also 30 per
		// page, but with the credentials placed before the paging parameters.
		NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=myTutorship&userId=" + UserData.getUser().getUserId() + "&md5Pwd=" + UserData.getUser().getMd5Pwd()
							+ "&page="+(++tutorPage)+"&size="+30+"", new NewWebAPIRequestCallback() {
			
			@Override
			public void timeout() {
				cpd.dismiss();
				Util.show("网络超时，请重试！");
			}
			
			@Override
			public void success(Object result) {
				cpd.dismiss();
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！");
				}else{
					JSONObject json = JSON.parseObject(result.toString());
					if(200 != json.getIntValue("code")){
						Util.show(json.getString("message"));
					}else{
						List<UserInfo> list = JSON.parseArray(json.getString("list"), UserInfo.class);
						if(list !=null && list.size() > 0){
							tutorList.addAll(list);
							// The adapter is created from the first non-empty page and bound right
							// after it is built.
							if(null == tutorAdapter){
								tutorAdapter = new BaseMallAdapter<UserInfo>(R.layout.community_friends_fragment_new_friend_item, New_VerificationFragment.this,list) {
									@Override
									public View getView(int position, View convertView, ViewGroup parent, final UserInfo t) {
										final String userFace = t.getUserFace();
										if(!Util.isNull(userFace)){
											Picasso.with(New_VerificationFragment.this).load(userFace).into(this.<CircleImageView>getCacheView(R.id.lv_new_head));
										}else{
											this.<CircleImageView>getCacheView(R.id.lv_new_head).setImageResource(R.drawable.community_image_head_rect);
										}
										final String userId = t.getUserId();
										final String TrueName = t.getName();
										final NearbyInfo info = new NearbyInfo();
										info.setUserId(userId);
										String Name = userId;
										if (!Util.isNull(TrueName)) {
											Name += "(" + TrueName + ")";
										}
										setText(R.id.tv_new_name, Name);
										setText(R.id.tv_new_message, "你好，我有个创意想和你聊聊...");
										getCacheView(R.id.tv_new_button).setVisibility(View.GONE);
										final TextView textview = getCacheView(R.id.tv_new_tv);

										convertView.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												Util.showIntent(New_VerificationFragment.this, FriendsInformationActivity.class,
												new String[]{"info","from"}, new Serializable[]{info,2});
											}
										});
										return convertView;
									}
								};
								listView.setAdapter(tutorAdapter);
							}else{
								// Appends while in tutor mode (what is 2); otherwise resets the
								// adapter to this page alone and binds it again.
								if(2 == what){
									tutorAdapter.add(list);
								}else{
									tutorAdapter.clear();
									tutorAdapter.setList(list);
									listView.setAdapter(tutorAdapter);
								}
							}
						}else{
							load = false;
							Util.show("暂无更多数据", New_VerificationFragment.this);
						}
					}
				}
			}
			
			@Override
			public void requestEnd() {
				cpd.dismiss();
			}
			
			@Override
			public void fail(Throwable error) {
				cpd.dismiss();
				Util.show("请求失败，请重试！");
			}
		});
	}

	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_center.setText("新的朋友");
	}
	
	
	
	/**
	 * Posts the credentials as a parameter map and, on success, always builds a new adapter from
	 * the whole returned list, replacing whatever the ListView showed.
	 */
	public void show() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",UserData.getUser().getUserId());
		params.put("md5Pwd",UserData.getUser().getMd5Pwd());
		final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(New_VerificationFragment.this, "数据加载中...");
		NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getVerificationFriend", params, new WebRequestCallBack(){
			@Override
			public void success(Object result) {
				super.success(result);
					if(Util.isNull(result)){
						Util.show("获取新的朋友信息失败！");
					}else{
						JSONObject json = JSON.parseObject(result.toString());
						if(200 != json.getIntValue("code")){
							Util.show(json.getString("message"));
						}else{
							// Raises an exception if the response has no "list" array, because
							// toArray is called on the result directly.
							JSONObject[] items = json.getJSONArray("list").toArray(new JSONObject[]{});
							listView.setAdapter(adapter = new BaseMallAdapter<JSONObject>(R.layout.community_friends_fragment_new_friend_item, New_VerificationFragment.this,items) {
								@Override
								public View getView(int position, View convertView, ViewGroup parent, final JSONObject t) {
									final String userFace = t.getString("userFace");
									if(!Util.isNull(userFace)){
										Picasso.with(New_VerificationFragment.this).load(userFace).into(this.<CircleImageView>getCacheView(R.id.lv_new_head));
				        			}else{
				        				this.<CircleImageView>getCacheView(R.id.lv_new_head).setImageResource(R.drawable.community_image_head_rect);
				        			}
									final String userId = t.getString("userId");
									final String TrueName = t.getString("nickName");
									final NearbyInfo info = new NearbyInfo();
									info.setUserId(userId);
									String Name = userId;
									if (!Util.isNull(TrueName)) {
										Name += "(" + TrueName + ")";
									}
									setText(R.id.tv_new_name, Name);
									setText(R.id.tv_new_message, "你好，我有个创意想和你聊聊...");
									final Button btn = getCacheView(R.id.tv_new_button);
									final TextView tv = getCacheView(R.id.tv_new_tv);
									// Values other than 1, 2 and 3 show the text view but set no
									// text on it.
									int status = t.getIntValue("status");
									/**
									 * 1，待处理的好友请求
									 * 2，已添加
									 * 3，已拒绝
									 */
									if(1 == status){
										// A pending request shows the accept button and hides the
										// status text; the other states do the reverse.
										btn.setVisibility(View.VISIBLE);
										tv.setVisibility(View.GONE);
										btn.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												// Always sends "agree"; the request's own id
												// identifies which request to accept.
												doOperator(t.getString("id"), "agree", t.getString("voipAccount"));
											}
										});
									}else{
										tv.setVisibility(View.VISIBLE);
										btn.setVisibility(View.GONE);
										if(2 == status){
											tv.setText("已添加");
										}else
										if(3 == status){
											tv.setText("已拒绝");
										}
									}
									convertView.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Same profile navigation as in the paged rows,
											// started through the inherited context.
											Util.showIntent(context, FriendsInformationActivity.class,new String[]{"info","from"}, new Serializable[]{info,2});
										}
									});
									return convertView;
								}
							});
						}	
				}
			}
			
			@Override
			public void requestEnd() {
				super.requestEnd();
				// The dialog closes at the end of the request whatever the outcome, because
				// closing happens here and not in success.
				cpd.cancel();
				cpd.dismiss();
			}
		});
	}
	
	/**
	 * Sends the request id and the operation type together with the credentials to the endpoint
	 * that accepts or refuses a friend request.
	 */
	public void doOperator(final String id,String operator,final String voipAccount){
		final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(New_VerificationFragment.this, "正在同意好友请求...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",UserData.getUser().getUserId());
		params.put("md5Pwd",UserData.getUser().getMd5Pwd());
		params.put("id",id);
		params.put("type",operator);
		NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=refusalOrAgreeFriend", params, new WebRequestCallBack(){
			@Override
			public void success(Object result) {
				super.success(result);
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！");
				}else{
					JSONObject json = JSON.parseObject(result.toString());
					if(200 != json.getIntValue("code")){
						Util.show(json.getString("message"));
					}else{
						Util.show("操作成功！");
						// Closes this dialog before show() opens its own loading dialog for the
						// reload.
						cpd.cancel();
						cpd.dismiss();
						// Reloads the request list so the accepted row now shows its new status.
						show();
						// Broadcasts the friend-change action to any receiver registered for it.
						sendBroadcast(new Intent("com.yda.action.friend.change"));
					}	
				}
			}
			
			@Override
			public void requestEnd() {
				// Also closes the dialog when success did not run or returned an error code, since
				// those paths leave it open.
				super.requestEnd();
				cpd.cancel();
				cpd.dismiss();
			}
		});
	}
}
