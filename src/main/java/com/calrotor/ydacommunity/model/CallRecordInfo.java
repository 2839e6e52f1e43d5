/*
 * Plain holder for one call record, with six string fields and matching getters and setters.
 * Fields start as null and are never checked or parsed here.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 一条通话记录。服务器回复用 Gson 解析，第一页由 xUtils 缓存到本地。id 是服务器给的编号，也是缓存表的键。
 */
@Table(name = "CallRecordInfo")
public class CallRecordInfo implements Serializable {

    /**
     * Fixed serial version, so serialized copies survive compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String key is not generated on save, so it must carry the server's id before the row is
     * stored.
     */
    private String id;
    private String userId;
    private String callUser; // 对方名称
    private String userFace; // 对方头像的完整地址
    private String startTime;
    /**
     * Duration is kept as raw text; nothing here parses or formats it.
     */
    private String callTime; // 通话时长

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

    public String getCallUser() {
        return callUser;
    }

    public void setCallUser(String callUser) {
        this.callUser = callUser;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }
}
