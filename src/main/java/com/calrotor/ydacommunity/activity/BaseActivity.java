/*
 * Base Activity that sets the context field, wires the top_left view to close the screen unless a
 * subclass already handles it, and manages one broadcast receiver. registerReceiverAtBase
 * registers that receiver for the given actions. Broadcasts that carry an action go to
 * onReceiveBroadcast. onDestroy unregisters the receiver before the activity goes away.
 */
package com.calrotor.ydacommunity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calrotor.ydacommunity.R;

/**
 * 界面的基类：context 指向本界面（onCreate 里设好）；registerReceiverAtBase 登记要收的广播，
 * 收到的有 action 的广播交给 onReceiveBroadcast，界面销毁时注销；顶栏的“关闭”(top_left) 没有别的处理时关闭本界面。
 */
public class BaseActivity extends Activity {

    protected Activity context;

    private InternalReceiver internalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, so subclasses can only use context after calling super.onCreate.
        context = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View close = findViewById(R.id.top_left);
        // onPostCreate runs after the subclass's onCreate, so a listener set there, including one
        // injected by xUtils, is kept and not replaced by finish().
        if (close != null && !close.hasOnClickListeners()) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** 收 actionArray 里的广播 */
    public void registerReceiverAtBase(String[] actionArray) {
        IntentFilter filter = new IntentFilter();
        // A null actionArray throws here, before anything is registered.
        for (String action : actionArray) {
            filter.addAction(action);
        }
        // Every registration reuses the same receiver, so onDestroy only has one object to
        // unregister.
        if (internalReceiver == null) {
            internalReceiver = new InternalReceiver();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The not-exported flag exists from API 33 and keeps broadcasts from other apps out.
            registerReceiver(internalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(internalReceiver, filter);
        }
    }

    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Intents with no action are dropped, so onReceiveBroadcast can rely on getAction()
            // being non-empty.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                onReceiveBroadcast(intent);
            }
        }
    }

    /** 收到广播（子类覆盖） */
    public void onReceiveBroadcast(Intent intent) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no broadcast arrives at an activity that is being
        // torn down.
        if (internalReceiver != null) {
            try {
                unregisterReceiver(internalReceiver);
            } catch (IllegalArgumentException e) {
                // 已经注销
            }
            // Clearing the field makes a second onDestroy skip the unregister.
            internalReceiver = null;
        }
        super.onDestroy();
    }
}
