/*
 * Shows a pull-to-refresh list of mood posts whose source depends on the title passed in through
 * the "center" intent extra: the friends' feed, the user's own posts or unread replies. All three
 * loaders fill one shared list behind the adapter, with page and mIsStart deciding whether a
 * response replaces or extends it. A post kept in the xUtils database for the current user is
 * merged at the top of the list as a placeholder. It can be re-sent by uploading its images first
 * and then posting the text through a background task, after which the stored row's send type is
 * updated and the placeholder redrawn.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.FindDynamicAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.UpLoadPicUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现-好友动态
 */
@ContentView(R.layout.community_refresh_listview)
public class FindFriendDynamicActivity extends BaseActivity{

    /**
     * Backing list handed to the adapter; every loader and the pending-post code mutate this same
     * instance, and a page 1 response clears it before appending.
     */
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

    /**
     * Recomputed by fragementOnResume before each load: reset to 1 for a fresh load, or
     * incremented for the next page.
     */
    private int page = 1;
    private int size = 30;
    /**
     * True means the next load starts over at page 1, false means it appends the next page; it
     * starts true so the load in onCreate fetches page 1.
     */
    private boolean mIsStart = true;
    /**
     * Passed to SoundUtil.playDynamicSound after a successful load; set true by either pull
     * gesture and never reset in this class.
     */
    boolean isrefresh = false;  //是否按了刷新键

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<UserMessageBoard>();
        // Injection must run before setView and before refreshListView is used, because the
        // @ViewInject fields stay null until then.
        ViewUtils.inject(this);
        setView();
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(107);
        refreshListView.setBackgroundResource(R.color.main_deep_bg);
        listview.setDividerHeight(0);
        refreshListView.setPullLoadEnabled(true);
        // The adapter wraps the same list object, so notifyDataSetChanged after any list change is
        // enough to redraw.
        adapter=new FindDynamicAdapter(context, list, true, null,null,"friend");
        AnimeUtil.setAnimationAdapter(adapter, listview, AnimeUtil.AnimationAdapterType.BottomIn);
        setListener();
        // The first load depends on setView having already set the title, since fragementOnResume
        // chooses the request by comparing that text.
        fragementOnResume();

