/*
 * Entity for one conversation row, keyed by the pair of the own account and the other party's
 * account. The unique index over both columns lets the database hold at most one row per pair. A
 * duplicate pair is rejected on a plain insert, so writers have to replace or update the existing
 * row.
 */
package com.calrotor.ydacommunity.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * 聊天列表里的一个会话（greenDAO 表 CHAT_HISTORY，经 com.IMChatHistory 存取）。
 * 每个登录账号（myselfvoipAccount）和对方账号（voipAccount，群组为群组 ID）只有一行，
 * 再次写入会替换旧行并排到最后。
 */
@Entity(indexes = {@Index(value = "voipAccount, myselfvoipAccount", unique = true)})
public class ChatHistory {

    // Leave null for a new row so greenDAO assigns the next key on insert; a set value addresses
    // an existing row.
    @Id(autoincrement = true)
    private Long id;
    private String voipAccount; // 对方或群组的 VoIP 账号
    private String myselfvoipAccount; // 登录用户自己的 VoIP 账号
    private String name;
    private String userface;

    // Takes all five columns in field order; pass a null id when building a row that is not yet
    // stored.
    public ChatHistory(Long id, String voipAccount, String myselfvoipAccount, String name, String userface) {
        this.id = id;
        this.voipAccount = voipAccount;
        this.myselfvoipAccount = myselfvoipAccount;
        this.name = name;
        this.userface = userface;
    }

    // Leaves every field null; both accounts must be set before insert for the unique pair to mean
    // anything.
    public ChatHistory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getMyselfvoipAccount() {
        return myselfvoipAccount;
    }

    public void setMyselfvoipAccount(String myselfvoipAccount) {
        this.myselfvoipAccount = myselfvoipAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }
}
