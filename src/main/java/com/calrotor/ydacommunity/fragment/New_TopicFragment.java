package com.calrotor.ydacommunity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TopicPackAge.TopicDetailsActivity;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.activity.topic.PublicshActivity;
import com.calrotor.ydacommunity.activity.topic.TopicActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.Topic;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面的话题页（第 2 个标签）：所有话题（/Topic.aspx?call=getAllTopic），已加入的排在前面。
 * 点一行加入话题（级别允许时）并进入它的群聊；长按可加入、退出话题或看话题里的动态；右上角创建话题。
 */
public class New_TopicFragment extends BaseReceiverFragment {

    private static final String[] TOPIC_ACTIONS = {"topic_flush", "group_chat_join", "group_chat_exit", "group_chat_remove"};

    @ViewInject(R.id.iv_center)
    private ImageView iv_center;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.listview)
    private PullToRefreshListView refreshListView;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(TOPIC_ACTIONS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_topic_activity, container, false);
        ViewUtils.inject(this, view);
        top_left.setVisibility(View.GONE);
        top_center.setText("话题");
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("创建");
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setTimeId(102);
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        AnimeUtil.setAnimationEmptyView(context, listView, true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getAllTopic();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getAllTopic();
            }
        });
        getAllTopic();
        return view;
    }

    /** 主界面切回本页 */
    @Override
    public void fragementOnResume() {
        super.fragementOnResume();
        if (listView != null) {
            getAllTopic();
        }
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        for (String action : TOPIC_ACTIONS) {
            if (action.equals(intent.getAction()) && listView != null) {
                getAllTopic();
                return;
            }
        }
    }

    /**
     * 创建话题
     */
    @OnClick(R.id.top_right)
    public void rightClick(View v) {
        createTopic(context);
    }

    /**
     * 创建话题（普通会员不能创建）；我的话题（MyTopicActivity）也用它
     */
    public static void createTopic(Context context) {
        User u = UserData.getUser();
        if (u == null) {
            Util.showIntent(context, LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
        } else if ("2".equals(u.getLevelId()) && 3 > Util.getInt(u.getShopTypeId())) {
            Util.show("普通会员不能创建话题，选择一个话题加入讨论吧！");
        } else {
            Util.showIntent(context, PublicshActivity.class);
        }
    }

    /**
     * 所有话题
     */
    private void getAllTopic() {
        Map<String, String> params = new HashMap<String, String>();
        if (null != UserData.getUser()) {
            params.put("userId", UserData.getUser().getUserId());
            params.put("md5Pwd", UserData.getUser().getMd5Pwd());
        }
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=getAllTopic", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if (context == null || listView == null) {
                    return;
                }
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！");
                    return;
                }
                JSONObject json = JSON.parseObject(result.toString());
                if (200 != json.getIntValue("code")) {
                    Util.show(json.getString("message"));
                    return;
                }
                JSONArray array = json.getJSONArray("list");
                List<JSONObject> joined = new ArrayList<JSONObject>();
                List<JSONObject> others = new ArrayList<JSONObject>();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject t = array.getJSONObject(i);
                        if (1 <= t.getIntValue("isJoin")) {
                            joined.add(t);
                        } else {
                            others.add(t);
                        }
                    }
                }
                showTopics(joined, others);
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                if (refreshListView == null) {
                    return;
                }
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                iv_center.setVisibility(View.GONE);
                AnimeUtil.setNoDataEmptyView("快来创建属于你的话题吧！", R.drawable.community_dynamic_empty, context, listView, true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                top_right.performClick();
                            }
                        });
            }
        });
    }

    /**
     * 已加入的在前，未加入的在后，各自第一行上标出分组
     */
    private void showTopics(List<JSONObject> joined, List<JSONObject> others) {
        final int joinedCount = joined.size();
        List<JSONObject> rows = new ArrayList<JSONObject>(joined);
        rows.addAll(others);
        listView.setAdapter(new BaseMallAdapter<JSONObject>(R.layout.community_topic_activity_item, context, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent, final JSONObject t) {
                TextView person = getCacheView(R.id.topic_item_person);
                person.setText(t.getString("person"));
                person.setTag(t.getString("level"));
                setText(R.id.topic_item_title, t.getString("title"));

                TextView topic_join_topic = getCacheView(R.id.topic_join_topic);
                if (position == 0 && joinedCount > 0) {
                    topic_join_topic.setVisibility(View.VISIBLE);
                    topic_join_topic.setText("已加入的话题");
                } else if (position == joinedCount) {
                    topic_join_topic.setVisibility(View.VISIBLE);
                    topic_join_topic.setText("未加入的话题");
                } else {
                    topic_join_topic.setVisibility(View.GONE);
                }

                TextView xianzhi = getCacheView(R.id.topic_item_xianzhi);
                String limit = levelText(t.getString("level"));
                if (Util.isNull(limit)) {
                    xianzhi.setVisibility(View.GONE);
                } else {
                    xianzhi.setText(limit);
                    xianzhi.setVisibility(View.VISIBLE);
                }

                ImageView face = getCacheView(R.id.topic_item_face);
                String userFace = t.getString("userFace");
                if (!Util.isNull(userFace)) {
                    AnimeUtil.getImageLoad().displayImage(userFace.replace("_97_97", ""), face, AnimeUtil.getImageRectOption());
                } else {
                    face.setImageResource(R.drawable.ic_launcher);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinGroup(t, true);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final List<String> items = new ArrayList<String>();
                        items.add("加入话题");
                        if (1 <= t.getIntValue("isJoin")) {
                            items.add("退出话题");
                        }
                        items.add("话题动态");
                        new AlertDialog.Builder(context).setItems(items.toArray(new String[items.size()]),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String item = items.get(i);
                                        if ("加入话题".equals(item)) {
                                            joinGroup(t, false);
                                        } else if ("退出话题".equals(item)) {
                                            quitGroup(context, t.getString("yunId"));
                                        } else {
                                            showTopicDetails(t);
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

    /**
     * "仅限..."：话题限定的会员级别；不限时返回 ""
     */
    private static String levelText(String level) {
        if (Util.isNull(level) || ",".equals(level) || "0".equals(level) || level.contains("1,2,3,4,5,6")) {
            return "";
        }
        String[] names = {"普通会员", "移动创客", "联盟商家", "城市经理", "城市总监", "城市CEO"};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (level.contains(String.valueOf(i + 1))) {
                s.append(s.length() == 0 ? "仅限" : ",").append(names[i]);
            }
        }
        return s.toString();
    }

    /**
     * 加入话题，openChat 时加入后进入它的群聊
     */
    private void joinGroup(final JSONObject t, final boolean openChat) {
        User u = UserData.getUser();
        if (u == null) {
            Util.showIntent(context, LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
            return;
        }
        Log.e("加入等级", "level=[" + t.getString("level") + "]   userLevel=[" + u.getLevelId() + "]   shopType=[" + u.getShopTypeId() + "]");
        if (!TopicActivity.canJoin(u, t)) {
            Util.show("您的级别不能加入该话题！");
            return;
        }
        final String groupId = t.getString("yunId");
        final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "正在进入话题...");
        Map<String, String> params = topicParams(u, groupId);
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=joinTopic", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！");
                    return;
                }
                JSONObject json = JSON.parseObject(result.toString());
                if (200 != json.getIntValue("code")) {
                    Util.show(json.getString("message"));
                    return;
                }
                if (openChat && context != null) {
                    openGroupChat(context, groupId, t.getString("title"), t.getString("userFace"));
                } else {
                    Util.show("加入话题成功！");
                }
                if (context != null) {
                    context.sendBroadcast(new Intent("topic_flush"));
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                try {
                    cpd.dismiss();
                } catch (Exception e) {
                    // 界面已关闭
                }
            }
        });
    }

    /**
     * 进入话题的群聊
     */
    public static void openGroupChat(Context context, String groupId, String title, String face) {
        NearbyInfo groupInfo = new NearbyInfo();
        groupInfo.setGroupId("-1");
        groupInfo.setName(title);
        groupInfo.setUserNo(groupId);
        groupInfo.setVoipAccount(groupId);
        groupInfo.setUserFace(face);
        Util.showIntent(context, FriendChatActivity.class, new String[]{"info"}, new Serializable[]{groupInfo});
    }

    /**
     * 退出话题
     */
    public static void quitGroup(final Context context, String groupId) {
        User u = UserData.getUser();
        if (u == null) {
            Util.showIntent(context, LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
            return;
        }
        Map<String, String> params = topicParams(u, groupId);
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=quitTopic", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if (Util.isNull(result)) {
                    Util.show("网络异常！");
                    return;
                }
                JSONObject json = JSON.parseObject(result.toString());
                if (200 != json.getIntValue("code")) {
                    Util.show(json.getString("message"));
                } else {
                    Util.show("退出话题成功！");
                    if (context != null) {
                        context.sendBroadcast(new Intent("topic_flush"));
                    }
                }
            }
        });
    }

    /**
     * 加入、退出话题的参数
     */
    private static Map<String, String> topicParams(User u, String groupId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("yunId", groupId);
        params.put("userId", u.getUserId());
        params.put("md5Pwd", u.getMd5Pwd());
        params.put("subAccount", Util.isNull(CCPConfig.Sub_Account) ? u.getUserId() : CCPConfig.Sub_Account);
        return params;
    }

    /**
     * 话题里的动态（话题详情页按话题 id 取动态，这里用话题群组的 yunId）
     */
    private void showTopicDetails(JSONObject t) {
        Topic topic = new Topic();
        topic.setId(t.getString("yunId"));
        topic.setTypename(t.getString("title"));
        String content = t.getString("content");
        topic.setContent(content == null ? "" : content);
        topic.setPicurl(t.getString("userFace"));
        Util.showIntent(context, TopicDetailsActivity.class, new String[]{TopicDetailsActivity.TopicDetailsTitle},
                new Serializable[]{topic});
    }
}
