/*
 * Shows friends' dynamics as a paged pull-to-refresh list and keeps the user's one locally stored,
 * unfinished dynamic pinned at its top. fragementOnResume picks the page, either reset to 1 or
 * advanced, and getMyFriendDynamic fetches it; each accepted batch goes into the shared list, and
 * getSendingDynamic then re-pins the stored dynamic from the local database. A wait broadcast
 * makes getSendingDynamic call send, which pins the entry, uploads any local images, then posts
 * text and image result through addDynamic. addDynamic's answer sets the stored record's send
 * state and, on success, reloads page 1.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.R;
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
import java.util.List;
import java.util.Map;

/**
 * Overrides send and onReceiveBroadcast of BaseReceiverFragment; the ViewInject fields are filled
 * by ViewUtils.inject in onCreateView.
 */
public class FindFriendDynamicFragment extends BaseReceiverFragment {

    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.floatUpView)
	private CustomFloatUpView floatUpView;
    private FindDynamicAdapter adapter;
    private ListView listview;
    /**
     * Created once in onCreate and handed to the adapter, so the fetch callbacks and
     * getSendingDynamic edit the very list the adapter shows and must call notifyDataSetChanged
     * after changes.
     */
    private List<UserMessageBoard> list;
    /**
     * Makes the initial load run only on the first onCreateView of this instance, not when the
     * view is rebuilt.
     */
    private boolean isFirst = true;
    /**
     * One-based page number sent with each request. With size 10, page 3 asks for items 21 to 30.
     */
    private int page = 1;
    private int size = 10;
    /**
     * True makes fragementOnResume reset page to 1; false makes it advance page by one.
     */
    private boolean mIsStart = true;
    /**
     * Starts false and becomes true after the first pull in either direction; it is passed to
     * SoundUtil.playDynamicSound on each non-empty batch.
     */
    boolean isrefresh=false;
    @ViewInject(R.id.top)
    private View top;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.community_finddyanmic_listview, container,false);
        ViewUtils.inject(this, v);
        top.setVisibility(View.GONE);
        listview = refreshListView.getRefreshableView();
        refreshListView.setTimeId(107);
        refreshListView.setBackgroundResource(R.color.main_deep_bg);
        listview.setDividerHeight(0);
        // Pull-up loading stays on until an empty batch turns it off in getMyFriendDynamic.
        refreshListView.setPullLoadEnabled(true);
        adapter = new FindDynamicAdapter(context, list, true, null,this,"");
        AnimeUtil.setAnimationAdapter(adapter, listview, AnimeUtil.AnimationAdapterType.BottomIn);
        setListener();
        // With isFirst true, the first view creation loads page 1 (mIsStart starts true) and flips
        // the flag so later recreations skip the load.
        if (isFirst) {
            fragementOnResume();
            AnimeUtil.setAnimationEmptyView(context,listview,true);
            isFirst = !isFirst;
        }
		floatUpView.setClick(listview);
        return v;
    }

    private void setListener() {
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Set before fragementOnResume so the page resets to 1 and the next batch replaces
                // the list.
                mIsStart = true;
                fragementOnResume();
                isrefresh=true;
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Set before fragementOnResume so the page advances and the next batch is
                // appended.
                mIsStart = false;
                isrefresh=true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(refreshListener);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// startIndex is the first visible row recorded by onScroll; the float-up button
				// shows only once the list has scrolled past row 0, checked when the scroll state
				// changes.
				if(startIndex>0){
					floatUpView.setVisibility(View.VISIBLE);
				} else {
					floatUpView.setVisibility(View.GONE);
				}
			}
			int lastItem;
			int startIndex;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				startIndex = firstVisibleItem;
			}
		});
    }


    @Override
    public void fragementOnResume() {
        // Example: from page 1, two pull-ups give pages 2 and 3; a pull-down goes back to 1.
        if (mIsStart) {
            page = 1;
        } else {
            page++;
        }
        getMyFriendDynamic();
    }


    private void getMyFriendDynamic(){
        // Page and size go as strings, together with the user id and MD5 password.
        NewWebAPI.getNewInstance().getMyFriendDynamic(page + "", size + "", UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                // Only code "200" is handled as success; any other code shows the server message
                // if there is one.
                if (map.get("code").equals("200")) {
                    String lists = map.get("list");
                    // A missing or empty list string changes nothing, and the stored dynamic is
                    // not re-pinned here.
                    if (!TextUtils.isEmpty(lists)) {
                        List<UserMessageBoard> mlist = JsonUtil.getPersons(lists, new TypeToken<List<UserMessageBoard>>() {
                        });
                        if (mlist.size() > 0) {
                            // Page 1 replaces the list; any later page is appended after what is
                            // already shown.
                            if (page == 1) {
                                list.clear();
                            }
                            // The message sound plays, and the tag becomes "true", only when the
                            // list view already carries a tag; nothing here sets it while it is
                            // null.
                            if (listview.getTag() != null) {
                                SoundUtil.messageSound(false);
                                listview.setTag("true");
                            }
                            list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                            refreshListView.setPullLoadEnabled(true);
                            SoundUtil.playDynamicSound(isrefresh);
                        } else {
                            // An empty batch marks the end of data and turns pull-up off until a
                            // non-empty batch turns it on again.
                            refreshListView.setHasMoreData(false);
                            refreshListView.setPullLoadEnabled(false);
                        }
                        // Runs after the list is rebuilt, so a page-1 clear does not drop the
                        // pinned local dynamic; it runs for empty batches too.
                        getSendingDynamic(false);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    if (!TextUtils.isEmpty(message))
                        Util.show(message);
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                // One callback serves both pull directions, so both completion calls are made.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                // The list's tag works as a once-only flag: the first request end installs the
                // tap-to-refresh empty view and sets the tag to "", so later ends skip this block.
                if (refreshListView.getTag() == null) {
                    refreshListView.setTag("");
                    AnimeUtil.setNoDataEmptyView("暂无好友动态，点击刷新", R.drawable.community_dynamic_empty, context, listview, true, new View.OnClickListener() {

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
                                    // A tap reloads after the animation, using whatever mIsStart
                                    // was last set to.
                                    fragementOnResume();
                                }
                            });
                        }
                    });
                    // Re-pins the stored dynamic on the first request end, so it shows even if
                    // that request failed.
                    getSendingDynamic(false);
                }
            }
        });
    }

    // Shows the locally stored, not yet finished dynamic at the top of the list, or sends it again.
    private void getSendingDynamic(boolean isSend){
        try {
            // Reads the first DynamicInfo stored for the current user; with none, nothing changes.
            DynamicInfo board= DbUtils.create(context).findFirst(Selector.from(DynamicInfo.class).where("userId","=", UserData.getUser().getUserId()));
            if(board!=null){
                // A send_type above 1 counts as unfinished; records at 1 or lower are left out of
                // the list.
                if(board.getSend_type()>1){
                    if(isSend){
                        send(board);
                    }else {
                        // Example: if row 0 already has send_type above 1 it only takes the stored
                        // state; otherwise a copy is inserted at row 0, above the fetched items.
                        if(list.size()>0){
                            UserMessageBoard messageBoard=list.get(0);
                            if(messageBoard.getSend_type()>1){
                                messageBoard.setSend_type(board.getSend_type());
                            }else {
                                UserMessageBoard newMessage = new UserMessageBoard();
                                newMessage.setCity(board.getCity());
                                newMessage.setContent(board.getContent());
                                newMessage.setFiles(board.getFiles());
                                newMessage.setUserFace(board.getUserFace());
                                newMessage.setUserId(board.getUserId());
                                newMessage.setCreateTime(board.getCreateTime());
                                newMessage.setSend_type(board.getSend_type());
                                list.add(0,newMessage);
                            }
                        }else {
                            UserMessageBoard newMessage = new UserMessageBoard();
                            newMessage.setCity(board.getCity());
                            newMessage.setContent(board.getContent());
                            newMessage.setFiles(board.getFiles());
                            newMessage.setUserFace(board.getUserFace());
                            newMessage.setUserId(board.getUserId());
                            newMessage.setCreateTime(board.getCreateTime());
                            newMessage.setSend_type(board.getSend_type());
                            list.add(0,newMessage);
                        }
                    }
                    // The adapter is refreshed only when the stored record is unfinished.
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (DbException e) {
            // A database error is printed and the list stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void send(final DynamicInfo board) {
        super.send(board);
        // The shown entry is a separate UserMessageBoard copied from the stored record's fields.
        UserMessageBoard newMessage = new UserMessageBoard();
        newMessage.setCity(board.getCity());
        newMessage.setContent(board.getContent());
        newMessage.setFiles(board.getFiles());
        newMessage.setUserFace(board.getUserFace());
        newMessage.setUserId(board.getUserId());
        newMessage.setCreateTime(board.getCreateTime());
        newMessage.setSend_type(board.getSend_type());
        // A local entry already on top (send_type above 1) only takes the new state, as in
        // getSendingDynamic, so repeated broadcasts do not stack copies.
        if(list.size()>0 && list.get(0).getSend_type()>1){
            list.get(0).setSend_type(board.getSend_type());
        }else {
            list.add(0,newMessage);
        }
        // Only the sending state starts an upload and post; any other state is just shown.
        if(board.getSend_type()== UserMessageBoard.type_sending){
            String files=board.getFiles();
            if(!TextUtils.isEmpty(files)){
                // Example: "file:/a.jpg|,|file:/b.jpg" becomes "a.jpg|,|b.jpg" and splits on the
                // literal "|,|" into two paths; the pipes are escaped because split takes a regex.
                String paths[]=files.replace("file:/","").split("\\|,\\|");
                UpLoadPicUtil.uploadImageFromLocalFiles(paths, new UpLoadPicUtil.UpLoadPicCallBack() {
                    @Override
                    public void success(String result) {
                        // The upload result string is posted as the files value.
                        addDynamic(board.getContent(),result);
                    }
                    @Override
                    public void fail() {
                        try {
                            // On upload failure the stored record is read again, marked failed and
                            // saved, and the re-pin shows the failed state at the top.
                            DynamicInfo board= DbUtils.create(context).findFirst(Selector.from(DynamicInfo.class).where("userId","=", UserData.getUser().getUserId()));
                            if(board!=null){
                                board.setSend_type(UserMessageBoard.type_fail);
                                DbUtils.create(context).update(board);
                                getSendingDynamic(false);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                addDynamic(board.getContent(),"");
            }

        }

    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        if(intent!=null){
            // Calling equals on the constant keeps a null action from throwing.
            if("com.yda.action.dynamic.wait".equals(intent.getAction())){
                // Passing true makes getSendingDynamic resend an unfinished stored record instead
                // of only showing it.
                getSendingDynamic(true);
            }
        }
    }

    private void addDynamic(final String text, final String filespath){
        Util.asynTask(new IAsynTask() {
            @Override
            public void updateUI(Serializable runData) {
                try {
                    DynamicInfo board= DbUtils.create(context).findFirst(Selector.from(DynamicInfo.class).where("userId","=", UserData.getUser().getUserId()));
                    if(board!=null){
                        // The record defaults to failed; only an answer containing "success" moves
                        // it to finished.
                        board.setSend_type(UserMessageBoard.type_fail);
                    }
                    if (!TextUtils.isEmpty(runData + "")) {
                        if ((runData + "").contains("success")) {
                            Util.show("发布成功");
                            if(board!=null){
                                board.setSend_type(UserMessageBoard.type_finish);
                                // page is set to 1 directly, leaving mIsStart as it is, so the
                                // reload clears the list and shows the new post from page 1.
                                page=1;
                                getMyFriendDynamic();
                            }
                        } else {
                            // Any other non-empty answer is shown to the user as it came back.
                            Util.show(runData + "");
                        }
                    }
                    // The new state is saved before the re-pin, so getSendingDynamic reads it from
                    // the database.
                    if(board!=null){
                        DbUtils.create(context).update(board);
                        getSendingDynamic(false);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public Serializable run() {
                String  city="";
                // City is province followed by city only when the display flag is on; otherwise an
                // empty value is sent.
                if(Configs.isDisplayCity){
                    city = Configs.province + Configs.city;
                }
                // Each value goes through encodeParam, so characters such as "&" or "=" in the
                // text cannot split the query; forward is always -1.
                Web web=new Web("/addUserMessageBoard","userId="+encodeParam(UserData.getUser().getUserId())+"&message="+encodeParam(text)+"&files="+encodeParam(filespath)+"&forward=-1&userPaw="+encodeParam(UserData.getUser().getMd5Pwd())+"&city="+encodeParam(city));
                return web.getPlan();
            }
        });
    }

    private static String encodeParam(Object value) {
        // Null becomes an empty value, e.g. a null file path sends "files=".
        if (value == null) {
            return "";
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only turns the
            // checked exception into an unchecked one.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
