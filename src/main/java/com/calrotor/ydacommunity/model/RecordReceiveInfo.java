/*
 * Holder for one incoming request as received from the server: sender, message, time and a status
 * code. Every field is a string left null until set.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 收到的好友/通话申请，服务器回复用 Gson 解析。status："1" 未通过，"2" 已通过，"3" 已拒绝。
 */
public class RecordReceiveInfo implements Serializable {

    /**
     * Fixed serial version, so serialized copies survive compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Server id kept as text; nothing here parses it as a number.
     */
    private String id;
    private String userId;
    private String name;
    private String userFace;
    private String message;
    private String time;
    /**
     * Compare the status codes with equals; a null status matches none of them.
     */
    private String status;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
