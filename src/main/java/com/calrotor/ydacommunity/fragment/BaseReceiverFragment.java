package com.calrotor.ydacommunity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.util.SDKCoreHelper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 收广播的页面基类：从 onCreate 到 onDestroy 收应用的公共广播（IM 连接状态、动态发送结果、
 * 聊天记录、照片墙、附近的人变化），子类可用 registerReceiver 再加自己的 action，
 * 收到的有 action 的广播都交给 onReceiveBroadcast。
 */
public class BaseReceiverFragment extends BaseFragment {

    /** 各页面关心的公共广播 */
    private static final String[] COMMON_ACTIONS = {
            SDKCoreHelper.ACTION_SDK_CONNECT,
            "com.voice.demo.INTENT_DISCONNECT_CCP",
            "com.voice.demo.INTENT_KICKEDOFF",
            "com.voice.demo.INTENT_INVALIDPROXY",
            "com.yda.action.dynamic.wait",
            "com.yda.intent.im.recive.record",
            "com.yda.action.photowall",
            "com.yda.action.nearby.change"
    };

    private final Set<String> actions = new LinkedHashSet<String>(Arrays.asList(COMMON_ACTIONS));
    private InternalReceiver internalReceiver;
    private Context receiverContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register();
    }

    @Override
    public void onDestroy() {
        unregister();
        super.onDestroy();
    }

    /** 再收 actionArray 里的广播 */
    public void registerReceiver(String[] actionArray) {
        if (actionArray != null) {
            actions.addAll(Arrays.asList(actionArray));
        }
        if (internalReceiver != null) {
            unregister();
            register();
        }
    }

    private void register() {
        Context ctx = getActivity() != null ? getActivity().getApplicationContext() : null;
        if (ctx == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        internalReceiver = new InternalReceiver();
        receiverContext = ctx;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(internalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(internalReceiver, filter);
        }
    }

    private void unregister() {
        if (internalReceiver != null && receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(internalReceiver);
            } catch (IllegalArgumentException e) {
                // 已经注销
            }
        }
        internalReceiver = null;
        receiverContext = null;
    }

    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                onReceiveBroadcast(intent);
            }
        }
    }

    /** 收到广播（子类覆盖） */
    public void onReceiveBroadcast(Intent intent) {
    }

    /** 一条动态开始发送或发送状态变了（动态列表页覆盖，把它显示在最前面） */
    public void send(DynamicInfo board) {
    }
}
