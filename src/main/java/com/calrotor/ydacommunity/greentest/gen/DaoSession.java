/*
 * Builds the greenDAO session that owns one DAO for each of four entity types and hands them out.
 * The constructor works in a fixed order: it clones each DAO's config from the shared map, gives
 * the clone its own identity scope of the requested type, builds the DAO on that clone with this
 * session, and then registers the DAO under its entity class. clear() acts only on the identity
 * scopes of these cloned configs.
 */
package com.calrotor.ydacommunity.greentest.gen;

import com.calrotor.ydacommunity.model.ChatHistory;
import com.calrotor.ydacommunity.model.FriendInfo;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.groupInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatHistoryDaoConfig;
    private final DaoConfig friendInfoDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig iMChatMessageDetailDaoConfig;

    private final ChatHistoryDao chatHistoryDao;
    private final FriendInfoDao friendInfoDao;
    private final groupInfoDao groupInfoDao;
    private final IMChatMessageDetailDao iMChatMessageDetailDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next private to this session and leaves the
        // shared config in the map untouched. A map with no entry for this DAO class makes get
        // return null, and the clone call then throws.
        chatHistoryDaoConfig = daoConfigMap.get(ChatHistoryDao.class).clone();
        chatHistoryDaoConfig.initIdentityScope(type);

        friendInfoDaoConfig = daoConfigMap.get(FriendInfoDao.class).clone();
        friendInfoDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(groupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        iMChatMessageDetailDaoConfig = daoConfigMap.get(IMChatMessageDetailDao.class).clone();
        iMChatMessageDetailDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, so each DAO starts with its
        // cache ready; passing this links the DAO back to the session that owns it.
        chatHistoryDao = new ChatHistoryDao(chatHistoryDaoConfig, this);
        friendInfoDao = new FriendInfoDao(friendInfoDaoConfig, this);
        groupInfoDao = new groupInfoDao(groupInfoDaoConfig, this);
        iMChatMessageDetailDao = new IMChatMessageDetailDao(iMChatMessageDetailDaoConfig, this);

        // Registering maps each entity class to its DAO, which lets the inherited generic session
        // methods find the right DAO from an entity's class.
        registerDao(ChatHistory.class, chatHistoryDao);
        registerDao(FriendInfo.class, friendInfoDao);
        registerDao(groupInfo.class, groupInfoDao);
        registerDao(IMChatMessageDetail.class, iMChatMessageDetailDao);
    }
    
    /**
     * This empties the in-memory entity caches of all four DAOs, so later loads read from the
     * database again; no rows are deleted.
     */
    public void clear() {
        chatHistoryDaoConfig.clearIdentityScope();
        friendInfoDaoConfig.clearIdentityScope();
        groupInfoDaoConfig.clearIdentityScope();
        iMChatMessageDetailDaoConfig.clearIdentityScope();
    }

    public ChatHistoryDao getChatHistoryDao() {
        return chatHistoryDao;
    }

    public FriendInfoDao getFriendInfoDao() {
        return friendInfoDao;
    }

    public groupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public IMChatMessageDetailDao getIMChatMessageDetailDao() {
        return iMChatMessageDetailDao;
    }

}