        //无数据加载
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView)Util.getIdView(R.id.floatUpView, context);
        floatUpView.setListView(listview);
        // Registers this action through the base class.
        registerReceiverAtBase(new String[] { "com.yda.action.dynamic.wait"});
    }

    private void setView() {
        // The extra becomes the title, and the title is the only thing fragementOnResume checks,
        // so a value other than the three known titles makes every load request nothing.
        String name = getIntent().getStringExtra("center");
        top_center.setText(name);
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("+动态");
    }

    @OnClick({
            R.id.top_right
    })
    public void click(View v){
        // Opens the add-post screen with the boolean extra "friend" set to true.
        Util.showIntent(context, FindDynamicAddActivity.class, new String[] { "friend"}, new Serializable[] { true });
    }

    private void setListener(){
        PullToRefreshBase.OnRefreshListener listener=new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down: a fresh load, so fragementOnResume resets page to 1.
                mIsStart=true;
                fragementOnResume();
                isrefresh=true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull up: appends, so page goes from, for example, 1 to 2 before the request.
                mIsStart=false;
                isrefresh=true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(listener);
    }

    /**
     * Page is changed first and then read by whichever loader runs, e.g. first load page 1, pull
     * up page 2, pull down page 1 again; with an unmatched title the page still changes but no
     * request is sent.
     */
    public void fragementOnResume(){
        if(mIsStart){
            page=1;
        }else{
            page++;
        }
        if(top_center.getText().equals("好友动态")){
            getMyFriendDynamic();
        }else if(top_center.getText().equals("我的动态")){
            getMyMode();
        }else if(top_center.getText().equals("回复我的")){
            getNoRead();
        }
    }

    /**
     * Sends no page or size, so one request returns the whole unread set; pull-load is switched
     * off whether or not items arrive, which keeps page at 1 and makes the page 1 clear always
     * apply.
     */
    private void getNoRead() {
        Map<String, String> map=new HashMap<String, String>();
        map.put("userId", UserData.getUser().getUserId());
        map.put("md5Pwd", UserData.getUser().getMd5Pwd());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getUnReadMoodComment", map, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                // Set before the response is checked, so a failed parse or error code still leaves
                // the view marked as having more data.
                refreshListView.setHasMoreData(true);
                // A null result and a non-200 code both end in the same network-error toast.
                if(!Util.isNull(result)){
                    JSONObject json = JSON.parseObject(result.toString());
                    if(200 == json.getIntValue("code")){
                        String arrlist = json.getString("list");
                        List<UserMessageBoard> tempList = JSON.parseArray(arrlist, UserMessageBoard.class);
                        if(Util.isNull(tempList)){
                            refreshListView.setPullLoadEnabled(false);
                        }else{
                            if (page==1){
                                list.clear();
                            }
                            list.addAll(tempList);
                            adapter.notifyDataSetChanged();
                            refreshListView.setPullLoadEnabled(false);
                            SoundUtil.playDynamicSound(isrefresh);
                        }
                    }else{
                        Util.show("网络异常，请重试！");
                    }

                }else{
                    Util.show("网络异常，请重试！");
                }
            }
        });
    }

    /**
     * Unlike the other two loaders, this one handles the response through JsonUtil's string map
     * and stops the refresh indicators in requestEnd.
     */
    private void getMyFriendDynamic() {
        NewWebAPI.getNewInstance().getMyFriendDynamic(page + "", size + "", UserData.getUser().getUserId(),  UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                // On a non-200 code the server's message is shown only if it has text; the list is
                // left unchanged.
                if(map.get("code").equals("200")){
                    //加载
                    String lists = map.get("list");
                    // An empty list string skips everything below, including the pending-post
                    // merge; only requestEnd runs.
                    if (!TextUtils.isEmpty(lists)) {
                        List<UserMessageBoard> mlist = JsonUtil.getPersons(lists, new TypeToken<List<UserMessageBoard>>() {
                        });
                        if(mlist != null && mlist.size() > 0){
                            if (page==1){
                                list.clear();
                            }
                            // The message sound plays only when some tag is already set on the
                            // list view; this line then sets the tag to "true".
                            if(listview.getTag() != null){
                                SoundUtil.messageSound(false);
                                listview.setTag("true");
                            }
                            list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                            refreshListView.setPullLoadEnabled(true);
                            SoundUtil.playDynamicSound(isrefresh);
                        }else{
                            // An empty page ends paging: no more data and pull-load disabled until
                            // a fresh load re-enables it.
                            refreshListView.setHasMoreData(false);
                            refreshListView.setPullLoadEnabled(false);
                        }
                        // Re-merges the stored unsent post after the list may have been cleared
                        // for page 1, so its placeholder stays on top.
                        getSendingDynamic(false);
                        adapter.notifyDataSetChanged();
                    }

                }else{
                    if( !TextUtils.isEmpty(message)){
                        Util.show(message);
                    }
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                // The refresh list's tag acts as a one-time flag, so the empty view with its
                // tap-to-reload handler is installed on the first completion only.
                if(refreshListView.getTag() == null){
                    refreshListView.setTag("");
                    //无数据加载
                    AnimeUtil.setNoDataEmptyView("暂无好友动态，点击刷新", R.drawable.community_dynamic_empty, context, listview,true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                                        @Override
                                        public void start() {

                                        }

                                        @Override
                                        public void repeat() {

                                        }

                                        @Override
                                        public void end() {
                                            // Reloads only after the tap animation ends, using the
                                            // current mIsStart value to choose the page.
                                            fragementOnResume();
                                        }
                                    });
                                }
                            }
                    );
                    getSendingDynamic(false);
                }
            }
        });
    }

    /**
     * userId and toUserId are both the current user, so the server is asked for this user's own
     * posts, paged by page and size.
     */
    private void getMyMode() {
        Map<String, String> params=new HashMap<String, String>();
        params.put("page", page + "");
        params.put("size", size+"");
        params.put("userId", UserData.getUser().getUserId());
        params.put("toUserId",UserData.getUser().getUserId());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getUserMood", params,new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(true);
                if(!Util.isNull(result)){
                    JSONObject json = JSON.parseObject(result.toString());
                    if(200 == json.getIntValue("code")){
                        String arrlist = json.getString("list");
                        // The empty check is an exact string match with "[]": after a pull it only
                        // toasts and keeps the list, and on the first load it disables paging and
                        // shows the empty view instead.
                        if(isrefresh && "[]".equals(arrlist)){
                            Util.show("暂无心情动态");
                        }else if("[]".equals(arrlist.toString())){
                            refreshListView.setPullLoadEnabled(false);
                            //无数据加载
                            AnimeUtil.setNoDataEmptyView("暂无动态...", R.drawable.community_dynamic_empty, context, listview, true, null);
                        } else {
                            // Any other list text is parsed and either replaces the list (page 1)
                            // or is appended to it, with pull-load re-enabled.
                            List<UserMessageBoard> tempList = JSON.parseArray(arrlist, UserMessageBoard.class);
                            if (page==1){
                                list.clear();
                            }
                            list.addAll(tempList);
                            adapter.notifyDataSetChanged();
                            refreshListView.setPullLoadEnabled(true);
                            SoundUtil.playDynamicSound(isrefresh);
                        }
                    }else{
                        Util.show("网络异常，请重试！");
                    }

                }else{
                    Util.show("网络异常，请重试！");
                }
            }
        });
    }

    /**
     * On the "wait_2" action it calls getSendingDynamic(true), which re-sends the stored post
     * instead of only showing it.
     */
    class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a null intent or an empty action before switching on the action string.
            if(intent == null || TextUtils.isEmpty(intent.getAction())) return;
            switch (intent.getAction()){
                case "com.yda.action.dynamic.wait_2":
                    //检查未发送动态
                    getSendingDynamic(true);
                    System.out.println("friend issend");
                    break;
            }
        }
    }


    /**
     * 动态未发送成功，则显示在动态首页
     */
    private void getSendingDynamic( boolean isSend){
        // Reads the first stored row for the current user; only a row with a send type above 1 has
        // any effect, and a database error is printed and otherwise ignored.
        try {
            DynamicInfo info= DbUtils.create(context).findFirst(Selector.from(DynamicInfo.class).where("userId","=",UserData.getUser().getUserId()));
            if(info != null && info.getSend_type() > 1){
                if(isSend){
                    send(info);
                }else {
                    // If the top item already has a send type above 1, it is treated as the
                    // placeholder from an earlier call and only its type is updated, so repeated
                    // calls do not stack duplicates.
                    if(list.size()>0 && list.get(0).getSend_type() > 1){
                        UserMessageBoard board = list.get(0);
                        board.setSend_type(info.getSend_type());
                    }else {
                        UserMessageBoard board = new UserMessageBoard();
                        board.setCity(info.getCity());
                        board.setContent(info.getContent());
                        board.setFiles(info.getFiles());
                        board.setUserFace(info.getUserFace());
                        board.setUserId(info.getUserId());
                        board.setCreateTime(info.getCreateTime());
                        board.setSend_type(info.getSend_type());
                        // The placeholder copies the stored fields and is inserted at index 0 so
                        // it sits above the server items.
                        list.add(0, board);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void send(final DynamicInfo info){
        // The placeholder is inserted for any send type, but the upload below starts only for
        // type_sending.
        UserMessageBoard board = new UserMessageBoard();
        board.setCity(info.getCity());
        board.setContent(info.getContent());
        board.setFiles(info.getFiles());
        board.setUserFace(info.getUserFace());
        board.setUserId(info.getUserId());
        board.setCreateTime(info.getCreateTime());
        board.setSend_type(info.getSend_type());
        list.add(0, board);

        if(info.getSend_type() == UserMessageBoard.type_sending){
            String files = info.getFiles();
            if(!TextUtils.isEmpty(files)){
                String[] paths = files.replace("file:/", "").split("\\|,\\|");
                UpLoadPicUtil.uploadImageFromLocalFiles(paths, new UpLoadPicUtil.UpLoadPicCallBack() {
                    @Override
                    public void success(String result) {
                        // The upload's result string is sent unchanged as the files value of the
                        // post.
                        addDynamic(info.getContent(), result);
                    }

                    @Override
                    public void fail() {
                        try {
                            // On upload failure the stored row is set to type_fail, saved, and
                            // redrawn through getSendingDynamic(false).
                            DynamicInfo dynamicInfo = DbUtils.create(context).findFirst(Selector.from(DynamicInfo.class).where("userId","=",UserData.getUser().getUserId()));
                            if(dynamicInfo != null){
                                dynamicInfo.setSend_type(UserMessageBoard.type_fail);
                                DbUtils.create(context).update(dynamicInfo);
                                getSendingDynamic(false);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                // A post without files skips the upload and is sent with an empty files value.
                addDynamic(info.getContent(), "");
            }

        }
    }

    private void addDynamic(String text, String filespath){

        // run builds and sends the request and returns the server's reply, which is then passed to
        // updateUI as runData.
        Util.asynTask(new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                try {
                    DynamicInfo dynamicInfo = DbUtils.create(context).findFirst(Selector.from(DynamicInfo.class).where("userId","=",UserData.getUser().getUserId()));
                    if(dynamicInfo != null){
                        // The row is marked failed first and switched to type_finish only when the
                        // reply contains "success", so any other reply leaves it failed.
                        dynamicInfo.setSend_type(UserMessageBoard.type_fail);
                    }
                    if( !TextUtils.isEmpty(runData+"")){
                        if( (runData+"").contains("success") ){
                            Util.show("发布成功");
                            if(dynamicInfo != null){
                                dynamicInfo.setSend_type(UserMessageBoard.type_finish);
                                // Setting page to 1 makes the reload clear and refetch the
                                // friends' feed so the new post appears; mIsStart is left as it
                                // was.
                                page = 1;
                                getMyFriendDynamic();
                            }
                        }else{
                            // Any non-empty reply without "success" is shown to the user as text.
                            Util.show(runData+"");
                        }
                    }
                    if(dynamicInfo != null){
                        // Persists whichever send type was chosen, then redraws the placeholder so
                        // its state matches the database.
                        DbUtils.create(context).update(dynamicInfo);
                        getSendingDynamic(false);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public Serializable run() {
                String city = "";
                // The city is sent only when Configs.isDisplayCity is set, as province followed by
                // city with no separator.
                if (Configs.isDisplayCity) {
                    city = Configs.province + Configs.city;
                }
                // The query string is built by hand: message, files and city are URL-encoded,
                // while the user id and password hash are inserted as they are, and forward is
                // fixed at -1.
                Web web=new Web("/addUserMessageBoard", "userId="+UserData.getUser().getUserId()+"&message="+encodeParam(text)+"&files="+encodeParam(filespath)+"&forward=-1&userPaw="+UserData.getUser().getMd5Pwd()+"&city="+encodeParam(city));
                return web.getPlan();
            }
        });
    }

    /**
     * Encodes with UTF-8, e.g. "a b" becomes "a+b"; String.valueOf turns null into the text
     * "null", and the catch can only fire if UTF-8 were unsupported, in which case an empty string
     * is returned.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

}
