/*
 * Binding helpers that layouts call to put images into views. They load remote pictures into
 * ImageViews, set a left-hand icon on a TextView, and fill a nine-grid of pictures that opens a
 * pager popup on tap. Each method returns early on a null view.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据绑定布局里的图片设置（话题详情、回复条目）。
 */
public class ImageHelper {

    /** 网络图片 */
    public static void loadImage(ImageView view, String url) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // An empty url clears the image, so a reused view does not keep showing the previous
            // picture.
            view.setImageDrawable(null);
            return;
        }
        AnimeUtil.getImageLoad().displayImage(url, view, AnimeUtil.getImageOption());
    }

    /** 点赞状态图标：drawable 资源画在文字左边 */
    public static void loadImage(TextView view, int resId) {
        if (view == null) {
            return;
        }
        // Replaces all four compound drawables; passing 0 clears the top, right and bottom ones.
        view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** 九宫格：files 为 "|,|" 分隔的图片地址，点击打开大图浏览；没有图片时隐藏 */
    public static void loadImage(NineGridImageView<String> view, String files, Context context) {
        if (view == null) {
            return;
        }
        final List<String> urls = new ArrayList<String>();
        if (!TextUtils.isEmpty(files)) {
            // The separator is the literal sequence |,| and the pipes are escaped because split
            // takes a regex. For example, "a.jpg|,| b.jpg|,| " gives [a.jpg, b.jpg], with pieces
            // trimmed and blanks dropped.
            for (String f : files.split("\\|,\\|")) {
                if (!TextUtils.isEmpty(f.trim())) {
                    urls.add(f.trim());
                }
            }
        }
        if (urls.isEmpty()) {
            // With no usable urls the grid is hidden instead of being left with old images.
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAdapter(new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context ctx, ImageView imageView, String url) {
                AnimeUtil.getImageLoad().displayImage(url, imageView, AnimeUtil.getImageOption());
            }

            @Override
            protected void onItemImageClick(Context ctx, ImageView imageView, int index, List<String> list) {
                // The popup gets its own ArrayList copy of the urls, and index opens the pager at
                // the tapped picture.
                new PicViewpagerPopup(ctx, new ArrayList<String>(list), index, true, null);
            }
        });
        // Data is set after the adapter, so each url is drawn through onDisplayImage.
        view.setImagesData(urls);
    }
}
