/*
 * Shows photo-wall items (AlbumsInfo) as a four-column paged pull-to-refresh grid, loaded lazily
 * the first time the page is both prepared and visible. lazyLoad starts the network fetch and
 * fills the grid from the locally cached AlbumsInfo table; getAllPhotoWallData picks the page, and
 * a non-empty first page clears the list and rewrites that cache. Pull down, pull up, a tap on the
 * empty view and the photowall broadcast all reload through fragementOnResume.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.adapter.FindPhotoWallAdapter;
import com.calrotor.ydacommunity.model.AlbumsInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindPhotoWallFragment extends BasePagerFragment {

    private GridView gridview;
    @ViewInject(R.id.refreshGridView)
    private PullToRefreshGridView refreshGridView;
    private FindPhotoWallAdapter adapter;
    /**
     * Raw list of AlbumsInfo shared with the adapter; created in onCreate so it outlives view
     * recreation.
     */
    private List list;
    private int page = 1;
    /**
     * 40 items per page; page 2 asks for items 41 to 80.
     */
    private int size = 40;
    private boolean mIsStart = true;
    /**
     * Set once the lazy load has run, so later visibility changes do not load again.
     */
    private boolean mHasLoadedOnce;
    /**
     * True once onCreateView has built the grid, so lazyLoad cannot touch views before they exist.
     */
    private boolean isPrepared;
    boolean isrefresh=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.community_find_photowall_fragment, container, false);
        ViewUtils.inject(this, v);
        isPrepared = true;
        gridview = refreshGridView.getRefreshableView();
        refreshGridView.setPullLoadEnabled(true);
        refreshGridView.setTimeId(104);
        // Four columns with 5 dp spacing between cells.
        gridview.setNumColumns(4);
        gridview.setPadding(5, 5, 5, 5);
        gridview.setHorizontalSpacing(Util.dpToPx(5.0F));
        gridview.setVerticalSpacing(Util.dpToPx(5.0F));
        gridview.setVerticalScrollBarEnabled(false);
        adapter=new FindPhotoWallAdapter(context,list,0);
        gridview.setAdapter(adapter);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, v);
        floatUpView.setListView(gridview);
        setListener();
        AnimeUtil.setAnimationEmptyView(context, gridview, true);
        return v;
    }

    private void setListener(){
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // mIsStart true resets to page 1 in getAllPhotoWallData; the pull-up below sets it
                // false to advance instead.
                mIsStart=true;
                isrefresh=true;
                fragementOnResume();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                mIsStart=false;
                isrefresh=true;
                fragementOnResume();
            }
        };
        refreshGridView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void fragementOnResume() {
        // The base hook runs first, then the current page is fetched.
        super.fragementOnResume();
        getAllPhotoWallData();
    }

    private void getAllPhotoWallData(){
        // Example: from page 1, a pull-up fetches page 2; a pull-down goes back to page 1.
        if (mIsStart) {
            page = 1;
        } else {
            page++;
        }
        NewWebAPI.getNewInstance().getAllPhotoWallData(page + "", size + "", UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                if (map.get("code").equals("200")) {
                    String lists = map.get("list");
                    if (!TextUtils.isEmpty(lists)) {
                        List<AlbumsInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<AlbumsInfo>>() {
                        });
                        if (mlist.size() > 0) {
                            if (page == 1) {
                                list.clear();
                                // The first page replaces the locally cached photo wall
                                try {
                                    // Dropping the whole table before dbSaveAll also discards rows
                                    // saved earlier, so the cache holds only the newest first
                                    // page; a drop error is printed and the save still runs.
                                    DbUtils.create(App.getContext()).dropTable(AlbumsInfo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                AnimeUtil.dbSaveAll( mlist);
                            }
                            // Pages after the first are only shown, never cached.
                            list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                            refreshGridView.setPullLoadEnabled(true);
                            SoundUtil.playDynamicSound(isrefresh);
                        } else {
                            // An empty batch disables pull-up loading until a batch arrives again.
                            // An empty first page leaves the cached table untouched.
                            refreshGridView.setHasMoreData(false);
                            refreshGridView.setPullLoadEnabled(false);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(message))
                        Util.show(message);
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                refreshGridView.onPullDownRefreshComplete();
                refreshGridView.onPullUpRefreshComplete();
                // Unlike the friend list, every request end marks more data as available.
                refreshGridView.setHasMoreData(true);
                // The grid's tag is a once-only flag: the first request end installs the
                // tap-to-refresh empty view and sets the tag to "".
                if (gridview.getTag() == null) {
                    gridview.setTag("");
                    AnimeUtil.setNoDataEmptyView("照片墙为空，点击刷新", R.drawable.community_dynamic_empty, context, gridview, true, new View.OnClickListener() {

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
                                    fragementOnResume();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        // Expects a non-null intent with an action; any other action is ignored.
        if(intent.getAction().equals("com.yda.action.photowall")){
            fragementOnResume();
        }
    }

    @Override
    protected void lazyLoad() {
        // Runs only when the view is built, the page is visible and no lazy load has happened yet.
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // Set before loading so a repeated call during the load returns at the guard.
        mHasLoadedOnce=true;
        fragementOnResume();
        try {
            // Cached rows are appended to the list; when a non-empty first page is handled, that
            // branch clears the list and replaces them.
            List<AlbumsInfo> findAll = DbUtils.create(App.getContext()).findAll(Selector.from(AlbumsInfo.class));
            if (findAll != null && findAll.size() > 0) {
                list.addAll(findAll);
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
