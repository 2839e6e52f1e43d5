/*
 * Shows a pull-to-refresh list of users fetched 20 per page from the random-user endpoint,
 * filtered by gender, city and role settings read from shared preferences, plus a keyword search
 * that replaces the rows with search hits. Each request carries a seed between 100000 and 199999.
 * The seed is renewed on view creation, on pull-down and on the nearby-change broadcast, and it
 * stays the same while later pages load. The first page of each random fetch is tagged with the
 * "findRandom" topic and written to the local database, and lazyLoad shows that cached copy while
 * its first request runs. tempList keeps the last first page so that clearing the search box
 * restores it.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.adapter.FindSwipeListViewAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.FiltratePopupWindow;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindRandomFragment extends BasePagerFragment {
    /**
     * True makes the next fragementOnResume restart at page 1 with a new seed, and false makes it
     * advance one page. The pull listeners set it before each fetch.
     */
    private boolean mIsStart = true;
    private int mCurIndex = 0;
    /**
     * 1-based page number sent to the random endpoint. Only the text watcher, fragementOnResume
     * and the broadcast handler change it.
     */
    private int page = 1;
    private View v;
    /**
     * Set once the views are injected. lazyLoad does nothing until this is true, so it never
     * touches views that don't exist yet.
     */
    private boolean isPrepared;
    /**
     * Makes lazyLoad start its fetch and cache read only once for each fragment instance.
     */
    private boolean mHasLoadedOnce;
    /**
     * Example: Math.random() returning 0.25 gives (int) 25000 + 100000 = 125000. Because
     * Math.random() is below 1, the value stays within 100000 to 199999.
     */
    private int random;
    private FiltratePopupWindow popupwindow;
    /**
     * Topic value stamped on cached rows and used to find them again. The locals named key in
     * click and search shadow it, but the request callbacks read this field.
     */
    private static String key = "findRandom";

    @ViewInject(R.id.top)
    private View top;
    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.fl_search)
    private View fl_search;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.iv_voice)
    private ImageView iv_voice;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    private ListView listview;

    private FindSwipeListViewAdapter adapter;
    /**
     * list is the adapter's backing list and is changed in place by the callbacks. tempList holds
     * a copy of the last first page of random results.
     */
    private List list, tempList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists are created here, before onCreateView hands list to the adapter. Later code
        // only clears and refills them and never replaces them, so the adapter keeps seeing the
        // same object.
        list = new ArrayList<NearbyInfo>();
        tempList = new ArrayList<NearbyInfo>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.community_refresh_listview, container, false);
        // Injection fills the @ViewInject fields from v, so every view access below has to come
        // after it.
        ViewUtils.inject(this, v);
        isPrepared = true;

        random = (int) (Math.random() * 100000) + 100000;

        setView();

        listview = refreshListView.getRefreshableView();
        listview.setDividerHeight(0);
        refreshListView.setTimeId(102);
        refreshListView.setPullLoadEnabled(true);
        // 初始化并设置ListView的Adapter
        adapter = new FindSwipeListViewAdapter(context, list, 7, null);
        listview.setAdapter(adapter);

        ((CustomFloatUpView) Util.getIdView(R.id.floatUpView, v))
                .setListView(listview);
        // Opens FriendsInformationActivity with the tapped row passed as the "info" extra. The
        // cast requires every row to be a NearbyInfo.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"},
                        new Serializable[]{(NearbyInfo) adapter.getItem(position)});
            }
        });
        setListener();
        AnimeUtil.setAnimationEmptyView(context, listview, true);

        return v;
    }


    private void setView() {
        // Shows the search bar and hides the top bar in the shared list layout.
        fl_search.setVisibility(View.VISIBLE);
        top.setVisibility(View.GONE);
    }

    /**
     * Both icons first play the small_2_big animation. The search or voice action runs only in the
     * end callback, after the animation finishes.
     */
    @OnClick({R.id.iv_search, R.id.iv_voice})
    public void click(final View v) {
        AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
            @Override
            public void end() {
                switch (v.getId()) {
                    case R.id.iv_search:
                        search();
                        break;
                    case R.id.iv_voice:
                        Util.startVoiceRecognition(context, new DialogRecognitionListener() {
                            @Override
                            public void onResults(Bundle results) {
                                // A null bundle or an empty result list does nothing. Otherwise
                                // only the first candidate is used, with full-width full stops and
                                // commas removed, and it goes through the same search path as
                                // typing.
                                ArrayList<String> rs = null;
                                if (results != null)
                                    rs = results.getStringArrayList("results_recognition");
                                if (rs != null && rs.size() > 0) {
                                    String key = rs.get(0).replace("。", "").replace("，", "");
                                    et_search.setText(key);
                                    search();
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void repeat() {

            }

            @Override
            public void start() {

            }
        });
    }


    /**
     * Input is trimmed, so text made only of spaces counts as empty, shows a prompt toast and
     * sends no request.
     */
    private void search() {
        String key = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            Util.show("请输入关键字");
        } else {
            getSearchRandomPhone(key);
        }
    }

    private void setListener() {
        // When the box becomes empty, the last first page of random results replaces the search
        // hits, and page goes back to 1 so the next pull-up asks for page 2.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    list.clear();
                    list.addAll(tempList);
                    page = 1;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both directions set isrefresh to true before fetching. Nothing in this class sets it
        // back to false, so every success after the first pull passes true to the sound call.
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新，开始网络请求数据
                mIsStart = true;
                isrefresh = true;
                fragementOnResume();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载更多，开始网络请求数据
                mIsStart = false;
                isrefresh = true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(refreshListener);
    }

    /**
     * Example: with mIsStart false and page 3, the next request asks for page 4 with the same
     * seed. With mIsStart true, a new seed is drawn and page 1 is requested. This path always
     * passes false, so the centre image animation is not started from here.
     */
    @Override
    public void fragementOnResume() {
        if (mIsStart) {
            random = (int) (Math.random() * 100000) + 100000;
            page = 1;
        } else {
            page += 1;
        }
        getRandomPhone(false);

    }

    boolean isrefresh = false;

    /**
     * Builds the filter values from three stored ints and requests the current page with the
     * current seed. isRefresh starts the centre image animation and is passed as true only by the
     * broadcast handler and the empty-view tap.
     */
    private void getRandomPhone(boolean isRefresh) {


        String sex = "全部";
        String city = "全部";
        String role = "全部会员";

        int isGender = SharedPreferencesUtils.getSharedPreferencesInt("isGender");
        int isCity = SharedPreferencesUtils.getSharedPreferencesInt("isCity");
        int isRole = SharedPreferencesUtils.getSharedPreferencesInt("isRole");

        // isRole is used as an index into Configs.roles. A value at or beyond the array length
        // keeps the default role string.
        if (isRole < Configs.roles.length) {
            role = Configs.roles[isRole];
        }

        // Only 1 and 2 select a specific gender. Any other stored value keeps the default.
        if (isGender == 1) {
            sex = "男";
        } else if (isGender == 2) {
            sex = "女";
        }

        // City is narrowed to Configs.city only when isCity is 1.
        if (isCity == 1) {
            city = Configs.city;
        }

        // Rows are cleared before a page-1 request only when a network is present. Offline, or
        // when the next page is loaded, the previous rows stay on screen.
        if (Util.isNetworkConnected() && page == 1) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        if (isRefresh)
            AnimeUtil.startImageAnimation(iv_center);
        // Page, page size and seed are all sent as strings. The page size "20" is fixed here.
        NewWebAPI.getNewInstance()
                .getRandomPhone(UserData.getUser().getUserId()
                        , UserData.getUser().getMd5Pwd()
                        , page + ""
                        , "20"
                        , sex
                        , city
                        , role
                        , random + "", new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // A code of "200" means success. Any other code shows the server message
                        // only when that message is non-empty.
                        Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                        String message = map.get("message");
                        if (map.get("code").equals("200")) {
                            String lists = map.get("list");
                            // An empty list string or an empty parsed list leaves the shown rows
                            // and the cache untouched.
                            if (!TextUtils.isEmpty(lists)) {
                                List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                                });
                                if (mlist != null && mlist.size() > 0) {
                                    // For page 1, the rows are tagged with the topic, old rows
                                    // with that topic are deleted, and the new rows are saved. The
                                    // cache therefore only ever holds the latest first page.
                                    if (page == 1) {
                                        list.clear();
                                        for (NearbyInfo nearbyInfo : mlist) {
                                            nearbyInfo.setTopic(key);
                                        }
                                        try {
                                            DbUtils.create(App.getContext()).delete(NearbyInfo.class, WhereBuilder.b("topic", "=", key));
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        AnimeUtil.dbSaveAll(mlist);
                                    }
                                    list.addAll(mlist);
                                    // The snapshot is taken after the rows are added, and only for
                                    // page 1. This is what the text watcher restores.
                                    if (page == 1) {
                                        tempList.clear();
                                        tempList.addAll(mlist);
                                    }
                                    adapter.notifyDataSetChanged();
                                    adapter.notifyDataSetChanged();
                                    SoundUtil.playDynamicSound(isrefresh);
                                }
                            }

                        } else if (!TextUtils.isEmpty(message)) {
                            Util.show(message);
                        }
                    }

                    // Stops both pull indicators, turns off further loading, hides the centre
                    // image and installs the no-data empty view.
                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setHasMoreData(false);
                        iv_center.setVisibility(View.GONE);
                        AnimeUtil.setNoDataEmptyView("未找到满足筛选条件的用户。"
                                , R.drawable.community_dynamic_empty, context, listview, true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                                            @Override
                                            public void end() {
                                                // Tapping the empty view repeats the request with
                                                // the current page and seed, after the tap animation
                                                // ends.
                                                AnimeUtil.startImageAnimation(iv_center);
                                                getRandomPhone(true);
                                            }

                                            @Override
                                            public void repeat() {

                                            }

                                            @Override
                                            public void start() {

                                            }
                                        });
                                    }
                                });
                    }
                });
    }


    /**
     * Clears the rows at once and sends the keyword with the user credentials. Hits are appended
     * with no paging. tempList is left alone so that clearing the box brings the random rows back.
     */
    private void getSearchRandomPhone(String key) {
        list.clear();
        adapter.notifyDataSetChanged();
        AnimeUtil.setAnimationEmptyView(context, listview, true);
        NewWebAPI.getNewInstance().getSearchRandomPhone(key
                        , UserData.getUser().getUserId()
                        , UserData.getUser().getMd5Pwd()
                , new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                        String message = map.get("message");
                        if (map.get("code").equals("200")) {
                            String lists = map.get("list");
                            if (!TextUtils.isEmpty(lists)) {
                                List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                                });
                                if (mlist != null && mlist.size() > 0) {
                                    list.addAll(mlist);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else if (!TextUtils.isEmpty(message)) {
                            Util.show(message);
                        }
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        // The empty view set here has no click handler, unlike the one in
                        // getRandomPhone.
                        AnimeUtil.setNoDataEmptyView("该用户不存在或不在线", R.drawable.community_dynamic_empty, context, listview, true, null);
                    }
                });
    }

    /**
     * Only the nearby-change action is handled. It resets to page 1 with a new seed and refetches
     * with the centre animation. mIsStart is left as it is.
     */
    @Override
    public void onReceiveBroadcast(Intent intent) {
        super.onReceiveBroadcast(intent);
        if ("com.yda.action.nearby.change".equals(intent.getAction())) {
            LogUtils.e("收到刷新在线的广播");
            page = 1;
            random = (int) (Math.random() * 100000) + 100000;
            AnimeUtil.setAnimationEmptyView(context, listview, true);
            getRandomPhone(true);
        }
    }

    /**
     * Runs only when the view is prepared, the fragment is visible and nothing has loaded yet. The
     * fetch starts first, so its page-1 clear of the list happens before the cached rows are
     * added. A page-1 response with rows clears the list again and replaces those cached rows.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        mHasLoadedOnce = true;
        fragementOnResume();
        try {
            List<NearbyInfo> findAll = DbUtils.create(App.getContext()).findAll(Selector.from(NearbyInfo.class).where("topic", "=", key));
            if (findAll != null && findAll.size() > 0) {
                System.out.println(findAll.size() + "nearby");
                list.addAll(findAll);
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
