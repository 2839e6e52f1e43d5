/*
 * Runs a one-to-one or group chat screen on the EC chat SDK. It reads the peer from the launching
 * intent, records the conversation in local chat history, and loads stored and unread messages on
 * worker threads into one shared message list that the list view's adapter shows. Text, image,
 * file and voice messages go out through ECChatManager, and each successful send writes a record
 * through IMDao; sent texts and voice clips are also appended to the shown list. Incoming pushes
 * reach onPushMessage once onResume registers the callback (onDestroy clears it), and are
 * converted by type, stored and appended. Permission-gated actions (call, camera, album, file,
 * location) run at once or later from onRequestPermissionsResult under the same request codes. On
 * destroy the peer's NearbyInfo row is saved or updated and a broadcast is sent.
 */
package com.calrotor.ydacommunity.activity.friends;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.IMChatHistory;
import com.IMDao;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.MapUtils.Utils;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.RongXin.DemoUtils;
import com.calrotor.ydacommunity.activity.RongXin.Ui.BaseIMActivity;
import com.calrotor.ydacommunity.activity.RongXin.Ui.chatting.IMChattingHelper;
import com.calrotor.ydacommunity.activity.RongXin.VoIPCallActivity;
import com.calrotor.ydacommunity.activity.RongXin.adapter.MessageChatAdapter;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.ChatHistory;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.TeamInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.service.NoAnswerServie;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.FileAccessor;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.PermissionManager;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;
import com.calrotor.ydacommunity.view.dialog.CustomFriendDialog;
import com.calrotor.ydacommunity.view.dialog.CustomProgressDialog;
import com.calrotor.ydacommunity.view.dialog.CustomVoicePop;
import com.calrotor.ydacommunity.view.smilies.SmiliesWindowBuilder;
import com.calrotor.ydacommunity.view.uploadpics.AlbumUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友聊天
 */
@ContentView(R.layout.community_friends_chat_activity)
public class FriendChatActivity extends BaseIMActivity implements IMChattingHelper.OnMessageReportCallback {

    /**
     * Back arrow; clickview finishes the screen, which runs the persistence in onDestroy.
     */
    @ViewInject(R.id.top_left)
    private TextView top_left;

    @ViewInject(R.id.top_center)
    private TextView top_center;

    /**
     * Right-hand title action; getIntentDate picks its icon and click opens group info for groups
     * or the friend dialog otherwise.
     */
    @ViewInject(R.id.top_right)
    private TextView top_right;

    /**
     * Message input; besides typing, the location listener can fill it with a place text.
     */
    @ViewInject(R.id.et_chat)
    private EditText et;//发送信息框

    /**
     * Chat list; initAdapter binds it to the shared message list and also stores it as listview.
     */
    @ViewInject(R.id.lv_send_message)
    private ListView lv_send_message;//聊天列表

    /**
     * Extra-tools panel; every path that opens it hides the smilies window, and the reverse also
     * holds, so at most one of the two is visible after any click.
     */
    @ViewInject(R.id.ll_other)
    private View ll_other;//其他工具b

    /**
     * Hidden at startup by provisionalHidView and not shown again anywhere in this class.
     */
    @ViewInject(R.id.fileviwe)
    private View fileviwe;

    /**
     * Smilies panel, filled by SmiliesWindowBuilder in onCreate and toggled by the smilies button.
     */
    @ViewInject(R.id.smilies_window)
    private View smilies_window;//聊表情弹窗

    @ViewInject(R.id.iv_center)
    private ImageView iv_center;

    @ViewInject(R.id.iv_chat_smilies)
    private ImageView iv_chat_smilies;//聊天底部工具b

    @ViewInject(R.id.ll_below)
    private View ll_below;

    /**
     * Row holding the hold-to-talk button; visible only in voice input mode.
     */
    @ViewInject(R.id.ll_b_chat)
    private View ll_b_chat;

    @ViewInject(R.id.ll_et_chat)
    private View ll_et_chat;

    /**
     * Hold-to-talk button; its touch events drive recording in onTouch, and its label is swapped
     * by setVoiceButtomState.
     */
    @ViewInject(R.id.b_chat)
    private Button b_chat;

    /**
     * Voice-mode switch; it and iv_key are toggled as a pair so that exactly one of them is
     * visible.
     */
    @ViewInject(R.id.iv_voice)
    private View iv_voice;

    @ViewInject(R.id.rg_smilies)
    private RadioGroup rg_smilies;

    @ViewInject(R.id.vp_smilies)
    private ViewPager vp_smilies;

    @ViewInject(R.id.iv_key)
    private View iv_key;

    /**
     * Send button; in keyboard mode it is shown only when the input already holds text.
     */
    @ViewInject(R.id.tv_chat_send)
    private TextView tv_chat_send;

    /**
     * Hint over the list; any scroll state change hides it (listener set in onResume).
     */
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;

    /**
     * Call row; hidden for groups in getIntentDate.
     */
    @ViewInject(R.id.ll_callphone)
    private View ll_callphone;

    @ViewInject(R.id.top_right_shoppopu)
    private ImageView checkGroupInfo;//群组详情查看按钮

    /**
     * Used to force the soft keyboard open on touch or focus and to close it when a panel opens.
     */
    private InputMethodManager imm;

    /**
     * Created lazily by registerReceiver and unregistered in onDestroy only if it was created.
     */
    private InternalReceiver internalReceiver;

    private boolean isOnline = false;

    /**
     * Starts true and only isFriend() can set it to false; every gated action checks "!isRecord ||
     * isFriend", so while this stays true the gate always passes.
     */
    private boolean isFriend = true;//是否是好友

    private String groupid = "";

    /**
     * Built in initLocation during onCreate; startLocation and stopLocation assume it is already
     * set.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Peer account and send target; empty until getIntentDate, and any "g" in it marks a group.
     */
    public String voipAccount = "";
    /**
     * Title shown for the peer, chosen by the fallback chain in getIntentDate.
     */
    public String voipName = "";
    public String headpic = "";

    public boolean isGroup = false;

    /**
     * Assigned only in handleSendVoidMessage on a press of the talk button; the release handler
     * and sendvoice use it, so they need a press to have happened first. Text, file and image
     * sends use their own local manager instead.
     */
    ECChatManager manager;
    /**
     * Created with the activity on the main thread, so its messages run there; message 1234
     * refreshes the list.
     */
    private MyHanlder myHanlder = new MyHanlder(this);

    /**
     * Returns the instance most recently stored in the static context by onCreate, cast back to
     * this class.
     */
    public static FriendChatActivity getActivity() {
        return (FriendChatActivity) context;
    }

