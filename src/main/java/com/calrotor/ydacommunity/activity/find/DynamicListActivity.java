/*
 * Shared base for the dynamics list pages. It binds the title bar and pull-to-refresh list through
 * xUtils annotations. Subclasses fill list, call initList with their adapter, then request data
 * with a MoodListCallBack. The callback parses the server reply and hands the page to the
 * subclass's onList. At the end of every request it completes both pull directions and clears
 * isrefresh.
 */
package com.calrotor.ydacommunity.activity.find;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.FindDynamicAdapter;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 动态列表界面（某个用户的动态、回复我的）共用的：标题栏、可下拉的动态列表和取列表（/Mood.aspx）的回调。
 */
@ContentView(R.layout.community_refresh_listview)
public abstract class DynamicListActivity extends BaseActivity {

    /** 适配器持有同一个列表 */
    protected List<UserMessageBoard> list;
    @ViewInject(R.id.refreshListView)
    protected PullToRefreshListView refreshListView;
    @ViewInject(R.id.top_left)
    protected TextView top_left;
    @ViewInject(R.id.top_center)
    protected TextView top_center;
    @ViewInject(R.id.top_right)
    protected TextView top_right;

    protected ListView listview;
    protected FindDynamicAdapter adapter;
    /** 是否按了刷新 */
    boolean isrefresh = false;

    /**
     * 标题栏只有返回键；列表的刷新时间记在 timeId 下，能否上拉加载为 pullLoad，列表由 adapter 显示
     */
    protected void initList(int timeId, boolean pullLoad, FindDynamicAdapter adapter) {
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.GONE);
        // The inner ListView is fetched first because the divider, animation adapter and float-up
        // view all act on it.
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(timeId);
        refreshListView.setBackgroundResource(R.color.main_deep_bg);
        listview.setDividerHeight(0);
        refreshListView.setPullLoadEnabled(pullLoad);
        this.adapter = adapter;
        AnimeUtil.setAnimationAdapter(adapter, listview, AnimeUtil.AnimationAdapterType.BottomIn);
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, context);
        // Ties the float-up view found in the layout to this list.
        floatUpView.setListView(listview);
    }

    /**
     * 取动态列表的回调：没有回复或 code 不是 200 时提示网络异常，否则把 list 交给 onList；结束时收起刷新
     */
    protected abstract class MoodListCallBack extends WebRequestCallBack {

        /** 取到的这一页（可为 null） */
        protected abstract void onList(List<UserMessageBoard> tempList);

        @Override
        public void success(Object result) {
            super.success(result);
            if (Util.isNull(result)) {
                Util.show("网络异常，请重试！");
                return;
            }
            JSONObject json = JSON.parseObject(result.toString());
            // getIntValue yields 0 when code is absent, so a reply without a code also counts as a
            // failure.
            if (200 != json.getIntValue("code")) {
                Util.show("网络异常，请重试！");
                return;
            }
            // Only the list field is parsed into UserMessageBoard items; each onList decides
            // whether to clear or append.
            onList(JSON.parseArray(json.getString("list"), UserMessageBoard.class));
        }

        @Override
        public void fail(Throwable error) {
            super.fail(error);
            Util.show("网络异常，请重试！");
        }

        @Override
        public void requestEnd() {
            // requestEnd runs after both success and fail, so both refresh indicators are
            // completed without tracking which pull started the request.
            super.requestEnd();
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            isrefresh = false;
        }
    }
}
