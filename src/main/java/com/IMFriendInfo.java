/*
 * Saves and looks up friends' profile rows through the shared greenDAO session. A later write for
 * the same key replaces the earlier row.
 */
package com;

import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.greentest.gen.FriendInfoDao;
import com.calrotor.ydacommunity.model.FriendInfo;

import java.util.List;

/**
 * 好友的简要资料（greenDAO 表 FRIEND_INFO）。每个 VoIP 账号一行，再次写入时替换。
 */
public class IMFriendInfo {

    private static FriendInfoDao dao() {
        return App.getDaoInstant().getFriendInfoDao();
    }

    public static void insert(FriendInfo friendInfo) {
        // Replaces any existing row with the same key.
        dao().insertOrReplace(friendInfo);
    }

    /**
     * VoIP 账号为 voipAccount 的好友；没有时为空列表。
     */
    public static List<FriendInfo> queryByVoipAccount(String voipAccount) {
        // Returns a list rather than a single row, so callers must check for an empty result.
        return dao().queryBuilder()
                .where(FriendInfoDao.Properties.VoipAccount.eq(voipAccount))
                .list();
    }
}
