/*
 * Lists nearby users page by page, starting from a location fix. Each refresh or load-more either
 * binds PositionService or restarts location on it, and the service's position callback calls
 * getPersonList with the current location and the filter fields (sex, distance, years, days, role,
 * key, page, size). A first-page response clears mlistall and may insert an entry built from the
 * current user at the top; later pages append to it. The adapter is built over mlistall and
 * redrawn with notifyDataSetChanged. The search button, voice input and the filter popup each set
 * their fields and reload from page 1.
 */
package com.calrotor.ydacommunity.activity.nearby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendsInformationActivity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.RefreshingListenerAdapter;

/**
 * There is no setContentView call; the layout comes from this annotation when ViewUtils.inject
 * runs in onCreate.
 */
@ContentView(R.layout.activity_near_by)
public class NearByActivity extends AppCompatActivity {


    private Context context;
    TeamRecyclerViewAdapter teamRecyclerViewAdapter;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.teamlist)
    public RecyclerView teamlist;
    @ViewInject(R.id.smoothRefreshLayout_with_recyclerView)
    private MaterialSmoothRefreshLayout mRefreshLayout;
    private FiltratePopupWindow popupwindow;
    LinearLayoutManager myLinearmanager;
    GridLayoutManager gridLayoutManager;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.iv_voice)
    private ImageView iv_voice;
    /**
     * Stays null until onServiceConnected runs; while it is null, getSearchRandom binds the
     * service instead of starting location.
     */
    private PositionService locationService;

    /**
     * Sends the filter fields exactly as stored. The city comes from the location fix, not from
     * the city field, and page and size are sent as decimal text.
     */
    private void getPersonList(final AMapLocation aMapLocation) {
        Map<String, String> param = new HashMap<>();
        param.put("lat", aMapLocation.getLatitude() + "");
        param.put("lon", aMapLocation.getLongitude() + "");
        param.put("type", "3000");
        param.put("sex", sex);
        param.put("distance", distance);
        param.put("years", years);
        param.put("days", days);
        param.put("city", aMapLocation.getCity());
        param.put("showLevel", role);
        param.put("userId", UserData.getUser().getUserId());
        param.put("md5Pwd", UserData.getUser().getMd5Pwd());
        param.put("search", key);
        param.put("page", page + "");
        param.put("size", size + "");
        NewWebAPI.getNewInstance().getWebRequest("/Nearby.aspx?call=getAllNearbyUser", param, new WebRequestCallBack() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result
                        .toString());
                String message = map.get("message");
                if (map.get("code").equals("200")) {
                    String lists = map.get("list");

                    if (!TextUtils.isEmpty(lists)) {

                        List<NearbyInfo> mlist = JsonUtil.getPersons(lists,
                                new TypeToken<List<NearbyInfo>>() {
                                });

                        // When "list" is empty text or parses to null, mlistall and the adapter
                        // stay as they were, even on page 1.
                        if (mlist != null) {
                            // On page 1 the old rows are cleared. A row for the current user is
                            // built with distance "0" and a login time of now, and it is put at
                            // index 0 when no key is set or when the key equals the user's own id.
                            if (page == 1) {
                                mlistall.clear();
                                NearbyInfo nearbyInfo = new NearbyInfo();
                                nearbyInfo.setUserId(UserData.getUser().getUserId());
                                nearbyInfo.setUserFace(UserData.getUser().getUserFace());
                                nearbyInfo.setLat(aMapLocation.getLatitude() + "");
                                nearbyInfo.setLon(aMapLocation.getLongitude() + "");
                                nearbyInfo.setNickName(UserData.getUser().getNickName());
                                nearbyInfo.setBirthday(UserData.getUser().getBirthday());
                                nearbyInfo.setVoipAccount(UserData.getUser().getVoipAccount());
                                nearbyInfo.setFlowers(UserData.getUser().getFlowers());
                                nearbyInfo.setCity(UserData.getUser().getCity());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                Date date = new Date(System.currentTimeMillis());
                                nearbyInfo.setLoginTime(formatter.format(date));
                                nearbyInfo.setTag(UserData.getUser().getTag());
                                nearbyInfo.setSignature(UserData.getUser().getSignature());
                                nearbyInfo.setPhone(UserData.getUser().getMobilePhone());
                                nearbyInfo.setDistance("0");
                                if (Util.isNull(key)) {
                                    mlist.add(0, nearbyInfo);
                                } else {
                                    if (key.equals(UserData.getUser().getUserId())) {
                                        mlist.add(0, nearbyInfo);
                                    }
                                }
                            }
                            // Each non-null page is appended after the rows that are already
                            // there.
                            mlistall.addAll(mlist);
                            Log.e("数据长度5", mlistall.size() + "");
                            // Passes the display mode to the adapter before it redraws.
                            teamRecyclerViewAdapter.setType(type);
                            teamRecyclerViewAdapter.notifyDataSetChanged();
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
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;
        init();
        initadapter();


    }

    private void initadapter() {
        myLinearmanager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        // A four-column grid, used instead of the vertical list when type is "图片".
        gridLayoutManager = new GridLayoutManager(context, 4);
        teamRecyclerViewAdapter = new TeamRecyclerViewAdapter(context, mlistall);
        teamlist.setLayoutManager(myLinearmanager);
        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        stringIntegerHashMap.put("bottom_decoration", Util.dpToPx(20.0F));
        teamlist.addItemDecoration(new RecyclerViewSpacesItemDecoration(stringIntegerHashMap));
        teamlist.setAdapter(teamRecyclerViewAdapter);
        teamRecyclerViewAdapter.setItemOnclick(new TeamRecyclerViewAdapter.ItemOnclick() {
            @Override
            public void setOnClickListener(View view, int position) {
                Log.e("列表点击", "position" + position);
                // The position indexes mlistall, so on a first page position 0 can be the current
                // user's own entry.
                Util.showIntent(context, FriendsInformationActivity.class, new String[]{"info"}, new Serializable[]{mlistall.get(position)});
            }
        });
        mRefreshLayout.setDisableLoadMore(false);
        mRefreshLayout.materialStyle();

        mRefreshLayout
                .setOnRefreshListener(new RefreshingListenerAdapter() {

                    @Override
                    public void onRefreshBegin(boolean isRefresh) {
                        // refreshorload runs before key is cleared. getPersonList reads key only
                        // later, when the position callback fires, so a pull-to-refresh drops any
                        // search. The search button calls refreshorload directly and keeps its
                        // key.
                        refreshorload(isRefresh);
                        if (isRefresh) {
                            key = "";
                            et_search.setText("");
                        }
                        // Ends the refresh animation right away, without waiting for the request.
                        mRefreshLayout.refreshComplete();
                    }

                });
        // Starts the first load by triggering a refresh.
        mRefreshLayout.autoRefresh(true);
    }

    /**
     * Initial filter values, sent as they are in each request. The filter popup overwrites sex,
     * distance, days and years; city is never sent.
     */
    String sex = "全部";
    String distance = "100000000";
    String years = "0";
    String days = "0";
    String city = "全部";
    String role = "全部会员";
    String type = "列表";
    String key = "";
    List<NearbyInfo> mlistall = new ArrayList<>();


    /**
     * A refresh resets to page 1 and a load-more increments: after two load-mores page is 3, and
     * the next refresh sets it back to 1.
     */
    private void refreshorload(boolean isrefresh) {
        Log.e("refreshorload", "isrefresh" + isrefresh);
        if (isrefresh) {
            page = 1;
        } else {
            page++;
        }
        getSearchRandom();
    }


    int page = 1;
    /**
     * The page size sent to the server.
     */
    int size = 15;

    private void getSearchRandom() {
        // Picks the grid or the linear layout manager from type before each request.
        if (type.equals("图片")) {
            teamlist.setLayoutManager(gridLayoutManager);
        } else {
            teamlist.setLayoutManager(myLinearmanager);
        }
        // The first call binds through the application context with BIND_AUTO_CREATE, using action
        // PositionService.TAG restricted to this package. Later calls restart location on the
        // service that is already bound.
        if (locationService == null) {
            Intent intent = new Intent();
            intent.setAction(PositionService.TAG);
            intent.setPackage(getPackageName());
            context.getApplicationContext().bindService(intent,
                    locationServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            locationService.startLocation();

        }
    }

    private ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("MapLMSJFrame", "bind服务成功！");
            PositionService.PositionBinder locationBinder = (PositionService.PositionBinder) service;
            locationService = locationBinder.getService();
            locationService.startLocation();
            locationService
                    .setOnPositionListener(new PositionService.OngetPositionListener() {
                        @Override
                        public void onProgress(int progress) {
                            getPersonList(PositionService.getLocationLatlng());
                        }
                    });
        }
    };


    private void init() {
        inititle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made through the application context in getSearchRandom.
        if (locationService != null) {
            context.getApplicationContext().unbindService(locationServiceConnection);
        }
    }

    private void inititle() {
        top_center.setText("附近");
        top_right.setVisibility(View.VISIBLE);
        top_left.setVisibility(View.VISIBLE);
        top_right.setText("筛选");
        top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.community_trigon, 0);
    }

    @OnClick({R.id.top_left, R.id.top_right, R.id.iv_voice, R.id.iv_search})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // Empty text only shows a toast and keeps the previous key. Otherwise the text
                // becomes the key and the list reloads from page 1.
                String str = et_search.getText().toString();
                if (Util.isNull(str)) {
                    Toast.makeText(context, "请输入要搜索的内容..", Toast.LENGTH_LONG).show();
                } else {
                    key = str;
                    refreshorload(true);
                }

                break;
            case R.id.iv_voice:
                Util.startVoiceRecognition(context, new DialogRecognitionListener() {

                    @Override
                    public void onResults(Bundle results) {
                        ArrayList<String> rs = results != null ? results
                                .getStringArrayList("results_recognition")
                                : null;
                        if (rs != null && rs.size() > 0) {
                            // The first recognition result, with Chinese full stops and commas
                            // removed, is shown in the field and used as the search key.
                            String str = rs.get(0).replace("。", "").replace("，", "");
                            et_search.setText(str);
                            key = str;
                            refreshorload(true);
                        }
                    }

                });
                break;
            case R.id.top_right:
                openMenu();
                break;
            case R.id.top_left:
                finish();
                break;
        }
    }

    private void openMenu() {
        // When Configs.isFilter is set, an information dialog opens instead of the filter popup.
        if (Configs.isFilter) {
            DialogUtil.showSetInforDialog(context);
            return;
        }
        // The popup is created lazily. Its dismiss listener sets it back to null, so the next open
        // builds a new one.
        if (popupwindow == null) {
            popupwindow = new FiltratePopupWindow(
                    context, top_right, 0);
        }

        popupwindow.setOnclick(new FiltratePopupWindow.GetType() {
            @Override
            public void setOnlick(String chosenSex, String chosenDistance, String chosenTime, String chosenAge) {
                Log.e("选择结果", "sex" + chosenSex + "distance" + chosenDistance + "time" + chosenTime + "age" + chosenAge);
                // Stores the four chosen filters and reloads from page 1. The search key is kept.
                sex = chosenSex;
                distance = chosenDistance;
                days = chosenTime;
                years = chosenAge;
                refreshorload(true);
            }
        });
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupwindow = null;
            }
        });
        // Pressing the title button while the popup is open closes it; otherwise it shows it.
        if (popupwindow.isShowing()) {
            popupwindow.dismiss();
        } else {
            popupwindow.show();
        }
    }
}
