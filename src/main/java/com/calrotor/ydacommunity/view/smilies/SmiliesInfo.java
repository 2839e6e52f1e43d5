/*
 * Plain holder pairing an emoji's drawable resource id with the text inserted for it. The fields
 * stay 0 and null until the setters are called.
 */
package com.calrotor.ydacommunity.view.smilies;

/**
 * 表情实体：图片资源 id 和表情名（插入文本中的文字）。
 */
public class SmiliesInfo {

    private int imgId;
    private String imgName;

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    @Override
    public String toString() {
        return "SmiliesInfo [imgId=" + imgId + ", imgName=" + imgName + "]";
    }
}
