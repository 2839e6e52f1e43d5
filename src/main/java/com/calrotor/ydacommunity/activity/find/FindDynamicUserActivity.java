package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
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
import com.calrotor.ydacommunity.util.JsonUtil;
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
 * 某个用户的动态。
 * <p/>
 * extra "info" 是一个 UserMessageBoard，至少带 userId（还可带 userFace、nickName、userRemark）；
 * 是自己时标题为"我的动态"，否则为"某某的动态"，并查询与他的好友关系供列表头显示呼叫、聊天或加好友。
 */
@ContentView(R.layout.community_refresh_listview)
public class FindDynamicUserActivity extends BaseActivity {

    /** 适配器持有同一个列表；第 1 页清空，后面的页追加 */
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

    /** 这个用户 */
    private UserMessageBoard info;
    /** 是否是自己的动态 */
    private boolean isMine;

    private int page = 1;
    private int size = 30;
    private boolean mIsStart = true;
    /** 是否按了刷新 */
    boolean isrefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<UserMessageBoard>();
        ViewUtils.inject(this);
        info = (UserMessageBoard) getIntent().getSerializableExtra("info");
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            Util.show("没有这个用户！");
            finish();
            return;
        }
        isMine = UserData.getUser() != null && info.getUserId().equals(UserData.getUser().getUserId());
        setView();
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(108);
        refreshListView.setBackgroundResource(R.color.main_deep_bg);
        listview.setDividerHeight(0);
        refreshListView.setPullLoadEnabled(true);
        // 单个用户的动态：第一条上面显示他的头像
        adapter = new FindDynamicAdapter(context, list, false, info, null, isMine ? "friend" : "tag");
        AnimeUtil.setAnimationAdapter(adapter, listview, AnimeUtil.AnimationAdapterType.BottomIn);
        setListener();
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, context);
        floatUpView.setListView(listview);

        if (!isMine) {
            getFriendState();
        }
        fragementOnResume();
        registerReceiverAtBase(new String[]{"com.yda.action.dynamic.wait"});
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.GONE);
        if (isMine) {
            top_center.setText("我的动态");
        } else {
            String name = info.getUserRemark();
            if (Util.isNull(name)) {
                name = info.getNickName();
            }
            if (Util.isNull(name)) {
                name = info.getUserId();
            }
            top_center.setText(Util.getNo_pUserId(name) + "的动态");
        }
    }

    private void setListener() {
        PullToRefreshBase.OnRefreshListener listener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mIsStart = true;
                isrefresh = true;
                fragementOnResume();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                mIsStart = false;
                isrefresh = true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(listener);
    }

    public void fragementOnResume() {
        if (mIsStart) {
            page = 1;
        } else {
            page++;
        }
        getUserMood();
    }

    /**
     * 自己发布的动态发完后刷新
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        if (isMine && "success".equals(intent.getStringExtra("success"))) {
            mIsStart = true;
            fragementOnResume();
        }
    }

    /**
     * 与他的好友关系（列表头按它显示呼叫、聊天或加好友）
     */
    private void getFriendState() {
        NewWebAPI.getNewInstance().isMyFriend(info.getUserId(), UserData.getUser().getUserId(),
                UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (Util.isNull(result)) {
                            return;
                        }
                        Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                        if ("200".equals(map.get("code"))) {
                            // message 为 "0" 表示不是好友
                            info.setFriend("0".equals(map.get("message")) ? "不是好友" : "通过");
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 他的动态，一页 size 条
     */
    private void getUserMood() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("size", size + "");
        params.put("userId", UserData.getUser().getUserId());
        params.put("toUserId", info.getUserId());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getUserMood", params, new WebRequestCallBack() {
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
                if (page == 1) {
                    list.clear();
                }
                if (tempList == null || tempList.isEmpty()) {
                    refreshListView.setHasMoreData(false);
                    refreshListView.setPullLoadEnabled(false);
                    if (list.isEmpty()) {
                        AnimeUtil.setNoDataEmptyView("暂无动态...", R.drawable.community_dynamic_empty, context, listview, true, null);
                    }
                } else {
                    list.addAll(tempList);
                    refreshListView.setHasMoreData(tempList.size() >= size);
                    refreshListView.setPullLoadEnabled(tempList.size() >= size);
                    SoundUtil.playDynamicSound(isrefresh);
                }
                adapter.notifyDataSetChanged();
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
                isrefresh = false;
            }
        });
    }
}
