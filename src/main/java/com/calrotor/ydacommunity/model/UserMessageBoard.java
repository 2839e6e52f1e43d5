/*
 * Models one post as an observable bean so that a data-binding layout redraws when a property
 * changes. Each bindable setter stores the value first and then calls notifyPropertyChanged with
 * the matching generated BR id, which the binding can follow only because the getter carries
 * @Bindable. Text fields start as non-null values, so a layout can show them, and code can call
 * methods on them, without null checks even when the reply leaves a field out.
 */
package com.calrotor.ydacommunity.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.calrotor.ydacommunity.BR;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 一条动态（心情 / 留言板）。服务器的回复由 fastjson 或 Gson 解析；也可由 xUtils 存取，作为 Intent 的
 * "info" 传给动态详情页，并作为数据绑定的 item 显示在话题详情（layoutreplyitem）里：有 BR 编号的属性
 * 其 getter 带 @Bindable，setter 会通知绑定刷新。
 * 服务器的动态不带 send_type，所以默认是 0（不是本机发的，动态列表里可删除）；计数默认为 "0"，其余文字默认为空串。
 */
@Table(name = "UserMessageBoard")
public class UserMessageBoard extends BaseObservable implements Serializable {

    /**
     * Stable id so that an instance passed as an Intent extra deserializes back into this class.
     */
    private static final long serialVersionUID = 1L;

    /** 发送完成（服务器上的动态都是这个状态） */
    public static final int type_finish = 1;
    /** 本机发送中 */
    public static final int type_sending = 2;
    /** 本机发送失败 */
    public static final int type_fail = 3;

    private String id = ""; // 动态编号
    private String userId = ""; // 发布者用户名
    private String userFace = ""; // 发布者头像
    private String nickName = "";
    private String userRemark = ""; // 我给发布者的备注
    private String name = ""; // 真实姓名
    private String sex = ""; // "True" 为男
    private String city = "";
    private String lat = ""; // 纬度
    private String lon = ""; // 经度
    private String content = ""; // 正文
    /**
     * Holds several addresses in one String; for example "a.jpg|,|b.jpg" holds two. If it is split
     * with String.split, the pipes must be escaped, because split takes a regular expression and
     * "|" is an alternation there.
     */
    private String files = ""; // 图片地址，以 "|,|" 分隔
    private String createTime = "";
    private String boardtime = "";
    private String typename = ""; // 所属话题名
    private String friend = ""; // 与我的好友关系："不是好友"、"审核中"、"通过"、"未通过"
    /**
     * The counts are Strings, so raising one means parsing it with Integer.parseInt and writing
     * the result back through the setter so the bound view refreshes; for example "4" becomes "5".
     */
    private String comments = "0"; // 评论数
    private String praise = "0"; // 点赞数
    private String praiseState = "0"; // "1" 表示我已点赞
    private String noRead = "0"; // 未读评论数
    /**
     * A primitive that defaults to 0, which matches none of the type_* constants (1, 2, 3), so a
     * test such as send_type == type_finish is false for any post whose send type was never set.
     */
    private int send_type; // 发送状态：服务器的动态为 0，本机发的见 type_*

    @Bindable
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        // Notifies after the field is written, so an observer that calls getId inside the change
        // callback already sees the new value.
        notifyPropertyChanged(BR.id);
    }

    @Bindable
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        notifyPropertyChanged(BR.userId);
    }

    @Bindable
    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
        notifyPropertyChanged(BR.userFace);
    }

    @Bindable
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        notifyPropertyChanged(BR.nickName);
    }

    @Bindable
    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
        notifyPropertyChanged(BR.userRemark);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
        notifyPropertyChanged(BR.sex);
    }

    @Bindable
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        notifyPropertyChanged(BR.city);
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    @Bindable
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        notifyPropertyChanged(BR.content);
    }

    @Bindable
    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
        notifyPropertyChanged(BR.files);
    }

    @Bindable
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
        notifyPropertyChanged(BR.createTime);
    }

    @Bindable
    public String getBoardtime() {
        return boardtime;
    }

    public void setBoardtime(String boardtime) {
        this.boardtime = boardtime;
        notifyPropertyChanged(BR.boardtime);
    }

    @Bindable
    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
        notifyPropertyChanged(BR.typename);
    }

    @Bindable
    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
        notifyPropertyChanged(BR.friend);
    }

    @Bindable
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
        notifyPropertyChanged(BR.comments);
    }

    @Bindable
    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
        notifyPropertyChanged(BR.praise);
    }

    @Bindable
    public String getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(String praiseState) {
        this.praiseState = praiseState;
        notifyPropertyChanged(BR.praiseState);
    }

    @Bindable
    public String getNoRead() {
        return noRead;
    }

    public void setNoRead(String noRead) {
        this.noRead = noRead;
        notifyPropertyChanged(BR.noRead);
    }

    @Bindable
    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
        // Changing the state through this setter, rather than writing the field, is what makes a
        // bound item redraw its sending or failed status.
        notifyPropertyChanged(BR.send_type);
    }
}
