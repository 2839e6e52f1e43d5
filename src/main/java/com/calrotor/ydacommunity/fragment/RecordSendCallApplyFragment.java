/*
 * Shows the signed-in user's locally stored RecordInfo rows whose recordStatus is 2, through
 * RecordDetailAdapter in mode 1. The rows are read once, synchronously on the calling thread, when
 * the view is created, and nothing here reloads them.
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
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我给别人发送的申请记录
 */
public class RecordSendCallApplyFragment extends BaseReceiverFragment {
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
        // Mode 1 is the same mode the send-friend view uses; the receive views pass 0.
        adapter = new RecordDetailAdapter(context, list, 1, this);
        listview.setAdapter(adapter);
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v)).setListView(listview);
        buildList();
        return v;
    }

    private void buildList() {
        try {
            List<RecordInfo> findAll = DbUtils.create(App.getContext()).findAll(Selector.from(RecordInfo.class).where("myUserId", "=", UserData.getUser().getUserId()).and("recordStatus", "=", 2));
            // A null or empty result leaves the list unchanged, which on this first and only load
            // means it stays empty.
            if (findAll != null && findAll.size() > 0) {
                list.clear();
                list.addAll(findAll);

            }
            // Notifying outside the if keeps the adapter in step even when nothing was added.
            adapter.notifyDataSetChanged();
        } catch (DbException e) {
            // A database error is only printed, and the list stays empty.
            e.printStackTrace();
        }
    }
}
