/*
 * Shows the signed-in user's locally stored RecordInfo rows whose recordStatus is 0, through
 * RecordDetailAdapter in mode 1. An animation empty view is set first, and a no-data message
 * follows once the query ends. Each fragementOnResume call rereads the database, so the list picks
 * up rows added since the view was created.
 */
package com.calrotor.ydacommunity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.RecordDetailAdapter;
import com.calrotor.ydacommunity.model.RecordInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我给别人发送的申请记录
 */
public class RecordSendFriendApplyFragment extends BaseReceiverFragment {
    private List<RecordInfo> list;
    private RecordDetailAdapter adapter;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.top)
    private View top;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.community_find_listview2, container, false);
        ViewUtils.inject(this, v);
        top.setVisibility(View.GONE);

        list = new ArrayList<>();
        adapter = new RecordDetailAdapter(context, list, 1, this);
        listview.setAdapter(adapter);
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v)).setListView(listview);
        // Runs only when the inflated root carries no tag; the empty-string tag set afterwards
        // marks the first load as done.
        if (v.getTag()==null) {
            AnimeUtil.setAnimationEmptyView(context, listview, false);
            fragementOnResume();
            v.setTag("");
        }
        return v;
    }

    @Override
    public void fragementOnResume() {
        super.fragementOnResume();
        buildList();
    }

    private void buildList() {
        try {
            // The list is cleared before the query, so a null or empty result empties the display
            // instead of keeping stale rows. If the query throws, the list is already cleared but
            // the adapter is not notified.
            list.clear();
            List<RecordInfo> findAll = DbUtils.create(App.getContext()).findAll(Selector.from(RecordInfo.class).where("myUserId", "=", UserData.getUser().getUserId()).and("recordStatus", "=", 0));
            if (findAll != null && findAll.size() > 0) {
                list.addAll(findAll);
            }
            adapter.notifyDataSetChanged();
            // This runs after the data is in place, so the no-data message replaces the animation
            // empty view at the end of each reload.
            AnimeUtil.setNoDataEmptyView("暂未发出好友申请...", R.drawable.community_dynamic_empty, context, listview, true, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
