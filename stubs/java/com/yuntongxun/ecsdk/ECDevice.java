/* Stand-in for the Yuntongxun ECSDK's ECDevice (the SDK is not served by any registry): the SDK's entry point.
   initial() readies the SDK; login() connects the voip account (ECInitParams' userid) to the stand-in IM
   server (host:port from assets/server.properties) and reports the result to the connect listener on the
   main Looper; once connected, the messages that waited while the account was away go to the chat
   listener's offline-message methods and a background thread polls the server every 500 ms, handing new
   messages, group notices and call events on to the listeners (main Looper). One client per process: the
   state is static. */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ECDevice {

    /** Extras of the intent that announces an incoming call (the app's PendingIntent, filled in):
     *  the call id (String), the caller's voip account (String) and the call type (ECVoIPCallManager.CallType). */
    public static final String CALLID = "ECDevice.CALLID";
    public static final String CALLER = "ECDevice.CALLER";
    public static final String CALLTYPE = "ECDevice.CALLTYPE";

    private static final long POLL_INTERVAL = 500L;
    private static final long RETRY_INTERVAL = 2000L;

    public enum ECConnectState {
        CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS
    }

    public enum NotifyMode {
        IN_NOTIFY, NOT_NOTIFY
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    private static volatile boolean initialized;
    private static volatile Context context;
    private static volatile PendingIntent pendingIntent;
    private static volatile OnChatReceiveListener chatListener;
    private static volatile OnECDeviceConnectListener connectListener;
    private static volatile ECNotifyOptions notifyOptions;

    /** The logged-in voip account and its server session (null while logged out). */
    private static volatile String account;
    private static volatile String session;
    /** Raised by every login, logout and unInitial; a login/poll thread of an older generation stops. */
    private static volatile int generation;

    private static ECChatManager chatManager;
    private static ECGroupManager groupManager;
    private static ECVoIPCallManager callManager;
    private static ECVoIPSetupManager setupManager;
    private static ECDeskManager deskManager;

    private ECDevice() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Readies the SDK; listener.onInitialized() follows on the main Looper. */
    public static void initial(Context ctx, final InitListener listener) {
        if (ctx == null) {
            ImClient.ui(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new IllegalArgumentException("ECDevice.initial: context is null"));
                    }
                }
            });
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app == null ? ctx : app;
        ImClient.base(context);
        initialized = true;
        ImClient.ui(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    /** Stops polling and forgets the listeners; the next use starts with initial() again. */
    public static void unInitial() {
        generation++;
        initialized = false;
        account = null;
        session = null;
        chatListener = null;
        connectListener = null;
        pendingIntent = null;
    }

    public static void setNotifyOptions(ECNotifyOptions options) {
        // Only stored in this stub; the real SDK applies these options to its new-message
        // notifications.
        notifyOptions = options;
    }

    /** The activity to start for an incoming call; it is sent with CALLID, CALLER and CALLTYPE filled in. */
    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatListener = listener;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    public static boolean isSupportMedia() {
        // Always true in this stub, while the real SDK reports whether its voice and video support
        // is available.
        return true;
    }

    public static synchronized ECChatManager getECChatManager() {
        if (chatManager == null) {
            chatManager = new ECChatManager();
        }
        return chatManager;
    }

    public static synchronized ECGroupManager getECGroupManager() {
        if (groupManager == null) {
            groupManager = new ECGroupManager();
        }
        return groupManager;
    }

    public static synchronized ECVoIPCallManager getECVoIPCallManager() {
        if (callManager == null) {
            callManager = new ECVoIPCallManager();
        }
        return callManager;
    }

    public static synchronized ECVoIPSetupManager getECVoIPSetupManager() {
        if (setupManager == null) {
            setupManager = new ECVoIPSetupManager();
        }
        return setupManager;
    }

    public static synchronized ECDeskManager getECDeskManager() {
        if (deskManager == null) {
            deskManager = new ECDeskManager();
        }
        return deskManager;
    }

    /**
     * Connects params' userid to the IM server in the background. The connect listener then gets
     * CONNECT_SUCCESS (error code 200) on the main Looper, or CONNECT_FAILED with 171139 when the server
     * cannot be reached (the SDK keeps retrying every 2 s and reports CONNECT_SUCCESS once it gets through)
     * or with the server's code when the server refuses. A later login by the same account elsewhere ends
     * this one with CONNECT_FAILED 175004.
     */
    public static void login(ECInitParams params) {
        // Only userid and pwd are read here, so the other login settings (such as the app key and
        // token) have no effect in this stub, unlike the real SDK.
        final String acc = params == null ? null : params.get("userid");
        final String pwd = params == null ? null : params.get("pwd");
        final int gen;
        synchronized (ECDevice.class) {
            gen = ++generation;
            // 同一帐号重新登录时，旧会话在新会话到来前仍可用来发送
            if (acc == null || !acc.equals(account)) {
                session = null;
            }
            account = acc;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndPoll(gen, acc, pwd);
            }
        }, "ECSDK-poll");
        t.setDaemon(true);
        t.start();
    }

    /** Leaves the IM server; listener.onLogout() follows on the main Looper. */
    public static void logout(NotifyMode mode, final OnLogoutListener listener) {
        // The mode argument is ignored in this stub, while in the real SDK it decides whether
        // notifications continue after logout.
        final String acc;
        final String ses;
        synchronized (ECDevice.class) {
            generation++;
            acc = account;
            ses = session;
            account = null;
            session = null;
        }
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                if (acc != null) {
                    try {
                        ImClient.post("/im/logout", ImClient.form("account", acc, "session", ses));
                    } catch (IOException e) {
                        Log.w(ImClient.TAG, "logout: server unreachable: " + e);
                    }
                }
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLogout();
                        }
                    }
                });
            }
        });
    }

    // ---- for the managers ----

    /** The logged-in voip account, or null. */
    static String account() {
        return session == null ? null : account;
    }

    static Context context() {
        return context;
    }

    // ---- the login / poll thread ----

    private static void connectAndPoll(int gen, String acc, String pwd) {
        boolean reportedFailure = false;
        // 登录（连不上时每 2 秒重试）
        while (gen == generation) {
            try {
                JSONObject r = ImClient.post("/im/login", ImClient.form("account", acc, "pwd", pwd));
                int code = ImClient.code(r);
                if (code != ImClient.OK) {
                    if (gen == generation) {
                        reportState(ECConnectState.CONNECT_FAILED, new ECError(code, r.optString("message")));
                    }
                    return;
                }
                synchronized (ECDevice.class) {
                    if (gen != generation) {
                        return;
                    }
                    session = r.optString("message");
                }
                reportState(ECConnectState.CONNECT_SUCCESS, new ECError(ImClient.OK, "connected"));
                deliverOffline(r.optJSONArray("list"), acc);
                break;
            } catch (IOException e) {
                if (!reportedFailure && gen == generation) {
                    reportedFailure = true;
                    reportState(ECConnectState.CONNECT_FAILED, new ECError(ImClient.ERR_NETWORK, String.valueOf(e)));
                }
                sleep(RETRY_INTERVAL);
            }
        }
        // 轮询新消息、群组通知和呼叫事件
        boolean connected = true;
        while (gen == generation) {
            sleep(POLL_INTERVAL);
            String ses = session;
            if (gen != generation || ses == null) {
                return;
            }
            try {
                JSONObject r = ImClient.getJson("/im/poll", ImClient.form("account", acc, "session", ses));
                int code = ImClient.code(r);
                if (code == ImClient.ERR_KICKED) {
                    synchronized (ECDevice.class) {
                        if (gen != generation) {
                            return;
                        }
                        generation++;
                        session = null;
                    }
                    reportState(ECConnectState.CONNECT_FAILED, new ECError(code, r.optString("message")));
                    return;
                }
                if (!connected && gen == generation) {
                    connected = true;
                    reportState(ECConnectState.CONNECT_SUCCESS, new ECError(ImClient.OK, "reconnected"));
                }
                // 已从服务器取出的事件一律交付，即使期间重新登录过
                dispatch(r.optJSONArray("list"), acc);
            } catch (IOException e) {
                if (connected && gen == generation) {
                    connected = false;
                    reportState(ECConnectState.CONNECT_FAILED, new ECError(ImClient.ERR_NETWORK, String.valueOf(e)));
                }
            }
        }
    }

    private static void reportState(final ECConnectState state, final ECError error) {
        ImClient.ui(new Runnable() {
            @Override
            public void run() {
                OnECDeviceConnectListener l = connectListener;
                if (l == null) {
                    return;
                }
                if (state == ECConnectState.CONNECT_SUCCESS) {
                    l.onConnect();
                } else {
                    l.onDisconnect(error);
                }
                l.onConnectState(state, error);
            }
        });
    }

    /** At login: the messages that waited go through the offline-message calls, notices as usual. */
    private static void deliverOffline(JSONArray list, String acc) {
        final List<ECMessage> msgs = new ArrayList<ECMessage>();
        final List<ECGroupNoticeMessage> notices = new ArrayList<ECGroupNoticeMessage>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.optJSONObject(i);
                if (e == null) {
                    continue;
                }
                if ("msg".equals(e.optString("kind"))) {
                    msgs.add(ECMessage.fromJson(e, ImClient.base(), acc));
                } else if ("notice".equals(e.optString("kind"))) {
                    notices.add(notice(e));
                }
            }
        }
        ImClient.ui(new Runnable() {
            @Override
            public void run() {
                OnChatReceiveListener l = chatListener;
                if (l == null) {
                    for (ECMessage m : msgs) {
                        broadcast(ECNotifyReceiver.ACTION_MESSAGE, m);
                    }
                } else {
                    l.onOfflineMessageCount(msgs.size());
                    if (!msgs.isEmpty()) {
                        int want = l.onGetOfflineMessage();
                        List<ECMessage> taken = msgs;
                        if (want == 0) {
                            taken = new ArrayList<ECMessage>();
                        } else if (want > 0 && want < msgs.size()) {
                            taken = new ArrayList<ECMessage>(msgs.subList(msgs.size() - want, msgs.size()));
                        }
                        if (!taken.isEmpty()) {
                            l.onReceiveOfflineMessage(taken);
                        }
                    }
                    l.onReceiveOfflineMessageCompletion();
                }
                for (ECGroupNoticeMessage n : notices) {
                    deliverNotice(n);
                }
            }
        });
    }

    private static void dispatch(JSONArray list, String acc) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.optJSONObject(i);
            if (e == null) {
                continue;
            }
            String kind = e.optString("kind");
            if ("msg".equals(kind)) {
                final ECMessage m = ECMessage.fromJson(e, ImClient.base(), acc);
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        OnChatReceiveListener l = chatListener;
                        if (l != null) {
                            l.OnReceivedMessage(m);
                        } else {
                            broadcast(ECNotifyReceiver.ACTION_MESSAGE, m);
                        }
                    }
                });
            } else if ("notice".equals(kind)) {
                final ECGroupNoticeMessage n = notice(e);
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        deliverNotice(n);
                    }
                });
            } else if ("call".equals(kind)) {
                getECVoIPCallManager().onServerEvent(e);
            }
        }
    }

    private static ECGroupNoticeMessage notice(JSONObject e) {
        return new ECGroupNoticeMessage(ECMessage.str(e, "groupId"), ECMessage.str(e, "groupName"),
                ECMessage.str(e, "member"), ECMessage.str(e, "notice"), e.optLong("time"));
    }

    private static void deliverNotice(ECGroupNoticeMessage n) {
        OnChatReceiveListener l = chatListener;
        if (l != null) {
            l.OnReceiveGroupNoticeMessage(n);
        } else {
            broadcast(ECNotifyReceiver.ACTION_GROUP_NOTICE, n);
        }
    }

    /** Sends an SDK broadcast (for ECNotifyReceiver subclasses) to the app's own package. */
    static void broadcast(String action, Parcelable payload) {
        Context c = context;
        if (c == null) {
            return;
        }
        Intent i = new Intent(action);
        i.setPackage(c.getPackageName());
        if (payload != null) {
            i.putExtra(ECNotifyReceiver.EXTRA_PAYLOAD, payload);
        }
        c.sendBroadcast(i);
    }

    /** Starts the app's incoming-call PendingIntent with the call extras, and tells ECNotifyReceiver. */
    static void announceIncomingCall(String callId, String caller, ECVoIPCallManager.CallType type) {
        Context c = context;
        Intent extras = new Intent();
        extras.putExtra(CALLID, callId);
        extras.putExtra(CALLER, caller);
        extras.putExtra(CALLTYPE, type);
        PendingIntent pi = pendingIntent;
        if (pi != null && c != null) {
            try {
                pi.send(c, 0, extras);
            } catch (Exception e) {
                Log.e(ImClient.TAG, "incoming call: the PendingIntent could not be sent: " + e);
            }
        }
        if (c != null) {
            Intent i = new Intent(ECNotifyReceiver.ACTION_VOIP_CALL);
            i.setPackage(c.getPackageName());
            i.putExtras(extras);
            c.sendBroadcast(i);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
