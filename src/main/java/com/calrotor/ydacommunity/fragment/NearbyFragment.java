/*
 * Lists the users near the device's last known position, with paging, text and voice search and a
 * filter popup. onCreateView binds the views, sets the title and then runs initadapter.
 * initadapter wires the RecyclerView and pull-to-refresh and binds PositionService, and once the
 * service is bound, each position update reloads page 1 and reports the coordinates to the server.
 * refreshorload is the single entry point for list requests: it sets page and calls getPersonList
 * with the service's latest fix. The query fields are shared by the refresh listener, search,
 * voice, filter and location callbacks. A page-1 response replaces the list, and later pages
 * append to it.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.CCPAppManager;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
import com.calrotor.ydacommunity.activity.nearby.TeamRecyclerViewAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.PositionService;
import com.calrotor.ydacommunity.util.DialogUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.RecyclerViewSpacesItemDecoration;
import com.calrotor.ydacommunity.view.dialog.FiltratePopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class NearbyFragment extends BaseReceiverFragment
{
    /**
     * Set in onCreateView from getActivity and used for the adapter, the intents, the dialogs and
     * the service binding.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_near_by, container, false);
        ViewUtils.inject(this, v);
        // Has to be assigned before init and initadapter, which use it for the layout managers,
        // the adapter and bindService.
        context = getActivity();

        init();
        initadapter();
        return v;
    }

    @ViewInject(R.id.top_center)
    private TextView top_center;
    // 菜单按钮
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;

    @ViewInject(R.id.iv_voice)
    private ImageView iv_voice;

    @ViewInject(R.id.smoothRefreshLayout_with_recyclerView)
    private MaterialSmoothRefreshLayout mRefreshLayout;

    @ViewInject(R.id.teamlist)
    public RecyclerView teamlist;
    /**
     * Both managers are created once in initadapter; getSearchRandom attaches the 4-column grid
     * when type is "图片" and the single-column list otherwise.
     */
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager myLinearmanager;
    TeamRecyclerViewAdapter teamRecyclerViewAdapter;

    //数据源
    List<NearbyInfo> mlistall = new ArrayList<>();

    private void initadapter()
    {
        //单列
        myLinearmanager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // 4列
        gridLayoutManager = new GridLayoutManager(context, 4);
        // 初始化列表adapter
        teamRecyclerViewAdapter = new TeamRecyclerViewAdapter(context, mlistall);
        // 设置列表为单列显示
        teamlist.setLayoutManager(myLinearmanager);
        // 添加底部间距
        HashMap<String, Integer> divider = new HashMap<String, Integer>();
        // The spacing is Util.dpToPx(20) and is passed to the decoration under the key
        // "bottom_decoration".
        divider.put("bottom_decoration", Util.dpToPx(20.0F));
        teamlist.addItemDecoration(new RecyclerViewSpacesItemDecoration(divider));
        teamlist.setAdapter(teamRecyclerViewAdapter);
        teamRecyclerViewAdapter.setItemOnclick(new TeamRecyclerViewAdapter.ItemOnclick()
        {

            @Override
            public void setOnClickListener(View v, int position)
            {
                Log.e("列表点击", "position" + position);
                // The clicked position indexes mlistall directly, the same list the adapter was
                // constructed with, and the NearbyInfo at that position is sent to the profile
                // screen under "info".
                Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"}, new Serializable[]{mlistall.get(position)});

            }
        });

        // With load-more enabled, pulling at the bottom reaches onRefreshBegin with isRefresh
        // false, which moves on to the next page.
        mRefreshLayout.setDisableLoadMore(false);
        mRefreshLayout.materialStyle();
        mRefreshLayout.setOnRefreshListener(new RefreshingListenerAdapter()
        {
            @Override
            public void onRefreshBegin(boolean isRefresh)
            {
                // A refresh drops the search key first, so it and the pages after it go out
                // without the key.
                if (isRefresh)
                {
                    key = "";
                    et_search.setText("");
                }
                refreshorload(isRefresh);
                // The indicator is closed as soon as the request has been issued; the data arrives
                // later in getPersonList's callback.
                mRefreshLayout.refreshComplete();
            }
        });
        //初始化刷新
        mRefreshLayout.autoRefresh(true);
        // Picks the layout manager and binds the location service; the position updates that
        // follow drive the later page-1 reloads.
        getSearchRandom();
    }

    private void refreshorload(boolean isrefresh)
    {
        Log.e("refreshorload", "isrefresh" + isrefresh);
        // A refresh resets page to 1 and a load-more increments it, e.g. a refresh and then two
        // load-mores request page 3 with size 15. When Util.isNull rejects the latest fix, no
        // request is sent, although page has already changed.
        if (isrefresh) page = 1;
        else page++;
        // 使用最近一次的定位结果请求数据
        if (!Util.isNull(locationService.getLocationLatlng()))
            getPersonList(locationService.getLocationLatlng());
    }

    private void getSearchRandom()
    {
        if (type.equals("图片"))
            teamlist.setLayoutManager(gridLayoutManager);

        else
            teamlist.setLayoutManager(myLinearmanager);
        // 启动定位服务
        Intent intent = new Intent();
        intent.setAction(PositionService.TAG);
        intent.setPackage(CCPAppManager.getPackageName());
        // Binding through the application context with BIND_AUTO_CREATE creates the service if it
        // is not running. The intent is addressed by the PositionService.TAG action and this app's
        // package, and the result arrives in locationServiceConnection.
        context.getApplicationContext().bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Query fields sent as strings by getPersonList. The filter popup overwrites sex, distance,
     * days and years, and key comes from the search box, voice input or a reset to "".
     */
    String sex = "全部";
    String distance = "100000000";
    String years = "0";
    String days = "0";
    String type = "列表";
    String key = "";
    /**
     * Page numbers start at 1, and page 1 is the one that replaces mlistall instead of appending
     * to it.
     */
    int page = 1;
    int size = 15;

    private void getPersonList(AMapLocation aMapLocation)
    {
        Log.e("getPersonList", "getPersonList1");
        Map<String, String> param = new HashMap<String, String>();

        // Latitude, longitude and city come from the fix passed in, which is the service's latest
        // location.
        param.put("lat", "" + aMapLocation.getLatitude());
        param.put("lon", "" + aMapLocation.getLongitude());
        param.put("type", "3000");
        param.put("sex", sex);
        param.put("distance", distance);
        param.put("years", years);
        param.put("days", days);
        param.put("city", aMapLocation.getCity());
        param.put("showLevel", "全部会员");
        // Expects a stored user, because UserData.getUser() is dereferenced without a check.
        param.put("userId", UserData.getUser().getUserId());
        param.put("md5Pwd", UserData.getUser().getMd5Pwd());
        param.put("search", key);
        param.put("page", "" + page);
        param.put("size", "" + size);
        NewWebAPI.getNewInstance().getWebRequest("/Nearby.aspx?call=getAllNearbyUser", param, new WebRequestCallBack()
        {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void success(Object result)
            {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                String msg = map.get("message");
                String code = map.get("code");
                if (code.equals("200"))
                {
                    String lists = map.get("list");
                    if (!TextUtils.isEmpty(lists))
                    {
                        List<NearbyInfo> mlist = JsonUtil.getPersons(lists, new TypeToken<List<NearbyInfo>>() {});
                        if (mlist != null)
                        {
                            // A parsed list on page 1 clears the old items first, even when it is
                            // empty. An empty "list" string or a failed parse leaves the current
                            // items untouched on any page.
                            if (page == 1)
                                mlistall.clear();
                            mlistall.addAll(mlist);
                            Log.e("数据长度5", "" + mlistall.size());
                            // The adapter gets the current type on every update so that item views
                            // match the layout manager chosen in getSearchRandom.
                            teamRecyclerViewAdapter.setType(type);
                            teamRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }

                }
                else
                {
                    if (!TextUtils.isEmpty(msg))
                    {
                        Util.show(msg);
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

    /**
     * 上报经纬度
     */
    private void uplatlon(String lat, String lon, String province, String city)
    {
        String url = "/CommunityUser.aspx?call=update_lat_lon";
        Map<String, String> params = new HashMap<String, String>();
        // With no stored user, userId and md5Pwd are left out and the request is still sent.
        if (UserData.getUser() != null)
        {
            params.put("userId", UserData.getUser().getUserId());
            params.put("md5Pwd", UserData.getUser().getMd5Pwd());

        }

        params.put("lat", lat);
        params.put("lon", lon);
        params.put("province", province);
        params.put("city", city);
        NewWebAPI.getNewInstance().getWebRequest(url, params, new WebRequestCallBack()
        {
            @Override
            public void success(Object result)
            {
                // Only a null result is reported, as a network error notice; the contents of a
                // successful response are not examined.
                if (Util.isNull(result))
                {
                    Util.show("网络异常，请重试！");
                }
            }

            @Override
            public void fail(Throwable e)
            {
                super.fail(e);
            }

            // Overridden as empty, so the base class's requestEnd does not run for this report
            // request.
            @Override
            public void requestEnd()
            {
            }
        });
    }

    /**
     * Built lazily in openMenu and reset to null when dismissed, so the next open constructs a
     * fresh popup.
     */
    private FiltratePopupWindow popupwindow;

    private void init()
    {
        inititle();

    }

    private void inititle()
    {
        top_center.setText("附近");
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("筛选");

        // The triangle icon is drawn to the right of the filter text.
        top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.community_trigon, 0);
    }

    /**
     * Null until onServiceConnected assigns it; onDestroy unbinds only when it is set.
     */
    private PositionService locationService;//后台定位

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the binding made through the application context in getSearchRandom.
        if (locationService != null)
            context.getApplicationContext().unbindService(locationServiceConnection);
    }

    @OnClick({R.id.top_right, R.id.iv_search, R.id.iv_voice})
    public void click(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_search: // 搜索
                // The typed text becomes the search key and the list reloads from page 1; an empty
                // box sends an empty key.
                key = et_search.getText().toString();
                refreshorload(true);
            break;
            case R.id.iv_voice://语音
                Util.startVoiceRecognition(context, new DialogRecognitionListener()
                {
                    @Override
                    public void onResults(Bundle results)
                    {
                        ArrayList<String> rs = null;
                        if (results != null)
                        {
                            // Recognition results come back as a string list under
                            // "results_recognition", and only the first candidate is used.
                            rs = results.getStringArrayList("results_recognition");
                        }
                        if (rs != null && rs.size() > 0)
                        {
                            // The full-width full stop and comma are removed before the text is
                            // used as the search key.
                            String text = rs.get(0).replace("。", "").replace("，", "");
                            et_search.setText(text);
                            key = text;
                            refreshorload(true);
                        }
                    }
                });
            break;
            case R.id.top_right: // 菜单
                openMenu();
                break;
        }
    }

    /**
     * 打开筛选菜单
     */
    private void openMenu()
    {
        // When Configs.isFilter is set, a dialog from DialogUtil is shown instead of the filter
        // popup.
        if (Configs.isFilter)
        {
            DialogUtil.showSetInforDialog(context);

        }
        else
        {
            if (popupwindow == null)
                popupwindow = new FiltratePopupWindow(context, top_right, 0);
            // The selection listener is set again on every open and writes straight into the query
            // fields used by getPersonList.
            popupwindow.setOnclick(new FiltratePopupWindow.GetType()
            {
                @Override
                public void setOnlick(String chosenSex, String chosenDistance, String chosenTime, String chosenAge)
                {
                    Log.e("选择结果", "sex" + chosenSex + "distance" + chosenDistance + "time" + chosenTime + "age" + chosenAge);
                    sex = chosenSex;
                    distance = chosenDistance;
                    days = chosenTime;
                    years = chosenAge;
                    // Choosing filters clears the key but not the search box text, so the box can
                    // show words that are no longer part of the query.
                    key = "";
                    refreshorload(true);
                }
            });
            popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    popupwindow = null;
                }
            });
            // The button toggles the popup; dismissing it also nulls the field through the dismiss
            // listener.
            if (popupwindow.isShowing())
            {
                popupwindow.dismiss();
            }
            else
            {
                popupwindow.show();
            }
        }
    }

    //定位管理
    private ServiceConnection locationServiceConnection = new ServiceConnection()
    {

        // Left empty, so locationService keeps its last reference after an unexpected disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.e("MapLMSJFrame", "bind服务成功！");
            // The cast works only for the in-process PositionBinder that PositionService returns
            // from binding.
            PositionService.PositionBinder locationBinder = (PositionService.PositionBinder) service;
            // The service is stored and the listener registered before startLocation, so the first
            // position update already finds both in place.
            locationService = locationBinder.getService();
            //获得定位坐标并上报
            locationService.setOnPositionListener(new PositionService.OngetPositionListener()
            {
                @Override
                public void onProgress(int progress)
                {
                    // Every position update requests the list again from page 1 and reports the
                    // new coordinates.
                    Log.e("定位fanhui", "progress" + progress);
                    AMapLocation aMapLocation = locationService.getLocationLatlng();
                    refreshorload(true);
                    uplatlon("" + aMapLocation.getLatitude(), "" + aMapLocation.getLongitude(), aMapLocation.getProvince(), aMapLocation.getCity());
                }
            });
            //启动定位
            locationService.startLocation();
        }
    };

}
