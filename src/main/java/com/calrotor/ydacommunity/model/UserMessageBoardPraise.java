/*
 * A serializable record of one like on a post: who gave it, their avatar address and when. All
 * three Strings stay null until set, and the class has no behaviour beyond getters and setters.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 动态的一条点赞记录。
 */
public class UserMessageBoardPraise implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userFace;
    private String createTime;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
