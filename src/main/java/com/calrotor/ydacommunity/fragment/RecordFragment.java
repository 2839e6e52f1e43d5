/*
 * Shows the signed-in user's locally stored record entries in a pull-to-refresh list backed by
 * RecordAdapter. Creating the view, a pull in either direction and a broadcast with the record
 * action all trigger a reload. Creation and pulls go through buildList, which first makes sure the
 * user has a pinned entry with userId "1"; the broadcast goes straight to refreshAdapter.
 * refreshAdapter reads entries with an empty topic ordered by loginTime, shows them at once, then
 * re-sorts them in the background so that the pinned entry comes first. The list field is the
 * adapter's own data, so every reload clears and refills it in place before notifying.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.RecordAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description:申请记录
 */
public class RecordFragment extends BaseReceiverFragment {
    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    /**
     * Backing list handed to the adapter; it is never replaced, only cleared and refilled, so the
     * adapter keeps seeing each update.
     */
    private List<NearbyInfo> list;
    private RecordAdapter adapter;
    private ListView listview;
    @ViewInject(R.id.top)
    private View top;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    boolean isrefresh = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.community_refresh_listview, container, false);
        ViewUtils.inject(this, v);
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(110);
        listview.setDividerHeight(0);
        setView();
        // The list and adapter must exist before setListener and fragementOnResume below, because
        // a reload writes into both.
        list = new ArrayList<>();
        adapter = new RecordAdapter(context, list);
        listview.setAdapter(adapter);
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v)).setListView(listview);
        setListener();
        fragementOnResume();
        return v;
    }

    private void setListener() {
        PullToRefreshBase.OnRefreshListener refreshListener=new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isrefresh = true;
                fragementOnResume();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isrefresh = true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(refreshListener);
    }

    private void setView() {
        top_center.setText("记录");
        top_left.setVisibility(View.VISIBLE);
        // The whole top bar is hidden, so the title and left-button settings above are not visible
        // while it stays GONE.
        top.setVisibility(View.GONE);
    }

    @OnClick({R.id.top_left, R.id.top_right})
    public void click(View v) {
        // Only top_left has a case; a top_right click reaches this method but does nothing.
        switch (v.getId()) {
            case R.id.top_left:
                Configs.isNotify = true;
                break;
        }
    }

    @Override
    public void fragementOnResume() {
        super.fragementOnResume();
        buildList();
    }

    private void buildList() {
        try {
            // findFirst returns null when the user has no row with userId "1", which is how a
            // missing pinned entry is detected.
            NearbyInfo pinned = DbUtils.create(App.getContext()).findFirst(Selector.from(NearbyInfo.class)
                    .where("myUserId", "=", UserData.getUser().getUserId()).and("userId", "=", "1"));
            if (pinned == null) {
                final NearbyInfo info = new NearbyInfo();
                info.setNickName("申请好友记录");
                info.setUserFace("drawable://" + R.drawable.community_record);
                info.setUserId("1");
                info.setOnline(true);
                info.setMessage("此处可查看好友的申请记录");
                info.setLoginTime(Configs.getNowTime());
                // The insert runs off the UI thread, and refreshAdapter waits for updateUI, so the
                // list is read only after the new row is saved; a failed save is only printed, and
                // the list is still refreshed without that row.
                Util.asynTask(new IAsynTask() {
                    @Override
                    public void updateUI(Serializable runData) {
                        refreshAdapter();
                    }

                    @Override
                    public Serializable run() {
                        try {
                            DbUtils.create(App.getContext()).saveBindingId(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } else {
                refreshAdapter();
            }

        } catch (DbException e) {
            // A query failure is only printed; the list and the refresh indicators stay as they
            // were.
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {

        try {

            final List<NearbyInfo> mlist = DbUtils.create(App.getContext()).findAll(Selector.from(NearbyInfo.class).where("myUserId", "=", UserData.getUser().getUserId())
                    .and("topic", "=", "").orderBy("loginTime", true));
            // When findAll returns null nothing changes, including the pull indicators, which are
            // completed only inside this branch.
            if (mlist != null) {
                list.clear();
                list.addAll(mlist);
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // The single query already returns every matching row, so the list reports that no
                // more data follows.
                refreshListView.setHasMoreData(false);
                adapter.notifyDataSetChanged();
                // A second pass marks the pinned entry online and sorts online entries to the top
                // of its own copy, off the UI thread; the shown list takes that order afterwards.
                Util.asynTask(new IAsynTask() {
                    @Override
                    public void updateUI(Serializable runData) {
                        list.clear();
                        list.addAll(mlist);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public Serializable run() {

                        for (int i = 0; i < mlist.size(); i++) {
                            NearbyInfo nInfo = mlist.get(i);
                            // Only entries whose userId is "1" stay marked online and every other
                            // entry is set offline, so the pinned entry is the one lifted to the
                            // top.
                            nInfo.setOnline(nInfo.getUserId().equals("1"));
                        }
                        Collections.sort(mlist, new Comparator<NearbyInfo>() {
                            @Override
                            public int compare(NearbyInfo lhs, NearbyInfo rhs) {
                                boolean lhsOnline = lhs.isOnline(), rhsOnline = rhs.isOnline();
                                // Online maps to 0 and offline to 1, so online entries sort first:
                                // an online lhs against an offline rhs gives 0 - 1 = -1.
                                // Collections.sort is stable, so within each group the loginTime
                                // order from the query is kept.
                                int lhsInt = lhsOnline ? 0 : 1;
                                int rhsInt = rhsOnline ? 0 : 1;
                                return lhsInt - rhsInt;
                            }
                        });
                        return null;
                    }
                });
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        // A broadcast with this action calls refreshAdapter directly, skipping the pinned-entry
        // check in buildList.
        if (intent != null && "com.yda.intent.im.recive.record".equals(intent.getAction())) {
            refreshAdapter();
        }
    }
}
