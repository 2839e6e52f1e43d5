/*
 * Shows the server's topic list in a pull-to-refresh list and lets the user create, join or quit a
 * topic. A resume, a pull gesture or any of four broadcast actions leads to getIntentData, which
 * sends the user's credentials, parses the JSON reply and installs a fresh adapter. The first
 * joined topic is kept in joinTopic so that row rendering can place section headers. Tapping a row
 * runs the canJoin level check, calls joinTopic on the server and opens the chat screen. A long
 * press offers join or quit, and a successful quit broadcasts topic_flush, which reloads the list
 * through the receiver registered in onCreate and released in onDestroy.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.activity.RongXin.GroupService;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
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
 * 话题列表的显示和加载，以及加入、退出话题。
 * <p/>
 * 此类中同时也涉及到了广播的注册和使用
 */
public class TopicActivity extends Activity implements GroupService.OnApplyGroupCallbackListener {

    /**
     * Set to this activity in onCreate; used as the owner of dialogs and progress windows, and by
     * the bitmap loader.
     */
    private Context context;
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
    /**
     * The inner list of refreshListView, fetched in onCreate; onResume runs after onCreate, so it
     * is set before any request callback uses it.
     */
    private ListView listView;


    /**
     * First topic in the latest reply whose isJoin is at least 1, or null when there is none; it
     * is reset on every successful load and tells the adapter whether a second section header is
     * needed.
     */
    private JSONObject joinTopic;
    /**
     * Created once per activity and shared by every row for avatar loading.
     */
    private BitmapUtils bmUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_topic_activity);
        // Fills the @ViewInject fields and binds rightClick; it must come after setContentView and
        // before any of those fields is used, or they stay null.
        ViewUtils.inject(this);
        context = this;
        bmUtils = new BitmapUtils(context);
        // Each of these actions except exit_time leads to a full reload in bReceiver; an exit_time
        // broadcast reaches the receiver but matches no branch, so nothing happens.
        IntentFilter filter = new IntentFilter();
        filter.addAction("topic_flush");
        filter.addAction("exit_time");
        filter.addAction("group_chat_join");
        filter.addAction("group_chat_exit");
        filter.addAction("group_chat_remove");
        // Paired with unregisterReceiver in onDestroy; registering without that release would keep
        // this activity reachable after it is gone.
        registerReceiver(bReceiver, filter);

        //设置显示参数

        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);
        refreshListView.setTimeId(100);
        listView = refreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        // Installs an animated empty view while the first request runs; requestEnd later replaces
        // it with the no-data view.
        AnimeUtil.setAnimationEmptyView(this, listView, true);


        setView();
    }

    /**
     * Guards topic creation. With no logged-in user it opens the login screen. A user whose level
     * id is "2" needs a shop type that Util.getInt turns into at least 3; every other level goes
     * straight to PublicshActivity. Example: level "2" with shop type "10" proceeds, while level
     * "2" with a shop type below 3 only gets the refusal toast.
     */
    @OnClick(R.id.top_right)
    public void rightClick(View v) {
        User u = UserData.getUser();
        if (u == null) {
            // Opens the login screen with the extra "finish" set to "finish".
            Util.showIntent(this, LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
        } else {
            if ("2".equals(u.getLevelId())) {
                if (3 > Util.getInt(u.getShopTypeId())) {
                    Util.show("普通会员不能创建话题，选择一个话题加入讨论吧！");
                } else {
                    Util.showIntent(this, PublicshActivity.class);
                }
            } else {
                Util.showIntent(this, PublicshActivity.class);
            }
        }

    }

    /**
     * Sets up the header bar (back, title, create) and routes both refresh gestures to the same
     * full reload.
     */
    private void setView() {

        top_left.setVisibility(View.VISIBLE);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_center.setText("话题");
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("创建");
        //设置下拉刷新的listener
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新
                getIntentData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载更多

                getIntentData();
            }
        };
        refreshListView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to the foreground, so topics created or left on other screens
        // appear without a manual pull.
        getIntentData();
    }


    /**
     * Fetches all topics and rebuilds the list adapter. When nobody is logged in the request goes
     * out without userId and md5Pwd, so an anonymous user still gets the list.
     */
    private void getIntentData() {

        Map<String, String> params = new HashMap<String, String>();
        if (null != UserData.getUser()) {
            params.put("userId", UserData.getUser().getUserId());
            params.put("md5Pwd", UserData.getUser().getMd5Pwd());
        }
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=getAllTopic", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                // A null or empty reply shows a network error toast and leaves the current adapter
                // in place.
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试！");
                } else {
                    JSONObject json = JSON.parseObject(result.toString());
                    // Only code 200 rebuilds the list; any other code shows the server's message
                    // text.
                    if (200 == json.getIntValue("code")) {
                        // The reply's list becomes an array, and a new adapter replaces the old
                        // one instead of the old data being merged.
                        JSONObject[] array = json.getJSONArray("list").toArray(new JSONObject[]{});
                        // Cleared before the scan so that a topic joined in an earlier load does
                        // not outlive a reply in which nothing is joined.
                        joinTopic = null;
                        for (JSONObject t : array) {
                            // The loop stops at the first match; the adapter only checks joinTopic
                            // for null, so any later joined topics add nothing.
                            if (1 <= t.getIntValue("isJoin")) {
                                joinTopic = t;
                                break;
                            }
                        }
                        listView.setAdapter(new BaseMallAdapter<JSONObject>(R.layout.community_topic_activity_item, TopicActivity.this, array) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent, final JSONObject t) {

                                TextView person = getCacheView(R.id.topic_item_person);
                                person.setText(t.getString("person"));
                                person.setTag(t.getString("level"));
                                TextView topic_join_topic = getCacheView(R.id.topic_join_topic);
                                setText(R.id.topic_item_title, t.getString("title"));
                                TextView xianzhi = getCacheView(R.id.topic_item_xianzhi);
                                String level = t.getString("level");
                                // Section header rule: with no joined topic, only row 0 shows the
                                // header with its layout text. With one, row 0 keeps it, row 1 is
                                // relabelled 未加入的话题, and every other row hides it. Example: five
                                // rows and one joined topic give headers on rows 0 and 1 and none
                                // on rows 2 to 4.
                                topic_join_topic.setVisibility(View.VISIBLE);
                                if (null == joinTopic) {
                                    if (0 == position) {
                                        topic_join_topic.setVisibility(View.VISIBLE);
                                    } else {
                                        topic_join_topic.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (0 == position) {
                                        topic_join_topic.setVisibility(View.VISIBLE);
                                    } else if (1 == position) {
                                        topic_join_topic.setVisibility(View.VISIBLE);
                                        topic_join_topic.setText("未加入的话题");
                                    } else {
                                        topic_join_topic.setVisibility(View.GONE);
                                    }
                                }
                                // Builds the restriction label, starting with 仅限 and adding one
                                // level name per allowed digit.
                                StringBuffer s = new StringBuffer();
                                s.append("仅限");
                                // A blank value, a lone comma or a value containing the full run
                                // 1,2,3,4,5,6 means every level may join, so the restriction label
                                // is hidden.
                                if (",".equals(level) || Util.isNull(level) || level.contains("1,2,3,4,5,6")) {
                                    if (Util.isNull(level) || level.contains("1,2,3,4,5,6") || ",".equals(level)) {
                                        xianzhi.setVisibility(View.GONE);
                                    }
                                } else {

                                    // Each digit found as a substring adds its level name and a
                                    // comma. Example: ",3,5," appends 联盟商家, and 城市总监, in that
                                    // order, and the subSequence below drops the last comma,
                                    // giving 仅限联盟商家,城市总监.
                                    if (level.contains("1")) {
                                        s.append("普通会员 ");
                                        s.append(",");
                                    }
                                    if (level.contains("2")) {
                                        s.append("移动创客");
                                        s.append(",");
                                    }
                                    if (level.contains("3")) {
                                        s.append("联盟商家");
                                        s.append(",");
                                    }
                                    if (level.contains("4")) {
                                        s.append("城市经理");
                                        s.append(",");
                                    }
                                    if (level.contains("5")) {
                                        s.append("城市总监");
                                        s.append(",");
                                    }
                                    if (level.contains("6")) {
                                        s.append("城市CEO");
                                        s.append(",");
                                    }
                                    // Cuts the final character, which is the trailing comma added
                                    // by the last matching branch.
                                    xianzhi.setText(s.subSequence(0, s.length() - 1));
                                    xianzhi.setVisibility(View.VISIBLE);
                                }

                                ImageView view = getCacheView(R.id.topic_item_face);
                                String face = t.getString("userFace");
                                // Removes the _97_97 marker from the avatar address before
                                // loading. A null or empty value is left as it is and takes the
                                // fallback branch below.
                                face = Util.isNull(face) ? face : face.replace("_97_97", "");
                                if (!Util.isNull(face)) {
                                    bmUtils.display(view, face, new DefaultBitmapLoadCallBack<ImageView>() {
                                        @Override
                                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                                            // A loaded avatar passes through Util.getRectBitmap
                                            // before the default callback displays it.
                                            super.onLoadCompleted(container, uri, Util.getRectBitmap(bitmap, 5), config, from);
                                        }

                                        @Override
                                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                            // When loading fails, the launcher icon is scaled to
                                            // 110 by 110 and processed the same way, so failed
                                            // rows still show a picture.
                                            Drawable d = TopicActivity.this.getResources().getDrawable(R.drawable.ic_launcher);
                                            container.setImageBitmap(Util.getRectBitmap(Util.zoomBitmap(Util.drawable2Bitmap(d), 110, 110), 5));
                                        }
                                    });
                                } else {
                                    // Same fallback image when the topic has no avatar address at
                                    // all, so a recycled row never keeps another topic's picture.
                                    Drawable d = TopicActivity.this.getResources().getDrawable(R.drawable.ic_launcher);
                                    view.setImageBitmap(Util.getRectBitmap(Util.zoomBitmap(Util.drawable2Bitmap(d), 110, 110), 5));
                                }
                                // A tap packs the topic's yunId into NearbyInfo as both user
                                // number and VoIP account, with the title as name, and hands it to
                                // joinGroup, which passes it to the chat screen after joining.
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String groupid = t.getString("yunId");
                                        NearbyInfo info = new NearbyInfo();
                                        info.setUserNo(groupid);
                                        info.setVoipAccount(groupid);
                                        info.setName(t.getString("title"));

                                        joinGroup(t, info);

                                    }
                                });
                                // Long press menu: join is always offered, and quit only when
                                // isJoin is at least 1, so the list has one or two entries.
                                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        final List<String> items = new ArrayList<>();
                                        items.add("加入话题");
                                        if (1 <= t.getIntValue("isJoin")) {
                                            items.add("退出话题");
                                        }
                                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The choice is matched by its label, not by its
                                                // index, so the handler does not depend on how many
                                                // entries the menu has.
                                                if ("加入话题".equals(items.get(i))) {
                                                    joinGroup(t);
                                                } else if ("退出话题".equals(items.get(i))) {
                                                    quitGroup(t.getString("yunId"));
                                                }
                                            }
                                        };
                                        new AlertDialog.Builder(context).setItems(items.toArray(new String[]{}), click).show()
                                                .setCanceledOnTouchOutside(true);

                                        // Returning true consumes the long press, so the row's tap
                                        // handler does not also fire.
                                        return true;
                                    }
                                });
                                return convertView;
                            }
                        });
                    } else {
                        Util.show(json.getString("message"));
                    }
                }
            }

            @Override
            public void fail(Throwable t) {
                super.fail(t);

            }

            @Override
            public void requestEnd() {
                // Runs when the request finishes. It stops both refresh indicators and marks that
                // there is no more data, because the whole list comes in one call.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);

                // Hides the centre header image once a load has completed.
                iv_center.setVisibility(View.GONE);

                // Swaps in the no-data empty view. Tapping it plays small_2_big and, when the
                // animation ends, clicks the create button.
                AnimeUtil.setNoDataEmptyView("快来创建属于你的话题吧！",
                        R.drawable.community_dynamic_empty, TopicActivity.this, listView, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnimeUtil.startAnimation(TopicActivity.this,view,R.anim.small_2_big,new AnimeUtil.OnAnimEnd() {
                                    @Override
                                    public void start() {

                                    }

                                    @Override
                                    public void repeat() {

                                    }

                                    @Override
                                    public void end() {
                                     // Going through performClick sends the tap to rightClick, so
                                     // the same login and level checks apply as for the header
                                     // button.
                                     top_right.performClick();

                                    }
                                });

                            }
                        });

            }
        });
    }

    /**
     * 退出话题
     */
    public void quitGroup(String groupId) {
        // Quitting needs CCPConfig.Sub_Account to be set; while it is blank the user only sees a
        // wait message and no request is sent.
        if (Util.isNull(CCPConfig.Sub_Account)) {
            Util.show("社区服务器还未连接，请稍等...");
        } else {
            User u = UserData.getUser();
            if (u == null) {
                // Uses the application context because this method only needs to start the login
                // screen.
                Util.showIntent(App.getContext(), LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("yunId", groupId);
                params.put("userId", u.getUserId());
                params.put("md5Pwd", u.getMd5Pwd());
                // The quit request sends CCPConfig.Sub_Account as subAccount, while both joinGroup
                // variants send the user id in that field.
                params.put("subAccount", CCPConfig.Sub_Account);
                NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=quitTopic", params, new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (Util.isNull(result)) {
                            Util.show("网络异常！");
                        } else {
                            JSONObject json = JSON.parseObject(result.toString());
                            if (200 != json.getIntValue("code")) {
                                // Any non-200 code shows the generic network message instead of
                                // the server's message text.
                                Util.show("网络异常！");
                            } else {
                                Util.show("退出话题成功！");
                                // The broadcast reaches this activity's own receiver, which
                                // reloads the list so the quit topic's joined state updates.
                                App.getContext().sendBroadcast(new Intent("topic_flush"));
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 加入话题并进入聊天
     */
    public void joinGroup(final JSONObject t, final NearbyInfo info) {
        // Checks the login, then the level through canJoin, then calls joinTopic on the server and
        // opens the chat screen on success. A refusal stops before any request is sent.
        final String level = t.getString("level");
        User u = UserData.getUser();
        if (u == null) {
            Util.showIntent(App.getContext(), LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
        } else {
            String ul = u.getLevelId();
            String us = u.getShopTypeId();
            Log.e("加入等级", "level=[" + level + "]   userLevel=[" + ul + "]   shopType=[" + us + "]   " + "10".equals(us));
            boolean isOk = canJoin(u, t);

            if (!isOk) {
                Util.show("您的级别不能加入该话题！");
            } else {

                String groupId = t.getString("yunId");
                String title = t.getString("title");
                String userId = t.getString("userId");
                // The progress dialog is shown before the request and closed both on success and
                // in requestEnd, so it does not stay open after an error reply.
                final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "正在进入话题...");
                Map<String, String> params = new HashMap<String, String>();
                params.put("yunId", groupId);
                params.put("userId", u.getUserId());
                params.put("md5Pwd", u.getMd5Pwd());
                // subAccount here is the user's own id, not CCPConfig.Sub_Account, so joining does
                // not wait for that value to be set.
                params.put("subAccount", u.getUserId());
                NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=joinTopic", params, new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (Util.isNull(result)) {
                            Util.show("网络异常，请重试！");
                        } else {
                            JSONObject json = JSON.parseObject(result.toString());
                            if (200 != json.getIntValue("code")) {
                                Util.show(json.getString("message"));
                            } else {

                                cpd.cancel();
                                cpd.dismiss();
                                String m = json.getString("message");
                                Intent intent = new Intent(App.getContext(), FriendChatActivity.class);
                                intent.putExtra("groupId", groupId);
                                // Opens the chat screen with the NearbyInfo built from the tapped
                                // row under the key "info".
                                Util.showIntent(context, FriendChatActivity.class, new String[]{"info"},
                                        new Serializable[]{info});
                            }
                        }
                    }

                    @Override
                    public void requestEnd() {
                        // Runs after the request completes and closes the progress dialog on every
                        // path, including replies that only showed a message.
                        super.requestEnd();
                        cpd.cancel();
                        cpd.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 当前用户的级别能否加入话题 t（创建者总能加入）；话题页（New_TopicFragment）也用它
     */
    public static boolean canJoin(User u, JSONObject t) {
        final String level = t.getString("level");
        boolean isOk = false;
        String ul = u.getLevelId();
        String us = u.getShopTypeId();
        // A blank level is also open to everyone, the same as "0".
        if (Util.isNull(level) || "0".equals(level)) {//为0即所有人都可进
            isOk = true;
        } else {
            // Level ids "1" and "2" count as digit 1 only when the shop type is "-1".
            if (("2".equals(ul) || "1".equals(ul)) && "-1".equals(us)) {
                isOk = level.contains(",1,");
            }
            // Level id "9" maps to digit 2.
            if ("9".equals(ul) && !isOk) {
                isOk = level.contains(",2,");
            }
            //联盟商家
            if ("10".equals(us) && !isOk) {
                // Shop type "10" maps to digit 3, whatever the level id.
                isOk = level.contains(",3,");
            }
            //城市经理
            if ("1".equals(u.getIsSite()) && !isOk) {
                // isSite equal to "1" maps to digit 4.
                isOk = level.contains(",4,");
            }
            //城市总监
            if ("5".equals(ul) && !isOk) {
                isOk = level.contains(",5,");
            }
            //城市CEO
            if ("6".equals(ul) && !isOk) {
                isOk = level.contains(",6,");
            }
        }
        // Runs after all level checks and overrides them: the topic's creator is always let in,
        // even when level leaves out their role.
        if (t.getString("userId").equals(u.getUserId())) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 加入话题
     */
    public void joinGroup(final JSONObject t) {
        final String level = t.getString("level");
        User u = UserData.getUser();
        if (u == null) {
            Util.showIntent(App.getContext(), LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
        } else {
            String ul = u.getLevelId();
            String us = u.getShopTypeId();
            Log.e("加入等级", "level=[" + level + "]   userLevel=[" + ul + "]   shopType=[" + us + "]   " + "10".equals(us));
            boolean isOk = canJoin(u, t);

            if (!isOk) {
                Util.show("您的级别不能加入该话题！");
            } else {

                String groupId = t.getString("yunId");
                String title = t.getString("title");
                String userId = t.getString("userId");
                final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "正在进入话题...");
                Map<String, String> params = new HashMap<String, String>();
                params.put("yunId", groupId);
                params.put("userId", u.getUserId());
                params.put("md5Pwd", u.getMd5Pwd());
                // As in the tap path, subAccount is the user's id.
                params.put("subAccount", u.getUserId());
                NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=joinTopic", params, new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (Util.isNull(result)) {
                            Util.show("网络异常，请重试！");
                        } else {
                            JSONObject json = JSON.parseObject(result.toString());
                            if (200 != json.getIntValue("code")) {
                                Util.show(json.getString("message"));
                            } else {

                                cpd.cancel();
                                cpd.dismiss();
                                String m = json.getString("message");
                            }
                        }
                    }

                    @Override
                    public void requestEnd() {
                        // Closes the progress dialog however the request ends, since success is
                        // the only other place that closes it.
                        super.requestEnd();
                        cpd.cancel();
                        cpd.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // At destroy, not finish: a screen the system destroys without finish() must let go too.
        unregisterReceiver(bReceiver);
        super.onDestroy();
    }

    @Override
    public void onApplyGroup(boolean isSuccess) {
    }

    /**
     * Every handled action reloads the full list through getIntentData, so join, exit, removal and
     * topic_flush events all end the same way.
     */
    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("topic_flush".equals(intent.getAction())) {
                getIntentData();
            } else if ("group_chat_remove".equals(intent.getAction())) {
                getIntentData();
            } else if ("group_chat_join".equals(intent.getAction())) {
                getIntentData();
            } else if ("group_chat_exit".equals(intent.getAction())) {
                getIntentData();
            }
        }
    };
}
