/*
 * Shows the logged-in user's dynamics that have unread comments, loaded in one unpaged request on
 * open and on every pull-down. Each reply replaces the whole list. A non-empty result plays the
 * dynamics sound and then tells the server the comments are read, while an empty one shows the
 * no-replies view. Pulling up only closes the indicator.
 */
package com.calrotor.ydacommunity.activity.find;

import android.os.Bundle;
import android.text.TextUtils;

import com.lidroid.xutils.ViewUtils;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.FindDynamicAdapter;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现-回复我的：有未读评论的我的动态（每条显示未读评论数）。
 * 标题取 extra "center"（动态页传"回复我的"）；列表取到后通知服务器这些评论已读。
 */
public class FindDynamicUnReadActivity extends DynamicListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before initList, because the adapter is built on it and onList
        // changes it in place.
        list = new ArrayList<UserMessageBoard>();
        ViewUtils.inject(this);
        String name = getIntent().getStringExtra("center");
        top_center.setText(TextUtils.isEmpty(name) ? "回复我的" : name);
        // 这个请求不分页
        initList(109, false, new FindDynamicAdapter(context, list, true, null, null, "friend"));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isrefresh = true;
                getNoRead();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // There is no next page, so pulling up only closes the indicator.
                refreshListView.onPullUpRefreshComplete();
            }
        });
        // The first load runs with isrefresh still false.
        getNoRead();
    }

    /**
     * 有未读评论的我的动态
     */
    private void getNoRead() {
        Map<String, String> map = new HashMap<String, String>();
        // Sends the logged-in user's id and md5Pwd as request parameters.
        map.put("userId", UserData.getUser().getUserId());
        map.put("md5Pwd", UserData.getUser().getMd5Pwd());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getUnReadMoodComment", map, new MoodListCallBack() {
            @Override
            protected void onList(List<UserMessageBoard> tempList) {
                // The whole list is replaced each time, and a null page leaves it empty.
                list.clear();
                if (tempList != null) {
                    list.addAll(tempList);
                }
                adapter.notifyDataSetChanged();
                if (list.isEmpty()) {
                    AnimeUtil.setNoDataEmptyView("暂无回复...", R.drawable.community_dynamic_empty, context, listview, true, null);
                } else {
                    SoundUtil.playDynamicSound(isrefresh);
                    // The read notice is sent only after unread items were shown, so an empty
                    // result never marks anything read.
                    readerMessage();
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                // Loading more is switched off after every request, once the base class has
                // completed the indicators.
                refreshListView.setHasMoreData(false);
            }
        });
    }

    /**
     * 通知服务器未读评论已看过
     */
    private void readerMessage() {
        // Credentials go in the query string; the plain WebRequestCallBack ignores the reply.
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=readerMessage"
                + "&userId=" + UserData.getUser().getUserId()
                + "&md5Pwd=" + UserData.getUser().getMd5Pwd(), new WebRequestCallBack());
    }
}
