/*
 * Holds one locally posted mood entry together with its upload state. The row is saved first,
 * which gives it an id. The upload then moves send_type between the three codes below, and a row
 * left on the failed code can be sent again. Every other field is plain data copied from the post
 * or from the server.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 本机发布中的一条动态（心情）。发布时先用 xUtils 存一行（id 自增），DynamicService 在后台上传，
 * 再把 send_type 改为发送完成或失败；失败的可在动态列表里重发。作为 Intent 的 "DynamicInfo" 传给 DynamicService。
 * send_type 的取值与 UserMessageBoard 相同。
 */
@Table(name = "DynamicInfo")
public class DynamicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 发送完成 */
    public static final int type_finish = UserMessageBoard.type_finish;
    /** 发送中 */
    public static final int type_sending = UserMessageBoard.type_sending;
    /** 发送失败 */
    public static final int type_fail = UserMessageBoard.type_fail;

    /**
     * Zero until the first save assigns a generated id; later status updates must use the saved
     * id.
     */
    private int id;
    private String userId;
    private String userFace;
    private String nickName;
    private String userRemark;
    private String city;
    private String content;
    /**
     * The separator contains '|', which regular expressions treat specially, so split on it as a
     * quoted literal, for example "a|,|b" gives "a" and "b".
     */
    private String files; // 图片路径，以 "|,|" 分隔
    private String typeId; // 所属话题的 id
    private String createTime;
    /**
     * Comment, unread, praise and praise-state values are kept as text; parse them before any
     * arithmetic.
     */
    private String comments;
    private String noRead;
    private String praise;
    private String praiseState;
    /**
     * Defaults to finished, so an entry built without setting a state never shows as pending or
     * failed.
     */
    private int send_type = type_finish; // 发送状态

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

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getNoRead() {
        return noRead;
    }

    public void setNoRead(String noRead) {
        this.noRead = noRead;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(String praiseState) {
        this.praiseState = praiseState;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }
}
