/*
 * A plain serializable row for a user list that holds an account id, a real name and an avatar
 * address. All three fields start null and are filled through the setters when the reply is
 * parsed.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 新朋友/申请列表的一行，由 fastjson 从服务器回复解析。
 */
public class UserInfo implements Serializable {

    /**
     * Fixes the serialized form of the class.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String name;
    private String userFace;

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

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }
}
