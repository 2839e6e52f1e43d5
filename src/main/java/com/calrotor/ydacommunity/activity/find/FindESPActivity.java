/*
 * Lists the users who have one hobby tag, with the first adapter row describing that tag. onCreate
 * reads the tag, sets the title, binds the adapter to the shared list and starts a single request.
 * A 200 reply replaces the list; any other code shows the server's message. The end of the request
 * always hides the centre image and sets the no-data empty view, whatever the outcome.
 */
package com.calrotor.ydacommunity.activity.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.FindSwipeListViewAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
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
 * 某个爱好特长（标签）下的人。
 * <p/>
 * extra "tag" 是 Configs.tagTitle 里的一个标签标题（TagUtil 点标签图标时传入）。
 * 列表第一行是这个标签的介绍和"添加/删除爱好特长"按钮，下面是有这个标签的用户。
 */
@ContentView(R.layout.community_find_listview2)
public class FindESPActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    /** 适配器持有同一个列表 */
    private List<NearbyInfo> list = new ArrayList<NearbyInfo>();
    private FindSwipeListViewAdapter adapter;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        tag = getIntent().getStringExtra("tag");
        // A missing tag becomes an empty string, so the adapter and the request never get null;
        // the title then shows the generic text.
        if (tag == null) {
            tag = "";
        }
        top_left.setVisibility(View.VISIBLE);
        top_center.setText(TextUtils.isEmpty(tag) ? "爱好特长" : tag);

        // 类型 1：第一行是标签介绍
        adapter = new FindSwipeListViewAdapter(context, list, 1, tag);
        listview.setAdapter(adapter);
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, context);
        // Ties the float-up view found in the layout to this list.
        floatUpView.setListView(listview);

        // Loads once on create; this page has no pull-to-refresh.
        getUserInfoDataByUserTag();
    }

    /**
     * 有这个爱好特长的人
     */
    private void getUserInfoDataByUserTag() {
        // Sends the tag together with the logged-in user's id and md5Pwd.
        NewWebAPI.getNewInstance().getUserInfoDataByUserTag(tag, UserData.getUser().getUserId(),
                UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
                    @Override
                    public void success(Object dataJson) {
                        super.success(dataJson);
                        if (Util.isNull(dataJson)) {
                            Util.show("网络异常，请重试！");
                            return;
                        }
                        // getNewApiJson turns the reply into string fields, so code is compared as
                        // the string "200" and list holds raw JSON text.
                        Map<String, String> map = JsonUtil.getNewApiJson(dataJson.toString());
                        String message = map.get("message");
                        if ("200".equals(map.get("code"))) {
                            String lists = map.get("list");
                            // The list is cleared on any 200 reply, so an empty or missing list
                            // field leaves no users.
                            list.clear();
                            if (!TextUtils.isEmpty(lists)) {
                                List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                                });
                                if (mlist != null) {
                                    list.addAll(mlist);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(message)) {
                            Util.show(message);
                        }
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        // requestEnd follows success and failure alike, so these two steps run
                        // once at the end of every load.
                        iv_center.setVisibility(View.GONE);
                        AnimeUtil.setNoDataEmptyView("暂无此爱好特长的用户...", R.drawable.community_dynamic_empty,
                                context, listview, true, null);
                    }
                });
    }
}
