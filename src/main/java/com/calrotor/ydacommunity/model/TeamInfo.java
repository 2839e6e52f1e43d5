/*
 * Wrapper for a member list reply: one list field holding member entries, each with user id, VoIP
 * account, avatar and nickname. Members are looked up by VoIP account when shown in chat.
 */
package com.calrotor.ydacommunity.model;

import java.util.List;

/**
 * 话题群组的成员列表（/Topic.aspx?call=getTopicUser 的回复），由 Gson 解析。
 * 聊天页按成员的 VoIP 账号查出头像和昵称。
 */
public class TeamInfo {

    /**
     * Null when the reply carries no list, so check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * 群组里的一个成员。
     */
    public static class ListBean {

        private String userId;
        private String voipAccount;
        private String userFace;
        private String nickName;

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

        public String getUserFace() {
            return userFace;
        }

        public void setUserFace(String userFace) {
            this.userFace = userFace;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
