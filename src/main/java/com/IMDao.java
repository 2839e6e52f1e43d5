/*
 * Wraps greenDAO access to chat messages. Every query also filters on myUserId(), so reads and
 * deletes only touch the rows of whoever is logged in when the call runs. Results come back in
 * ascending id order. Marking messages read runs in two steps: load the unread rows, flip their
 * status, then write them back in one transaction.
 */
package com;

import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.greentest.gen.IMChatMessageDetailDao;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.UserData;

import java.util.List;

/**
 * 聊天记录（greenDAO 表 IMCHAT_MESSAGE_DETAIL）。
 * 每条记录属于创建它时登录的用户（myUserId），这里的查询只看当前登录用户的记录；
 * chatobject 是聊天对象（对方的 VoIP 账号或群组 ID），readStatus 0 为未读、1 为已读。
 */
public class IMDao {

    private static IMChatMessageDetailDao dao() {
        return App.getDaoInstant().getIMChatMessageDetailDao();
    }

    private static String myUserId() {
        // When there is no logged-in user, this falls back to an empty id instead of dereferencing
        // null.
        return UserData.getUser() == null ? "" : UserData.getUser().getUserId();
    }

    public static void insert(IMChatMessageDetail detail) {
        // 已有的行（id 相同）会被替换
        dao().insertOrReplace(detail);
    }

    public static void update(IMChatMessageDetail detail) {
        dao().update(detail);
    }

    /**
     * 删除聊天页里长按删掉的一条消息：从这里读出或存入的行按 id 删；
     * 聊天页刚发出的文字是另一份 xUtils 行（没有 chatobject，sessionId 是对方账号），按会话、时间和内容删掉对应的一行。
     */
    public static void delete(IMChatMessageDetail detail) {
        // A non-null chatobject is taken to mean a row of this table, so it is deleted by its key.
        if (detail.getChatobject() != null) {
            dao().delete(detail);
            return;
        }
        // limit(1) deletes just one row, even when several messages share the same session, time
        // and text.
        dao().deleteInTx(dao().queryBuilder()
                .where(IMChatMessageDetailDao.Properties.MyUserId.eq(myUserId()),
                        IMChatMessageDetailDao.Properties.Chatobject.eq(detail.getSessionId()),
                        IMChatMessageDetailDao.Properties.CurDate.eq(detail.getCurDate()),
                        IMChatMessageDetailDao.Properties.MessageContent.eq(detail.getMessageContent()))
                .limit(1)
                .list());
    }

    /**
     * 与 voipAccount 的全部聊天记录，按存入的先后排列。
     */
    public static List<IMChatMessageDetail> queryhistoryrecord(String voipAccount) {
        // Each call resolves the current user again, so a later login changes which rows come
        // back.
        return dao().queryBuilder()
                .where(IMChatMessageDetailDao.Properties.MyUserId.eq(myUserId()),
                        IMChatMessageDetailDao.Properties.Chatobject.eq(voipAccount))
                .orderAsc(IMChatMessageDetailDao.Properties.Id)
                .list();
    }

    /**
     * 删除与 voipAccount 的全部聊天记录。
     */
    public static void deletehistoryrecord(String voipAccount) {
        // Deletes exactly the rows the query returns, all in one transaction.
        dao().deleteInTx(queryhistoryrecord(voipAccount));
    }

    /**
     * 与 voipAccount 的未读消息，按存入的先后排列。
     */
    public static List<IMChatMessageDetail> queryUnread(String voipAccount) {
        return dao().queryBuilder()
                .where(IMChatMessageDetailDao.Properties.MyUserId.eq(myUserId()),
                        IMChatMessageDetailDao.Properties.Chatobject.eq(voipAccount),
                        IMChatMessageDetailDao.Properties.ReadStatus.eq(0))
                .orderAsc(IMChatMessageDetailDao.Properties.Id)
                .list();
    }

    /**
     * 所有会话的未读消息。
     */
    public static List<IMChatMessageDetail> queryAllunread() {
        return dao().queryBuilder()
                .where(IMChatMessageDetailDao.Properties.MyUserId.eq(myUserId()),
                        IMChatMessageDetailDao.Properties.ReadStatus.eq(0))
                .orderAsc(IMChatMessageDetailDao.Properties.Id)
                .list();
    }

    /**
     * 把所有未读消息标为已读。
     */
    public static void modifyAllunread() {
        // The list holds every conversation's unread rows, but only for the current user.
        List<IMChatMessageDetail> list = queryAllunread();
        for (IMChatMessageDetail detail : list) {
            detail.setReadStatus(1);
        }
        // Writes all the changed rows back in one transaction. An empty list writes nothing.
        dao().updateInTx(list);
    }
}
