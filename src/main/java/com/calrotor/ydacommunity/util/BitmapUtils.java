/*
 * Shows a remote image in an ImageView by passing the url to the shared loader from AnimeUtil,
 * using its shared display options.
 */
package com.calrotor.ydacommunity.util;

import android.widget.ImageView;

/**
 * 图片加载
 */
public class BitmapUtils {

    /** 把网络图片 url 显示到 imageView */
    public static void loadBitmap(String url, ImageView imageView) {
        AnimeUtil.getImageLoad().displayImage(url, imageView, AnimeUtil.getImageOption());
    }
}
