/*
 * Hosts FindDynamicFragment inside R.id.content_fragment, hides the radio-group navigation, starts
 * ShareSDK, and publishes itself and the current user id through static Configs fields. It
 * registers an InternalReceiver for INDEX_SHARE, which dismisses and clears customShareDialog when
 * one is held. The receiver is unregistered by finish() or onDestroy(), whichever runs first; the
 * other sees a null field and skips it. The supplement banner's buttons store "isSupplement" as 1
 * and hide the banner.
 */
package com.calrotor.ydacommunity.activity.dynamic;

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
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.set.PerfectInfoActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.fragment.FindDynamicFragment;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.util.SharedPreferencesUtils;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.dialog.CustomShareDialog;

/**
 * 动态的主界面
 */
public class FindDynamicActivity extends FragmentActivity {
    private FragmentTransaction ftd;
    /**
     * Broadcast action whose arrival makes onReceiveBroadcast close the current share dialog.
     */
    public static final String INDEX_SHARE = "com.calrotor.ydacommunity.activity.indexShare";                            //分享广播
    /**
     * Assigned in onCreate; registerReceiverAtBase and onDestroy call through it, so it must be
     * set before either runs.
     */
    public Activity context;
    @ViewInject(R.id.rg_index)
    private RadioGroup rg_main_index;


    @ViewInject(R.id.ll_supplement)
    private View ll_supplement;
    private CustomShareDialog customShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_index_activity);
        ViewUtils.inject(this);
        Log.e("FindDynamicActivity", "onCreate");

        //隐藏导航条
        rg_main_index.setVisibility(View.GONE);
        //初始化
        ShareSDK.initSDK(this);
        // Must come before registerReceiverAtBase at the end of onCreate, which registers through
        // context.
        context = this;

        //设置系统的版本
        try {
            // Build.VERSION.SDK is a string; a parse failure is swallowed and leaves
            // Configs.version unchanged.
            Configs.version = Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception e) {

        }

        Configs.indexActivity = this;

        // With no user loaded, Configs.userId keeps whatever value it held before.
        if (UserData.getUser() != null) {
            Configs.userId = UserData.getUser().getUserId();
        }

        ftd = this.getSupportFragmentManager().beginTransaction();
        ftd.add(R.id.content_fragment, new FindDynamicFragment());
        ftd.commit();
        //注册
        registerReceiverAtBase(new String[]{INDEX_SHARE});
    }


    /**
     * ll_supplement is bound here but matches no case, so tapping the banner body does nothing.
     */
    @OnClick({R.id.tv_set, R.id.tv_sure, R.id.ll_supplement})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_sure:
                ll_supplement.setVisibility(View.GONE);
                // The flag is written before navigating, so it is stored even if
                // PerfectInfoActivity is left without saving.
                SharedPreferencesUtils.setSharedPreferencesInt("isSupplement", 1);
                Util.showIntent(this, PerfectInfoActivity.class);
                break;

            case R.id.tv_set:
                SharedPreferencesUtils.setSharedPreferencesInt("isSupplement", 1);
                ll_supplement.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation.
        Configs.isNotify = false;
    }

    /**
     * 注册receiver
     *
     * @param actionArray
     */
    public void registerReceiverAtBase(String[] actionArray) {
        // One filter collects every action, so a single receiver instance serves them all; the
        // receiver is created lazily and reused on later calls.
        IntentFilter intentfilter = new IntentFilter();
        for (String action : actionArray) {
            intentfilter.addAction(action);
        }
        if (internalReceiver == null)
            internalReceiver = new InternalReceiver();
        context.registerReceiver(internalReceiver, intentfilter);
    }

    public void onReceiveBroadcast(Intent intent) {
        // Only INDEX_SHARE is acted on; InternalReceiver has already rejected null or empty
        // actions.
        if (intent.getAction().equals(INDEX_SHARE)) {
            if (customShareDialog != null) {
                customShareDialog.dismiss();
                customShareDialog = null;
            }
        }
    }

    /**
     * Non-null while registered; set back to null after unregistering so the receiver is never
     * unregistered twice, which would throw IllegalArgumentException.
     */
    public InternalReceiver internalReceiver = null;

    class InternalReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                onReceiveBroadcast(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
        if (internalReceiver != null)// 注销广播
        {
            this.context.unregisterReceiver(internalReceiver);
            internalReceiver = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering here stops broadcasts as soon as the activity starts finishing, before
        // onDestroy.
        if (internalReceiver != null)// 注销广播
        {
            this.unregisterReceiver(internalReceiver);
            internalReceiver = null;
        }
    }

    /**
     * Lets other code show or hide the supplement banner.
     */
    public View getLl_supplement() {
        return ll_supplement;
    }
}
