/*
 * Holder for one comment on a post: the commenter's id, name variants and avatar, plus the text
 * and time. All fields are strings that stay null until set, and there is no logic between them.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 动态详情页的一条评论，由 fastjson 从服务器回复解析。
 */
public class MessageBoardCommentModel implements Serializable {

    /**
     * Fixed serial version, so serialized copies survive compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text, exactly as received; nothing here parses it as a number.
     */
    private String id;
    private String userId;
    /**
     * Three name variants are kept side by side; this class does not choose which one to display.
     */
    private String name;
    private String nickName;
    private String userRemark;
    private String userFace;
    private String message; // 评论内容
    /**
     * Raw time text; no parsing or formatting happens here.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
