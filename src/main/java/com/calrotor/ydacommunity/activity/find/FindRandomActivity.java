/*
 * Shows a paged list of users fetched from the server in random order, in either a list or a
 * 4-column grid that share one data list. The filters come from shared preferences: sex, city,
 * member role, and whether to use the grid. Both pull-to-refresh views share one listener:
 * pull-down draws a new random seed and returns to page 1, pull-up moves to the next page, and
 * both go through fragementOnResume to getRandomPhone. A "com.yda.action.random.change" broadcast
 * also reseeds and reloads. The top-right button or the menu key opens the filter popup.
 */
package com.calrotor.ydacommunity.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.adapter.FindSwipeListViewAdapter;
import com.calrotor.ydacommunity.adapter.NearbyGridViewAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.SoundUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.FiltratePopupWindow;
import com.calrotor.ydacommunity.view.floatup.CustomFloatUpView;
import com.calrotor.ydacommunity.view.gridview.GridViewWithHeaderAndFooter;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshBase;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshGridViewHeader;
import com.calrotor.ydacommunity.view.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 立即电话
 */
@ContentView(R.layout.community_finddyanmic_listview)
public class FindRandomActivity extends BaseActivity {
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.refreshListView)
    private PullToRefreshListView refreshListView;
    @ViewInject(R.id.refreshGridView)
    private PullToRefreshGridViewHeader refreshGridView;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    private ListView listview;
    private GridViewWithHeaderAndFooter gridview;
    private FiltratePopupWindow popupwindow;

    private FindSwipeListViewAdapter adapter;//动态列表适配器
    private NearbyGridViewAdapter gAdapter;
    private List list;//数据列表

    private boolean mIsStart = true;//是否为下拉刷新
    private int mCurIndex = 0;
    private int page = 1;
    private int random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(context);
        // Seed in the range 100000–199999: Math.random() in [0,1) times 100000 truncates to
        // 0–99999, and 100000 is added. The same seed is sent with every page request until a
        // pull-down or the broadcast replaces it.
        random = (int) (Math.random() * 100000) + 100000;
        setView();
        listview = refreshListView.getRefreshableView();//获得listview
        listview.setDividerHeight(0);
        refreshListView.setTimeId(102);
        refreshListView.setPullLoadEnabled(true);//可加载更多

        gridview = refreshGridView.getRefreshableView();//获得gridview
        gridview.setNumColumns(4);
        gridview.setHorizontalSpacing(Util.dpToPx(5));// dp转px
        gridview.setVerticalSpacing(Util.dpToPx(5));

        list = new ArrayList();
        // Both adapters wrap the same list, so getRandomPhone only fills one collection and
        // notifies both adapters; whichever view is visible shows the data.
        adapter = new FindSwipeListViewAdapter(context, list, 4, null);//常见列表适配器
        listview.setAdapter(adapter);
        gAdapter = new NearbyGridViewAdapter(context, list);
        gridview.setAdapter(gAdapter);

        AnimeUtil.setAnimationEmptyView(context, listview, true);
        AnimeUtil.setAnimationEmptyView(context, gridview, true);
        CustomFloatUpView floatUpView = (CustomFloatUpView) Util.getIdView(R.id.floatUpView, context);
        floatUpView.setListView(listview);

        // The clicked adapter item is cast to NearbyInfo and passed under the "info" key to the
        // profile screen.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"},
                        new Serializable[]{(NearbyInfo) adapter.getItem(position)});
            }
        });
        setListener();
        // Initial load: mIsStart starts true, so this draws a fresh seed and requests page 1.
        fragementOnResume();
        // Two actions are registered, but onReceiveBroadcast below reacts only to
        // "com.yda.action.random.change".
        registerReceiverAtBase(new String[]{"com.yda.action.dynamic.wait", "com.yda.action.random.change"});
    }

    private void setView() {
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        top_center.setText("立即电话");
        top_right.setText("筛选");
        top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.community_trigon, 0);
    }

    /**
     * 列表的刷新监听器
     */
    private void setListener() {
        // Both pull directions set isrefresh to true and nothing resets it, so only loads before
        // the first pull pass false to SoundUtil.playDynamicSound.
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mIsStart = true;
                isrefresh = true;
                fragementOnResume();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                mIsStart = false;
                isrefresh = true;
                fragementOnResume();
            }
        };
        refreshListView.setOnRefreshListener(refreshListener);
        refreshGridView.setOnRefreshListener(refreshListener);
    }

    /**
     * Page is changed before the request and is not rolled back if the request fails or returns
     * nothing. Example: two pull-ups take page 1→2→3, and a pull-down resets it to 1 with a new
     * seed.
     */
    public void fragementOnResume() {
        if (mIsStart) {
            random = (int) (Math.random() * 100000) + 100000;

            page = 1;
        } else {
            page++;
        }
        getRandomPhone(false);
    }

    /**
     * 点击监听事件
     *
     * @param view
     */
    @OnClick({R.id.top_right})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.top_right:
                openMenu();
                break;
        }
    }

    /**
     * 获取随机列表
     */
    private void getRandomPhone(boolean isRef) {
        // Defaults sent when no filter overrides them: all sexes, all cities, all member roles.
        String sex = "全部", city = "全部", role = "全部会员";
        int isGender = SharedPreferencesUtils.getSharedPreferencesInt("isGenderRandom");
        int isCity = SharedPreferencesUtils.getSharedPreferencesInt("isCityRandom");
        int isList = SharedPreferencesUtils.getSharedPreferencesInt("isListRandom");
        int isRole = SharedPreferencesUtils.getSharedPreferencesInt("isRoleRandom");
        // The stored role index selects from Configs.roles; an index at or past the end of the
        // array keeps the default role.
        if (isRole < Configs.roles.length) {
            role = Configs.roles[isRole];
        }
        // Gender code 1 selects 男 and 2 selects 女; any other value keeps 全部. City code 1 restricts
        // to Configs.city.
        if (isGender == 1) {
            sex = "男";
        } else if (isGender == 2) {
            sex = "女";
        }
        if (isCity == 1) {
            city = Configs.city;
        }

        // The view choice is reapplied on every request, so a layout change in the filter shows on
        // the next load.
        if (isList == 1) {
            refreshListView.setVisibility(View.GONE);
            refreshGridView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            refreshGridView.setVisibility(View.GONE);
        }
        // isRef is true only for the broadcast and the empty-view tap, which start the loading
        // animation here; pull refreshes show their own header instead.
        if (isRef)
            AnimeUtil.startImageAnimation(iv_center);
        // Requests 40 users per page, using the current page, filters and seed, with the logged-in
        // user's id and password hash.
        NewWebAPI.getNewInstance().getRandomPhone(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), page + "", "40", sex, city, role, random + "", new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);

                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String message = map.get("message");
                if (map.get("code").equals("200")) {
                    //成功
                    String lists = map.get("list");
                    if (!TextUtils.isEmpty(lists)) {
                        List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {
                        });
                        if (mlist != null && mlist.size() > 0) {
                            // On page 1 the old items are cleared only once new items have
                            // arrived, so an empty first page leaves the previous results on
                            // screen.
                            if (page == 1)
                                list.clear();
                            list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                            gAdapter.notifyDataSetChanged();
                            refreshListView.setPullLoadEnabled(true);
                            refreshGridView.setPullLoadEnabled(true);

                            SoundUtil.playDynamicSound(isrefresh);
                        } else {
                            // An empty page turns off load-more in both views; it is turned back
                            // on the next time a request returns items.
                            refreshListView.setHasMoreData(false);
                            refreshListView.setPullLoadEnabled(false);
                            refreshGridView.setHasMoreData(false);
                            refreshGridView.setPullLoadEnabled(false);
                        }
                    }
                } else {
                    //失败
                    if (!TextUtils.isEmpty(message))
                        Util.show(message);
                }
            }

            // Runs when the request ends, after success if there was one. It closes both pull
            // states and hides the centre loading image.
            @Override
            public void requestEnd() {
                super.requestEnd();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(false);
                refreshGridView.onPullDownRefreshComplete();
                refreshGridView.onPullUpRefreshComplete();
                refreshGridView.setHasMoreData(false);
                iv_center.setVisibility(View.GONE);
                // The tag works as a one-time flag: the empty-list view with its tap-to-reload
                // handler is installed only on the first completed request.
                if (top_center.getTag() == null) {
                    top_center.setTag("");
                    AnimeUtil.setNoDataEmptyView("随机列表为空，点击刷新", R.drawable.community_dynamic_empty, context, listview, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //点击刷新
                            AnimeUtil.startAnimation(context, view, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                                @Override
                                public void start() {

                                }

                                @Override
                                public void repeat() {

                                }

                                @Override
                                public void end() {
                                    // Reloads with the current page and seed unchanged once the
                                    // scale animation ends.
                                    AnimeUtil.startImageAnimation(iv_center);
                                    getRandomPhone(true);
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /***
     * 打开或关闭筛选菜单
     */
    private void openMenu() {
        // When Configs.isFilter is set, a dialog is shown instead of the filter popup.
        if (Configs.isFilter) {
            DialogUtil.showSetInforDialog(context);
        } else {
            // The popup is created lazily, and its dismiss listener clears the field, so each open
            // after a dismissal builds a new popup. A call while it is showing dismisses it
            // instead.
            if (popupwindow == null)
                popupwindow = new FiltratePopupWindow(context, top_right, 1);
            popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupwindow = null;
                }
            });
            if (popupwindow.isShowing()) {
                popupwindow.dismiss();
            } else {
                popupwindow.show();
            }
        }

    }

    /**
     * Reseeds and returns to page 1 directly rather than through fragementOnResume, so mIsStart
     * keeps its last value.
     */
    @Override
    public void onReceiveBroadcast(Intent data) {
        super.onReceiveBroadcast(data);
        //随机列表的刷新按钮，改变随机数
        if ("com.yda.action.random.change".equals(data.getAction())) {
            page = 1;
            random = (int) (Math.random() * 100000) + 100000;
            getRandomPhone(true);
        }
    }

    /**
     * Set by the pull listeners and read when a page with items arrives, to decide whether to play
     * the sound.
     */
    boolean isrefresh = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A menu-key press opens the filter menu and is not passed to the base class; every other
        // key goes to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
            //点击了菜单键
            openMenu();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
