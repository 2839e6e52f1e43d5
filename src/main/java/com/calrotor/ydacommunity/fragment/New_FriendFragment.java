package com.calrotor.ydacommunity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.IndexActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsAddActivity;
import com.calrotor.ydacommunity.activity.friends.SearchUserActivity;
import com.calrotor.ydacommunity.activity.nearby.NewNearByActivity;
import com.calrotor.ydacommunity.activity.topic.MyJoinTopicActivity;
import com.calrotor.ydacommunity.adapter.FindListViewAdapter;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.StrangerRequest;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.CharacterParser;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.badger.BadgeView;
import com.calrotor.ydacommunity.view.dialog.ChatPopupwindow;
import com.calrotor.ydacommunity.view.shaperadiobutton.ShapeRadioButton;
import com.calrotor.ydacommunity.view.textview.BladeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class New_FriendFragment extends BaseReceiverFragment
{

    @ViewInject(R.id.community_friend_new_listView)
    private ListView listView;
    @ViewInject(R.id.community_new_friend_join_topic)
    private TextView community_new_friend_join_topic;
    @ViewInject(R.id.community_new_friend_new_friend)
    private TextView community_new_friend_new_friend;


    @ViewInject(R.id.BladeView_listView_left)
    private BladeView BladeView_listView_left;//字母索引栏
    @ViewInject(R.id.community_no_friend)
    private LinearLayout community_no_friend;//无好友


    private List<NearbyInfo> friendData = new ArrayList<NearbyInfo>();

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ShapeRadioButton btn;
    @ViewInject(R.id.top_left2)
    private TextView top_left2;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_right2)
    private TextView top_right2;

    private ChatPopupwindow popupwindow;
    private BadgeView topicBadge;
    private BadgeView friendView = null;
    int in = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.community_friends_fragment_new2, container, false);
        ViewUtils.inject(this, v);
        topicBadge = new BadgeView(getActivity(), community_new_friend_join_topic);
        friendView = new BadgeView(getActivity(), community_new_friend_new_friend);
        characterParser = CharacterParser.getInstance();
        setView();
        getDate();
        Log.e("oncre----", "New_FriendFragment");
        fragementOnResume();

        return v;
    }

    // 新的朋友数据请求
    private void getRequestList() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserData.getUser().getUserId());
        params.put("md5Pwd", UserData.getUser().getMd5Pwd());

        NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getVerificationFriend", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if(!Util.isNull(result))
                {
                    Log.e("New_FriendFragment", result.toString() + "");
                    JSONObject json = JSON.parseObject(result.toString());
                    if (200 == json.getIntValue("code"))
                    {
                        if (friendView == null)
                            friendView = new BadgeView(getActivity(), community_new_friend_new_friend);
                        List<StrangerRequest> jsonList = JSON.parseArray(json.getString("list"), StrangerRequest.class);
                        if(UserData.getUser() != null)
                        {
                            String userId = UserData.getUser().getUserId();
                            Log.e("userId!!", userId);
                            Log.e("getActivity!!",(getActivity()==null)+"");
                            DbUtils db =DbUtils.create(context,userId+"requestList");
                            try
                            {
                                List<StrangerRequest> dbList = db.findAll(StrangerRequest.class);
                                if(dbList != null && dbList.size()>0)
                                {
                                    if(jsonList!=null && jsonList.size()>0) {
                                        //去除status为2，已超时的
                                        for (int i = 0; i < jsonList.size(); i++) {
                                            if (jsonList.get(i).getStatus().equals("2")) {
                                                jsonList.remove(i);
                                                i--;
                                            }
                                        }
                                    }else{
                                        return;
                                    }
                                    if(jsonList.size()>0) {
                                        //新好友去除已经入库的元素
                                        for (int i = 0; i < dbList.size(); i++) {
                                            for (int j = 0; j < jsonList.size(); j++) {
                                                if (dbList.get(i).getUserId().equals(jsonList.get(j).getUserId())) {
                                                    jsonList.remove(j);
                                                    j--;
                                                }
                                            }
                                        }
                                        if(jsonList.size()>0) {
                                            db.saveAll(jsonList);
                                            friendView.setText(jsonList.size() + "");
                                            friendView.setGravity(Gravity.CENTER);
                                            friendView.show();
                                        }else{
                                            friendView.hide();
                                            if (btn == null)
                                                btn = (ShapeRadioButton) ((IndexActivity) getActivity()).getRadiaoButton(1);
                                            if (btn != null) {
                                                btn.setShowMsg(false);
                                                btn.postInvalidate();
                                            }
                                        }
                                    }else{
                                        return;
                                    }
                                }else{
                                    db.createTableIfNotExist(StrangerRequest.class);
                                    if(jsonList!=null && jsonList.size()>0) {
                                        for (int i = 0; i < jsonList.size(); i++) {
                                            if (jsonList.get(i).getStatus().equals("1")) {
                                                StrangerRequest sr = new StrangerRequest();
                                                sr.setId(jsonList.get(i).getId());
                                                sr.setStatus(jsonList.get(i).getStatus());
                                                sr.setUserId(jsonList.get(i).getUserId());
                                                db.saveOrUpdate(sr);
                                            }
                                        }
                                        friendView.setText(jsonList.size() + "");
                                        friendView.setGravity(Gravity.CENTER);
                                        friendView.show();
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            btn = (ShapeRadioButton) ((IndexActivity) getActivity()).getRadiaoButton(1);
                                            if (btn != null) {
                                                Log.e("好友数据长度", jsonList.size() + "");
                                                btn.setTextNum(jsonList.size());
                                                btn.postInvalidate();
                                            }
                                        }
                                    }else{
                                        friendView.hide();
                                        if (btn == null)
                                            btn = (ShapeRadioButton) ((IndexActivity) getActivity()).getRadiaoButton(1);
                                        if (btn != null) {
                                            btn.setShowMsg(false);
                                            btn.postInvalidate();
                                        }
                                    }

                                }
                            } catch (DbException e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
            }
        });
    }

    private void getDate()
    {
        show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserData.getUser().getUserId());
        params.put("md5Pwd", UserData.getUser().getMd5Pwd());

        NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getVerificationFriend", params, new WebRequestCallBack()
        {
            @Override
            public void success(Object result)
            {
                super.success(result);
                if (!Util.isNull(result))
                {
                    try
                    {
                        Log.e("返回数据", result.toString());
                        JSONObject json = JSON.parseObject(result.toString());
                        if (200 == json.getIntValue("code"))
                        {
                            JSONArray jsonList = json.getJSONArray("list");
                            JSONObject[] jsons = jsonList.toArray(new JSONObject[0]);
                            int num = 0;
                            for (JSONObject item : jsons)
                            {
                                if (1 == item.getIntValue("status"))
                                {
                                    num ++;
                                }
                            }
                            Log.e("父类activity1",(getActivity() == null)+"");
                            Log.e("父类activity2",(context == null)+"");
                            sp = context.getSharedPreferences("press", getActivity().MODE_PRIVATE);

                            if (friendView == null)
                                friendView = new BadgeView(getActivity(), community_new_friend_new_friend);
                            if (!Util.isNull(sp.getBoolean("press",false))&&sp.getBoolean("press",false))
                            {
                                friendView.hide();
                                if (btn == null)
                                    btn = (ShapeRadioButton) ((IndexActivity) getActivity()).getRadiaoButton(1);
                                if (btn != null)
                                {
                                    btn.setShowMsg(false);
                                    btn.postInvalidate();
                                }
                            }
                            else
                            {
                                if (num > 0)
                                {
                                    if (friendView == null)
                                        friendView = new BadgeView(getActivity(), community_new_friend_new_friend);
                                    friendView.setText(num + "");
                                    friendView.setGravity(Gravity.CENTER);
                                    friendView.show();
                                } else
                                {
                                    friendView.hide();
                                }
                                if (getActivity() != null && !getActivity().isFinishing())
                                {
                                    btn = (ShapeRadioButton) ((IndexActivity) getActivity()).getRadiaoButton(1);
                                    if (btn != null)
                                    {
                                        Log.e("好友数据长度1", num + "");
                                        btn.setTextNum(num);
                                        btn.postInvalidate();
                                    }
                                }
                            }
                        }
                    } catch (Exception ex)
                    {

                    }
                }
            }

            @Override
            public void requestEnd()
            {
                super.requestEnd();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("onChange----", "onchange");
        getUnReadTopicMsg();
    }

    private SharedPreferences sp = null;
    private SharedPreferences topicSp = null;
    private void getUnReadTopicMsg()
    {
        topicSp = getActivity().getSharedPreferences("huatiPress", getActivity().MODE_PRIVATE);

        if (!Util.isNull(topicSp.getBoolean("press",false))&&topicSp.getBoolean("press",false))
        {
            topicBadge.hide();
        }
        else
        {
            String mGroupId = SharedPreferencesUtils.getSharedPreferencesString("mGroupId");
            Selector selector = Selector.from(IMChatMessageDetail.class);
            selector.where("myUserId", "=", UserData.getUser().getUserId()).and("sessionId", "=", mGroupId);

            List<IMChatMessageDetail> list = new ArrayList<>();
            try
            {
                list = DbUtils.create(getActivity()).findAll(selector);
            } catch (DbException e)
            {
                e.printStackTrace();
            }
            if (!Util.isNull(list))
            {
                int num = 0;
                for (IMChatMessageDetail msg : list)
                {
                    if (msg.getReadStatus() == 1)
                    {
                        num++;
                    }
                }
                if (num > 0)
                {
                    topicBadge.setText(num + "");
                    topicBadge.setGravity(Gravity.CENTER);
                    topicBadge.show();
                } else
                {
                    topicBadge.hide();
                }
            }
        }
    }

    @OnClick(R.id.community_no_chat_nioce)
    public void noChatClick(View view)
    {
        ((IndexActivity) getActivity()).setCurrentFragment(1);
    }

    @OnClick(R.id.community_no_chat_add)
    public void addFriendClick(View view)
    {
        Util.showIntent(context, FriendsAddActivity.class);
    }

    @OnClick(R.id.community_no_chat_nearby)
    public void nearbyClick(View view)
    {
        Util.showIntent(context, NewNearByActivity.class);
    }

    @OnClick(R.id.top_left)
    public void top_leftClick(View view)
    {

    }

    @OnClick(R.id.top_right)
    public void top_rightClick(View view)
    {
        Util.showIntent(getActivity(), SearchUserActivity.class);
    }

    @OnClick(R.id.top_right2)
    public void top_right2Click(View view)
    {

        if (popupwindow == null)
        {
            popupwindow = new ChatPopupwindow(getActivity(), top_right2);
        }
        popupwindow.show();

    }

    @OnClick(R.id.community_new_friend_join_topic)
    public void community_new_friend_join_topicClick(View view)
    {
        if (btn == null)
            btn = (ShapeRadioButton) ((IndexActivity) getActivity()).getRadiaoButton(1);
        friendView.hide();
        btn.setShowMsg(false);
        btn.postInvalidate();
        Util.showIntent(getActivity(), New_VerificationFragment.class);
    }

    @OnClick(R.id.community_new_friend_new_friend)
    public void community_new_friend_new_friendClick(View view)
    {
        topicBadge.hide();
        Util.showIntent(getActivity(), MyJoinTopicActivity.class);
    }

    private void setView()
    {
        top_left2.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        Drawable top = getResources().getDrawable(R.drawable.community_friend_search2);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        top_right.setCompoundDrawables(null, null, top, null);
        top_right2.setVisibility(View.VISIBLE);
        Drawable top2 = getResources().getDrawable(R.drawable.community_friend_add2);
        top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
        top_right2.setCompoundDrawables(top2, null, null, null);
        top_left2.setText("好友");

        getActivity().registerReceiver(receiver, new IntentFilter("com.yda.action.friend.change"));

        BladeView_listView_left.setOnItemClickListener(new BladeView.OnItemClickListener()
        {

            @Override
            public void onItemClick(String s)
            {
                if (s != null)
                {
                    int position = 0;
                    FindListViewAdapter adapter = (FindListViewAdapter) listView.getAdapter();
                    position = adapter.getPositionForSection(s.charAt(0));
                    listView.setSelection(position);
                }
            }
        });
    }

    @Override
    public void fragementOnResume()
    {
        super.fragementOnResume();
        Log.e("onresu----", "onresu");
        getUnReadTopicMsg();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.yda.action.friend.change".equals(intent.getAction()))
            {
                fragementOnResume();
            }
        }
    };

    public void show()
    {
        if (null != UserData.getUser())
        {
            Map<String, String> params = new HashMap<>();
            params.put("userId", UserData.getUser().getUserId());
            params.put("md5Pwd", UserData.getUser().getMd5Pwd());
            Log.e("New_FriendFragment", "getMyFriend");

            NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getMyFriend", params, new WebRequestCallBack()
            {
                @Override
                public void success(Object result)
                {
                    super.success(result);
                    if (Util.isNull(result))
                    {
                        Util.show("获取好友列表失败！");
                    } else
                    {
                        try
                        {
                            Log.e("New_FriendFragment", result.toString() + "");
                            JSONObject json = JSON.parseObject(result.toString());
                            if (200 == json.getIntValue("code"))
                            {
                                JSONArray jsonList = json.getJSONArray("list");
                                JSONObject[] jsons = jsonList.toArray(new JSONObject[0]);
                                friendData = new ArrayList<NearbyInfo>();
                                for (JSONObject item : jsons)
                                {
                                    NearbyInfo n = JSON.parseObject(item.toJSONString(), NearbyInfo.class);
                                    n.setId(item.getIntValue("userNo"));
                                    friendData.add(n);
                                }
                                Context activity = getActivity();
                                Log.e("父activity1", (activity == null) + "");
                                Log.e("父activity2", (context == null) + "");
                                DbUtils.create(context, "yda_friend").saveOrUpdateAll(friendData);
                            } else
                            {
                                Util.show(json.getString("message"));
                                return;
                            }
                        } catch (Exception ex)
                        {
                            Log.e("保存好友简单资料失败！", ex.toString());
                        }
                        setAdapter(friendData);
                    }
                }

                @Override
                public void requestEnd()
                {
                    super.requestEnd();
                }
            });
        }


    }

    private void setAdapter(List<NearbyInfo> data)
    {
        if (data.size() > 0)
        {
            top_left2.setText("好友(" + data.size() + ")");
        } else
        {
            top_left2.setText("好友");
        }
        if (data.size() == 0)
        {
            listView.setVisibility(View.GONE);
            BladeView_listView_left.setVisibility(View.GONE);
            community_no_friend.setVisibility(View.VISIBLE);
        } else
        {
            listView.setVisibility(View.VISIBLE);
            BladeView_listView_left.setVisibility(View.VISIBLE);
            community_no_friend.setVisibility(View.GONE);
        }

        for (NearbyInfo info : data)
        {
            String a_remarkPY = info.getRemarkPy();
            String a_nickNamePY = info.getNickNamePy();
            String a_name = info.getName();
            String a_userIdPY = info.getUserIdPy();
            if (Util.isNull(a_remarkPY))
            {
                a_remarkPY = a_nickNamePY;
                if (Util.isNull(a_remarkPY))
                {
                    a_remarkPY = a_name;
                }
                if (Util.isNull(a_remarkPY))
                {
                    a_remarkPY = a_userIdPY;
                }
            }
            a_remarkPY = characterParser.getSelling(a_remarkPY);
            if(Util.isNull(a_remarkPY))
            {
                a_remarkPY = "0";
            }
            if((a_remarkPY.charAt(0) + "").matches("[a-zA-Z]"))
                info.setSortLetter(a_remarkPY.toUpperCase().charAt(0) + "");
            else if((a_remarkPY.charAt(0) + "").matches("[0-9]"))
                info.setSortLetter("数");
            else
                info.setSortLetter("#");
        }
        PinyinComparator pinyinComparator = new PinyinComparator();
        Collections.sort(data,pinyinComparator);

        for (NearbyInfo info : data)
        {
            String a_remarkPY = info.getRemarkPy();
            String a_nickNamePY = info.getNickNamePy();
            String a_name = info.getName();
            if (Util.isNull(a_remarkPY))
            {
                a_remarkPY = a_nickNamePY;
                if (Util.isNull(a_remarkPY))
                {
                    a_remarkPY = a_name;
                }
                if (Util.isNull(a_remarkPY))
                {
                }
            }
        }
        listView.setAdapter(new FindListViewAdapter(context, data, 2));
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                listView.setAdapter(new FindListViewAdapter(context, (List<NearbyInfo>) msg.obj, 2));
            }
        };
    }

    public class PinyinComparator implements Comparator<NearbyInfo>
    {

        public int compare(NearbyInfo o1, NearbyInfo o2)
        {
            // Equal letters compare as 0, so two "#" entries do not each come first.
            if (o1.getSortLetter().equals(o2.getSortLetter()))
            {
                return 0;
            } else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#"))
            {
                return -1;
            } else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@"))
            {
                return 1;
            } else
            {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

}
