/*
 * Shows a list of users returned by one of three server queries, chosen from the launching intent.
 * A "search" extra together with "friend" calls searchFriend, "search" alone calls
 * getSearchRandomPhone, and no "search" extra lists users by hobby tag. Each callback parses the
 * reply with JsonUtil.getNewApiJson; for code "200" with a non-empty "list" it replaces the
 * contents of the shared list and notifies SearchAdapter, and otherwise it shows the server
 * message. requestEnd installs the "列表为空..." empty view. SearchAdapter builds each row from a
 * NearbyInfo and opens FriendsInformationActivity with that record when the row is tapped.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.ConstellationUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 搜索或者爱好特长的结果集
 */
@ContentView(R.layout.community_find_listview2)
public class FindAllESPActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listview;
    /**
     * The same list object is handed to SearchAdapter; callbacks change it in place with
     * clear/addAll, so the adapter always sees the current rows.
     */
    private List list;
    private SearchAdapter adapter;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; setView and the listview setup below depend on it.
        ViewUtils.inject(context);
        setView();
        // Shows the loading animation as the empty view until a request ends.
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, context);
        floatUpView.setListView(listview);

        getIntentData();

    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);

    }

    /**
     * The request is started before list and adapter are created at the end of this method; the
     * callbacks use both, so this depends on the response arriving after the method returns.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Example: extras search="138" and friend present → searchFriend("138"); only search="138"
        // → getSearchRandomPhone("138"); neither → tag query with title "爱好特长".
        if (intent.hasExtra("search")) {
            String search = intent.getStringExtra("search");
            if (intent.hasExtra("friend")) {
                getSearchList(search);
            } else {
                getSearchRandomPhone(search);
            }

            top_center.setText("搜索列表");
        } else {
            getUserInfoDataByUserTag();
            top_center.setText("爱好特长");
        }
        // Created after the request call; see the note on getIntentData.
        list = new ArrayList();
        adapter = new SearchAdapter(list, context);
        listview.setAdapter(adapter);
    }

    /**
     * The switch has no cases, so this method takes no action for top_left.
     */
    @OnClick({R.id.top_left})
    public void click(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * 按爱好特长分类去找人
     */
    private void getUserInfoDataByUserTag() {
        // Sends an empty first argument plus the user id and md5 password; UserData.getUser() must
        // be non-null here or the call throws.
        NewWebAPI.getNewInstance().getUserInfoDataByUserTag("", UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object dataJson) {
                super.success(dataJson);
                Map<String, String> map = JsonUtil.getNewApiJson(dataJson.toString());
                String message = map.get("message");
                String code = map.get("code");
                // The reply must include "code"; equals is called on it directly, so a missing
                // code throws.
                if (code.equals("200")) {
                    String lists = map.get("list");
                    // A missing or empty "list" leaves the previous rows on screen.
                    if (!TextUtils.isEmpty(lists)) {
                        List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                        });
                        // Clearing before addAll replaces the rows rather than appending to
                        // earlier results.
                        FindAllESPActivity.this.list.clear();
                        FindAllESPActivity.this.list.addAll(mlist);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        Util.show(message);
                    }
                }

            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                // Swaps the loading view for the "列表为空..." placeholder once the request has ended.
                AnimeUtil.setNoDataEmptyView("列表为空...", R.drawable.community_dynamic_empty, context, listview, true, null);
            }
        });
    }

    /**
     * 搜索朋友
     */
    private void getSearchList(String search) {
        // Same reply handling as the tag query, but for a friend search on the given text.
        NewWebAPI.getNewInstance().searchFriend(search, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object dataJson) {
                super.success(dataJson);
                Map<String, String> map = JsonUtil.getNewApiJson(dataJson.toString());
                String message = map.get("message");
                String code = map.get("code");
                if (code.equals("200")) {
                    String lists = map.get("list");
                    if (!TextUtils.isEmpty(lists)) {
                        if (!TextUtils.isEmpty(lists)) {
                            System.out.println(lists);
                            Log.e("查找朋友数据",lists);

                            // Parses with Gson directly instead of JsonUtil.getPersons, into the
                            // same List<NearbyInfo> type.
                            Gson gson = new Gson();
                            List<NearbyInfo> mlist = gson.fromJson(lists, new TypeToken<List<NearbyInfo>>() {
                            }.getType());
                            FindAllESPActivity.this.list.clear();
                            FindAllESPActivity.this.list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        Util.show(message);
                    }
                }

            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                AnimeUtil.setNoDataEmptyView("列表为空...", R.drawable.community_dynamic_empty, context, listview, true, null);
            }
        });
    }

    /**
     * 按号码搜索
     */
    private void getSearchRandomPhone(String searchNum) {
        // Searches by the given number; success handling matches the other two queries.
        NewWebAPI.getNewInstance().getSearchRandomPhone(searchNum, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object dataJson) {
                super.success(dataJson);
                Map<String, String> map = JsonUtil.getNewApiJson(dataJson.toString());
                String message = map.get("message");
                String code = map.get("code");
                if (code.equals("200")) {
                    String lists = map.get("list");
                    if (!TextUtils.isEmpty(lists)) {
                        if (!TextUtils.isEmpty(lists)) {
                            System.out.println(lists);
                            List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                            });
                            FindAllESPActivity.this.list.clear();
                            FindAllESPActivity.this.list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        Util.show(message);
                    }
                }

            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                AnimeUtil.setNoDataEmptyView("列表为空...", R.drawable.community_dynamic_empty, context, listview, true, null);
            }
        });
    }

    class SearchAdapter extends BaseAdapter {

        Context context;
        List<NearbyInfo> list;

        /**
         * Keeps the caller's list reference rather than copying it, so changes become visible
         * after notifyDataSetChanged.
         */
        public SearchAdapter(List list, Context context) {
            this.context = context;
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }


        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final NearbyInfo info = list.get(position);
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in the tag, skipping inflate and
            // findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.community_friends_item, null);
                holder = new ViewHolder();
                holder.lv_head = (CircleImageView) convertView.findViewById(R.id.lv_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
                holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
                holder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //头像
            if (!info.getUserFace().equals("")) {
                Picasso.with(context).load(info.getUserFace()).error(R.drawable.community_image_head_rect).into(holder.lv_head);
            } else {
                holder.lv_head.setImageResource(R.drawable.community_image_head_rect);
            }
            //名称
            String nickName = info.getUserRemark();
            // Display name falls back remark → nickname → name → user id; e.g. remark and nickname
            // both rejected by Util.isNull and name "Lin" gives "Lin".
            if (Util.isNull(nickName)) {
                nickName = info.getNickName();
                if (Util.isNull(nickName)) {
                    nickName = info.getName();
                    if (Util.isNull(nickName)) {
                        nickName = Util.getNo_pUserId(info.getUserId());
                    }
                }
            }
            // Util.getNo_pUserId is applied to whichever name was chosen, including one already
            // passed through it as a fallback.
            holder.tv_name.setText(Util.getNo_pUserId(nickName));
            //时间
            String loginTime = info.getLoginTime();
            String recentTime = "";
            // With no login time, an empty string is passed to getRecentTime.
            if (!TextUtils.isEmpty(loginTime)) {
                recentTime = Util.formatDateTime("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", loginTime);
            }
            holder.tv_time.setText(Util.getRecentTime(recentTime));
            //年龄
            holder.tv_age.setText("");
            if (!TextUtils.isEmpty(info.getBirthday())) {
                Date birthday = null;
                try {
                    birthday = Configs.sdfDate.parse(info.getBirthday());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (birthday != null) {
                    // Date.getYear counts years from 1900, e.g. a 1990 birthday gives 90 + 1900 =
                    // 1990; only the year reaches date2age.
                    int year = birthday.getYear() + 1900;
                    holder.tv_age.setText(ConstellationUtil.date2age(year) + "岁");
                }
            }
            //城市
            if (TextUtils.isEmpty(info.getCity()) || info.getCity().equals("null")) {
                holder.tv_city.setText("互动社区");
            } else {

                holder.tv_city.setText(info.getCity());
            }

            //个性签名
            if (!TextUtils.isEmpty(info.getSignature())) {
                holder.tv_signature.setText(info.getSignature());
            } else {
                holder.tv_signature.setText("这家伙很懒，还没有签名。");
            }
            //性别
            if (!TextUtils.isEmpty(info.getSex()) && info.getSex().contains("男")) {
                holder.iv_gender.setImageResource(R.drawable.community_boy);
            } else {
                holder.iv_gender.setImageResource(R.drawable.community_girl);
            }


            // Set on every bind so the captured info always matches the row currently shown, even
            // for recycled views.
            convertView.setOnClickListener(new View.OnClickListener() {
                //朋友详情
                @Override
                public void onClick(View v) {
                    Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"}, new Serializable[]{info});
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView does not look them up again for recycled rows.
     */
    class ViewHolder {
        CircleImageView lv_head;//头像
        TextView tv_name;    //名称
        TextView tv_time;    //时间
        TextView tv_age;     //年龄
        TextView tv_city;    //所在地
        ImageView iv_gender;  //性别
        TextView tv_signature; //个性签名
    }
}
