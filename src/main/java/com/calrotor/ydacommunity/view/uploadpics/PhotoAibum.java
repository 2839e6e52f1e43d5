/*
 * Named album with a photo list that AlbumUtil fills through getBitList. The list itself is
 * returned, so additions go straight into the album.
 */
package com.calrotor.ydacommunity.view.uploadpics;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（文件夹）：名字和其中的照片
 */
public class PhotoAibum {

    private final String name;
    private final List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public PhotoAibum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }
}
