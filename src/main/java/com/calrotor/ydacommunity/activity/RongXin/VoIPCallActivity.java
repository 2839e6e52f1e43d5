/*
 * Runs one voice call page, either dialing out or answering a call the IM SDK delivered, and
 * updates its screen from the SDK's call events. onCreate picks the direction from the outgoing
 * extra, and the start method claims the static sCurrent slot and registers this page as the VoIP
 * listener. onCallEvents reacts only to events that carry this page's callId. A failed or released
 * call goes through endCall, which runs once, stops the ticker, records the call, frees sCurrent
 * and the listener, and finishes after FINISH_DELAY. Buttons only ask the SDK to accept, reject or
 * release, and the page ends when the matching event arrives.
 */
package com.calrotor.ydacommunity.activity.RongXin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.RecordUtil;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.util.WebUtil;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 语音通话。
 * <p/>
 * 呼出（聊天页、好友资料页）：extra "con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL" 为 true，
 * "con.yuntongxun.ecdemo.VoIP_CALL_NAME" 对方名字，"con.yuntongxun.ecdemo.VoIP_CALL_NUMBER" 对方的 VoIP 账号，
 * "com.ccp.phone.call_type" 通话类型，"info" 对方（NearbyInfo）。进来就呼叫，可挂断。
 * <p/>
 * 来电：IM SDK 用 SDKCoreHelper 登记的 PendingIntent 打开本页，带 ECDevice.CALLID、CALLER、CALLTYPE；
 * 可接听或拒绝，接通后可挂断。已在通话中时来电以"忙"拒绝。
 * <p/>
 * 通话结束（挂断、拒绝、失败）后把这次通话记到服务器（WebUtil.addCallInfo）和本地聊天记录
 * （RecordUtil.savePhoneRecord），然后关闭。
 */
public class VoIPCallActivity extends Activity implements ECVoIPCallManager.OnVoIPListener {

    private static final String TAG = "VoIPCallActivity";

    /**
     * Extra keys read from the launching intent; callers that start an outgoing call must use
     * exactly these strings.
     */
    private static final String EXTRA_OUTGOING_CALL = "con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL";
    private static final String EXTRA_CALL_NAME = "con.yuntongxun.ecdemo.VoIP_CALL_NAME";
    private static final String EXTRA_CALL_NUMBER = "con.yuntongxun.ecdemo.VoIP_CALL_NUMBER";
    private static final String EXTRA_CALL_TYPE = "com.ccp.phone.call_type";

    /** 对方忙 */
    private static final int REASON_BUSY = 175486;
    /** 拒接 */
    private static final int REASON_REFUSE = 175603;
    /** 结束后停留多久再关闭（毫秒） */
    private static final long FINISH_DELAY = 1000L;

    /** 正在显示的通话页（同一时间只有一通电话） */
    private static VoIPCallActivity sCurrent;

    /**
     * Main-looper handler that runs the per-second ticker and the delayed finish; onDestroy clears
     * everything posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start and stop times uploaded by saveCallRecord are formatted with this pattern in the China
     * locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private ImageView voip_face;
    private TextView voip_name;
    private TextView voip_state;
    private TextView voip_time;
    private View voip_incoming;
    private View voip_hangup;

    private ECVoIPCallManager callManager;
    /**
     * Id of this page's call, returned by makeCall for outgoing calls or read from the intent for
     * incoming ones; every SDK request and the event filter use it.
     */
    private String mCallId;
    /** 对方的 VoIP 账号 */
    private String mVoipAccount;
    /** 对方（可能只有 VoIP 账号） */
    private NearbyInfo info;
    private String mCallName;
    /** 是否是来电 */
    private boolean isIncoming;
    /** 是否接通过 */
    private boolean isConnected;
    /** 是否已结束 */
    private boolean isEnded;
    /** 呼叫（或来电）时刻、接通时刻 */
    private long dialTime;
    /**
     * Set when the ANSWERED event arrives; the ticker, endCall and saveCallRecord measure duration
     * from it, so it holds no meaningful value while isConnected is false.
     */
    private long answerTime;

