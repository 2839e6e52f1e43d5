/*
 * Shows the user's call records in a pull-to-refresh list, fetched from getMyCallInfo in pages of
 * 50 and shown through CallRecordAdapter over the shared list. Both pulls go through
 * fragementOnResume into buildList. A successful page 1 replaces the list and rewrites the local
 * CallRecordInfo table, while later pages append. lazyLoad starts the first fetch once and also
 * appends rows cached in that table, and a broadcast on TAG reloads page 1.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.CallRecordAdapter;
import com.calrotor.ydacommunity.model.CallRecordInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallRecordFragment extends BasePagerFragment {
	/**
	 * Serves both as the action registered in onCreate and as the action other code sends to force
	 * a reload.
	 */
	public static String TAG = "com.calrotor.ydacommunity.fragment.CallRecordFragment";
	@ViewInject(R.id.top)
	private View top;
	@ViewInject(R.id.refreshListView)
	private PullToRefreshListView refreshListView;
	private ListView listview;
	private CallRecordAdapter adapter;
	private List list;  //展示的集合

	private boolean isPrepared;
	private boolean mHasLoadedOnce;

	/**
	 * Request page: each pull-up adds one, so after two pull-ups from a fresh load the request is
	 * page 3 with size 50.
	 */
	private int page = 1;
	private int size= 50;
	/**
	 * True until the first request ends, so the empty-list view is installed only once.
	 */
	private boolean refresh = true;
	
	private boolean mIsStart = true;
	/**
	 * False for the first lazy load and true after any pull, since nothing resets it;
	 * SoundUtil.playDynamicSound receives it.
	 */
	boolean isrefresh= false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(new String[]{TAG});
		list = new ArrayList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.community_refresh_listview,
				container, false);
		ViewUtils.inject(this, v);
		isPrepared = true;

		top.setVisibility(View.GONE);
		listview = refreshListView.getRefreshableView();
		refreshListView.setTimeId(114);
		listview.setDividerHeight(0);
		adapter = new CallRecordAdapter(context, list);
		listview.setAdapter(adapter);
		((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v))
				.setListView(listview);

		setListener();
		AnimeUtil.setAnimationEmptyView(context, listview, true);
		return v;
	}

	private void setListener() {
		PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isrefresh = true;
				mIsStart = true;
				fragementOnResume();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isrefresh = true;
				mIsStart = false;
				fragementOnResume();
			}
		};
		refreshListView.setOnRefreshListener(refreshListener);
	}

	@Override
	public void fragementOnResume() {
		super.fragementOnResume();
		if (mIsStart) {
			page = 1;
		} else {
			page++;
		}
		buildList();
	}
	private void buildList(){
		NewWebAPI.getNewInstance().getMyCallInfo("" + page, "" + size,UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
						// Rows change only when the code is "200" and the list field is non-empty.
						if(map.get("code").equals("200")){
							String lists = map.get("list");
							if (!TextUtils.isEmpty(lists)) {
								List<CallRecordInfo> mlist = JsonUtil.getPersons(lists, 
										new TypeToken<List<CallRecordInfo>>() {});
									// An empty later page leaves the shown rows and the cache as they
									// were; an empty page 1 clears them.
									if (mlist != null && (mlist.size() > 0 || page == 1)) {
										if(page==1){
											list.clear();
											try{
												// The cache table is dropped before the fresh page
												// goes to AnimeUtil.dbSaveAll, so it holds only the
												// latest first page; a failed drop is only logged.
												DbUtils dbUtils = DbUtils.create(App.getContext());
												dbUtils.dropTable(CallRecordInfo.class);
											}catch(DbException e){
												e.printStackTrace();
											}
											AnimeUtil.dbSaveAll(mlist);
										}
										list.addAll(mlist);
										adapter.notifyDataSetChanged();
										SoundUtil.playDynamicSound(isrefresh);
								}
							}
						}
						
					}

					@Override
					public void requestEnd() {
						super.requestEnd();
						// Both refresh states are completed on every request end, whichever pull
						// started it.
						refreshListView.onPullDownRefreshComplete();
						refreshListView.onPullUpRefreshComplete();
						refreshListView.setHasMoreData(true);
						if (refresh) {
							refresh = false;
							AnimeUtil.setNoDataEmptyView(context, listview,
									R.drawable.community_dynamic_empty, "通话记录为空", null);
						}
					}
				});
	}
	@Override
	public void onReceiveBroadcast(Intent intent) {
		super.onReceiveBroadcast(intent);
		// Sets page directly instead of through fragementOnResume, so mIsStart is left as it was.
		page = 1;
		buildList();
	}
	@Override
	protected void lazyLoad() {
		// Runs once, after onCreateView has set isPrepared and while the fragment is visible.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		mHasLoadedOnce=true;
		fragementOnResume();
		//尝试查询本地数据库
		try {
			// Cached rows are appended after the request is started; a page-1 success clears the
			// list, so they give way to fresh rows whenever that response is handled after them.
			List<CallRecordInfo> findAll = DbUtils.create(App.getContext()).findAll(Selector.from(CallRecordInfo.class));
			if(findAll!=null && findAll.size()>0){
				list.addAll(findAll);
				adapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
}
