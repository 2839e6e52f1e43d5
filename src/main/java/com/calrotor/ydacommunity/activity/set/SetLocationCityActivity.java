/*
 * Shows a selectable city list made of the located city, a fixed set of hot cities and the full
 * city list, with an alphabetic side bar for jumping through it. onCreate injects the views,
 * prepares the bar and binds the location service. The located city is known only after the
 * service connects, so the list is built then. The full list comes from the local database when it
 * has rows; otherwise it comes from the network, where each city gets a pinyin spelling, is sorted
 * and is saved for the next visit. Both paths put the same header entries in front and pass the
 * combined list to LocationCityAdapter together with the bar.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.adapter.LocationCityAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.CityInfo;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.ToPinYin;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.alphabeticbar.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * <pre>
 *     desc   :城市选择
 *     @see LocationService  提供定位得到的城市名
 *     @see LocationCityAdapter
 *
 *     @see  CityInfo 城市基础类
 * 　　 @see net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination 汉字转拼音
 *  城市列表保存到本地数据库
 *  目前提供 包括 热门城市 ，定位城市， 全部城市列表
 * </pre>
 */

public class SetLocationCityActivity extends BaseActivity {
    @ViewInject(R.id.top_left)
    private TextView top_left;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_center)
    private TextView top_center;
    @ViewInject(R.id.lv_voip_contact)
    private ListView listview;
    // 城市列表相关数据
    private LocationCityAdapter adapter;
    /**
     * Raw list shared by both loading paths and the adapter. After loading, index 0 is the located
     * city (type 0), indexes 1 to 13 are the hot cities (type 1), and the full city list (type 2)
     * follows.
     */
    private List list;
    @ViewInject(R.id.iv_center)
    private ImageView iv_center;
    @ViewInject(R.id.indexScrollerBar)
    private QuickAlphabeticBar mQuickAlphabeticBar;
    private LocationService locationService;
    /**
     * Set only in onServiceConnected, so it is filled before either load path uses it for the
     * first entry.
     */
    private String cityName;

    /**
     * Fixed names that getHotCityList turns into type-1 entries, shown in this order.
     */
    private String[] hotCity = {"北京市", "上海市", "广州市", "深圳市", "武汉市", "天津市",
            "重庆市", "成都市", "厦门市", "昆明市", "杭州市", "西安市", "三亚市"};

    /**
     * 初始化界面并绑定定位服务
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_location_city_activity);
        ViewUtils.inject(context);
        setView();
        list = new ArrayList();
        mQuickAlphabeticBar.init(context);
        mQuickAlphabeticBar.setListView(listview);
        // Before the first layout pass getHeight normally returns 0; the layout listener added in
        // setListener supplies the measured height later.
        mQuickAlphabeticBar.setHight(mQuickAlphabeticBar.getHeight());
        mQuickAlphabeticBar.setVisibility(View.VISIBLE);
        setListener();
        listview.setBackgroundResource(R.color.main_deep_bg);
        Intent intent = new Intent();
        // The service is found by this action plus the package name. The package makes the intent
        // explicit, which bindService requires for service intents on current Android.
        intent.setAction(LocationService.TAG);
        intent.setPackage(getPackageName());
        // Bound through the application context, so onDestroy must unbind through the same
        // context. BIND_AUTO_CREATE starts the service if needed, and the list is built only in
        // onServiceConnected.
        context.getApplicationContext().bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化信息
     */
    private void setView() {
        top_center.setText("选择城市");
        top_left.setVisibility(View.VISIBLE);
    }

    /**
     * 为控件添加相关事件
     */
    private void setListener() {
        ViewTreeObserver vto = mQuickAlphabeticBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the height is pushed only once, after the first layout
                // gives the bar its measured size.
                mQuickAlphabeticBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mQuickAlphabeticBar.setHight(mQuickAlphabeticBar.getHeight());
            }
        });
    }

    /**
     * Network path, used only when the database holds no cities. It fetches the full list,
     * attaches pinyin, sorts, stores the result locally and builds the displayed list. The
     * iv_center animation runs until success or requestEnd hides it.
     */
    private void getCities() {
        AnimeUtil.startImageAnimation(iv_center);
        NewWebAPI.getNewInstance().getWebRequest("/Citys.aspx?call=getCitys&cache=cache&cacheTime=9999999&cacheKey=com_city", new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                iv_center.setVisibility(View.GONE);
                // An empty response and a non-200 code each only show a toast; the list and
                // adapter stay unchanged.
                if (Util.isNull(result)) {
                    Util.show("网络错误，请重试！");
                } else {
                    JSONObject json = JSON.parseObject(result.toString());
                    if (200 != json.getIntValue("code")) {
                        Util.show(json.getString("message"));
                    } else {
                        ArrayList<CityInfo> theList = new ArrayList<CityInfo>();
                        String content = json.getJSONArray("list").toJSONString();
                        List<CityInfo> mlist = JSON.parseArray(content, CityInfo.class);
                        // Cleared before refilling so a repeated success does not duplicate
                        // entries.
                        list.clear();
                        for (int i = 0; i < mlist.size(); i++) {
                            CityInfo cityInfo = mlist.get(i);
                            // Type 2 marks full-list entries, as opposed to 0 for the located city
                            // and 1 for hot cities.
                            cityInfo.setCity_type(2);
                            String fullSpell = "";
                            try {
                                // This name gets a fixed upper-case spelling instead of the
                                // converter's output. If conversion throws, fullSpell stays empty
                                // and that city sorts ahead of all others.
                                if (cityInfo.getAreaName().equals("重庆市")) {
                                    fullSpell = "chongqingshi".toUpperCase();
                                } else {
                                    fullSpell = ToPinYin.getPinYin(cityInfo.getAreaName());
                                }
                            } catch (BadHanyuPinyinOutputFormatCombination e) {
                                e.printStackTrace();
                            }

                            cityInfo.setPinyin(fullSpell);
                            theList.add(cityInfo);
                        }

                        // Ascending String.compareTo on the spelling, which is case-sensitive, so
                        // spellings must share a case to come out alphabetical.
                        Collections.sort(theList, new Comparator<CityInfo>() {
                            @Override
                            public int compare(final CityInfo entity1, final CityInfo entity2) {

                                return entity1.getPinyin().compareTo(entity2.getPinyin());
                            }
                        });
                        try {
                            // Saved after sorting so the next visit can load from the database in
                            // onServiceConnected. A save failure is only logged, and the list is
                            // still shown.
                            DbUtils.create(App.getContext()).saveBindingIdAll(theList);//存入数据库
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        list.addAll(theList);
                        // Inserting at index 0 twice puts the hot cities before the full list,
                        // then the located city before both.
                        list.addAll(0, getHotCityList());//加入热门
                        CityInfo cityInfo = new CityInfo();
                        cityInfo.setAreaName(cityName);
                        cityInfo.setCity_type(0);
                        list.add(0, cityInfo);
                        // 实例化自定义适配器
                        adapter = new LocationCityAdapter(context, list,
                                mQuickAlphabeticBar);
                        // 给ListView绑定适配器
                        listview.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void requestEnd() {
                super.requestEnd();
                iv_center.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a fresh list on each call; its entries carry only a name and type 1, with no pinyin.
     */
    private List getHotCityList() {
        List mlist = new ArrayList();
        for (int i = 0; i < hotCity.length; i++) {
            CityInfo info = new CityInfo();
            info.setAreaName(hotCity[i]);
            info.setCity_type(1);
            mlist.add(info);
        }
        return mlist;
    }

    //用于服务
    private ServiceConnection locationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works while the service runs in this process and returns its own
            // binder class.
            LocationService.LocationBinder locationBinder = (LocationService.LocationBinder) service;
            locationService = locationBinder.getService();

            if (!Util.isNull(LocationService.getCity())) {//判断保存定位的城市名
                cityName = LocationService.getCity();
            }
            if (Util.isNull(cityName)) {//如果定位失败，定义默认城市。
                cityName = "成都市";
            }
            // Set on every connection, so code reading Configs.city gets the located or default
            // city even if the list load fails.
            Configs.city = cityName;//设置全局数据
            try {//数据库检索
                List<CityInfo> findAll = DbUtils.create(App.getContext()).findAll(CityInfo.class);
                // Any stored row counts as a full cache. The rows are used in the order findAll
                // returns them and are not re-sorted here.
                if (findAll != null && findAll.size() > 0) {//如果存在
                    //添加全部城市、热门城市和定位城市
                    list.addAll(findAll);
                    list.addAll(0, getHotCityList());
                    CityInfo cityInfo = new CityInfo();
                    cityInfo.setAreaName(cityName);
                    cityInfo.setCity_type(0);
                    list.add(0, cityInfo);
                    // 实例化自定义适配器
                    adapter = new LocationCityAdapter(context, list, mQuickAlphabeticBar);
                    // 给ListView绑定适配器
                    listview.setAdapter(adapter);
                } else {//不存在请求网络
                    getCities();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Must use the same context that bound the connection in onCreate.
        context.getApplicationContext().unbindService(locationServiceConnection);
        super.onDestroy();
    }
}
