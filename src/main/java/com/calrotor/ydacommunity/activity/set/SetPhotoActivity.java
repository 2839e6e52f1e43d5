/*
 * Shows a user's albums in a list and lets the signed-in user open the new-album page. onCreate
 * reads the intent to decide whose albums these are, builds the adapter over the shared list, and
 * sets up the title bar. onResume then fetches the albums, so the list reloads each time the page
 * comes back to the front. When a userId is passed in, a separate friend check runs and hands its
 * answer to the adapter when the reply arrives.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.AlbumsAdapter;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.community_find_listview2)
public class SetPhotoActivity extends BaseActivity {
	@ViewInject(R.id.listview) private ListView listview;
	@ViewInject(R.id.top_left)private TextView top_left;
	@ViewInject(R.id.top_right)private TextView top_right;
	@ViewInject(R.id.top_center) private TextView top_center;
	
	/**
	 * Shared with the adapter and refilled in place by getAlbums, never replaced, so the adapter
	 * always sees the current rows.
	 */
	private List list;
	private AlbumsAdapter adapter;
	private String result;
	private boolean isMyself = false;
	private boolean isMyFriend = false;
	private String userId = "";
	private String nickName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(context);
		getIntentData();
		list = new ArrayList();
		// Raw string taken from the intent and passed to the adapter as-is.
		result = getIntent().getStringExtra("result");
		adapter = new AlbumsAdapter(context, list,result);
		// getIntentData has already run here, so isMyself is settled before the adapter and title
		// bar read it.
		adapter.setMyself(isMyself);
		listview .setAdapter(adapter);
		AnimeUtil.setAnimationEmptyView(context, listview, true);
		setView();
	}

	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_right.setVisibility(View.VISIBLE);
		if(isMyself){
			top_center.setText("我的相册");
			top_right.setText("新建");
		}else{
			top_center.setText(nickName+"的相册");
		}
	}
	
	/**
	 * With no userId extra, or with one equal to the signed-in user's id, the page shows the
	 * user's own albums; e.g. opening it with no extras gives isMyself true, the title "我的相册" and
	 * a "新建" button.
	 */
	private void getIntentData(){
		Intent i = getIntent();
		if(i.hasExtra("userId")){
			userId = i.getStringExtra("userId");
			if(userId.equals(UserData.getUser().getUserId())){
				isMyself = true; 
			}else{
				isMyself =false;
			}
			// Runs only when a userId is passed, even if it is the user's own id; the reply
			// arrives later and updates the adapter then.
			isFriend();
		}else{
			userId =UserData.getUser().getUserId();
			isMyself = true;
		}
		if(i.hasExtra("nickName"))
			nickName = i.getStringExtra("nickName");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the list after returning from the
		// new-album page.
		getAlbums();
	}

	@OnClick({ R.id.top_right})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_right:
			// 跳转到新建相册页面
			Util.showIntent(context, SetNewPhotoActivity.class);
			break;
		}
	}
	
	/**
	 * 获取相册列表
	 */
	private void getAlbums() {
		NewWebAPI.getNewInstance().getAlbums(userId,UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						// The no-data view is installed on every successful reply before parsing,
						// so it shows whenever the list stays empty.
						AnimeUtil.setNoDataEmptyView("暂无相册...",
								R.drawable.community_dynamic_empty, context,
								listview, true, null);
						Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
						String message = map.get("message");
						if (map.get("code").equals("200")) { 
							// 返回正常
							String lists = map.get("list");
							// An empty list string leaves the previous rows in place.
							if (!TextUtils.isEmpty(lists)) {
								List<AlbumsInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<AlbumsInfo>>() {});
								 list.clear();
								 list.addAll(mlist);
								 adapter.notifyDataSetChanged();
							}
						} else {
							if(!TextUtils.isEmpty(message))
							Util.show(message);
						}
					}
				});

	}
	
	private void isFriend(){
		NewWebAPI.getNewInstance().isMyFriend(userId, UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
						if (map.get("code").equals("200")) { 
							// With code 200, any message other than "0" marks the user as a
							// friend; any other code leaves isMyFriend as it was.
							if(!map.get("message").equals("0"))
								isMyFriend = true;
						}
						// Pushed to the adapter whatever the code, then the list is redrawn to
						// apply it.
						adapter.setMyFriend(isMyFriend);
						adapter.notifyDataSetChanged();
					}
				});
	}

}
