/*
 * Posts notifications that open FriendChatActivity for a NearbyInfo. notifyChat posts only when
 * the app runs in the background or Configs.isNotify is set. Entries without a userId, and every
 * add-friend notice, first fetch the sender's profile by VoIP account and copy it into the info
 * before posting. Each notice takes the next value of a static counter as its id, so notices stack
 * instead of replacing one another.
 */
package com.calrotor.ydacommunity.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;

public class NotifyUtil
{
    /**
     * Used both as the notification id and as the PendingIntent request code, then incremented, so
     * each notice gets its own entry and intent.
     */
    private static int notificationId = 0;
    /**
     * Carries the fetched profile from success to requestEnd. The field is static and reset before
     * each request, so overlapping lookups share it.
     */
    private static CommunityUserInfo userInfo;

    public static void notifyChat(NearbyInfo info)
    {
        boolean isNotify = false;
        boolean runBackground = AnimeUtil.isRunBackground();
        // Works out to runBackground || Configs.isNotify.
        if (runBackground || (!runBackground && Configs.isNotify))
            isNotify = true;
        if (isNotify)
        {
            if (TextUtils.isEmpty(info.getUserId()))
                getUserDataByVoipAccount(info, true);
            else
                sendNotify(info, true);
        }
    }

    public static void notifyChatAddFriend(NearbyInfo info)
    {
        getUserDataByVoipAccount(info, false);
    }

    private static void sendNotify(NearbyInfo info, boolean isChat)
    {
        NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notify = new Notification();
        notify.icon = R.drawable.ic_launcher;
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        // A stored value of 0 turns on sound or vibration. Each assignment below replaces
        // defaults, so the third check is what sets both when both are 0.
        int isSound = SharedPreferencesUtils.getSharedPreferencesInt("isSound");
        int isVibrate = SharedPreferencesUtils.getSharedPreferencesInt("isVibrate");

        if (isSound == 0)
            notify.defaults = Notification.DEFAULT_SOUND;

        if (isVibrate == 0)
            notify.defaults = Notification.DEFAULT_VIBRATE;

        if (isSound == 0 && isVibrate == 0)
            notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notify.tickerText = info.getMessage();
        Intent intent = new Intent(App.getContext(), FriendChatActivity.class);

        intent.putExtra("info", info);
        PendingIntent contentIntent = PendingIntent.getActivity(App.getContext(), notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The title falls back from remark to nickname, then to userId, then to VoIP account.
        String name = info.getUserRemark();
        if (TextUtils.isEmpty(name))
            name = TextUtils.isEmpty(info.getNickName()) ? info.getUserId() : info.getNickName();
        if (TextUtils.isEmpty(name))
            name = info.getVoipAccount();
        String message = info.getMessage();

            if (TextUtils.isEmpty(message))
                message = null;

        notify.extras.putCharSequence(Notification.EXTRA_TITLE, name);
        notify.extras.putCharSequence(Notification.EXTRA_TEXT, message);
        notify.contentIntent = contentIntent;
        // The current counter value is used as the id and then incremented, e.g. the first notice
        // gets id 0 and the next one 1.
        nm.notify(notificationId++, notify);
    }

    public static void cacelAllNotify()
    {
        NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    private static void getUserDataByVoipAccount(final NearbyInfo info, final boolean isChat)
    {
        // Cleared first so that a failed request leaves it null; requestEnd then posts the info
        // without the fetched profile.
        userInfo = null;
        // Needs a logged-in user, because the user's id and md5 password are read here.
        NewWebAPI.getNewInstance().getUserDataByVoipAccount(info.getVoipAccount(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(),
                new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        userInfo = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
                    }

                    @Override
                    public void requestEnd() {
                        super.requestEnd();
                        if (userInfo != null) {
                            info.setUserRemark(userInfo.getUserRemark());
                            info.setNickName(userInfo.getNickName());
                            info.setUserId(userInfo.getUserId());
                            info.setUserFace(userInfo.getUserFace());
                            info.setCity(userInfo.getCity());
                            info.setLoginTime(Configs.getNowTime());
                        }
                        // Runs whether or not the lookup succeeded, so a notice is always posted
                        // once the request ends.
                        sendNotify(info, isChat);
                    }
                });

    }
}
