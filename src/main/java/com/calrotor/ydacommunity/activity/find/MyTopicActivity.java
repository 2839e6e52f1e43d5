/*
 * Lists the topics the signed-in user created or joined. getMyTopic fetches them from
 * getAllUserTopic when the screen resumes, on pull-down refresh, and when one of the registered
 * broadcasts arrives. On a 200 code the parsed list goes to showTopics, which puts the user's own
 * topics first and builds a fresh adapter that marks the first row of each group with a header.
 * requestEnd runs after every answered request: it closes the refresh indicators and installs the
 * no-data empty view. Tapping a row opens its group chat, and a long press offers entering or
 * quitting the topic.
 */
package com.calrotor.ydacommunity.activity.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.fragment.New_TopicFragment;
import com.calrotor.ydacommunity.model.TopPic;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的话题：我创建的和我加入的话题（/Topic.aspx?call=getAllUserTopic），我创建的排在前面。
 * 点一行进入该话题的群聊，长按可退出话题；右上角创建话题。
 */
public class MyTopicActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    /**
     * Inner ListView of refreshListView; showTopics sets a new adapter on it for every load, and
     * both empty views are attached to it.
     */
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_topic_activity);
        ViewUtils.inject(this);
        // Each of these broadcasts reaches onReceiveBroadcast, which reloads the list, so topics
        // created, joined, left or removed elsewhere appear without a manual refresh.
        registerReceiverAtBase(new String[]{"topic_flush", "group_chat_join", "group_chat_exit", "group_chat_remove"});
        // The request carries no paging parameters, so every load already returns the whole list
        // and there is nothing more to load.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setTimeId(101);
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        // This animated empty view stays until requestEnd replaces it with the no-data view.
        AnimeUtil.setAnimationEmptyView(this, listView, true);
        setView();
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_center.setText("我的话题");
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("创建");
        // Both directions call the same full reload; pull-up is disabled above, so in practice
        // only pull-down reaches here.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getMyTopic();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getMyTopic();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate reloads the list each time the user comes back, for
        // example after creating a topic or leaving a chat.
        getMyTopic();
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        getMyTopic();
    }

    /**
     * 创建话题（与话题列表同样的级别限制）
     */
    @OnClick(R.id.top_right)
    public void rightClick(View v) {
        New_TopicFragment.createTopic(this);
    }

    /**
     * 我的话题
     */
    private void getMyTopic() {
        User u = UserData.getUser();
        // With no signed-in user no request is sent, so neither success nor requestEnd runs.
        if (u == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", u.getUserId());
        params.put("md5Pwd", u.getMd5Pwd());
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=getAllUserTopic", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！");
                    return;
                }
                JSONObject json = JSON.parseObject(result.toString());
                // Any code other than 200 only shows the server message and keeps the current
                // adapter, so the previous list stays on screen.
                if (200 != json.getIntValue("code")) {
                    Util.show(json.getString("message"));
                    return;
                }
                // A missing "list" field parses to null; an empty list is passed instead so the
                // adapter is still rebuilt and emptied.
                List<TopPic> topList = JSON.parseArray(json.getString("list"), TopPic.class);
                showTopics(topList == null ? new ArrayList<TopPic>() : topList);
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                // Both completions are called because either gesture could have started the
                // request; setHasMoreData(false) keeps the list from offering more rows.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                iv_center.setVisibility(View.GONE);
                // The no-data view's click goes through performClick on the Create button, so it
                // reaches rightClick by the same injected handler.
                AnimeUtil.setNoDataEmptyView("你还没有话题，快来创建吧！", R.drawable.community_dynamic_empty,
                        MyTopicActivity.this, listView, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                top_right.performClick();
                            }
                        });
            }
        });
    }

    /**
     * 我创建的在前，我加入的在后，各自第一行上标出分组
     */
    private void showTopics(List<TopPic> topList) {
        final String myUserId = UserData.getUser().getUserId();
        // Two passes keep the server's order inside each group. Example: server order [A joined, B
        // mine, C joined, D mine] becomes [B, D, A, C] with createdCount 2.
        final List<TopPic> sorted = new ArrayList<TopPic>();
        for (TopPic t : topList) {
            if (isMine(t, myUserId)) {
                sorted.add(t);
            }
        }
        // createdCount is also the index of the first joined topic, which getView uses to place
        // the second header.
        final int createdCount = sorted.size();
        for (TopPic t : topList) {
            if (!isMine(t, myUserId)) {
                sorted.add(t);
            }
        }
        listView.setAdapter(new BaseMallAdapter<TopPic>(R.layout.community_topic_activity_item, this, sorted) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent, final TopPic t) {
                TextView person = getCacheView(R.id.topic_item_person);
                person.setText(t.getPerson());
                // The level is kept as the tag of the person view; nothing in this file reads it
                // back.
                person.setTag(t.getLevel());
                setText(R.id.topic_item_title, t.getTitle());
                TextView xianzhi = getCacheView(R.id.topic_item_xianzhi);
                // The restriction label is always hidden in this list; the null check skips it
                // when the item layout has no such view.
                if (xianzhi != null) {
                    xianzhi.setVisibility(View.GONE);
                }
                TextView topic_join_topic = getCacheView(R.id.topic_join_topic);
                // With createdCount 2, position 0 gets the created header, position 2 the joined
                // header, and every other row hides it. With createdCount 0, position 0 falls to
                // the second branch and shows the joined header. If every topic is the user's own,
                // createdCount equals the size and no row gets the joined header. The GONE branch
                // matters because rows are recycled.
                if (position == 0 && createdCount > 0) {
                    topic_join_topic.setVisibility(View.VISIBLE);
                    topic_join_topic.setText("我创建的话题");
                } else if (position == createdCount) {
                    topic_join_topic.setVisibility(View.VISIBLE);
                    topic_join_topic.setText("我加入的话题");
                } else {
                    topic_join_topic.setVisibility(View.GONE);
                }
                ImageView face = getCacheView(R.id.topic_item_face);
                // Setting the launcher icon also clears an avatar left over from a recycled row.
                if (!Util.isNull(t.getUserFace())) {
                    AnimeUtil.getImageLoad().displayImage(t.getUserFace(), face, AnimeUtil.getImageRectOption());
                } else {
                    face.setImageResource(R.drawable.ic_launcher);
                }
                // Listeners are reattached on every bind so a recycled row never keeps the
                // previous row's topic.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        New_TopicFragment.openGroupChat(MyTopicActivity.this, t.getYunId(), t.getTitle(), t.getUserFace());
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Choice 0 does the same as a plain tap, and choice 1 quits the topic by
                        // its yunId. Returning true consumes the long press so the click listener
                        // does not also fire.
                        new AlertDialog.Builder(MyTopicActivity.this)
                                .setItems(new String[]{"进入话题", "退出话题"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            New_TopicFragment.openGroupChat(MyTopicActivity.this, t.getYunId(), t.getTitle(), t.getUserFace());
                                        } else {
                                            New_TopicFragment.quitGroup(MyTopicActivity.this, t.getYunId());
                                        }
                                    }
                                }).show().setCanceledOnTouchOutside(true);
                        return true;
                    }
                });
                return convertView;
            }
        });
    }

    private static boolean isMine(TopPic t, String myUserId) {
        // The creator falls back to userId when createUserId is empty; a match with the signed-in
        // id puts the topic in the created group.
        String creator = Util.isNull(t.getCreateUserId()) ? t.getUserId() : t.getCreateUserId();
        return myUserId.equals(creator);
    }
}
