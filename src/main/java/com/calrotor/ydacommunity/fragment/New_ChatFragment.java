package com.calrotor.ydacommunity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.IMChatHistory;
import com.IMDao;
import com.IMFriendInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsAddActivity;
import com.calrotor.ydacommunity.adapter.FindListViewAdapter;
import com.calrotor.ydacommunity.model.ChatHistory;
import com.calrotor.ydacommunity.model.FriendInfo;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.TopPic;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.groupInfo;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.CharacterParser;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.badger.BadgeView;
import com.calrotor.ydacommunity.view.shaperadiobutton.ShapeRadioButton;
import com.calrotor.ydacommunity.view.textview.BladeView;
import com.zcw.togglebutton.IMGroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two tabs share this screen: the chat list (chatListView) and the friend list (listView, with a
 * header row and a letter index bar). A tab's tag is "1" while it is selected and "2" while it is
 * not.
 */
public class New_ChatFragment extends BaseReceiverFragment {


    @ViewInject(R.id.chatFrame)
    private FrameLayout chatFrame;


    @ViewInject(R.id.friendFrame)
    private FrameLayout friendFrame;

    @ViewInject(R.id.chat)
    public static TextView chat;

    @ViewInject(R.id.friend)
    private TextView friend;

    @ViewInject(R.id.community_no_chat)
    private LinearLayout community_no_chat;

    @ViewInject(R.id.community_friend_new_listView)
    private ListView listView;

    @ViewInject(R.id.community_friend_new_listView1)
    private ListView chatListView;



    @ViewInject(R.id.add)
    private TextView add;



    private List<TopPic> topList = new ArrayList<TopPic>();

    private FindListViewAdapter findListViewAdapter;

    private BadgeView friendView = null;


    private View headerView;
    private CharacterParser characterParser;


    private TextView community_new_friend_new_friend;

    /** Empty until the first friend list arrives, so a reply that fails to read still leaves a list to show. */
    private List<NearbyInfo> friendData = new ArrayList<>();
    private MyChatAdapter myChatAdapter;
    private TextView count_textview;
    private ShapeRadioButton btn;

    @ViewInject(R.id.BladeView_listView_left)
    private BladeView BladeView_listView_left;

