/*
 * Lists the signed-in user's blacklist and lets them remove entries. On create it builds an
 * adapter over a shared list and wires a row click to a removal confirmation. It then fetches the
 * blacklist with the stored user id and password hash. A successful fetch gives every entry a sort
 * letter and replaces the list contents in place. A successful removal fetches again, so the list
 * always shows the server's current state.
 */
package com.calrotor.ydacommunity.activity.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.FindListViewAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CharacterParser;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.community_find_listview2)
public class SetBlacklistActivity extends BaseActivity {
	@ViewInject(R.id.listview)
    private ListView listview;//列表试图 
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	private FindListViewAdapter adapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place; assigning a new
	 * list here would not reach the adapter.
	 */
	private List list;
	private CharacterParser characterParser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(context);
		characterParser = CharacterParser.getInstance();
		setView();
		list=new ArrayList();
        adapter = new FindListViewAdapter(context,list,5);
        listview.setAdapter(adapter);
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final NearbyInfo info = (NearbyInfo) parent.getItemAtPosition(position);
				String nickName=info.getNickName();
				// A blank nickname falls back to the user id for the dialog title.
				if(TextUtils.isEmpty(nickName)){
					nickName=info.getUserId();
				}
				// The first button is labelled cancel and gets no listener; the removal listener
				// is passed second, beside the confirm label.
				new CustomDialog(nickName, "是否将用户移出黑名单？", context,"取消", "确定", null, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cancelBlacklist(info.getUserId());
					}
				}).show();
			}
		});
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, context)).setListView(listview);
		getMyBlacklist();//同步数据
	}

	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_center.setText("黑名单管理");
	}
	/**
	 * 获取黑名单List
	 */
	private void getMyBlacklist(){
		NewWebAPI.getNewInstance().getMyBlacklist(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
			@Override
			public void success(Object result) {
				super.success(result);
				Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
				String message = map.get("message");
				// Only code 200 updates the list; any other code shows the server message when
				// there is one.
				if (map.get("code").equals("200")) {
					String lists = map.get("list");
					// An empty list field skips the clear below, so the previous entries stay on
					// screen.
					if (!TextUtils.isEmpty(lists)) {
						List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
						});
						// The steps run in this order: clear, set sort letters, add, then notify,
						// so the adapter redraws from the refilled shared list.
						list.clear();
						setSortLetters(mlist);
						list.addAll(mlist);
						adapter.notifyDataSetChanged();
					}
				} else {
					if (!TextUtils.isEmpty(message)) {
						Util.show(message);
					}
				}
			}
			@Override
			public void requestEnd() {
				super.requestEnd();
				// Once the request ends, the no-data empty view replaces the animated one set in
				// onCreate, so an empty list shows the empty-blacklist message.
				AnimeUtil.setNoDataEmptyView("黑名单为空...", R.drawable.community_dynamic_empty, context, listview, true, null);
			}
		});
	}
	/**
	 * 设置排序首字母
	 */
	private void setSortLetters(List<NearbyInfo> users) {
		
		for(NearbyInfo info:users){
			String a_remarkPY=info.getRemarkPy();
			String a_nickNamePY=info.getNickNamePy();
			String a_name= info.getName();
			String a_userIdPY=info.getUserIdPy();
			// Fallback order is remark pinyin, then nickname pinyin, then name, then user id
			// pinyin. Whichever is chosen goes through getSelling below.
			String apy=a_remarkPY;
			if(Util.isNull(apy)){
				apy=a_nickNamePY;
				if(Util.isNull(apy)){
					apy=a_name;
				} 
				if(Util.isNull(apy)){
					apy=a_userIdPY;
				}
			}
			apy=characterParser.getSelling(apy);
			// An empty result becomes "0", which lands in the digit bucket.
			if (Util.isNull(apy))apy="0";
			// For example, "zhang" gives "Z", "123" gives "数" and "_x" gives "#".
			if (("" + apy.charAt(0)).matches("[a-zA-Z]")) {
				// 正则表达式，判断首字母是否是英文字母
				info.setSortLetter(("" + apy.toUpperCase().charAt(0)));
			} else if (("" + apy.charAt(0)).matches("[0-9]")) {
				info.setSortLetter("数");
			} else {
				info.setSortLetter("#");
			}
		}
	}
	/**
	 * 将用户移出黑名单
	 */
	private void cancelBlacklist(String userId){
		// The server message is shown whatever the code, and only code 200 triggers a refetch of
		// the whole list.
		NewWebAPI.getNewInstance().cancelBlacklist(userId,UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
			@Override
			public void success(Object result) {
				super.success(result);
				Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
				String message = map.get("message");
				if (!TextUtils.isEmpty(message)) {
					Util.show(message);
				}
				if (map.get("code").equals("200")) {
					getMyBlacklist();
				}
			}
		});
	}
}
