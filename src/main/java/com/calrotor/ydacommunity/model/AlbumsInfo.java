/*
 * Plain holder for one album or photo entry, with six string fields and a getter and setter for
 * each. Nothing is initialised, so every field stays null until a parser or caller sets it, and no
 * method here checks or converts any value.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 相册或照片墙里的一张照片。服务器回复用 Gson 解析（JsonUtil.getPersons）；照片墙的第一页还由
 * xUtils 缓存到本地，作为 Intent 的 "info" 传给相册详情页。id 是服务器给的编号，也是缓存表的键。
 */
@Table(name = "AlbumsInfo")
public class AlbumsInfo implements Serializable {

    /**
     * Fixed serial version, so a serialized copy stays readable after fields are added or removed
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String key is not generated on save, so it must already hold the server's id before the
     * row is stored.
     */
    private String id;
    private String userId; // 所有者
    private String albumsName; // 相册名
    private String picture; // 封面或图片路径（相对 Web.imgServer）
    /**
     * Kept as text: compare with equals on the string codes, not as numbers.
     */
    private String mode; // 可见范围："0" 所有人，"1" 仅好友，"2" 仅自己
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

    public String getAlbumsName() {
        return albumsName;
    }

    public void setAlbumsName(String albumsName) {
        this.albumsName = albumsName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
