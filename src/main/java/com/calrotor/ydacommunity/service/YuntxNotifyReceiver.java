/*
 * Receives the messaging SDK's push callbacks and forwards them to NotifyService, which hands them
 * to IMChattingHelper. Each callback builds an intent through buildServiceAction or
 * buildMessageServiceAction. That intent carries an opcode (EVENT_TYPE_CALL or EVENT_TYPE_MESSAGE)
 * and, for messages, a sub-type of 17, 19 or 20 that tells what the "sdk_im_message" extra holds.
 * NotifyService reads those extras back and re-initialises the SDK when no UI is showing. It then
 * dispatches messages by sub-type and only logs calls. Notification clicks open LaunchActivity
 * directly, and version notices go to SDKCoreHelper.
 */
package com.calrotor.ydacommunity.service;

import com.calrotor.ydacommunity.activity.LaunchActivity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calrotor.ydacommunity.activity.RongXin.Ui.chatting.IMChattingHelper;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.ToastUtil;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 广播接收类，接收服务器的广播
 */
public class YuntxNotifyReceiver extends ECNotifyReceiver {
    /**
     * Opcodes stored under SERVICE_OPT_CODE; both must stay non-zero, because NotifyService treats
     * 0 as a missing opcode.
     */
    public static final int EVENT_TYPE_CALL = 1;
    public static final int EVENT_TYPE_MESSAGE = 2;

    /**
     * Extra keys written by the receiver and read back by NotifyService; both sides must use the
     * same strings.
     */
    public static final String SERVICE_OPT_CODE = "service_opt_code";
    public static final String MESSAGE_SUB_TYPE = "message_type";

    /**
     * 构建信息服务
     *
     * @param event 信息类型
     * @return 启动通知服务的intent
     */
    public Intent buildServiceAction(int event) {
        Log.e("广播接收者1",""+event);
        // Explicit intent aimed at the nested NotifyService; every forwarded event goes through
        // here.
        Intent intent = new Intent(getContext(), NotifyService.class);
        intent.putExtra(SERVICE_OPT_CODE, event);
        return intent;
    }

    /**
     * 构建消息服务
     *
     * @param subEvent 子类型
     * @return 新的intent
     */
    public Intent buildMessageServiceAction(int subEvent) {
        Log.e("广播接收者2",""+subEvent);
        // Message intents always carry EVENT_TYPE_MESSAGE plus the sub-type, which routes them to
        // dispatchOnReceiveMessage.
        Intent intent = buildServiceAction(EVENT_TYPE_MESSAGE);
        intent.putExtra(MESSAGE_SUB_TYPE, subEvent);
        return intent;
    }

    /**
     * 设置Toast提示信息
     *
     * @param state SDK多端状态
     */
    public void showToast(ECMultiDeviceState state) {
        Log.e("广播接收者3",""+state);
        if (state != null) {
            StringBuilder sb = new StringBuilder();
            // device stays null for any type not matched below, and append then writes the text
            // null.
            String device = null;
            if (state.getDeviceType() == ECDeviceType.ANDROID_PAD) {
                device = "安卓pad端";
            } else if (state.getDeviceType() == ECDeviceType.IPAD) {
                device = "ipad设备端";
            } else if (state.getDeviceType() == ECDeviceType.PC) {
                device = "pc电脑端";
            } else if (state.getDeviceType() == ECDeviceType.WEB) {
                device = "web浏览器端";
            } else if (state.getDeviceType() == ECDeviceType.IPHONE) {
                device = "苹果手机端";
            } else if (state.getDeviceType() == ECDeviceType.ANDROID_PHONE) {
                device = "安卓手机端";
            } else if (state.getDeviceType() == ECDeviceType.UN_KNOW) {
                device = "未知设备上";
            }
            // For example, an online PC state builds 您的账号在另外的pc电脑端登录.
            String status = state.isOnline() ? "登录" : "下线";
            sb.append("您的账号在另外的").append(device).append(status);
            ToastUtil.showMessage(sb.toString());
        }
    }

