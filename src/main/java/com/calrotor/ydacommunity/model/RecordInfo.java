/*
 * Holds one locally stored outgoing request and the user who made it. The int id is generated on
 * save. myUserId is captured from the logged-in user when the object is built, so records made
 * under different accounts can be told apart when reading. The kind code and the status text are
 * separate fields, one an int and one a string.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 本机发出的好友/通话申请记录，只存在本地（xUtils，id 自增）。
 * recordStatus：0 好友申请，2 通话申请。myUserId 在创建时取当前登录用户，查询时按它过滤。
 */
@Table(name = "RecordInfo")
public class RecordInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Zero until the first save assigns a generated id.
     */
    private int id;
    private String userId; // 对方用户名
    private String name;
    private String userFace;
    private String signature;
    private String message; // 申请附言
    private String time;
    /**
     * Free text, unrelated to the int recordStatus; nothing here ties the two together.
     */
    private String status;
    /**
     * Defaults to 0 when unset, so a record built without a kind counts as a friend request.
     */
    private int recordStatus;
    /**
     * Captured once at construction; a record built before login gets "" and will not match a
     * later user's filter unless it is set again.
     */
    private String myUserId = UserData.getUser() == null ? "" : UserData.getUser().getUserId(); // 所属的登录用户

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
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

    public int getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }
}
