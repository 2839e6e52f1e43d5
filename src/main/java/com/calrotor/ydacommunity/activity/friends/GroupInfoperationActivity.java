/*
 * Shows one chat group's members in a grid and lets the user invite others or leave. onCreate
 * reads the group's NearbyInfo from the "info" extra and takes its voip account as the group id.
 * It then starts two separate requests: getGroupInfoWeb stores the topic JSON in topicJson, and
 * getAllUserFace fills the grid through MyAdapter. Because the grid and the buttons can be used
 * before the topic reply arrives, each action that needs the topic checks topicJson for null
 * first. Leaving only returns result code 100 to the caller.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.topic.InviteUserActivity;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.calrotor.ydacommunity.view.dialog.TopicUserDialog;
import com.calrotor.ydacommunity.view.gridview.NoScrollGridView;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_group_infoperation)
public class GroupInfoperationActivity extends Activity {
    /**
     * This group id is sent as yunId in both requests. It is copied from info's voip account and
     * stays null if no "info" extra arrived.
     */
    private String mGroupId;
    @ViewInject(R.id.top_center)
    TextView groupname;
    @ViewInject(R.id.gridview)
    private NoScrollGridView teammembersgrid;
    @ViewInject(R.id.add_friend)
    private TextView addfriend;
    /**
     * The class extends Activity directly, so it keeps its own Context, which onCreate sets before
     * injection.
     */
    private Context context;
    public NearbyInfo info;

    @ViewInject(R.id.out_topic)
    private TextView outtopic;
    @ViewInject(R.id.top_left)
    private TextView top_left;

    /**
     * Holds the first entry of getTopic's "list". It is null until that request succeeds and stays
     * null if the request does not succeed.
     */
    private JSONObject topicJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Injection comes before getIntentDate, which writes to top_left and groupname.
        ViewUtils.inject((Activity) context);
        getIntentDate();
        // getIntentDate must run first so that mGroupId is set before both requests build their
        // URL and params.
        getGroupInfoWeb();

        getAllUserFace();
    }

    private void getIntentDate() {
        top_left.setVisibility(View.VISIBLE);
        Intent it = getIntent();
        info = (NearbyInfo) it.getSerializableExtra("info");
        if (info != null) {
            mGroupId = info.getVoipAccount();
            groupname.setText(info.getName());
        }
    }

    @OnClick({ R.id.add_friend, R.id.out_topic, R.id.top_left })
    private void clickview(View view) {
        switch (view.getId()) {
        case R.id.add_friend:
            // The invitation needs the topic, which comes with getGroupInfoWeb's reply.
            if (topicJson == null) {
                Util.show("话题信息加载中...");
                break;
            }
            Intent inviteIntent = new Intent(context, InviteUserActivity.class);
            inviteIntent.putExtra("topic_json", topicJson.toJSONString());
            context.startActivity(inviteIntent);

            break;
        case R.id.out_topic:

            // No request is made here; the caller receives result code 100 with an empty Intent.
            setResult(100, new Intent());
            finish();
            break;
        case R.id.top_left:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 根据groupId获取群信息
     */
    public void getGroupInfoWeb() {
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=getTopic"
                + "&yunId=" + mGroupId, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                // An empty reply gets a network hint and a non-200 code shows the server's
                // message; in both cases topicJson stays null.
                if (Util.isNull(result)) {
                    Util.show("暂无数据，查看网络是否连接");
                } else {
                    JSONObject json = JSON.parseObject(result.toString());
                    if (200 != json.getIntValue("code")) {
                        Util.show(json.getString("message"));
                    } else {
                        // Only list element 0 is kept as the topic, and the invite and
                        // member-dialog actions read it later.
                        GroupInfoperationActivity.this.topicJson = JSON
                                .parseObject(result.toString()).getJSONArray(
                                        "list").getJSONObject(0);
                    }
                }
            }
        });
    }

    /**
     * 获取一个群里的所有用户头像（有的可能没有头像
     */
    public void getAllUserFace() {
        // getTopicUser takes the group id plus the current account's userId and md5Pwd.
        Map<String, String> params = new HashMap<String, String>();
        params.put("yunId", mGroupId);
        params.put("userId", UserData.getUser().getUserId());
        params.put("md5Pwd", UserData.getUser().getMd5Pwd());

        // The progress dialog is dismissed in requestEnd, not in success, whose early exits never
        // touch it.
        final CustomProgressDialog cpd = CustomProgressDialog
                .showProgressDialog(context, "加载中...");
        NewWebAPI.getNewInstance().getWebRequest(
                "/Topic.aspx?call=getTopicUser", params,
                new WebRequestCallBack() {
                    private BaseMallAdapter<JSONObject> friendListViewAdapter;

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (!Util.isNull(result)) {
                            JSONObject json = JSON.parseObject(result
                                    .toString());

                            // A non-200 code leaves the grid without an adapter and shows the user
                            // nothing.
                            if (200 == json.getIntValue("code")) {
                                JSONObject[] item = json.getJSONArray("list")
                                        .toArray(new JSONObject[] {});

                                Map<String, JSONObject> map = new HashMap<String, JSONObject>();
                                for (JSONObject j : item) {
                                    map.put(j.getString("voipAccount"), j);
                                }
                                // A new adapter is built from the array on each reply and replaces
                                // any earlier one.
                                MyAdapter adapters = new MyAdapter(context, item);
                                teammembersgrid.setAdapter(adapters);
                            }
                        }
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        cpd.dismiss();
                    }
                });
    }

    /**
     * Grid adapter over the member JSON array, with one extra cell at the end for inviting users.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context;
        private JSONObject[] items;
        private BitmapUtils bmUtils;

        public MyAdapter(Context context, JSONObject[] items) {
            this.context = context;
            this.items = items;
            bmUtils = new BitmapUtils(context);
        }

        @Override
        public int getCount() {
            // The count is one more than the number of members. With 3 members, positions 0 to 2
            // are people and position 3 is the invite tile.
            return items.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is made only when a cell is inflated; recycled cells carry theirs in the
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.community_topic_chat_activity_friend_item,
                        null);
                ViewHolder holder = new ViewHolder();
                holder.im = convertView
                        .findViewById(R.id.friend_item_logo);
                holder.friend_item_name = convertView
                        .findViewById(R.id.friend_item_name);
                convertView.setTag(holder);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            // The last position has no member behind it, so it must not index items.
            if (position == items.length) {
                vh.im.setImageResource(R.drawable.community_friend_addfriend);
                vh.im.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This is the same guard as the add_friend button, because the invite
                        // screen needs the topic JSON.
                        if (topicJson == null) {
                            Util.show("话题信息加载中...");
                            return;
                        }
                        Intent inviteIntent = new Intent(context,
                                InviteUserActivity.class);
                        inviteIntent.putExtra("topic_json",
                                topicJson.toJSONString());
                        context.startActivity(inviteIntent);
                    }
                });
            } else {
                final JSONObject t = items[position];
                String userRemark = t.getString("userRemark");
                String nickName = t.getString("nickName");
                String name = t.getString("name");
                String userId = t.getString("userId");

                // The label is the first value that Util.isNull does not reject: remark, nickname,
                // name, or else the userId passed through Util.getNo_pUserId.
                String showname = userRemark;
                if (Util.isNull(showname)) {
                    showname = nickName;
                    if (Util.isNull(showname)) {
                        showname = name;
                        if (Util.isNull(showname)) {
                            showname = Util.getNo_pUserId(userId);
                        }
                    }
                }
                vh.friend_item_name.setText(showname);

                // A missing face URL shows the default head. A URL that fails to load is replaced
                // by the same drawable in onLoadFailed.
                if (Util.isNull(t.getString("userFace"))) {
                    vh.im.setImageResource(R.drawable.community_image_head_rect);
                } else {
                    bmUtils.display(vh.im, t.getString("userFace"),
                            new DefaultBitmapLoadCallBack<ImageView>() {

                                @Override
                                public void onLoadFailed(ImageView container,
                                        String uri, Drawable drawable) {
                                    super.onLoadFailed(container, uri, drawable);
                                    container
                                            .setImageResource(R.drawable.community_image_head_rect);
                                }

                            });
                }
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping a member opens TopicUserDialog for this group with that member's
                        // JSON and the topic's creator (who may remove members; none before the
                        // topic has come, so no removal is offered then).
                        TopicUserDialog dialog = new TopicUserDialog(mGroupId,
                                topicJson == null ? null : topicJson.getString("userId"), t, context);
                        dialog.show();
                        WindowManager.LayoutParams parm = dialog.getWindow()
                                .getAttributes();
                        // The division is done before the multiplication, so a 1080-pixel screen
                        // gives 1080 / 5 * 4 = 864. The width is applied to the window after
                        // show().
                        parm.width = Util.getScreenWidth() / 5 * 4;
                        dialog.getWindow().setAttributes(parm);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView im;
            TextView friend_item_name;
        }
    }

}
