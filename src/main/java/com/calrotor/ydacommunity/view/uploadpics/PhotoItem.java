/*
 * Immutable holder for one photo's local file path. AlbumUtil creates one for each image it finds.
 */
package com.calrotor.ydacommunity.view.uploadpics;

/**
 * 相册中的一张照片（本地文件路径）
 */
public class PhotoItem {

    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
