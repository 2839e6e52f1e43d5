/*
 * A plain serializable holder for one topic's id, name, description and picture address, with no
 * logic beyond getters and setters; every field stays null until its setter runs.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 话题（动态的分类），作为 Intent 的 "topic" / "TopicDetailsTitle" 在页面间传递。
 */
public class Topic implements Serializable {

    /**
     * Kept fixed so that a Topic written into an Intent extra can still be read back while the
     * field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String typename; // 话题名
    private String content; // 话题介绍
    private String picurl; // 话题图片

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
