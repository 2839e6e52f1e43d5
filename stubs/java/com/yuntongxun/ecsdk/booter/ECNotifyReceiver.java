/* Stand-in for the Yuntongxun ECSDK's booter.ECNotifyReceiver (the SDK is not served by any registry): the
   BroadcastReceiver base an app extends to hear from the SDK while it has no listener of its own. onReceive
   turns the SDK's broadcasts (actions below, sent to the app's own package) into the calls subclasses
   implement. The SDK stand-in broadcasts ACTION_VOIP_CALL for every incoming call (besides starting the
   app's PendingIntent), and ACTION_MESSAGE / ACTION_GROUP_NOTICE for what arrives while no
   OnChatReceiveListener is set. Declare the subclass in the manifest with these actions to receive them. */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.yuntongxun.ecsdk.action.MESSAGE";
    public static final String ACTION_VOIP_CALL = "com.yuntongxun.ecsdk.action.VOIP_CALL";
    public static final String ACTION_GROUP_NOTICE = "com.yuntongxun.ecsdk.action.GROUP_NOTICE";
    public static final String ACTION_MESSAGE_NOTIFY = "com.yuntongxun.ecsdk.action.MESSAGE_NOTIFY";
    public static final String ACTION_NOTIFICATION_CLICK = "com.yuntongxun.ecsdk.action.NOTIFICATION_CLICK";
    public static final String ACTION_SOFT_VERSION = "com.yuntongxun.ecsdk.action.SOFT_VERSION";

    /** Extras: the Parcelable payload (ECMessage, ECGroupNoticeMessage, ECMessageNotify). */
    public static final String EXTRA_PAYLOAD = "com.yuntongxun.ecsdk.extra.PAYLOAD";
    public static final String EXTRA_NOTIFY_TYPE = "com.yuntongxun.ecsdk.extra.NOTIFY_TYPE";
    public static final String EXTRA_SESSION = "com.yuntongxun.ecsdk.extra.SESSION";
    public static final String EXTRA_VERSION = "com.yuntongxun.ecsdk.extra.VERSION";
    public static final String EXTRA_UPDATE_INFO = "com.yuntongxun.ecsdk.extra.UPDATE_INFO";
    public static final String EXTRA_FORCE_UPDATE = "com.yuntongxun.ecsdk.extra.FORCE_UPDATE";

    private Context context;

    /** The context of the broadcast being handled. */
    public Context getContext() {
        return context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            ECMessage msg = intent.getParcelableExtra(EXTRA_PAYLOAD);
            onReceivedMessage(context, msg);
        } else if (ACTION_VOIP_CALL.equals(action)) {
            onCallArrived(context, intent);
        } else if (ACTION_GROUP_NOTICE.equals(action)) {
            ECGroupNoticeMessage notice = intent.getParcelableExtra(EXTRA_PAYLOAD);
            onReceiveGroupNoticeMessage(context, notice);
        } else if (ACTION_MESSAGE_NOTIFY.equals(action)) {
            ECMessageNotify notify = intent.getParcelableExtra(EXTRA_PAYLOAD);
            onReceiveMessageNotify(context, notify);
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getIntExtra(EXTRA_NOTIFY_TYPE, 0),
                    intent.getStringExtra(EXTRA_SESSION));
        } else if (ACTION_SOFT_VERSION.equals(action)) {
            onSoftVersion(context, intent.getStringExtra(EXTRA_VERSION), intent.getStringExtra(EXTRA_UPDATE_INFO),
                    intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false));
        }
    }

    public abstract void onReceivedMessage(Context context, ECMessage msg);

    /** intent carries the call extras (ECDevice.CALLID, CALLER, CALLTYPE). */
    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onNotificationClicked(Context context, int notifyType, String sessionList);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    /** A newer SDK version is on offer; does nothing unless overridden. */
    public void onSoftVersion(Context context, String version, String updateInfo, boolean isForceUpdate) {
    }
}
