/*
 * Holder for one stranger request: the request id, the requesting user and a status code. The
 * String id is the table key, so it must hold the server's value before saving.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 陌生人的好友申请。服务器回复由 fastjson 解析，已提示过的申请由 xUtils 存在每个用户自己的库里
 * （库名 userId + "requestList"）。id 是服务器给的申请编号，也是表键。
 * status："1" 待处理，"2" 已超时。
 */
@Table(name = "StrangerRequest")
public class StrangerRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not generated on save; a second save with the same id addresses the same row.
     */
    private String id;
    private String userId;
    /**
     * Stored as text; compare with equals.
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
