/*
 * Runs the community's main screen. On creation it injects views with xUtils, hides the tab radio
 * group and starts ShareSDK. It stores itself, the SDK level and the logged-in user's id in the
 * shared Configs statics, then places a CallFragment in the content container. An inner
 * BroadcastReceiver is registered for the share action; each broadcast with a non-empty action
 * goes to onReceiveBroadcast, which dismisses a held share dialog. onDestroy stops the SDK and
 * unregisters that same receiver instance. The click handler hides the profile-supplement prompt
 * and records that choice in preferences.
 */
package com.calrotor.ydacommunity.activity.nearby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.set.PerfectInfoActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.fragment.CallFragment;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomShareDialog;

/**
 * 社区的启动界面(主界面)
 */

public class NewNearByActivity extends FragmentActivity {


    /**
     * 分享的广播
     */
    public static final String INDEX_SHARE = "com.calrotor.ydacommunity.activity.indexShare";
    /**
     * Set to this in onCreate before registerReceiverAtBase runs; both registering and
     * unregistering the receiver go through this field.
     */
    public Activity context;

    private FragmentTransaction ftd;
    private CustomShareDialog customShareDialog;

    /**
     * Null until ViewUtils.inject runs in onCreate; getLl_supplement returns it as is.
     */
    @ViewInject(R.id.ll_supplement)
    private View ll_supplement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.community_index_activity);
        ViewUtils.inject(this);

        // rg_main_index is filled by the injection on the line above, so this call must come after
        // it.
        rg_main_index.setVisibility(View.GONE);

        ShareSDK.initSDK(this);
        context = this;
        try {
            // Build.VERSION.SDK is the API level as text; if parsing fails Configs.version keeps
            // its earlier value.
            Configs.version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {
        }

        Configs.indexActivity = this;

        // With no logged-in user, Configs.userId is left as it was.
        if (UserData.getUser() != null) {
            Configs.userId = UserData.getUser().getUserId();
        }
        //加载第一个Fragment
        ftd = getSupportFragmentManager().beginTransaction();
        ftd.add(R.id.content_fragment, new CallFragment());
        ftd.commit();

        //广播
        String[] actionArray = {INDEX_SHARE};
        // Must follow context = this, because registerReceiverAtBase calls
        // context.registerReceiver.
        registerReceiverAtBase(actionArray);
    }

    @ViewInject(R.id.rg_index)
    private RadioGroup rg_main_index;

    @OnClick({R.id.tv_set, R.id.tv_sure, R.id.ll_supplement})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_set://不再提示
                // Both buttons write the same value 1 under "isSupplement"; only tv_sure also
                // opens PerfectInfoActivity. A click on ll_supplement itself reaches the default
                // branch and does nothing.
                SharedPreferencesUtils.setSharedPreferencesInt("isSupplement", 1);
                ll_supplement.setVisibility(View.GONE);

                break;
            case R.id.tv_sure://去完善
                ll_supplement.setVisibility(View.GONE);
                SharedPreferencesUtils.setSharedPreferencesInt("isSupplement", 1);
                Util.showIntent(this, PerfectInfoActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset every time the screen comes back to the foreground.
        Configs.isNotify = false;
    }

    /**
     * 注册广播
     */
    public void registerReceiverAtBase(String[] actionArray) {
        IntentFilter intentfilter = new IntentFilter();
        for (String action : actionArray) {
            intentfilter.addAction(action);
        }
        // One receiver instance is reused so onDestroy can unregister exactly the object that was
        // registered.
        if (internalReceiver == null) {
            internalReceiver = new InternalReceiver();
        }
        context.registerReceiver(internalReceiver, intentfilter);
    }

    class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Null intents and empty actions are dropped before dispatch.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                onReceiveBroadcast(intent);
            }
        }

    }

    public InternalReceiver internalReceiver = null;

    /**
     * 广播接收事件处理
     *
     * @param intent Intent
     */
    public void onReceiveBroadcast(Intent intent) {

        // Only INDEX_SHARE is handled; clearing the reference makes a second broadcast a no-op.
        if (intent.getAction().equals(INDEX_SHARE)) {
            if (customShareDialog != null) {
                customShareDialog.dismiss();
                customShareDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Guards the case where no receiver was ever created.
        if (internalReceiver != null) {
            context.unregisterReceiver(internalReceiver);
        }
    }

    /**
     * 获取完善资料提示
     */
    public View getLl_supplement() {

        return ll_supplement;
    }
}