    /**
     * 收到消息广播
     *
     * @param context 广播接收者
     * @param msg     信息
     */
    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
        Log.e("广播接收者4",""+msg);
        // Sub-type 17 marks an ECMessage; NotifyService reads it back with getParcelableExtra.
        Intent intent = buildMessageServiceAction(17);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
    }

    /**
     * 呼叫到达广播
     *
     * @param context   广播接收者
     * @param intentAction 信息
     */
    @Override
    public void onCallArrived(Context context, Intent intentAction) {
        Log.e("广播接收者5",""+intentAction);
        Intent intent = buildServiceAction(EVENT_TYPE_CALL);
        // Copies the SDK call intent's extras in beside the opcode.
        intent.putExtras(intentAction);
        context.startService(intent);
    }

    /**
     * 收到群组通知广播
     *
     * @param context 广播接受者
     * @param msg     信息
     */
    @Override
    public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage msg) {
        Log.e("广播接收者6",""+msg);
        // Sub-type 19 marks an ECGroupNoticeMessage.
        Intent intent = buildMessageServiceAction(19);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
    }

    /**
     * 点击通知时打开启动页
     *
     * @param context   广播接收者
     * @param notifyType    通知类型
     * @param sessionList 发送者
     */
    @Override
    public void onNotificationClicked(Context context, int notifyType, String sessionList) {
        Log.e("广播接收者7",notifyType + "!!!!!!!!!!" + sessionList);
        Log.e("YuntxNotifyReceiver", "onNotificationClicked notifyType" + notifyType + " ,sender " + sessionList);
        // The session list travels as Main_Session. NEW_TASK is needed to start an activity from a
        // receiver context, and CLEAR_TOP with SINGLE_TOP reuses an existing LaunchActivity rather
        // than stacking a new one.
        Intent i = new Intent(context, LaunchActivity.class);
        i.putExtra("Main_Session", sessionList);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * 收到信息提示广播
     *
     * @param context 广播接收者
     * @param msg     信息
     */
    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify msg) {
        Log.e("广播接收者7",msg+"!!!!!!!!!!");
        // Sub-type 20 marks an ECMessageNotify.
        Intent intent = buildMessageServiceAction(20);
        intent.putExtra("sdk_im_message", msg);
        context.startService(intent);
    }

    /**
     * 检查服务器版本提示广播
     *
     * @param context            广播接收者
     * @param version            版本
     * @param updateInfo         升级描述
     * @param isForceUpdate      是否强制升级
     */
    @Override
    public void onSoftVersion(Context context, String version, String updateInfo, boolean isForceUpdate) {
        Log.e("广播接收者7",version + "!!!!!!!!!!"+updateInfo + "!!!!"+isForceUpdate);
        super.onSoftVersion(context, version, updateInfo, isForceUpdate);
        Log.e("aaaa", version + updateInfo + isForceUpdate);
        // Stores the version, description and force flag in SDKCoreHelper after the base receiver
        // has handled the notice.
        SDKCoreHelper.setSoftUpdate(version, updateInfo, isForceUpdate);
    }


    /**
     * 消息接收解析服务
     */
    public static class NotifyService extends Service {
        public static final String TAG = "ECSDK_Demo.NotifyService";

        /**
         * 解析接收到的消息
         *
         * @param intent 接收到推送的intent
         */
        private void receiveImp(Intent intent) {
            // A null intent and a missing opcode (default 0) both return before the SDK is
            // touched.
            if (intent == null) {
                Log.e("NotifyService", "receiveIntent==null");
                return;
            }

            Log.e("NotifyService", "intent:action " + intent.getAction());
            int opt = intent.getIntExtra(SERVICE_OPT_CODE, 0);
            if (opt == 0) {
                Log.e("NotifyService", "receiveImp invalid opcode.");
                return;
            }
            // 界面未显示时重新初始化SDK
            if (!SDKCoreHelper.isUIShowing()) {
                SDKCoreHelper.init(this);
            }
            Log.e("optCode",""+opt);
            // Call events are only logged, and any opcode other than 1 or 2 is ignored.
            switch (opt) {
                case EVENT_TYPE_CALL:
                    Log.e("NotifyService", "receive call event VoIPCallActivity.class");
                    break;
                case EVENT_TYPE_MESSAGE:
                    dispatchOnReceiveMessage(intent);
                    break;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * 根据系统版本决定重写不同方法
         * @param intent 通知的intent
         * @param startId 任务ID
         */
        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // Before ECLAIR, onStartCommand does not exist, so onStart must do the work. On later
            // versions, the default onStartCommand calls onStart, and this check stops receiveImp
            // from running twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                receiveImp(intent);
            }
        }

        /**
         * 根据系统版本决定重写不同方法
         * @param intent 通知的intent
         * @param flags 任务编码
         * @param startId 任务ID
         * @return 父方法的返回值
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.e("NotifyService", String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
            receiveImp(intent);
            // The super call supplies the default restart mode and also calls onStart, which does
            // nothing further on ECLAIR and later.
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * 接收到服务器的推送信息
         * @param receiveIntent 接收到的intent
         */
        private void dispatchOnReceiveMessage(Intent receiveIntent) {
            if (receiveIntent == null) {
                Log.e("NotifyService", "dispatch receive message fail.");
                return;
            }

            // -1 means the extra is absent; unknown sub-types also fall through the switch without
            // action.
            int messageSubType = receiveIntent.getIntExtra(MESSAGE_SUB_TYPE, -1);
            if (messageSubType == -1) {
                return;
            }

            switch (messageSubType) {
                case 19:
                    // Each case reads back the class that its receiver callback wrote, so the
                    // sub-type numbers here must match those in onReceivedMessage,
                    // onReceiveGroupNoticeMessage and onReceiveMessageNotify.
                    ECGroupNoticeMessage notice = receiveIntent.getParcelableExtra("sdk_im_message");
                    IMChattingHelper.getInstance().OnReceiveGroupNoticeMessage(notice);
                    break;
                case 17:
                    ECMessage msg = receiveIntent.getParcelableExtra("sdk_im_message");
                    IMChattingHelper.getInstance().OnReceivedMessage(msg);
                    break;

                case 20:
                    ECMessageNotify notify = receiveIntent.getParcelableExtra("sdk_im_message");
                    IMChattingHelper.getInstance().onReceiveMessageNotify(notify);
                    break;

            }
        }
    }
}
