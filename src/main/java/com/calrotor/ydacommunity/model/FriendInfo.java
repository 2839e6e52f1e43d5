/*
 * Entity for one friend's profile, with a generated key and a unique VoIP account. Because of the
 * unique column, the account identifies at most one row. Writing a friend who is already stored
 * must replace or update that row, since a plain insert of the same account is rejected. Display
 * fields are stored exactly as received.
 */
package com.calrotor.ydacommunity.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 好友的简要资料（greenDAO 表 FRIEND_INFO，经 com.IMFriendInfo 存取）。好友列表的回复由 fastjson
 * 解析成本类后写入；每个 VoIP 账号只有一行，聊天列表按 VoIP 账号查出头像和名字。
 */
@Entity
public class FriendInfo {

    /**
     * Leave null for new rows so greenDAO assigns the key on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String userId;
    /**
     * Unique column: a second row with the same account fails on a plain insert, so use
     * insert-or-replace or an update when refreshing.
     */
    @Unique
    private String voipAccount;
    private String name;
    private String nickName;
    private String userRemark;
    private String userFace;
    /**
     * Stored as text; test with equals on the string code.
     */
    private String isfriend; // "1" 表示是好友

    /**
     * Takes all eight columns in field order; pass a null id for a row not yet stored.
     */
    public FriendInfo(Long id, String userId, String voipAccount, String name, String nickName, String userRemark, String userFace, String isfriend) {
        this.id = id;
        this.userId = userId;
        this.voipAccount = voipAccount;
        this.name = name;
        this.nickName = nickName;
        this.userRemark = userRemark;
        this.userFace = userFace;
        this.isfriend = isfriend;
    }

    public FriendInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(String isfriend) {
        this.isfriend = isfriend;
    }
}
