/*
 * Stores and reads chat-list conversations through the app-wide greenDAO session that App
 * provides. Reads sort by primary key, so the order follows insertion.
 */
package com;

import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.greentest.gen.ChatHistoryDao;
import com.calrotor.ydacommunity.model.ChatHistory;

import java.util.List;

/**
 * 聊天列表的会话（greenDAO 表 CHAT_HISTORY）。同一登录账号与同一对方只有一行：
 * 再次写入时替换旧行，新行排在最后，所以按 id 排列就是按最近聊天的先后。
 */
public class IMChatHistory {

    private static ChatHistoryDao dao() {
        return App.getDaoInstant().getChatHistoryDao();
    }

    public static void insert(ChatHistory chatHistory) {
        // insertOrReplace replaces a row that has the same key instead of failing on the
        // duplicate.
        dao().insertOrReplace(chatHistory);
    }

    public static List<ChatHistory> queryAll() {
        // Returns every conversation row, for all accounts, in ascending id order.
        return dao().queryBuilder().orderAsc(ChatHistoryDao.Properties.Id).list();
    }

    /**
     * 登录账号 myVoipAccount 的会话，最早的在前。
     */
    public static List<ChatHistory> queryByMyAccount(String myVoipAccount) {
        return dao().queryBuilder()
                .where(ChatHistoryDao.Properties.MyselfvoipAccount.eq(myVoipAccount))
                .orderAsc(ChatHistoryDao.Properties.Id)
                .list();
    }
}
