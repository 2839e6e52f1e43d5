/*
 * Holder for one row of the joined-topics list, parsed from a server reply. It keeps three pairs
 * of user id and avatar (owner, creator and joiner) together with the title, city, counts, group
 * id and disband flag. Every field is a string left null until set, and no method here converts or
 * checks a value.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 话题列表（我加入的话题）的一行，由 fastjson 从服务器回复解析；New_ChatFragment 再把它存成 groupInfo。
 */
public class TopPic implements Serializable {

    /**
     * Fixed serial version, so serialized copies survive compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Three id and avatar pairs follow; keep each id with its own avatar when filling them.
     */
    private String userId;
    private String userFace;
    private String createUserId;
    private String createUserFace;
    private String joinUserId;
    private String joinUserFace;
    private String title;
    private String city;
    /**
     * Count kept as text; parse it before any arithmetic.
     */
    private String person; // 参与人数
    private String isJoin;
    private String level;
    /**
     * Group id used for messaging; a null value means no group can be addressed.
     */
    private String yunId; // 话题群组的云通讯 ID
    /**
     * Compare with equals on the string codes; null matches neither.
     */
    private String isDisband; // "1" 已解散，"0" 未解散

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserFace() {
        return createUserFace;
    }

    public void setCreateUserFace(String createUserFace) {
        this.createUserFace = createUserFace;
    }

    public String getJoinUserId() {
        return joinUserId;
    }

    public void setJoinUserId(String joinUserId) {
        this.joinUserId = joinUserId;
    }

    public String getJoinUserFace() {
        return joinUserFace;
    }

    public void setJoinUserFace(String joinUserFace) {
        this.joinUserFace = joinUserFace;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getYunId() {
        return yunId;
    }

    public void setYunId(String yunId) {
        this.yunId = yunId;
    }

    public String getIsDisband() {
        return isDisband;
    }

    public void setIsDisband(String isDisband) {
        this.isDisband = isDisband;
    }
}
