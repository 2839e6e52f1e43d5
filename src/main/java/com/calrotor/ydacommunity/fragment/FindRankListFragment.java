/*
 * Shows a user ranking fetched 50 per page from the ranking endpoint in a pull-to-refresh list.
 * Pull-down reloads page 1 and pull-up requests the next page. The first page is tagged with the
 * "RankList" topic and replaces earlier cached rows in the local database. On the first view
 * creation these cached rows are shown while the request runs. The last response message is handed
 * to the adapter through setRandomPerson, and the row at position 0 opens FindRandomActivity
 * instead of a user profile.
 */
package com.calrotor.ydacommunity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.find.FindRandomActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.adapter.FindListViewAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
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
import com.calrotor.ydacommunity.view.randomview.RandomView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindRankListFragment extends BaseReceiverFragment {
    /**
     * Makes onCreateView start the first fetch and read the cache only the first time it runs for
     * this instance. Later view recreations just rebind the existing list.
     */
    private boolean isFirst = true;
    private int page = 1;
    /**
     * Page size sent with every ranking request.
     */
    private int size = 50;
    private boolean mIsStart = true;
    private static String key = "RankList";

    private ListView listview;
    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.top)
    private View top;
    private FindListViewAdapter adapter;
    private List list;

    /**
     * Message from the most recent response. It is empty before any response and is given to the
     * adapter when the view is built and after each non-empty page.
     */
    private String message = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here so the adapter built in onCreateView and the request callbacks share
        // the same list object.
        list = new ArrayList<NearbyInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("onCreateView");
        View v = inflater.inflate(R.layout.community_refresh_listview, container, false);

        // Injection fills refreshListView and top from v, so it must run before either is used.
        ViewUtils.inject(this, v);
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(103);
        refreshListView.setPullLoadEnabled(true);
        listview.setDividerHeight(0);
        // 初始化并设置ListView的Adapter
        adapter = new FindListViewAdapter(context, list, 3);
        adapter.setRandomPerson(message);
        listview.setAdapter(adapter);
        top.setVisibility(View.GONE);
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v))
                .setListView(listview);
        ((RandomView) Util.getIdView(R.id.randomview, v))
                .setListView(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The first row opens FindRandomActivity; every other row opens that user's
                // information.
                if (position == 0) {
                    Util.showIntent(context, FindRandomActivity.class);
                } else {
                    Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"},
                            new Serializable[]{(NearbyInfo) adapter.getItem(position)});
                }
            }
        });
        setListener();
        // The fetch starts before the cache read. Its rows are cleared and replaced once a page-1
        // response with rows arrives.
        if (isFirst) {
            fragementOnResume();
            AnimeUtil.setAnimationEmptyView(context, listview, true);
            isFirst = !isFirst;

            try {
                List<NearbyInfo> findAll = DbUtils.create(App.getContext()).findAll(Selector.from(NearbyInfo.class).where("topic", "=", key));
                if (findAll != null && findAll.size() > 0) {
                    System.out.println(findAll.size() + "nearby");
                    list.addAll(findAll);
                    adapter.notifyDataSetChanged();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    private void setListener() {
        // Pull-down sets mIsStart to true and pull-up sets it to false. fragementOnResume then
        // turns that into the page number.
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新，开始网络请求数据
                isrefresh = true;
                mIsStart = true;
                fragementOnResume();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载更多，开始网络请求数据
                isrefresh = true;
                mIsStart = false;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(refreshListener);
    }

    /**
     * Example: mIsStart false with page 2 requests page 3. mIsStart true resets to page 1. The
     * base class method runs first.
     */
    @Override
    public void fragementOnResume() {
        super.fragementOnResume();
        if (mIsStart) {
            page = 1;
        } else {
            page += 1;
        }
        buildList();
    }

    /**
     * Set to true by either pull direction, never reset in this class, and passed to the sound
     * call on each non-empty page.
     */
    boolean isrefresh = false;

    /**
     * Requests the current page with the fixed size and the user credentials.
     */
    private void buildList() {
        NewWebAPI.getNewInstance().userRanking(page + "", size + ""
                , UserData.getUser().getUserId()
                , UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                        // The message is stored whatever the code is, but the adapter only
                        // receives it on a non-empty page.
                        message = map.get("message");
                        if (map.get("code").equals("200")) {
                            String lists = map.get("list");
                            if (!TextUtils.isEmpty(lists)) {
                                List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                                });
                                if (mlist != null && mlist.size() > 0) {
                                    // Page 1 replaces the shown rows and the cached "RankList"
                                    // rows. Later pages are only appended and are not cached.
                                    if (page == 1) {
                                        list.clear();
                                        for (NearbyInfo nearbyInfo : mlist) {
                                            nearbyInfo.setTopic(key);
                                        }
                                        try {
                                            DbUtils.create(App.getContext()).delete(NearbyInfo.class, WhereBuilder.b("topic", "=", key));
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        AnimeUtil.dbSaveAll(mlist);
                                    }
                                    list.addAll(mlist);
                                    // A non-empty page enables loading more and an empty page
                                    // disables it. requestEnd sets hasMoreData to false only
                                    // while no rows are shown.
                                    refreshListView.setPullLoadEnabled(true);
                                    refreshListView.setHasMoreData(true);
                                    adapter.setRandomPerson(message);
                                    adapter.notifyDataSetChanged();
                                    SoundUtil.playDynamicSound(isrefresh);
                                } else {
                                    refreshListView.setHasMoreData(false);
                                    refreshListView.setPullLoadEnabled(false);
                                }
                            }
                        }
                    }


                    // Ends both pull indicators. No further loading is offered only while there
                    // are no rows at all.
                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        if (list.isEmpty())
                            refreshListView.setHasMoreData(false);
                    }
                });
    }


}
