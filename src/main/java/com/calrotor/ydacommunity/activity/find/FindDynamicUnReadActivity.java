package com.calrotor.ydacommunity.activity.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.FindDynamicAdapter;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现-回复我的：有未读评论的我的动态（每条显示未读评论数）。
 * 标题取 extra "center"（动态页传"回复我的"）；列表取到后通知服务器这些评论已读。
 */
@ContentView(R.layout.community_refresh_listview)
public class FindDynamicUnReadActivity extends BaseActivity {

    private List<UserMessageBoard> list;
    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;

    private ListView listview;
    private FindDynamicAdapter adapter;
    /** 是否按了刷新 */
    boolean isrefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<UserMessageBoard>();
        ViewUtils.inject(this);
        setView();
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(109);
        refreshListView.setBackgroundResource(R.color.main_deep_bg);
        listview.setDividerHeight(0);
        // 这个请求不分页
        refreshListView.setPullLoadEnabled(false);
        adapter = new FindDynamicAdapter(context, list, true, null, null, "friend");
        AnimeUtil.setAnimationAdapter(adapter, listview, AnimeUtil.AnimationAdapterType.BottomIn);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isrefresh = true;
                getNoRead();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                refreshListView.onPullUpRefreshComplete();
            }
        });
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, context);
        floatUpView.setListView(listview);
        getNoRead();
    }

    private void setView() {
        String name = getIntent().getStringExtra("center");
        top_center.setText(TextUtils.isEmpty(name) ? "回复我的" : name);
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.GONE);
    }

    /**
     * 有未读评论的我的动态
     */
    private void getNoRead() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", UserData.getUser().getUserId());
        map.put("md5Pwd", UserData.getUser().getMd5Pwd());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getUnReadMoodComment", map, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！");
                    return;
                }
                JSONObject json = JSON.parseObject(result.toString());
                if (200 != json.getIntValue("code")) {
                    Util.show("网络异常，请重试！");
                    return;
                }
                List<UserMessageBoard> tempList = JSON.parseArray(json.getString("list"), UserMessageBoard.class);
                list.clear();
                if (tempList != null) {
                    list.addAll(tempList);
                }
                adapter.notifyDataSetChanged();
                if (list.isEmpty()) {
                    AnimeUtil.setNoDataEmptyView("暂无回复...", R.drawable.community_dynamic_empty, context, listview, true, null);
                } else {
                    SoundUtil.playDynamicSound(isrefresh);
                    readerMessage();
                }
            }

            @Override
            public void fail(Throwable error) {
                super.fail(error);
                Util.show("网络异常，请重试！");
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                isrefresh = false;
            }
        });
    }

    /**
     * 通知服务器未读评论已看过
     */
    private void readerMessage() {
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=readerMessage"
                + "&userId=" + UserData.getUser().getUserId()
                + "&md5Pwd=" + UserData.getUser().getMd5Pwd(), new WebRequestCallBack());
    }
}
