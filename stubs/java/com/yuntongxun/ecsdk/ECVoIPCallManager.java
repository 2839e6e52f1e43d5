/* Stand-in for the Yuntongxun ECSDK's ECVoIPCallManager (the SDK is not served by any registry): VoIP call
   signalling through the stand-in IM server (audio is a device and is not rebuilt). makeCall rings the callee
   (who must be logged in): the callee's SDK starts the app's PendingIntent (ECDevice.setPendingIntent) with
   ECDevice.CALLID / CALLER / CALLTYPE and answers the server with "alerting"; acceptCall, rejectCall and
   releaseCall on either side reach the other side as call events. Events go to the OnVoIPListener on the
   main Looper: the caller sees PROCEEDING, ALERTING, ANSWERED, then RELEASED, or FAILED with a reason
   (175603 refused, 175704 callee not logged in, 175486 busy, 175404 no such call, 171139 server
   unreachable); the side that releases or rejects sees RELEASED itself. */
package com.yuntongxun.ecsdk;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ECVoIPCallManager {

    public enum CallType {
        VOICE
    }

    public enum ECCallState {
        /** the call was placed, the callee's phone is being looked for */
        ECCALL_PROCEEDING,
        /** the callee's phone rings */
        ECCALL_ALERTING,
        /** the call was answered */
        ECCALL_ANSWERED,
        /** the call did not come about; reason says why */
        ECCALL_FAILED,
        /** the call ended (hung up by either side) */
        ECCALL_RELEASED
    }

    /** One call event. */
    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        public CallType callType;
        /** the failure code for ECCALL_FAILED, otherwise 0 */
        public int reason;

        @Override
        public String toString() {
            return "VoIPCall{callId=" + callId + ", callState=" + callState + ", callType=" + callType + ", reason="
                    + reason + "}";
        }
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall call);
    }

    private static final int ERR_NO_CALL = 175404;

    private volatile OnVoIPListener listener;
    /** callId -> its type, for the calls under way */
    private final Map<String, CallType> calls = new ConcurrentHashMap<String, CallType>();

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /** Calls a voip account; returns the new call's id at once, the events follow. */
    public String makeCall(final CallType type, final String called) {
        final String callId = "C" + UUID.randomUUID().toString().replace("-", "");
        final CallType callType = type == null ? CallType.VOICE : type;
        final String me = ECDevice.account();
        calls.put(callId, callType);
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                int code;
                if (me == null || called == null) {
                    code = ImClient.ERR_PARAM;
                } else {
                    try {
                        JSONObject r = ImClient.post("/im/call/make", ImClient.form("callId", callId, "from", me,
                                "to", called, "type", callType.name()));
                        code = ImClient.code(r);
                    } catch (IOException e) {
                        code = ImClient.ERR_NETWORK;
                    }
                }
                if (code == ImClient.OK) {
                    event(callId, callType, ECCallState.ECCALL_PROCEEDING, 0);
                } else {
                    calls.remove(callId);
                    event(callId, callType, ECCallState.ECCALL_FAILED, code);
                }
            }
        });
        return callId;
    }

    /** Answers an incoming call. */
    public void acceptCall(final String callId) {
        signal("/im/call/accept", callId, 0, ECCallState.ECCALL_ANSWERED);
    }

    /** Turns an incoming call down; the caller gets ECCALL_FAILED with reason (175603 when reason <= 0). */
    public void rejectCall(final String callId, int reason) {
        signal("/im/call/reject", callId, reason, ECCallState.ECCALL_RELEASED);
    }

    /** Hangs up (or cancels an unanswered outgoing call). */
    public void releaseCall(final String callId) {
        signal("/im/call/release", callId, 0, ECCallState.ECCALL_RELEASED);
    }

    private void signal(final String route, final String callId, final int reason, final ECCallState after) {
        final String me = ECDevice.account();
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                CallType type = callId == null ? null : calls.get(callId);
                int code;
                try {
                    JSONObject r = ImClient.post(route, ImClient.form("callId", callId, "account", me, "reason",
                            String.valueOf(reason)));
                    code = ImClient.code(r);
                } catch (IOException e) {
                    code = ImClient.ERR_NETWORK;
                }
                if (after == ECCallState.ECCALL_RELEASED) {
                    // 挂断总在本端生效，即使对方已先挂断
                    if (callId != null) {
                        calls.remove(callId);
                    }
                    event(callId, type, ECCallState.ECCALL_RELEASED, 0);
                } else if (code == ImClient.OK) {
                    event(callId, type, after, 0);
                } else {
                    if (callId != null) {
                        calls.remove(callId);
                    }
                    event(callId, type, ECCallState.ECCALL_FAILED, code == 0 ? ERR_NO_CALL : code);
                }
            }
        });
    }

    /** A call event from the server (poll thread). */
    void onServerEvent(JSONObject e) {
        final String callId = ECMessage.str(e, "callId");
        if (callId == null) {
            return;
        }
        CallType type;
        try {
            type = CallType.valueOf(e.optString("callType", "VOICE"));
        } catch (IllegalArgumentException ex) {
            type = CallType.VOICE;
        }
        String event = e.optString("event");
        if ("INCOMING".equals(event)) {
            calls.put(callId, type);
            final String caller = ECMessage.str(e, "from");
            final String me = ECMessage.str(e, "to");
            final CallType incomingType = type;
            ImClient.bg(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImClient.post("/im/call/alerting", ImClient.form("callId", callId, "account", me));
                    } catch (IOException ignored) {
                    }
                }
            });
            ImClient.ui(new Runnable() {
                @Override
                public void run() {
                    ECDevice.announceIncomingCall(callId, caller, incomingType);
                }
            });
        } else if ("ALERTING".equals(event)) {
            event(callId, type, ECCallState.ECCALL_ALERTING, 0);
        } else if ("ANSWERED".equals(event)) {
            event(callId, type, ECCallState.ECCALL_ANSWERED, 0);
        } else if ("FAILED".equals(event)) {
            calls.remove(callId);
            event(callId, type, ECCallState.ECCALL_FAILED, e.optInt("reason"));
        } else if ("RELEASED".equals(event)) {
            calls.remove(callId);
            event(callId, type, ECCallState.ECCALL_RELEASED, 0);
        }
    }

    private void event(String callId, CallType type, ECCallState state, int reason) {
        final VoIPCall call = new VoIPCall();
        call.callId = callId;
        call.callType = type == null ? CallType.VOICE : type;
        call.callState = state;
        call.reason = reason;
        ImClient.ui(new Runnable() {
            @Override
            public void run() {
                OnVoIPListener l = listener;
                if (l != null) {
                    l.onCallEvents(call);
                }
            }
        });
    }
}