    /** 通话计时，每秒刷新 */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Shows the time elapsed since answer (for example 65,000 ms displays 01:05), then
            // reschedules itself one second later until removeCallbacks stops the chain.
            voip_time.setText(formatDuration(System.currentTimeMillis() - answerTime));
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as the call page is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.voip_call_activity);
        voip_face = (ImageView) findViewById(R.id.voip_face);
        voip_name = (TextView) findViewById(R.id.voip_name);
        voip_state = (TextView) findViewById(R.id.voip_state);
        voip_time = (TextView) findViewById(R.id.voip_time);
        voip_incoming = findViewById(R.id.voip_incoming);
        voip_hangup = findViewById(R.id.voip_hangup);
        findViewById(R.id.voip_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        findViewById(R.id.voip_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });
        voip_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        callManager = SDKCoreHelper.getVoIPCallManager();
        // Taken before either branch, so an unanswered call still has a start time for the record.
        dialTime = System.currentTimeMillis();
        // A missing outgoing extra counts as an incoming call, which is how the SDK's
        // PendingIntent opens this page.
        isIncoming = !getIntent().getBooleanExtra(EXTRA_OUTGOING_CALL, false);
        if (isIncoming) {
            startIncoming();
        } else {
            startOutgoing();
        }
    }

    /**
     * 呼出
     */
    private void startOutgoing() {
        info = (NearbyInfo) getIntent().getSerializableExtra("info");
        mCallName = getIntent().getStringExtra(EXTRA_CALL_NAME);
        mVoipAccount = getIntent().getStringExtra(EXTRA_CALL_NUMBER);
        // The account extra takes priority; the NearbyInfo account is used only when the extra is
        // empty.
        if (TextUtils.isEmpty(mVoipAccount) && info != null) {
            mVoipAccount = info.getVoipAccount();
        }
        // The peer is drawn even when one of the checks below then closes the page.
        showPeer();
        // Without an account there is nothing to dial, so the page closes before it claims
        // sCurrent or registers a listener.
        if (TextUtils.isEmpty(mVoipAccount)) {
            Util.show("对方还没有通话账号，无法呼叫！");
            finish();
            return;
        }
        // Another page already holds sCurrent, so this one closes without dialing and leaves the
        // active call and its listener untouched.
        if (sCurrent != null) {
            Util.show("正在通话中，请先挂断！");
            finish();
            return;
        }
        ECVoIPCallManager.CallType type = (ECVoIPCallManager.CallType) getIntent().getSerializableExtra(EXTRA_CALL_TYPE);
        // A missing call type extra defaults to a voice call.
        if (type == null) {
            type = ECVoIPCallManager.CallType.VOICE;
        }
        // sCurrent and the listener are set before makeCall, so events for the new callId reach
        // this page.
        sCurrent = this;
        callManager.setOnVoIPCallListener(this);
        voip_incoming.setVisibility(View.GONE);
        voip_hangup.setVisibility(View.VISIBLE);
        voip_state.setText("正在呼叫...");
        // onCallEvents compares every event against this returned id.
        mCallId = callManager.makeCall(type, mVoipAccount);
        Log.e(TAG, "呼叫 " + mVoipAccount + " callId=" + mCallId);
    }

    /**
     * 来电
     */
    private void startIncoming() {
        // For incoming calls the SDK extras supply the call id and the caller's account; with no
        // id there is nothing to answer, so the page closes.
        mCallId = getIntent().getStringExtra(ECDevice.CALLID);
        mVoipAccount = getIntent().getStringExtra(ECDevice.CALLER);
        if (TextUtils.isEmpty(mCallId)) {
            Log.e(TAG, "来电没有 callId");
            finish();
            return;
        }
        if (sCurrent != null) {
            // 已在通话中：以忙拒绝，不打扰当前通话
            isEnded = true;
            callManager.rejectCall(mCallId, REASON_BUSY);
            finish();
            return;
        }
        sCurrent = this;
        callManager.setOnVoIPCallListener(this);
        voip_incoming.setVisibility(View.VISIBLE);
        voip_hangup.setVisibility(View.GONE);
        voip_state.setText("邀请你语音通话...");
        // findPeer fills info from the local database synchronously, so the showPeer below already
        // shows a local friend; the server reply redraws later.
        findPeer();
        showPeer();
    }

    /**
     * 来电只知道对方的 VoIP 账号：先找本地的好友，再向服务器查
     */
    private void findPeer() {
        // With no account there is nothing to look up, and info stays null.
        if (TextUtils.isEmpty(mVoipAccount)) {
            return;
        }
        if (UserData.getUser() != null) {
            try {
                // Looks for a friend row owned by the logged-in user with this VoIP account; a
                // database error is logged and treated as not found.
                info = DbUtils.create(App.getContext()).findFirst(Selector.from(NearbyInfo.class)
                        .where("myUserId", "=", UserData.getUser().getUserId())
                        .and("voipAccount", "=", mVoipAccount));
            } catch (Exception e) {
                Log.e(TAG, "查找本地好友失败：" + e);
            }
        }
        // From here on info is never null, so the server callback can write into it; the
        // placeholder holds only the account.
        if (info == null) {
            info = new NearbyInfo();
            info.setVoipAccount(mVoipAccount);
        }
        if (UserData.getUser() == null) {
            return;
        }
        // The server lookup needs the logged-in user's id and md5Pwd, and its answer overrides the
        // local fields.
        NewWebAPI.getNewInstance().getUserDataByVoipAccount(mVoipAccount, UserData.getUser().getUserId(),
                UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (Util.isNull(result)) {
                            return;
                        }
                        CommunityUserInfo userInfo = null;
                        try {
                            userInfo = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
                        } catch (Exception e) {
                            Log.e(TAG, "对方资料解析失败：" + e);
                        }
                        // A reply that arrives after the page started finishing is dropped, so a
                        // closing page is not redrawn.
                        if (userInfo == null || isFinishing()) {
                            return;
                        }
                        // Only non-empty server fields are copied, so a blank nickname in the
                        // reply keeps the local one.
                        if (!Util.isNull(userInfo.getUserId())) {
                            info.setUserId(userInfo.getUserId());
                        }
                        if (!Util.isNull(userInfo.getNickName())) {
                            info.setNickName(userInfo.getNickName());
                        }
                        if (!Util.isNull(userInfo.getUserRemark())) {
                            info.setUserRemark(userInfo.getUserRemark());
                        }
                        if (!Util.isNull(userInfo.getUserFace())) {
                            info.setUserFace(userInfo.getUserFace());
                        }
                        showPeer();
                    }
                });
    }

    /**
     * 对方的名字和头像
     */
    private void showPeer() {
        voip_name.setText(getPeerName());
        // Falls back to the launcher icon when there is no face URL, including when info is null.
        String face = info == null ? null : info.getUserFace();
        if (!Util.isNull(face)) {
            AnimeUtil.getImageLoad().displayImage(face, voip_face, AnimeUtil.getImageRoundOption());
        } else {
            voip_face.setImageResource(R.drawable.ic_launcher);
        }
    }

    /**
     * 备注、昵称、名字、呼叫时给的名字、用户 id、VoIP 账号里第一个不空的
     */
    private String getPeerName() {
        // Candidates in priority order: with no remark but a nickname set, the nickname wins even
        // if mCallName was given.
        String[] names = {
                info == null ? null : info.getUserRemark(),
                info == null ? null : info.getNickName(),
                info == null ? null : info.getName(),
                mCallName,
                info == null ? null : info.getUserId(),
                mVoipAccount
        };
        for (String name : names) {
            if (!Util.isNull(name)) {
                // The first non-empty value goes through Util.getNo_pUserId; when every candidate
                // is empty the name is an empty string.
                return Util.getNo_pUserId(name);
            }
        }
        return "";
    }

    private void accept() {
        // Ignored once answered or ended, so a second tap does not accept again; the screen
        // switches to the in-call state only when the ANSWERED event arrives.
        if (isEnded || isConnected) {
            return;
        }
        voip_state.setText("正在接通...");
        callManager.acceptCall(mCallId);
    }

    private void reject() {
        // Rejecting does not end the page by itself; endCall runs only when the SDK sends a
        // RELEASED or FAILED event for this callId.
        if (isEnded) {
            return;
        }
        voip_state.setText("已拒绝");
        callManager.rejectCall(mCallId, REASON_REFUSE);
    }

    private void hangUp() {
        // Like reject, this only requests the release; the page ends through the event that
        // follows.
        if (isEnded) {
            return;
        }
        voip_state.setText("正在挂断...");
        callManager.releaseCall(mCallId);
    }

    /**
     * 通话事件（主线程），只看本页这通电话的
     */
    @Override
    public void onCallEvents(ECVoIPCallManager.VoIPCall call) {
        // Events for other call ids, events when this page has no id to match, and anything after
        // the page ended are all ignored.
        if (call == null || mCallId == null || !mCallId.equals(call.callId) || isEnded) {
            return;
        }
        Log.e(TAG, "通话事件 " + call);
        switch (call.callState) {
            case ECCALL_PROCEEDING:
                voip_state.setText("正在呼叫...");
                break;
            case ECCALL_ALERTING:
                voip_state.setText("对方手机振铃中...");
                break;
            case ECCALL_ANSWERED:
                isConnected = true;
                answerTime = System.currentTimeMillis();
                voip_state.setText("通话中");
                voip_incoming.setVisibility(View.GONE);
                voip_hangup.setVisibility(View.VISIBLE);
                voip_time.setVisibility(View.VISIBLE);
                // Removing the ticker first keeps a single chain running even if ANSWERED is
                // delivered twice; calling run directly shows 00:00 at once and starts the
                // per-second updates.
                handler.removeCallbacks(ticker);
                ticker.run();
                break;
            case ECCALL_FAILED:
                String reason;
                try {
                    // The failure text is a string resource that CallFailReason picks for the
                    // SDK's reason; any error in that lookup falls back to a generic failure text.
                    reason = getString(CallFailReason.getCallFailReason(call.reason));
                } catch (Exception e) {
                    reason = "呼叫失败";
                }
                voip_state.setText(reason);
                endCall(reason);
                break;
            case ECCALL_RELEASED:
                voip_state.setText("通话结束");
                // The status is null when the call connected because the record then holds the
                // duration; otherwise an incoming call is recorded as unanswered and an outgoing
                // one as cancelled.
                endCall(isConnected ? null : (isIncoming ? "未接听" : "已取消"));
                break;
            default:
                break;
        }
    }

    /**
     * 结束：停计时，记录通话，稍后关闭
     *
     * @param status 未接通时记下的状态
     */
    private void endCall(String status) {
        // This check makes endCall run only once per page, even when several ending events arrive.
        if (isEnded) {
            return;
        }
        isEnded = true;
        handler.removeCallbacks(ticker);
        voip_incoming.setVisibility(View.GONE);
        voip_hangup.setVisibility(View.GONE);
        long endTime = System.currentTimeMillis();
        if (isConnected) {
            // The final duration replaces the last ticker value, which can be up to a second
            // behind.
            voip_time.setText(formatDuration(endTime - answerTime));
        }
        saveCallRecord(endTime, status);
        // The listener and sCurrent are freed before the delay, so another call can start while
        // the ended page is still on screen.
        releaseListener();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed finish is skipped if the page is already finishing; onDestroy also
                // removes it.
                if (!isFinishing()) {
                    finish();
                }
            }
        }, FINISH_DELAY);
    }

    /**
     * 把这次通话记到服务器的通话记录和本地聊天记录
     */
    private void saveCallRecord(long endTime, String status) {
        // An answered call spans from answer to end. An unanswered one gets equal start and stop
        // at the dial time, so dialing at 10:00:00 and giving up records 10:00:00 to 10:00:00.
        long startTime = isConnected ? answerTime : dialTime;
        long stopTime = isConnected ? endTime : startTime;
        // The server record needs a logged-in user and names the peer by user id when known,
        // otherwise by VoIP account; upload failures are only logged.
        if (UserData.getUser() != null) {
            String callUserNo = info != null && !Util.isNull(info.getUserId()) ? info.getUserId() : mVoipAccount;
            try {
                WebUtil.addCallInfo(getPeerName(), callUserNo, timeFormat.format(new Date(startTime)),
                        timeFormat.format(new Date(stopTime)));
            } catch (Exception e) {
                Log.e(TAG, "通话记录未上传：" + e);
            }
        }
        try {
            // The local chat record gets the mm:ss duration when connected and the status text
            // otherwise; errors are only logged, so endCall still goes on to release and finish.
            RecordUtil.savePhoneRecord(isIncoming, isConnected, mCallId, mVoipAccount,
                    isConnected ? formatDuration(endTime - answerTime) : status);
        } catch (Exception e) {
            Log.e(TAG, "通话记录未保存：" + e);
        }
    }

    /** 时长 "mm:ss" */
    private static String formatDuration(long millis) {
        // Counts whole seconds clamped at zero, and minutes never roll into hours: 3,725,000 ms
        // gives 62:05, and a negative span gives 00:00.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void releaseListener() {
        // Only the page that holds sCurrent clears it and the SDK listener, so a page closed as
        // busy cannot unhook the page in the active call.
        if (sCurrent == this) {
            sCurrent = null;
            callManager.setOnVoIPCallListener(null);
        }
    }

    /**
     * 返回键：来电未接时拒绝，否则挂断
     */
    @Override
    public void onBackPressed() {
        // Back closes the page only after the call has ended. Before that, it rejects an
        // unanswered incoming call or releases the call, and the page then closes through the
        // resulting event.
        if (isEnded) {
            super.onBackPressed();
        } else if (isIncoming && !isConnected) {
            reject();
        } else {
            hangUp();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the ticker and any pending delayed finish, so nothing runs on a destroyed page.
        handler.removeCallbacksAndMessages(null);
        if (!isEnded && sCurrent == this && mCallId != null) {
            // 页面被关掉时不留下悬着的通话
            isEnded = true;
            callManager.releaseCall(mCallId);
            saveCallRecord(System.currentTimeMillis(), isIncoming ? "未接听" : "已取消");
        }
        releaseListener();
        super.onDestroy();
    }
}
