/*
 * Lists one user's dynamics page by page, with the first row showing the user taken from the info
 * extra. onCreate checks the extra, decides whether the list is the logged-in user's own, builds
 * the adapter and loads page 1. For other users it also fetches the friend state into info so the
 * header can redraw. Pull-down reloads page 1, pull-up fetches the next page, and a success
 * broadcast reloads one's own list. A page shorter than size turns loading more off.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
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
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;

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
public class FindDynamicUserActivity extends DynamicListActivity {

    /** 这个用户 */
    private UserMessageBoard info;
    /** 是否是自己的动态 */
    private boolean isMine;

    /**
     * page is the next page to request; size is both the request size and the threshold for more
     * data.
     */
    private int page = 1;
    private int size = 30;
    /**
     * Chooses between reloading page 1 and moving on to the next page.
     */
    private boolean mIsStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 第 1 页清空列表，后面的页追加
        list = new ArrayList<UserMessageBoard>();
        ViewUtils.inject(this);
        info = (UserMessageBoard) getIntent().getSerializableExtra("info");
        // Without a user id there is nothing to list, so the page closes at once.
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            Util.show("没有这个用户！");
            finish();
            return;
        }
        // When nobody is logged in, the list is never treated as one's own.
        isMine = UserData.getUser() != null && info.getUserId().equals(UserData.getUser().getUserId());
        setView();
        // 单个用户的动态：第一条上面显示他的头像
        initList(108, true, new FindDynamicAdapter(context, list, false, info, null, isMine ? "friend" : "tag"));
        setListener();

        if (!isMine) {
            getFriendState();
        }
        // mIsStart starts true, so the first load requests page 1.
        fragementOnResume();
        // Registers for the dynamic-wait action, which onReceiveBroadcast handles.
        registerReceiverAtBase(new String[]{"com.yda.action.dynamic.wait"});
    }

    private void setView() {
        if (isMine) {
            top_center.setText("我的动态");
        } else {
            // The title name is taken from the remark first, then the nickname, then the user id.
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
                // Setting mIsStart false makes fragementOnResume move on to the next page.
                mIsStart = false;
                isrefresh = true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(listener);
    }

    public void fragementOnResume() {
        // After page 1, a pull-up requests page 2 and another requests page 3; a pull-down resets
        // to page 1, which onList treats as a reload.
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
        // Reacts only for one's own list, and only when the broadcast's success extra is
        // "success"; the reload starts again from page 1.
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
                        // Only a 200 code changes anything; any other reply leaves the friend
                        // state as it was.
                        if ("200".equals(map.get("code"))) {
                            // message 为 "0" 表示不是好友
                            info.setFriend("0".equals(map.get("message")) ? "不是好友" : "通过");
                            // info is the header object the adapter holds, so a redraw shows the
                            // new state.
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
        // userId is the viewer, and toUserId is the user whose dynamics are listed.
        params.put("userId", UserData.getUser().getUserId());
        params.put("toUserId", info.getUserId());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getUserMood", params, new MoodListCallBack() {
            @Override
            protected void onList(List<UserMessageBoard> tempList) {
                // Page 1 clears the list before adding, so a reload never duplicates items; later
                // pages append.
                if (page == 1) {
                    list.clear();
                }
                // An empty page ends paging; the empty view appears only if nothing at all has
                // been loaded.
                if (tempList == null || tempList.isEmpty()) {
                    refreshListView.setHasMoreData(false);
                    refreshListView.setPullLoadEnabled(false);
                    if (list.isEmpty()) {
                        AnimeUtil.setNoDataEmptyView("暂无动态...", R.drawable.community_dynamic_empty, context, listview, true, null);
                    }
                } else {
                    list.addAll(tempList);
                    // A full page suggests more to come: with size 30, a page of 30 items keeps
                    // pull-up on, while 12 items turn it off.
                    refreshListView.setHasMoreData(tempList.size() >= size);
                    refreshListView.setPullLoadEnabled(tempList.size() >= size);
                    SoundUtil.playDynamicSound(isrefresh);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
