/*
 * Loads friend verification records for the signed-in user from the web API, passing the user id
 * and MD5 password, and shows them through RecordDetailAdapter in mode 0. The request is made
 * once, from onCreateView, and nothing here reloads it later. A successful response replaces the
 * contents of the list field, which is the adapter's backing list.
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
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordReceiveCallApplyFragment extends BaseReceiverFragment {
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
        // Mode 0 matches the receive-friend view, while the send views pass 1; the fragment itself
        // is also handed to the adapter.
        adapter = new RecordDetailAdapter(context, list, 0, this);
        listview.setAdapter(adapter);
        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v)).setListView(listview);
        buildList();
        return v;
    }

    private void buildList() {
        NewWebAPI.getNewInstance().getVerificationFriend(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                // Only code "200" is handled; any other response leaves the list as it was and
                // shows nothing.
                if (map.get("code").equals("200")) {
                    String message = map.get("message");
                    String lists = map.get("list");
                    // The server message is shown only when the list string is non-empty, so a 200
                    // response with an empty list stays silent.
                    if (!TextUtils.isEmpty(lists)) {
                        if (!TextUtils.isEmpty(message)) {
                            Util.show(message);
                        }
                        if (!TextUtils.isEmpty(lists)) {
                            List<RecordReceiveInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<RecordReceiveInfo>>() {
                            });
                            // A null parse result leaves the earlier entries on screen.
                            if (mlist != null) {
                                // Clearing and refilling in place keeps the adapter pointed at the
                                // same list.
                                list.clear();
                                list.addAll(mlist);
                                adapter.notifyDataSetChanged();

                            }

                        }
                    }
                }


            }
        });
    }
}
