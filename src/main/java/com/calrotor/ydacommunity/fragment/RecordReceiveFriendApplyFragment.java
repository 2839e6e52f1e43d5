/*
 * Fetches friend verification records for the signed-in user from the web API and shows them
 * through RecordDetailAdapter in mode 0. An animation empty view is set before the request, and a
 * no-data message replaces it when the request ends. Loading goes through fragementOnResume, so
 * the first view creation and each later call of that method refetch the records. Unlike the
 * call-apply receive view, this one shows the server message on a non-200 code rather than
 * alongside a list.
 */
package com.calrotor.ydacommunity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.RecordDetailAdapter;
import com.calrotor.ydacommunity.model.RecordReceiveInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:申请人的申请记录
 */
public class RecordReceiveFriendApplyFragment extends BaseReceiverFragment {
    private List<RecordReceiveInfo> list;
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
        adapter = new RecordDetailAdapter(context, list, 0, this);
        listview.setAdapter(adapter);
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v)).setListView(listview);
        // The first-load block runs only when the root view has no tag; the empty-string tag set
        // afterwards marks it as done for this view.
        if (v.getTag()==null) {
            // The animation empty view is set before the request starts, and it stays until
            // requestEnd replaces it.
            AnimeUtil.setAnimationEmptyView(context, listview, true);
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
        NewWebAPI.getNewInstance().getVerificationFriend(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                // A 200 response with an empty or unparsable list leaves the previous entries in
                // place and shows no message.
                if (map.get("code").equals("200")) {
                    String lists = map.get("list");
                    if (!TextUtils.isEmpty(lists)) {
                        if (!TextUtils.isEmpty(lists)) {
                            List<RecordReceiveInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<RecordReceiveInfo>>() {
                            });
                            if (mlist != null) {
                                list.clear();
                                list.addAll(mlist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // A non-200 response shows the server message when there is one and leaves the
                    // list untouched.
                    if (!TextUtils.isEmpty(message)) Util.show(message);
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                // Replaces the animation empty view with the no-data message once the request
                // ends, whatever code came back.
                AnimeUtil.setNoDataEmptyView("暂无好友申请...", R.drawable.community_dynamic_empty, context, listview, true, null);
            }
        });
    }

}
