/*
 * Each start schedules at most one delayed check per conversation on the main looper. waiting maps
 * each session key to its pending Runnable and also records whether the service still has work.
 * When a check fires, it removes its entry and compares the number of messages received from the
 * other party with the count taken at the start; if nothing new arrived, it asks the server to
 * remind them. The service stops once waiting is empty, either right after a start that scheduled
 * nothing or after the last check runs. onDestroy cancels any checks still pending.
 */
package com.calrotor.ydacommunity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.IMDao;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发出文字消息后等对方回复（聊天页每发一条文字就启动一次）。
 * <p/>
 * extra："Sender_voip" 等待其回复的对方账号，"Accept_voip" 自己的账号，
 * "mGroupId" 会话（聊天记录按它查询），"tosender" 要提醒的对方账号。
 * NO_ANSWER_TIME 内聊天记录里没有对方发来的新消息，就经服务器提醒对方有未回复的消息。
 * 群聊（账号带 "g"）不提醒；同一个对方已在等待时再发消息不重新计时。
 */
public class NoAnswerServie extends Service {

    private static final String TAG = "NoAnswerServie";

    /** 等待对方回复的时长（毫秒） */
    public static long NO_ANSWER_TIME = 3 * 60 * 1000L;

    /**
     * onStartCommand and the posted checks both run on the main thread, so the HashMap is only
     * ever touched from that thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 正在等待回复的会话 -> 到时的检查 */
    private final Map<String, Runnable> waiting = new HashMap<String, Runnable>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startWaiting(intent.getStringExtra("Sender_voip"), intent.getStringExtra("Accept_voip"),
                    intent.getStringExtra("mGroupId"), intent.getStringExtra("tosender"));
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    private void startWaiting(final String senderVoip, final String acceptVoip, String groupId, final String toSender) {
        // An account that is empty, or that has a "g" anywhere in it, is skipped.
        if (TextUtils.isEmpty(senderVoip) || senderVoip.indexOf("g") != -1) {
            return;
        }
        // The session key is groupId when there is one, otherwise the other party's account; the
        // history query uses the same key.
        final String session = TextUtils.isEmpty(groupId) ? senderVoip : groupId;
        if (waiting.containsKey(session)) {
            return;
        }
        // Baseline taken now. For example, with 4 received messages now and still 4 after the
        // wait, a reminder is sent; with 5, none is sent.
        final int replies = countReplies(session, senderVoip);
        Runnable check = new Runnable() {
            @Override
            public void run() {
                waiting.remove(session);
                if (countReplies(session, senderVoip) <= replies) {
                    // The reminder goes to toSender when given, otherwise to senderVoip, with
                    // acceptVoip as the sender.
                    remind(TextUtils.isEmpty(toSender) ? senderVoip : toSender, acceptVoip);
                }
                // Runs after the entry is removed, so the last check to fire stops the service.
                stopIfIdle();
            }
        };
        waiting.put(session, check);
        handler.postDelayed(check, NO_ANSWER_TIME);
    }

    /**
     * 会话 session 里 senderVoip 发来的消息数
     */
    private static int countReplies(String session, String senderVoip) {
        int count = 0;
        try {
            List<IMChatMessageDetail> list = IMDao.queryhistoryrecord(session);
            if (list != null) {
                for (IMChatMessageDetail detail : list) {
                    // Only messages in state 3 from senderVoip are counted. A failed query gives 0
                    // or a partial count, which can make the later comparison treat the
                    // conversation as unanswered.
                    if (detail.getImState() == 3 && senderVoip.equals(detail.getSender_voip())) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询聊天记录失败：" + e);
        }
        return count;
    }

    /**
     * 经服务器提醒 toVoip 有 fromVoip 发来的未回复消息
     */
    private void remind(final String toVoip, String fromVoip) {
        User user = UserData.getUser();
        if (user == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user.getUserId());
        params.put("md5Pwd", user.getMd5Pwd());
        params.put("voipAccount", toVoip);
        // When no own account was passed, falls back to the logged-in user's VoIP account.
        params.put("fromVoip", TextUtils.isEmpty(fromVoip) ? user.getVoipAccount() : fromVoip);
        NewWebAPI.getNewInstance().getWebRequest("/ShortMessage.aspx?call=sendNoAnswer", params, new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                // The base success does nothing; the result is only logged.
                super.success(result);
                Log.e(TAG, "提醒 " + toVoip + "：" + result);
            }
        });
    }

    private void stopIfIdle() {
        if (waiting.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending checks means none runs after the service is destroyed.
        for (Runnable r : waiting.values()) {
            handler.removeCallbacks(r);
        }
        waiting.clear();
        super.onDestroy();
    }
}