    /**
     * Static, set to the newest instance in onCreate; used as the Context for dialogs, toasts,
     * intents and permission checks, including from SDK callbacks.
     */
    static Context context;

    /**
     * Defaults to "2" but getIntentDate replaces it with the extra plus "", so a missing extra
     * becomes the text "null".
     */
    String from = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be injected before any field is touched, the message list must
        // exist before initAdapter wraps it, and getIntentDate must set voipAccount before history
        // is loaded.
        super.onCreate(savedInstanceState);
        context = this;
        // Binds the annotated view fields and the click, touch and focus handlers of this class to
        // the layout set by @ContentView.
        ViewUtils.inject((Activity) context);
        chatMessageList = new ArrayList<>();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法
        provisionalHidView();
        initAdapter();
        getIntentDate();
        initLocation();
        // History and unread messages are loaded only when a peer account was resolved; a "text"
        // extra is then sent straight to that peer as a forwarded message.
        if (!Util.isNull(voipAccount)) {
            getHistoricalRecord(voipAccount);
            getofflinemessage(voipAccount);
            if (getIntent().hasExtra("text")) {// 转发来的消息
                handleSendTextMessage(getIntent().getStringExtra("text"), voipAccount);
            }
        }
        SmiliesWindowBuilder.setWindowListener(this, et, tv_chat_send);
        SmiliesWindowBuilder.buidSmiliesWindow(this, rg_smilies, vp_smilies, et);
        // Listens for the three listed actions; the receiver forwards each intent to
        // handleReceiver, which does nothing in this class.
        registerReceiver(new String[]{
                "com.yuntonxun.ecdemo.ACTION_GROUP_DEL",
                "com.yuntongxun.ecdemo_chat_state",
                "com.yuntongxun.ecdemo_chat_edit_foucs"});
    }

    private void provisionalHidView() {
        // Keeps the file view hidden from the first frame.
        fileviwe.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // The adapter and the list view share chatMessageList, so adding to it and calling
        // notifyDataSetChanged is how new messages appear.
        adapter = new MessageChatAdapter(context, chatMessageList, picList, info);
        listview = lv_send_message;
        lv_send_message.setAdapter(adapter);
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null fix only shows a toast and leaves the client running; a non-null one, even a
            // failed one, reaches stopLocation below.
            if (null != loc) {
                //解析定位结果
                StringBuffer sb = new StringBuffer();
                // Error code 0 is success; the long text built from the fix is only logged, and
                // only province, city and district are used afterwards.
                if (loc.getErrorCode() == 0) {
                    sb.append("定位成功" + "\n");
                    sb.append("定位类型: " + loc.getLocationType() + "\n");
                    sb.append("经    度    : " + loc.getLongitude() + "\n");
                    sb.append("纬    度    : " + loc.getLatitude() + "\n");
                    sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
                    sb.append("提供者    : " + loc.getProvider() + "\n");

                    sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
                    sb.append("角    度    : " + loc.getBearing() + "\n");
                    // 获取当前提供定位服务的卫星个数
                    sb.append("星    数    : " + loc.getSatellites() + "\n");
                    sb.append("国    家    : " + loc.getCountry() + "\n");
                    sb.append("省            : " + loc.getProvince() + "\n");
                    sb.append("市            : " + loc.getCity() + "\n");
                    sb.append("城市编码 : " + loc.getCityCode() + "\n");
                    sb.append("区            : " + loc.getDistrict() + "\n");
                    sb.append("区域 码   : " + loc.getAdCode() + "\n");
                    sb.append("地    址    : " + loc.getAddress() + "\n");
                    sb.append("兴趣点    : " + loc.getPoiName() + "\n");
                    //定位完成的时间
                    sb.append("定位时间: " + Utils.formatUTC(loc.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + loc.getErrorCode() + "\n");
                    sb.append("错误信息:" + loc.getErrorInfo() + "\n");
                    sb.append("错误描述:" + loc.getLocationDetail() + "\n");
                }
                sb.append("回调时间: " + Utils.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
                //解析定位结果，
                String result = sb.toString();
                Log.e("定位结果", "" + result);
                // Each part is joined with "", so none of the three is ever null; the input is
                // filled only if all three are non-empty, as "我在：" followed by province, city and
                // district run together.
                Province = loc.getProvince() + "";
                City = loc.getCity() + "";
                District = loc.getDistrict() + "";
                if (!TextUtils.isEmpty(Province) && !TextUtils.isEmpty(City) && !TextUtils.isEmpty(District))
                    et.setText("我在：" + Province + City + District);
                // The option asks for continuous fixes every 2000 ms, so stopping after the first
                // callback makes one tap produce one result.
                stopLocation();
            } else {
                Util.show("定位失败！");
                Log.e("定位失败", "loc is null");
            }
        }
    };

    /**
     * 获取intent数据给组装数据
     */
    private void getIntentDate() {
        // Runs once from onCreate; a null info extra leaves voipAccount empty, so onCreate loads
        // no messages and the title stays blank.
        top_left.setVisibility(View.VISIBLE);
        top_right.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        info = (NearbyInfo) intent.getSerializableExtra("info");
        from = intent.getStringExtra("from") + "";
        Log.e("from", "from" + from);
        Log.e("NearbyInfo", "NearbyInfo" + info);
        if (null != info) {
            // Adding "" turns a null account into the text "null", which is what the next check
            // compares against; finish() only schedules closing and the method returns normally.
            voipAccount = info.getVoipAccount() + "";
            if (voipAccount.equals("null")) {
                finish();
                Log.e("获取聊天对象账户", "voipAccount 未空");
            } else {
                ChatHistory chatHistory = new ChatHistory();
                chatHistory.setVoipAccount(voipAccount);

                // Any "g" anywhere in the account counts as a group: the call row is hidden and
                // member avatars are fetched for the adapter.
                if (voipAccount.indexOf("g") != -1) {//判断是否为群
                    isGroup = true;
                    ll_callphone.setVisibility(View.GONE);
                    getAllUserFace(voipAccount);
                    chatHistory.setName(info.getName());
                    chatHistory.setUserface(info.getUserFace());
                }
                // Name fallback: remark, then nickname, then name, then Util.getNo_pUserId of the
                // name, then of the user id, each tried only when Util.isNull accepts the one
                // before.
                voipName = info.getUserRemark();//昵称
                if (Util.isNull(voipName)) {
                    voipName = info.getNickName();
                    if (Util.isNull(voipName)) {
                        voipName = info.getName();
                        if (Util.isNull(voipName)) {
                            voipName = Util.getNo_pUserId(info.getName());
                            if (Util.isNull(voipName)) {
                                voipName = Util.getNo_pUserId(info.getUserId());
                            }
                        }
                    }
                }
                // This overwrites the group name and avatar set above, so for groups the history
                // row also ends up with voipName and headpic.
                chatHistory.setName(voipName);
                headpic = info.getUserFace() + "";
                chatHistory.setUserface(headpic);
                chatHistory.setMyselfvoipAccount(UserData.getUser().getVoipAccount());

                top_center.setText(voipName);
                Log.e("插入数据", "LL" + chatHistory.getVoipAccount());
                // Records the conversation in the local chat history each time the screen opens
                // with a valid account.
                IMChatHistory.insert(chatHistory);
                Log.e("历史聊天记录", IMChatHistory.queryAll().size() + "KK");

                for (int i = 0; i < IMChatHistory.queryAll().size(); i++) {
                    Log.e("账户id", IMChatHistory.queryAll().get(i).getVoipAccount() + "~~~");
                }
                // Groups get the topic icon on the right action and friends get the settings icon,
                // matching what click does for top_right.
                if (isGroup) {
                    Log.e("是否是组", "" + isGroup);
                    top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_chat_top, 0);
                } else {
                    Log.e("是否是组", "" + isGroup);
                    top_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.community_menu_set, 0);
                }

            }
        }
    }

    /**
     * 初始化定位，添加监听器等
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationOption = getDefaultOption();
        // The option is applied here and again in startLocation; the listener attached next
        // receives every fix until stopLocation runs.
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy mode with address lookup enabled, since the listener reads province, city
        // and district; 30000 ms network timeout, 2000 ms interval, continuous rather than single
        // fixes, Wi-Fi scan and cache on.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // Called on the class, so the HTTPS protocol setting is static and applies to every client
        // in the process rather than only to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选，
        // 设置网络请求的协议（http或者https）
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * Reached directly when location permission is already granted or from request code 500; the
     * fix ends up in the input box through locationListener.
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    @OnClick({R.id.top_left})
    private void clickview(View v) {
        // Only the back arrow is bound here; finishing runs onDestroy, which saves the peer row.
        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The callback is set on every resume and cleared in onDestroy, so pushes for this screen
        // arrive only while it is resumed or in the background but not yet destroyed.
        super.onResume();
        IMChattingHelper.setOnMessageReportCallback(this);
        // listview is set in initAdapter, which onCreate runs before any resume.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                tv_hint.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * Filled by locationListener from the latest fix.
     */
    String Province, City, District;

    /**
     * Pixel offset from the talk button's top edge; a finger further up than this marks the
     * recording as discarded.
     */
    final int CANCLE_DANSTANCE = -60;

    /**
     * 录音按钮事件
     *
     * @param v
     * @param event
     * @return
     */
    @OnTouch({R.id.b_chat})
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true in every case so the button keeps receiving the move and up events of the
        // same gesture.
        if (AnimeUtil.checkMyOnline()) {
            if (!isRecord || isFriend) {
                // The button's screen position is re-read on each event, so mTouchStartY is the
                // button's top edge, not where the finger went down; with the top at 1500 px and
                // the finger at 1420 px, the distance is -80, which is below -60.
                v.getLocationOnScreen(location);//获取当前控件在屏幕的位置

                int mTouchStartY = location[1];

                setVoiceButtomState(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The popup is built on the first press and reused after that.
                        if (voiceDialog == null) {
                            voiceDialog = new CustomVoicePop(context);
                        }
                        voiceDialog.show();
                        voiceDialog.starTime();
                        // A press sends unless a move cancels it.
                        isCancle = true;
                        // Recording starts at once into a new voice message, and the move events
                        // below only decide whether it is sent on release.
                        handleSendVoidMessage(voiceDialog);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stopping is asynchronous; the completion callback reads the popup timer
                        // as "minutes:seconds", so "0:01" is too short and returns without
                        // sending, while "0:05" stops the timer and goes on to sendVoiceInfo.
                        manager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                            @Override
                            public void onRecordingComplete() {
                                Log.e("isCancle", "KKKKK" + isCancle);
                                if (null != voiceDialog) {
                                    Log.e("时间", "!!!!!1" + voiceDialog.gettime());
                                    String[] time = voiceDialog.gettime().split(":");
                                    int feng = Integer.parseInt(time[0]);
                                    int miao = Integer.parseInt(time[1]);
                                    if (feng == 0 && miao < 2) {
                                        voiceDialog.tooShort();
                                        return;
                                    } else {
                                        voiceDialog.stopTime();
                                    }
                                }

                                // Reads the field as it was last set by the move handler, after
                                // ACTION_DOWN reset it to true.
                                sendVoiceInfo(voiceDialog, isCancle);
                            }
                        });
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int mDistance = (int) (event.getRawY() - mTouchStartY);

                        Log.e("移动距离", mDistance + "");
                        // A distance below -60 (more than 60 px above the button's top) clears
                        // isCancle, so sendVoiceInfo discards the recording. Anything else sets
                        // it, and the recording is sent. ACTION_DOWN sets it again.
                        if (mDistance < CANCLE_DANSTANCE) {
                            isCancle = false;
                        } else {
                            isCancle = true;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                Util.show("对方不是好友！");
            }
        } else {
            Util.show("连接服务器失败！");
        }
        return true;
    }

    private void setVoiceButtomState(MotionEvent event) {
        // Only down and up change the label; other actions leave it as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                b_chat.setText("松开结束");
                break;
            case MotionEvent.ACTION_UP:
                b_chat.setText("按住说话");
                break;
            default:
                break;
        }
    }

    /**
     * Reused buffer that getLocationOnScreen fills with x and y.
     */
    int[] location = new int[2];
    CustomVoicePop voiceDialog;
    /**
     * true means the recording is sent on release and false discards it; set on every press and
     * every move.
     */
    boolean isCancle = false;
    boolean istooShort = false;

    /**
     * Parameters shadow the fields of the same names; a kept recording is sent through sendvoice
     * using the voicemessage built on the press.
     */
    private void sendVoiceInfo(CustomVoicePop voiceDialog, boolean isCancle) {
        if (isCancle) {
            sendvoice();
            voiceDialog.onSend();
        } else {
            voiceDialog.cancelSend();
        }
    }

    /**
     * 输入框触摸显示软键盘
     *
     * @param v     控件本身
     * @param event 事件
     * @return 不消耗事件
     */
    @OnTouch({R.id.et_chat})
    public boolean onEditTaouch(View v, MotionEvent event) {
        // Returns false so the EditText still handles the touch itself (cursor and focus); the
        // panels close only when the keyboard actually shows, so the two never overlap.
        boolean bool = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);//输入法显示控制，true 显示，否则取消显示
        if (bool) {
            smilies_window.setVisibility(View.GONE);
            ll_other.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 输入框获取焦点显示软键盘
     *
     * @param v       被选中控件
     * @param hasFoucs 焦点
     */
    @OnFocusChange({R.id.et_chat})
    public void onFocusChange(View v, boolean hasFoucs) {
        // Only gaining focus does anything; losing focus leaves the keyboard and panels alone.
        if (hasFoucs) {
            boolean bool = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);//输入法显示控制，true 显示，否则取消显示
            if (bool) {
                smilies_window.setVisibility(View.GONE);
                ll_other.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击事件的处理
     *
     * @param v 被点击控件
     */
    @OnClick({R.id.top_right, R.id.iv_picture, R.id.iv_key, R.id.tv_chat_send, R.id.iv_chat_other,
            R.id.iv_photo, R.id.iv_chat_phone, R.id.iv_files, R.id.iv_voice, R.id.iv_location, R.id.iv_chat_smilies})
    public void click(final View v) {
        // Every send path here checks AnimeUtil.checkMyOnline first and then the friend gate,
        // except the call and location buttons, which only ask for permission.
        switch (v.getId()) {
            // Voice mode hides the input row and send button, shows the hold-to-talk row and
            // closes the extra panel.
            case R.id.iv_voice://语音按钮
                iv_voice.setVisibility(View.GONE);
                iv_key.setVisibility(View.VISIBLE);
                ll_et_chat.setVisibility(View.GONE);
                et.setVisibility(View.GONE);
                tv_chat_send.setVisibility(View.GONE);
                ll_b_chat.setVisibility(View.VISIBLE);
                b_chat.setVisibility(View.VISIBLE);
                tv_chat_send.setVisibility(View.GONE);
                if (ll_other.getVisibility() == View.VISIBLE) {
                    ll_other.setVisibility(View.GONE);
                }
                break;

            case R.id.top_right:
                // 群聊：打开群组信息（退出话题时返回 100）
                if (isGroup) {
                    startActivityForResult(new Intent(context, GroupInfoperationActivity.class).putExtra("info", info), 100);
                    break;
                }
                // For a friend, the dialog gets the peer's NearbyInfo; nothing here reacts to its
                // result.
                CustomFriendDialog dialog = new CustomFriendDialog(context, info);
                dialog.show();
                break;

            case R.id.iv_picture://照片列表选择
                if (AnimeUtil.checkMyOnline()) {
                    if (!isRecord || isFriend) {
                        // The code treats 0 from checkPress as already granted; otherwise the
                        // album opens later from request code 300 in onRequestPermissionsResult.
                        int isPermission = new PermissionManager().checkPress(new
                                String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 300, context);
                        if (isPermission == 0) {
                            AlbumUtil.gotoAlbum((Activity) context, null, 0);
                        }
                    } else {
                        Util.show("对方不是好友！");
                    }
                } else {
                    Util.show("连接服务器失败！");
                }

                break;

            // Keyboard mode restores the input row; the send button comes back only if text was
            // left in the box.
            case R.id.iv_key://键盘按钮
                iv_voice.setVisibility(View.VISIBLE);
                iv_key.setVisibility(View.GONE);
                ll_et_chat.setVisibility(View.VISIBLE);
                et.setVisibility(View.VISIBLE);
                ll_b_chat.setVisibility(View.GONE);
                b_chat.setVisibility(View.GONE);
                if(!et.getText().toString().equals("")){
                    tv_chat_send.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_chat_smilies://表情按钮
                // The toggle runs when the button animation ends: closing is a simple hide, while
                // opening also hides the keyboard and the extra panel; the list is then scrolled
                // to the bottom.
                AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void repeat() {

                    }

                    @Override
                    public void end() {
                        if (smilies_window.getVisibility() == View.VISIBLE) {
                            smilies_window.setVisibility(View.GONE);
                        } else {
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);//隐藏软键盘
                            smilies_window.setVisibility(View.VISIBLE);
                            ll_other.setVisibility(View.GONE);
                        }
                        setListBottom();
                    }
                });
                break;

            case R.id.iv_chat_other://其他功能按钮
                AnimeUtil.startAnimation(context, v, R.anim.small_2_big, new AnimeUtil.OnAnimEnd() {
                    @Override
                    public void start() {

                    }

                    @Override
                    public void end() {
                        // Same toggle as the smilies panel, and if voice mode is on it also
                        // switches back to the keyboard layout so the extra panel sits under the
                        // input row.
                        if (ll_other.getVisibility() == View.VISIBLE) {
                            ll_other.setVisibility(View.GONE);
                        } else {
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);//隐藏软键盘
                            smilies_window.setVisibility(View.GONE);
                            ll_other.setVisibility(View.VISIBLE);
                        }
                        if (b_chat.getVisibility() == View.VISIBLE) {
                            b_chat.setVisibility(View.GONE);
                            ll_b_chat.setVisibility(View.GONE);
                            ll_et_chat.setVisibility(View.VISIBLE);
                            et.setVisibility(View.VISIBLE);
                            iv_key.setVisibility(View.GONE);
                            iv_voice.setVisibility(View.VISIBLE);
                        }
                        setListBottom();
                    }

                    @Override
                    public void repeat() {

                    }
                });
                break;

            case R.id.tv_chat_send://发送按钮
                if (AnimeUtil.checkMyOnline()) {
                    if (!isRecord || isFriend) {
                        // The box is cleared right away, before the SDK reports the outcome of the
                        // send.
                        final String value = et.getText().toString();
                        handleSendTextMessage(value, voipAccount);
                        et.setText("");
                    } else {
                        Util.show("对方不是好友！");
                    }
                } else {
                    Util.show("连接服务器失败！");
                }
                break;

            case R.id.iv_photo://照相
                if (AnimeUtil.checkMyOnline()) {
                    if (!isRecord || isFriend) {
                        // Both camera and storage are requested under code 200, and
                        // onRequestPermissionsResult takes the picture from that same code.
                        int cameraPermission = new PermissionManager().checkPress(new
                                String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200, context);
                        if (cameraPermission == 0) {
                            takePicture(this);
                        }
                    } else {
                        Util.show("对方不是好友！");
                    }
                } else {
                    Util.show("连接服务器失败！");
                }
                break;

            case R.id.iv_chat_phone:
                // No online or friend check here; a granted permission calls at once, otherwise
                // code 100 calls later.
                int callPermission = new PermissionManager().checkPress(new
                        String[]{Manifest.permission.CALL_PHONE}, 100, context);
                if (callPermission == 0) {
                    gocallphone();
                }
                viewpermis = v;
                break;

            case R.id.iv_files:
                if (AnimeUtil.checkMyOnline()) {
                    if (!isRecord || isFriend) {
                        // Reading storage for file picking uses request code 400.
                        int filePermission = new PermissionManager().checkPress(new
                                String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 400, context);
                        if (filePermission == 0) {
                            onSelectFile();
                        }
                    } else {
                        Util.show("对方不是好友！");
                    }
                } else {
                    Util.show("连接服务器失败！");
                }
                break;

            case R.id.iv_location:
                // Fine location under code 500; the fix lands in the input box, not in a sent
                // message.
                int locationPermission = new PermissionManager().checkPress(new
                        String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 500, context);
                if (locationPermission == 0) {
                    startLocation();
                }
                break;

        }
    }

    /**
     * Holds the call button view from the most recent call click.
     */
    public View viewpermis;

    public void gocallphone() {
        // Builds an outgoing voice call for VoIPCallActivity from info, so info must be set; the
        // extra keys are the strings that activity is given here.
        Intent intent = new Intent();
        // 调用点呼叫的时候置为呼出状态
        intent.setClass(context, VoIPCallActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", info.getName());
        intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", info.getVoipAccount());
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VOICE);
        intent.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
        startActivity(intent);
    }

    /**
     * 聊天记录list调到最底部
     */
    private void setListBottom() {
        // Posted so it runs after the list has laid out the data just added.
        lv_send_message.post(new Runnable() {
            @Override
            public void run() {
                // 滑动到底部
                lv_send_message
                        .setSelection(lv_send_message.getBottom());
            }
        });
    }

    /**
     * 返回键监听
     *
     * @param keyCode 按键
     * @param event   事件
     * @return 消费事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // When a panel is open, back only closes the panels; super is skipped, so the screen does
        // not close on this press.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (smilies_window.getVisibility() == View.VISIBLE || ll_other.getVisibility() == View.VISIBLE)) {
            smilies_window.setVisibility(View.GONE);
            ll_other.setVisibility(View.GONE);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // The receiver and callback are released before the database work so no late broadcast or
        // push reaches a dying screen.
        if (internalReceiver != null) {
            unregisterReceiver(internalReceiver);
        }
        IMChattingHelper.setOnMessageReportCallback(null);
        try {
            // Looks up the row for this user and this peer; info must be non-null here.
            final NearbyInfo savedInfo = DbUtils.create(App.getContext()).findFirst
                    (Selector.from(NearbyInfo.class)
                            .where("myUserId", "=", UserData.getUser().getUserId())
                            .and("voipAccount", "=", info.getVoipAccount()));
            if (null == savedInfo) {
                // First chat with this peer: the whole info, stamped with the current time, is
                // saved on a worker.
                info.setLoginTime(Configs.getNowTime());
                Util.asynTask(new IAsynTask() {
                    @Override
                    public void updateUI(Serializable runData) {
                    }

                    @Override
                    public Serializable run() {
                        try {
                            DbUtils.create(App.getContext()).saveBindingId(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } else {
                // Known peer: the row takes the last message (set by handleSendTextMessage), an
                // unread count of 0 and the current time, and is updated on a worker.
                savedInfo.setMessage(info.getMessage());
                savedInfo.setNoRead(0);
                savedInfo.setLoginTime(Configs.getNowTime());
                Util.asynTask(new IAsynTask() {
                    @Override
                    public void updateUI(Serializable runData) {
                    }

                    @Override
                    public Serializable run() {
                        try {
                            DbUtils.create(App.getContext()).update(savedInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
            // Sent right after the writes are scheduled, without waiting for them.
            context.sendBroadcast(new Intent("com.yda.intent.im.recive"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 判断是否是好友
     */
    private void isFriend() {
        // Only a response with code "200" and message "0" marks the peer as not a friend; any
        // other response leaves isFriend unchanged.
        NewWebAPI.getNewInstance().isMyFriend(info.getUserId(), UserData.getUser().getUserId(), UserData.getUser()
                .getMd5Pwd(), new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
                if (map.get("code").equals("200") && map.get("message").equals("0")) {
                    isFriend = false;
                }
            }
        });
    }

    /**
     * 发送文字消息
     *
     * @param text   消息内容
     * @param userid 聊天对象id
     */
    public void handleSendTextMessage(final String text, final String userid) {
        Log.e("发送消息", "发送内容" + text + "发送id" + userid + "自己的id" + UserData.getUser().getVoipAccount());
        try {
            // From own account to userid, with the session id also userid; groups and single chats
            // use the same call, the target being the group or peer account.
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            msg.setFrom(UserData.getUser().getVoipAccount());
            msg.setTo(userid);
            msg.setSessionId(userid);
            //回话类型是单聊时 to为对方voip账号;回话类型是群聊时 to为群组号
            ECTextMessageBody msgBody = new ECTextMessageBody(text.toString());
            //设置消息体
            msg.setBody(msgBody);
            ECChatManager manager = ECDevice.getECChatManager();
            Log.e("ECChatManager", "ECChatManager" + (manager == null));
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    // A null message ends the callback with no record and no list update.
                    if (message == null) {
                        return;
                    } else {
                        Log.e("发送信息", message.toString() + "^^^^^" + error.toString());
                        // The code treats 171137 as a server timeout: it shows a toast and returns
                        // before any record is written.
                        if (error.errorCode == 171137) {
                            //提示请求超时或弹出自定义dialog提醒用户重发
                            Toast.makeText(context, "请求服务器超时", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        IMChatMessageDetail imChat = new IMChatMessageDetail();
                        imChat.setGroupSender(UserData.getUser().getVoipAccount());
                        imChat.setImState(1);
                        imChat.setReadStatus(1);
                        // Message type codes used across this class: 1 text, 2 file, 3 voice, 4
                        // image; onPushMessage maps received types to the same numbers.
                        imChat.setMessageType(1);
                        imChat.setMessageContent(text);

                        // Formats the send time as "yyyy-MM-dd HH:mm:ss", the same pattern the
                        // image and voice paths use.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = "";
                        try {
                            date = sdf.format(new Date());
                        } catch (Exception e) {
                        }
                        Log.e("现在时间", "" + date);

                        if (!Util.isNull(text)) {
                            info.setMessage(text);
                            // The list item is built from mGroupId, not from userid; the
                            // empty-to-"" check right after only affects the service extras, since
                            // detail already took mGroupId.
                            final IMChatMessageDetail detail = IMChatMessageDetail.getGroupItemMessage(1, 0, mGroupId);
                            detail.setMessageContent(text);
                            detail.setSender_voip(CCPConfig.VoIP_ID);
                            detail.setAccept_voip(mGroupId);
                            if (TextUtils.isEmpty(mGroupId)) {
                                mGroupId = "";
                            }
                            chatMessageList.add(detail);
                            // A NoAnswerServie start is requested for every sent text with
                            // mGroupId in all account extras except Accept_voip, which gets
                            // CCPConfig.VoIP_ID.
                            Intent intent = new Intent(FriendChatActivity.this, NoAnswerServie.class);
                            intent.putExtra("Sender_voip", mGroupId);
                            intent.putExtra("Accept_voip", CCPConfig.VoIP_ID);
                            intent.putExtra("mGroupId", mGroupId);
                            intent.putExtra("tosender", mGroupId);
                            startService(intent);
                            adapter.notifyDataSetChanged();
                            setListBottom();

                            // The list item is also saved through DbUtils on a worker, separate
                            // from the IMDao record written below.
                            Util.asynTask(new IAsynTask() {
                                @Override
                                public void updateUI(Serializable runData) {
                                }

                                @Override
                                public Serializable run() {
                                    try {
                                        DbUtils.create(App.getContext()).saveBindingId(detail);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            });
                        }

                        // Written for every successful send, even when the text was empty and no
                        // list item was added.
                        imChat.setCurDate(date);
                        Log.e("聊天对象 账户", "" + userid);
                        imChat.setChatobject(userid);
                        IMDao.insert(imChat);
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                    Log.e("上传信息附近", msgId + "^^^^^" + totalByte + "^^^^^" + progressByte);
                }
            });
        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
        }
    }

    /**
     * 发送文件消息
     *
     * @param imgInfo 消息信息
     */
    public void handleSendFileMessage(final IMChatMessageDetail imgInfo) {
        // Works only if the file at the given path exists; otherwise the method does nothing and
        // shows nothing.
        String fileName = new File(imgInfo.getFilePath()).getName();
        String fileUrl = imgInfo.getFilePath();
        File file = new File(fileUrl);
        if (file.exists()) {
            long length = file.length();
            Log.e("设置文件大小", "" + length);
            Log.e("消息图片", "文件名" + fileName + "!!!!!!!!路径" + fileUrl + "发送id" + voipAccount);
            if (new File(fileUrl).exists()) {
                Log.e("消息图片", "文件名 存在");
                ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
                msg.setTo(voipAccount);
                // 创建一个文件消息体，并添加到消息对象中
                ECFileMessageBody msgBody = new ECFileMessageBody();
                msgBody.setFileName(fileName);//设置文件名称
                Log.e("附件名", "" + fileName);
                // The extension is taken from the file name by DemoUtils; the length is read from
                // the file just before sending.
                msgBody.setFileExt(DemoUtils.getExtensionName(fileName));//设置文件扩展名
                Log.e("附件扩展名123456", "" + DemoUtils.getExtensionName(fileName));
                msgBody.setLocalUrl(fileUrl);//设置文件路径
                Log.e("附件本地路径", fileUrl);
                Log.e("附件长度", "" + length);
                msgBody.setLength(length);
                msg.setBody(msgBody);

                ECChatManager manager = ECDevice.getECChatManager();
                manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                    @Override
                    public void onSendMessageComplete(ECError error, ECMessage message) {
                        if (message == null) {
                            return;
                        } else {
                            Log.e("发送文件信息", message.toString() + "^^^^^" + error.toString());
                            if (error.errorCode == 171137) {
                                //提示请求超时或弹出自定义dialog提醒用户重发
                                Toast.makeText(context, "请求服务器超时", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Stored as type 2 with the caller's date and path; no list item is
                            // added, so the sent file does not appear in the list from this
                            // method.
                            IMChatMessageDetail imChat = new IMChatMessageDetail();
                            imChat.setGroupSender(UserData.getUser().getVoipAccount());
                            imChat.setImState(1);
                            imChat.setReadStatus(1);
                            imChat.setMessageType(2);
                            imChat.setCurDate(imgInfo.getCurDate());
                            imChat.setFilePath(fileUrl);
                            imChat.setChatobject(voipAccount);
                            IMDao.insert(imChat);
                        }
                    }

                    @Override
                    public void onProgress(String msgId, int totalByte, int progressByte) {
                        //   发送文件时回调此接口
                        Log.e("发送附件", totalByte + "^^^^^" + progressByte + "^^^^^" + msgId);
                    }
                });
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param imgInfo 消息信息
     */
    public void handleSendImageMessage(final IMChatMessageDetail imgInfo) {
        // Same flow as file sending but as an IMAGE message and without a length.
        String fileName = new File(imgInfo.getFilePath()).getName();
        String fileUrl = imgInfo.getFilePath();
        Log.e("消息图片", "文件名" + fileName + "!!!!!!!!路径" + fileUrl + "发送id" + voipAccount);
        if (new File(fileUrl).exists()) {
            Log.e("消息图片", "文件名 存在");
            //调用SDK发送图片消息
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
            msg.setTo(voipAccount);
            //文件消息
            ECImageMessageBody msgBody = new ECImageMessageBody();
            msgBody.setFileName(fileName);
            Log.e("文件扩展名122", DemoUtils.getExtensionName(fileName));
            msgBody.setFileExt(DemoUtils.getExtensionName(fileName));//设置文件扩展名
            Log.e("附件本地路径", fileUrl);
            msgBody.setLocalUrl(fileUrl);//设置文件路径
            msg.setBody(msgBody);

            ECChatManager manager = ECDevice.getECChatManager();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    if (message == null) {
                        return;
                    } else {
                        Log.e("发送信息", message.toString() + "^^^^^" + error.toString());
                        if (error.errorCode == 171137) {
                            //提示请求超时或弹出自定义dialog提醒用户重发
                            Toast.makeText(context, "请求服务器超时", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Stored as type 4 with the current time; like files, nothing is appended
                        // to the shown list here.
                        IMChatMessageDetail imChat = new IMChatMessageDetail();
                        imChat.setGroupSender(UserData.getUser().getVoipAccount());
                        imChat.setImState(1);
                        imChat.setReadStatus(1);
                        imChat.setMessageType(4);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = "";
                        try {
                            date = sdf.format(new Date());
                        } catch (Exception e) {
                        }
                        Log.e("现在时间", "" + date);
                        imChat.setCurDate(date);
                        imChat.setFilePath(fileUrl);
                        imChat.setChatobject(voipAccount);
                        IMDao.insert(imChat);
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                    //   发送文件时回调此接口
                }
            });
        }
    }


    /**
     * Built on each press of the talk button and sent on release if kept; a new press replaces it.
     */
    ECMessage voicemessage;

    /**
     * 发送语音信息
     */
    private void handleSendVoidMessage(CustomVoicePop voiceDialog) {
        // File name is the md5 of the current millisecond time plus ".amr", stored in
        // FileAccessor's voice folder; the same name is put in the message's user data.
        String mAmrPathName = DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";
        voicemessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
        voicemessage.setTo(voipAccount);
        voicemessage.setUserData(mAmrPathName);

        ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(FileAccessor.getVoicePathName(), mAmrPathName), 0);
        voicemessage.setBody(messageBody);

        manager = ECDevice.getECChatManager();

        // Amplitude updates drive the popup meter; the timeout callback is only logged.
        manager.startVoiceRecording(messageBody, new ECChatManager.OnRecordTimeoutListener() {
            @Override
            public void onRecordingTimeOut(long time) {
                Log.e("录制时间", "time" + time + "LL");
            }

            @Override
            public void onRecordingAmplitude(double amplitude) {
                Log.e("录制时语音振幅", "amplitude" + amplitude + "");
                voiceDialog.displayAmplitude(amplitude);
            }
        });
    }

    private void sendvoice() {
        // Uses the manager and voicemessage left by the last press; the completion callback does
        // not look at the error before reading the body.
        manager.sendMessage(voicemessage, new ECChatManager.OnSendMessageListener() {
            @Override
            public void onProgress(String s, int i, int i1) {

            }

            @Override
            public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {
                String voiceUrl = ((ECVoiceMessageBody) ecMessage.getBody()).getLocalUrl();
                Log.e("音频地址", "音频文件地址" + voiceUrl);
                IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessageReceived(ecMessage
                                .getMsgId(),
                        2, ecMessage.getBody().toString(), ecMessage.getTo());
                chatMessageDetail.setFilePath(voiceUrl);
                // The state is set to 2 and then to 1 below, so the stored state is 1.
                chatMessageDetail.setImState(2);
                chatMessageDetail.setMessageType(3);
                chatMessageDetail.setGroupSender(UserData.getUser().getVoipAccount());
                chatMessageDetail.setImState(1);
                chatMessageDetail.setReadStatus(1);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = "";
                try {
                    date = sdf.format(new Date());
                } catch (Exception e) {
                }
                Log.e("现在时间", "" + date);
                chatMessageDetail.setCurDate(date);
                chatMessageDetail.setChatobject(voipAccount);
                // Stored as type 3 and appended to the shown list with a refresh, but without
                // scrolling to the bottom.
                IMDao.insert(chatMessageDetail);
                chatMessageList.add(chatMessageDetail);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 消息状态更新返回
     *
     * @param error   错误信息
     * @param message 消息
     */
    @Override
    public void onMessageReport(ECError error, ECMessage message) {
    }

    @Override
    public void onPushMessage(String s, List<ECMessage> msgs) {
        // Each message is converted, stored through IMDao and collected, and the batch is appended
        // once at the end.
        List<IMChatMessageDetail> mylist = new ArrayList<IMChatMessageDetail>();
        for (int i = 0; i < msgs.size(); i++) {
            ECMessage msg = msgs.get(i);
            final IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessageReceived(
                    msg.getMsgId(), 2,
                    msg.getBody().toString(), msg.getTo());//初始化item

            Log.e("类型", msg.getType().toString() + "KKKK");
            // Every pushed message is marked read and filed under the open peer's account, whoever
            // sent it.
            chatMessageDetail.setIsRead(1);
            chatMessageDetail.setMessageId(msg.getMsgId());
            chatMessageDetail.setDateCreated(msg.getMsgTime() + "");
            chatMessageDetail.setUserData(msg.getUserData());
            chatMessageDetail.setSender_voip(msg.getForm());
            chatMessageDetail.setAccept_voip(msg.getTo());
            chatMessageDetail.setChatobject(voipAccount);
            // Switches on the enum's name; a type not listed keeps only the fields set above.
            switch (msg.getType().toString()) {
                case "TXT"://文字
                    chatMessageDetail.setMessageContent(((ECTextMessageBody) msg.getBody()).getMessage());
                    chatMessageDetail.setMessageType(1);
                    break;
                case "VOICE"://语音
                    String voiceUrl = ((ECVoiceMessageBody) msg.getBody()).getLocalUrl();
                    Log.e("本地语音地址", voiceUrl + "!!!!!!!!");
                    chatMessageDetail.setFilePath(voiceUrl);
                    chatMessageDetail.setMessageType(3);
                    break;
                case "IMAGE": //图片
                    // Images and files keep the remote URL while voice keeps the local one, so the
                    // adapter gets a mix of local and remote paths.
                    String pictureUrl = ((ECImageMessageBody) msg.getBody()).getRemoteUrl();
                    Log.e("本地图片地址", pictureUrl + "!!!!!!!!");
                    chatMessageDetail.setFilePath(pictureUrl);
                    chatMessageDetail.setMessageType(4);
                    break;
                case "FILE"://文件
                    String fileUrl = ((ECFileMessageBody) msg.getBody()).getRemoteUrl();
                    Log.e("本地文件地址", fileUrl + "!!!!!!!!" + ((ECFileMessageBody) msg.getBody()).getFileName());
                    chatMessageDetail.setFileName(((ECFileMessageBody) msg.getBody()).getFileName());
                    chatMessageDetail.setFilePath(fileUrl);
                    chatMessageDetail.setMessageType(2);
                    break;
                case "LOCATION"://位置
                    // Only the longitude is stored and no type code is set for a location.
                    ECLocationMessageBody locationMessageBody = (ECLocationMessageBody) msg.getBody();
                    double Latitude = locationMessageBody.getLatitude();//获取纬度
                    double Longitude = locationMessageBody.getLongitude();//获取经度
                    Log.e("接收地址位置", "经度：" + Longitude + "纬度：" +
                            "" + Latitude);
                    chatMessageDetail.setLongitude(Longitude);
                    break;
            }
            IMDao.insert(chatMessageDetail);
            mylist.add(chatMessageDetail);
        }
        chatMessageList.addAll(mylist);

        adapter.notifyDataSetChanged();
        // Scrolls now and again through refreshList, which also posts a scroll for after layout.
        lv_send_message.setSelection(lv_send_message.getBottom());
        refreshList();
    }

    @Override
    public String getVoipAccount() {
        // The peer account chosen in getIntentDate, or "" before it runs.
        return voipAccount;
    }


    /**
     * 刷新聊天列表缩放至最下方
     */
    public void refreshList() {
        // Scrolls at once and again after layout, since the first selection may run before the new
        // rows are laid out.
        adapter.notifyDataSetChanged();
        lv_send_message.setSelection(lv_send_message
                .getBottom());
        setListBottom();
    }


    protected final void registerReceiver(String[] actionArray) {
        // A null array registers nothing; one receiver is reused, so a second call adds another
        // registration of the same object.
        if (actionArray != null) {
            IntentFilter intentfilter = new IntentFilter();
            for (String s : actionArray) {
                intentfilter.addAction(s);
            }
            if (internalReceiver == null) {
                internalReceiver = new InternalReceiver();
            }
            registerReceiver(internalReceiver, intentfilter);
        }
    }

    /**
     * Empty here; a subclass can override it to act on the actions registered in onCreate.
     */
    protected void handleReceiver(Context context, Intent intent) {
    }

    /**
     * Inner, not static, so onReceive can call the outer handleReceiver; intents with no action
     * are dropped.
     */
    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            handleReceiver(context, intent);
        }

    }

    /**
     * 获取离线消息
     *
     * @param userno
     */
    private void getofflinemessage(final String userno) {
        Log.e("离线消息1", userno);

        // Marks every unread stored message from this peer as read on a worker and then asks for a
        // list refresh; it adds nothing to the list.
        new Thread() {
            @Override
            public void run() {
                List<IMChatMessageDetail> mylist = IMDao.queryUnread(userno);
                Log.e("离线消息2", mylist.size() + "");
                for (int i = 0; i < mylist.size(); i++) {
                    Log.e("离线消息3", mylist.get(i).getMessageContent());
                    IMChatMessageDetail imde = mylist.get(i);
                    imde.setReadStatus(1);
                    IMDao.update(imde);
                }
                // 列表刷新交给主线程
                myHanlder.sendEmptyMessage(1234);
            }
        }.start();
    }

    /**
     * 消息历史记录
     *
     * @param userno
     */
    private void getHistoricalRecord(final String userno) {
        // Started in onCreate together with getofflinemessage; both refresh through message 1234.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The whole stored history for this peer is marked read, appended to the shared
                // list on the main thread, where the list view reads it, then announced with 1234.
                final List<IMChatMessageDetail> mylist = IMDao.queryhistoryrecord(userno);
                for (int i = 0; i < mylist.size(); i++) {
                    Log.e("离线消息4", mylist.get(i).getMessageContent());
                    IMChatMessageDetail imde = mylist.get(i);
                    imde.setReadStatus(1);
                    IMDao.update(imde);
                }
                // Both the posted add and the later 1234 message go to the main looper in that
                // order, so the list holds the history before the refresh runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatMessageList.addAll(mylist);
                    }
                });
                myHanlder.sendEmptyMessage(1234);
            }
        }.start();
    }

    /**
     * Static and holding only a weak reference, so queued refresh messages do not keep the
     * activity alive.
     */
    private static class MyHanlder extends Handler {
        private WeakReference weakReference;

        public MyHanlder(Context context) {
            weakReference = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FriendChatActivity chatActivity = (FriendChatActivity) weakReference.get();
            switch (msg.what) {
                // Refreshes the adapter and scrolls to the bottom after history or unread loading.
                case 1234:
                    chatActivity.adapter.notifyDataSetChanged();
                    chatActivity.lv_send_message.setSelection(chatActivity.lv_send_message.getBottom());
                    chatActivity.refreshList();
                    break;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("权限请求", "" + requestCode);
        // Codes match click: 100 call, 200 camera, 300 album, 400 file, 500 location; a grant in
        // the first slot runs the action and anything else shows a toast.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gocallphone();
                } else {
                    Toast.makeText(context, "未取得打电话相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    takePicture(this);
                } else {
                    Toast.makeText(context, "未取得拍照相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    AlbumUtil.gotoAlbum((Activity) context, null, 0);
                } else {
                    Toast.makeText(context, "未取得读取文件相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 400:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    onSelectFile();
                } else {
                    Toast.makeText(context, "未取得读取文件相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 500:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    Toast.makeText(context, "未取得定位相关权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //获取群组成员头像列表
    public void getAllUserFace(String mGroupId) {
        // The parameter shadows the mGroupId field; the request sends the group id with the user's
        // id and password hash.
        Map<String, String> params = new HashMap<>();
        params.put("yunId", mGroupId);
        params.put("userId", UserData.getUser().getUserId());
        params.put("md5Pwd", UserData.getUser().getMd5Pwd());
        // The dialog is closed in requestEnd, which runs whatever the outcome.
        final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "加载中...");
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=getTopicUser", params,
                new WebRequestCallBack() {
                    private BaseMallAdapter<JSONObject> friendListViewAdapter;

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (!Util.isNull(result)) {
                            JSONObject jo = JSON.parseObject(result.toString());
                            // On code 200 the reply is parsed with Gson into TeamInfo and the
                            // members are keyed by account; with duplicate accounts the last
                            // member wins. The map lets the adapter show each sender's avatar.
                            if (200 == jo.getIntValue("code")) {
                                Gson gson = new Gson();
                                TeamInfo  teamInfo=gson.fromJson(result.toString(), TeamInfo.class);
                                Map<String, TeamInfo.ListBean> userFaces = new HashMap<>();
                                for (TeamInfo.ListBean item  : teamInfo.getList()) {
                                    userFaces.put(item.getVoipAccount(), item);
                                    Log.e("群组人员", item.getUserId() + "");
                                }
                                ((MessageChatAdapter) adapter).setHashHeadPic(userFaces);
                                adapter.notifyDataSetChanged();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code rather than the request code, so any activity that returns
        // 100 triggers leaving the topic.
        switch (resultCode) {
            case 100://退出话题
                qunitTopic();
                break;
        }
    }

    private void qunitTopic() {
        // Uses the mGroupId field, not voipAccount, and also sends the sub-account sid.
        final CustomProgressDialog cpd = CustomProgressDialog.showProgressDialog(context, "离开话题...");
        Map<String, String> params = new HashMap<>();
        params.put("yunId", mGroupId);
        params.put("userId", UserData.getUser().getUserId());
        params.put("md5Pwd", UserData.getUser().getMd5Pwd());
        String sasid = UserData.getUser().getSubAccountSid();
        params.put("subAccount", sasid);
        NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=quitTopic", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                if (Util.isNull(result)) {
                    Util.show("网络异常！");
                } else {
                    JSONObject jo = JSON.parseObject(result.toString());
                    // Only code 200 closes the dialog and the screen; a null reply or any other
                    // code just shows a toast.
                    if (200 == jo.getIntValue("code")) {
                        Util.show("退出话题成功！");
                        cpd.cancel();
                        cpd.dismiss();
                        ((Activity) context).finish();
                    } else {
                        Util.show("网络异常！");
                    }
                }
            }
        });
    }
}