    /**
     * This same list instance is handed to MyChatAdapter in setView. messageList refills it in
     * place and then notifies the adapter, so reassigning the field would leave the adapter
     * showing a stale list.
     */
    List<ChatHistory> mylistChatHistory = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.community_friends_fragment_new, container, false);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.newfirends, null);
        community_new_friend_new_friend = headerView.findViewById(R.id.community_new_friend_new_friend);
        community_new_friend_new_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showIntent(getActivity(), New_VerificationFragment.class);
            }
        });
        count_textview = headerView.findViewById(R.id.count);
        ViewUtils.inject(this, v);
        // The header is added before any adapter is set on listView. It occupies position 0, which
        // is why the index bar adds 1 to section positions.
        listView.addHeaderView(headerView);
        setView();
        getDate();
        IntentFilter intent = new IntentFilter("com.yda.intent.im.recive");
        intent.addAction("WebUtils.init");
        intent.addAction("com.yda.intent.im.recive");
        // The same receiver was already registered in setView for the friend-change action. The
        // single unregisterReceiver call in onDestroyView removes every filter it was registered
        // with.
        getActivity().registerReceiver(receiver, intent);
        getUnReadTopicMsg();
        return v;
    }

    /**
     * Counts friend verification requests with status 1 and shows that number on the header row.
     * For example, statuses [1, 0, 1] display "2", and zero hides the count.
     */
    private void getDate() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserData.getUser().getUserId());
        params.put("md5Pwd", UserData.getUser().getMd5Pwd());
        NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getVerificationFriend", params, new WebRequestCallBack() {

            @Override
            public void success(Object result) {
                super.success(result);
                if (!Util.isNull(result)) {
                    Log.e("返回数据", result.toString());
                    try {
                        JSONObject json = JSON.parseObject(result.toString());
                        if (200 == json.getIntValue("code")) {
                            JSONObject[] item = json.getJSONArray("list").toArray(new JSONObject[0]);
                            int number = 0;
                            for (JSONObject a : item) {
                                if (1 == a.getIntValue("status")) {
                                    number++;
                                }
                            }
                            sp = context.getSharedPreferences("press", Context.MODE_PRIVATE);
                            // Once "press" is stored as true, the count stays hidden whatever the
                            // server returns.
                            if (Util.isNull(sp.getBoolean("press", false)) || !sp.getBoolean("press", false)) {

                                if (number > 0) {
                                    count_textview.setVisibility(View.VISIBLE);
                                    count_textview.setText("" + number);
                                } else {
                                    count_textview.setVisibility(View.GONE);
                                }
                            } else {

                                count_textview.setVisibility(View.GONE);
                            }

                        }

                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();

            }
        });
    }


    @OnClick(R.id.community_no_chat)
    public void noChatClick(View view) {
        // Tapping the empty-chat placeholder goes through the friend tab's own handler, so the tab
        // styling and tags change exactly as on a direct tap.
        friend.performClick();
    }

    @OnClick(R.id.add)
    public void add(View view) {
        Util.showIntent(context, FriendsAddActivity.class);
    }

    @OnClick(R.id.chat)
    public void chat(View view) {
        // Only an unselected tab ("2") reacts. Tapping the tab that is already selected does
        // nothing.
        if (view.getTag().equals("2")) {
            chat.setBackgroundResource(R.drawable.topleft2);
            chat.setTextColor(getResources().getColor(R.color.new_org));
            friend.setBackgroundResource(R.drawable.topright2);
            friend.setTextColor(Color.parseColor("#ffffff"));
            chat.setTag("1");
            friend.setTag("2");
            chatFrame.setVisibility(View.VISIBLE);
            friendFrame.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.friend)
    public void friend(View view) {
        if (view.getTag().equals("2")) {

            friend.setBackgroundResource(R.drawable.topright1);
            friend.setTextColor(getResources().getColor(R.color.new_org));
            chat.setBackgroundResource(R.drawable.topleft1);
            chat.setTextColor(Color.parseColor("#ffffff"));
            friend.setTag("1");
            chat.setTag("2");
            friendFrame.setVisibility(View.VISIBLE);
            chatFrame.setVisibility(View.GONE);

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts the chain getMyFriend → getgroupData → messageList. Each step runs
        // only from the previous request's success path.
        getMyFriend();
    }

    public void getgroupData() {
        String url = "/Topic.aspx?call=getAllUserTopic";
        Map<String, String> params = new HashMap<>();
        if (UserData.getUser() != null) {
            params.put("userId", UserData.getUser().getUserId());
            params.put("md5Pwd", UserData.getUser().getMd5Pwd());
        }
        NewWebAPI.getNewInstance().getWebRequest(url, params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！");
                } else {
                    final JSONObject json = JSON.parseObject(result.toString());
                    if (200 != json.getIntValue("code")) {
                        Util.show(json.getString("message"));
                    } else {
                        // The list is cleared before it is refilled, so topics missing from this
                        // reply do not linger in topList.
                        topList.clear();
                        topList.addAll(com.alibaba.fastjson.JSONArray.parseArray(json.getString("list"), TopPic.class));
                        for (int i = 0; i < topList.size(); i++) {
                            TopPic tp = topList.get(i);
                            groupInfo gi = new groupInfo();
                            gi.setCreateUserId(tp.getCreateUserId());
                            gi.setCreateUserFace(tp.getCreateUserFace());
                            gi.setJoinUserId(tp.getJoinUserId());
                            gi.setJoinUserFace(tp.getJoinUserFace());
                            gi.setTitle(tp.getTitle());
                            gi.setCity(tp.getCity());
                            gi.setPerson(tp.getPerson());
                            gi.setIsJoin(tp.getIsJoin());
                            gi.setLevel(tp.getLevel());
                            gi.setYunId(tp.getYunId());
                            gi.setIsDisband(tp.getIsDisband());
                            // Each topic is stored locally as a group. MyChatAdapter later reads
                            // the face and title of group accounts from this store, so it must be
                            // filled before messageList refreshes the chat list.
                            IMGroupInfo.insert(gi);

                        }
                        // Runs only after all groups are inserted and after getMyFriend has
                        // assigned friendData, which messageList reads without a null check.
                        messageList();

                    }
                }
            }

            @Override
            public void requestEnd() {

            }

            @Override
            public void fail(Throwable e) {
                super.fail(e);
            }
        });


    }

    public void messageList() {
        for (int i = 0; i < friendData.size(); i++) {
            Log.e("好友", "信息" + friendData.get(i).toString());
        }
        List<groupInfo> groupInfoList = IMGroupInfo.queryAll();
        for (int i = 0; i < groupInfoList.size(); i++) {
            Log.e("群组", "信息" + groupInfoList.get(i).toString());
        }
        // Cleared and refilled in place because the adapter holds this exact list.
        mylistChatHistory.clear();
        Log.e("现在的用户", "User" + UserData.getUser().toString());
        List<ChatHistory> savedHistory = IMChatHistory.queryByMyAccount(UserData.getUser().getVoipAccount());
        List<ChatHistory> mylist = new ArrayList<>();
        if (savedHistory.size() != 0) {
            mylist.addAll(savedHistory);
        }
        for (ChatHistory chat : mylist) {
            // History entries without a VoIP account are dropped. The adapter needs that account
            // for every lookup in a row.
            if (!Util.isNull(chat.getVoipAccount())) {
                mylistChatHistory.add(chat);
            }
        }
        // Reverses the order returned by the history query before display.
        Collections.reverse(mylistChatHistory);

        Log.e("聊过天的人", "" + mylistChatHistory.size());
        // With no chat history, the placeholder replaces the list.
        if (mylistChatHistory.size() == 0) {
            chatListView.setVisibility(View.GONE);
            community_no_chat.setVisibility(View.VISIBLE);

        } else {
            chatListView.setVisibility(View.VISIBLE);
            community_no_chat.setVisibility(View.GONE);
        }
        // myChatAdapter is created in setView during onCreateView, before any request can call
        // back into this method.
        myChatAdapter.notifyDataSetChanged();
        Log.e("历史聊天记录", "UI更新");
    }

    public void initAdapter(final List<ChatHistory> itemlist) {


        myChatAdapter = new MyChatAdapter(getActivity(), itemlist);
        chatListView.setAdapter(myChatAdapter);


    }

    @OnClick(R.id.community_new_friend_join_topic)
    public void community_new_friend_join_topicClick(View view) {
        // No badge is made on this screen, so friendView may be null.
        if (friendView != null)
            friendView.hide();
        Util.showIntent(getActivity(), New_VerificationFragment.class);

    }

    private void setView() {
        initAdapter(mylistChatHistory);
        characterParser = CharacterParser.getInstance();
        // Friend-change broadcasts reach the same receiver and refresh the unread topic count.
        getActivity().registerReceiver(receiver, new IntentFilter("com.yda.action.friend.change"));

        BladeView_listView_left.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {

                if (s != null) {
                    // +1 skips the list header
                    int sectionPos = findListViewAdapter.getPositionForSection(s.charAt(0));
                    listView.setSelection(sectionPos + 1);
                }
            }

        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast this receiver gets refreshes the unread topic count, before the action
            // or type is examined.
            fragementOnResume();
            if ("receive".equals(intent.getStringExtra("type"))) {
                if (intent.hasExtra("sender")) {
                    String sender = intent.getStringExtra("sender");
                    if (!Util.isNull(sender)) {
                        // A received IM message with a non-empty sender is relayed on a second
                        // action, carrying the same sender.
                        Intent relay = new Intent("com.calrotor.ydacommunity.service.receive");
                        relay.putExtra("sender", sender);
                        context.sendBroadcast(relay);
                    }
                }


            }
            if ("com.yda.action.friend.change".equals(intent.getAction())) {

                fragementOnResume();
            }


        }
    };

    @Override
    public void fragementOnResume() {
        super.fragementOnResume();

        getUnReadTopicMsg();
    }

    /**
     * Counts this user's messages with readStatus 1 in the session stored as "mGroupId". Nothing
     * is counted once "press" in "huatiPress" is true.
     */
    private void getUnReadTopicMsg() {
        topicSp = getActivity().getSharedPreferences("huatiPress", Context.MODE_PRIVATE);

        if (Util.isNull(topicSp.getBoolean("press", false)) || !topicSp.getBoolean("press", false)) {
            String mGroupId = SharedPreferencesUtils.getSharedPreferencesString("mGroupId");
            Selector selector = Selector.from(IMChatMessageDetail.class);
            selector.where("myUserId", "=", UserData.getUser().getUserId()).and("sessionId", "=", mGroupId);
            List<IMChatMessageDetail> list = new ArrayList<IMChatMessageDetail>();
            try {
                // findAll may throw or return null. The list starts empty and is null-checked
                // before the loop.
                list = DbUtils.create(getActivity()).findAll(selector);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (!Util.isNull(list)) {
                int num = 0;
                for (IMChatMessageDetail msg : list) {
                    if (msg.getReadStatus() == 1) {
                        ++num;
                    }
                }

            }
        }

    }

    public void getMyFriend() {
        // No request is made without a logged-in user, so the friend list keeps its last state.
        if (UserData.getUser() != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", UserData.getUser().getUserId());
            params.put("md5Pwd", UserData.getUser().getMd5Pwd());
            Log.e("New_FriendFragment", "getMyFriend");
            NewWebAPI.getNewInstance().getWebRequest("/Friend.aspx?call=getMyFriend", params, new WebRequestCallBack() {
                @Override
                public void success(Object result) {
                    super.success(result);
                    if (Util.isNull(result)) {
                        Util.show("获取好友列表失败！");
                    } else {

                        try {
                            Log.e("New_FriendFragment", "" + result.toString());
                            final JSONObject json = JSON.parseObject(result.toString());
                            if (200 != json.getIntValue("code")) {
                                Util.show(json.getString("message"));
                                return;
                            } else {
                                JSONObject[] item = json.getJSONArray("list").toArray(
                                        new JSONObject[0]);
                                friendData = new ArrayList<>();
                                for (JSONObject jsonObject : item) {
                                    NearbyInfo n = JSON.parseObject(jsonObject.toJSONString(),
                                            NearbyInfo.class);
                                    // The row id becomes userNo, so saving the same friend again
                                    // updates its row rather than adding another.
                                    n.setId(jsonObject.getIntValue("userNo"));
                                    friendData.add(n);
                                }
                                DbUtils.create(context, "yda_friend").saveOrUpdateAll(friendData);
                                // Groups are fetched only after the friends are saved. The chat
                                // list is therefore rebuilt after both stores are filled.
                                getgroupData();
                            }
                        } catch (Exception e) {
                            Log.e("保存好友简单资料失败！", e.toString());
                        }
                        // Also reached after an exception inside the try block, with whatever
                        // friendData holds at that point. A non-200 reply returns before it.
                        setAdapter(friendData);
                    }
                }

                @Override
                public void requestEnd() {
                    super.requestEnd();

                }
            });
        }

    }

    private void setAdapter(List<NearbyInfo> data) {

        // The index bar is hidden when there are no friends to index.
        if (data.size() == 0) {
            BladeView_listView_left.setVisibility(View.GONE);
        } else {
            BladeView_listView_left.setVisibility(View.VISIBLE);
        }

        for (NearbyInfo info : data) {
            String remarkPY = info.getRemarkPy();
            String nickNamePY = info.getNickNamePy();
            String name = info.getName();
            String userIdPY = info.getUserIdPy();
            // Name source for the sort letter: remark pinyin, then nickname pinyin, then name,
            // then userId pinyin. Only the first non-empty one is used.
            String apy = remarkPY;
            if (Util.isNull(apy)) {
                apy = nickNamePY;
                if (Util.isNull(apy)) {
                    apy = name;
                }
                if (Util.isNull(apy)) {
                    apy = userIdPY;
                }
            }
            apy = characterParser.getSelling(apy);
            if (Util.isNull(apy))
                apy = "0";

            // A leading letter gives its uppercase form ("zhang" → "Z"), a leading digit gives "数"
            // ("123" → "数"), and anything else gives "#".
            if (("" + apy.charAt(0)).matches("[a-zA-Z]")) {
                info.setSortLetter(("" + apy.toUpperCase().charAt(0)));
            } else if (("" + apy.charAt(0)).matches("[0-9]")) {
                info.setSortLetter("数");
            } else {
                info.setSortLetter("#");
            }

        }
        PinyinComparator pinyinComparator = new PinyinComparator();
        // Collections.sort is stable, so friends with equal sort letters keep the server's order.
        // "数" has a higher char code than "Z", so digit names come after the letters, and "#" is
        // forced last by the comparator.
        Collections.sort(data, pinyinComparator);

        for (NearbyInfo info : data) {
            String remarkPY = info.getRemarkPy();
            String nickNamePY = info.getNickNamePy();
            String name = info.getName();
            String userIdPY = info.getUserIdPy();
            String apy = remarkPY;
            if (Util.isNull(apy)) {
                apy = nickNamePY;
                if (Util.isNull(apy)) {
                    apy = name;
                }
                if (Util.isNull(apy)) {

                }
            }

        }
        findListViewAdapter = new FindListViewAdapter(context, data, 2);
        listView.setAdapter(findListViewAdapter);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listView.setAdapter(new FindListViewAdapter(context, (List<NearbyInfo>) msg.obj, 2));
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations made in onCreateView and setView. Both use this one
        // receiver.
        getActivity().unregisterReceiver(receiver);
    }

    // "@" sorts first, "#" sorts last, everything else by letter
    public class PinyinComparator implements Comparator<NearbyInfo> {

        @Override
        public int compare(NearbyInfo o1, NearbyInfo o2) {
            // Equal letters compare as 0, so their relative order comes from the stable sort.
            if (o1.getSortLetter().equals(o2.getSortLetter())) {
                return 0;
            } else if (o1.getSortLetter().equals("@")
                    || o2.getSortLetter().equals("#")) {
                return -1;
            } else if (o1.getSortLetter().equals("#")
                    || o2.getSortLetter().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            }
        }
    }


    class MyChatAdapter extends BaseAdapter {

        private Context mContext;
        private List<ChatHistory> mlist;

        public MyChatAdapter(Context context, List<ChatHistory> itemlist) {
            mContext = context;
            mlist = itemlist;
        }

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderChat chatholder;


            // Rows are recycled through the ViewHolder. Every field below is set again for each
            // position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.community_friends_fragment_new_item, parent, false);
                chatholder = new ViewHolderChat();
                chatholder.headface = convertView.findViewById(R.id.lv_new_head);
                chatholder.name = convertView.findViewById(R.id.tv_new_name);
                chatholder.badgeView = convertView.findViewById(R.id.new_chat_item);
                chatholder.time = convertView.findViewById(R.id.tv_new_time);
                chatholder.message = convertView.findViewById(R.id.tv_new_message);
                convertView.setTag(chatholder);
            } else {
                chatholder = (ViewHolderChat) convertView.getTag();
            }
            String myVoipAccount = mlist.get(position).getVoipAccount();
            String picurl = "";
            String chatname = "";
            // group accounts contain "g"
            if (myVoipAccount.indexOf("g") != -1) {
                // Not guarded by try/catch. A group account is expected to be present in
                // IMGroupInfo, which getgroupData fills before the list refreshes.
                picurl = IMGroupInfo.queryByYunId(myVoipAccount).get(0).getCreateUserFace();
            } else {
                try {
                    // A null face becomes the text "null". That fails to load and Glide shows the
                    // error image.
                    picurl = IMFriendInfo.queryByVoipAccount(myVoipAccount).get(0).getUserFace() + "";
                } catch (Exception e) {
                    Log.e("IMFriendInfo", "图片异常" + e.toString());
                }
            }
            Log.e("图片地址", picurl + "YYYY");
            Glide.with(mContext).load(picurl).error(R.drawable.community_image_head_rect)
                    .into(chatholder.headface);


            if (myVoipAccount.indexOf("g") != -1) {
                chatname = IMGroupInfo.queryByYunId(myVoipAccount).get(0).getTitle();
            } else {
                try {


                    FriendInfo friendInfo = IMFriendInfo.queryByVoipAccount(myVoipAccount).get(0);
                    String userRemark = friendInfo.getUserRemark();
                    String nickName = friendInfo.getNickName();
                    String name = friendInfo.getName();
                    String userId = friendInfo.getUserId();
                    Log.e("FriendInfo ", "userId：" + userId + "nickName：" + nickName + "name：" + name);
                    // Display name priority: remark, nickname, name, userId. If all are empty or
                    // the friend is not stored, the row shows "".
                    if (!Util.isNull(userRemark)) {
                        chatname = userRemark;
                    } else if (!Util.isNull(nickName)) {
                        chatname = nickName;
                    } else if (!Util.isNull(name)) {
                        chatname = name;
                    } else if (!Util.isNull(userId)) {
                        chatname = userId;
                    }


                } catch (Exception e) {
                    Log.e("FriendInfo", "名字信息" + e.toString());
                }

            }
            Log.e("用户名", chatname + "YYYYY");
            if (!Util.isNull(chatname)) {
                chatholder.name.setText(chatname);
            } else {
                chatholder.name.setText("");
            }
            Log.e("当前item的账户", myVoipAccount + "LL" + chatname);

            String number = IMDao.queryUnread(mlist.get(position).getVoipAccount()).size() + "";
            Log.e("未读 消息", "number" + number);
            // Hidden first because a recycled row may still show the previous row's badge. It
            // reappears only for a non-zero count.
            chatholder.badgeView.setVisibility(View.GONE);
            if (!number.equals("0") && !number.equals("null")) {
                chatholder.badgeView.setVisibility(View.VISIBLE);
                chatholder.badgeView.setText(number);
            }
            Log.e("VoipAccount", mlist.get(position).getVoipAccount() + "");

            List<IMChatMessageDetail> messagelist = IMDao.queryhistoryrecord(mlist.get(position).getVoipAccount());
            Log.e("聊天记录长度", messagelist.size() + "");
            String lastime = "";
            try {
                // Takes the part of the last entry's curDate after the first space and keeps hours
                // and minutes, so "14:05:33" shows "14:05". Any missing piece leaves the time
                // blank.
                String[] time = messagelist.get(messagelist.size() - 1).getCurDate().split(" ")[1].split(":");
                lastime = time[0] + ":" + time[1];
            } catch (Exception e) {
                Log.e("聊天记录时间异常", e.toString());
            }
            chatholder.time.setText(lastime);
            // Stays -1 when the history is empty. No case matches, so the message text is not set
            // for that row.
            int Type = -1;
            try {
                 Type = messagelist.get(messagelist.size() - 1).getMessageType();
            }catch (Exception e){

            }

            Log.e("Type", Type + "");
            switch (Type) {
                case 1:
                    if (!Util.isNull(messagelist.get(messagelist.size() - 1).getMessageContent())) {
                        chatholder.message.setText(messagelist.get(messagelist.size() - 1).getMessageContent());
                    } else {
                        chatholder.message.setText("");
                    }
                    break;
                case 2:
                    chatholder.message.setText("文件");
                    break;
                case 3:
                    chatholder.message.setText("音频");
                    break;
                case 4:
                    chatholder.message.setText("图片");
                    break;
                case 5:
                    chatholder.message.setText("富文本");
                    break;

            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NearbyInfo info = new NearbyInfo();
                    String voipaccount = mlist.get(position).getVoipAccount();
                    // Matches the row's VoIP account against the loaded friends. If nothing
                    // matches, an empty NearbyInfo is passed to the chat screen.
                    for (int i = 0; i < friendData.size(); i++) {
                        if (friendData.get(i).getVoipAccount().equals(voipaccount)) {
                            info = friendData.get(i);
                            break;
                        }

                    }
                    Log.e("voipAccount111", "voipAccount" + info.getVoipAccount());
                    Intent intent = new Intent(context, FriendChatActivity.class);
                    intent.putExtra("info", info);
                    // "2" marks the chat screen as opened from this list.
                    intent.putExtra("from", "2");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolderChat {
            public CircleImageView headface;
            public TextView name;
            public BadgeView badgeView;
            public TextView time;
            public TextView message;


        }
    }

    FriendChatAdapter adapter;
    private SharedPreferences sp = null;
    private SharedPreferences topicSp = null;

}
