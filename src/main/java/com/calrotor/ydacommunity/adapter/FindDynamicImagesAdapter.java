/*
 * Grid adapter for image URLs. Each cell is a square ImageView built in code, reused when the grid
 * hands it back, and filled through the shared image loader. list and context come from
 * NewBaseAdapter.
 */
package com.calrotor.ydacommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.calrotor.ydacommunity.util.AnimeUtil;

import java.util.List;

/**
 * 动态里多张图片的九宫格：每格一张正方形图片（图片地址为完整的 url）。
 * 点击由 GridView 的 OnItemClickListener 处理。
 */
public class FindDynamicImagesAdapter extends NewBaseAdapter<String> {

    public FindDynamicImagesAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareImageView iv;
        // The instanceof test covers a null convertView and also ignores any reused view that is
        // not one of these squares.
        if (convertView instanceof SquareImageView) {
            iv = (SquareImageView) convertView;
        } else {
            iv = new SquareImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
            // Grid children need AbsListView params; the WRAP_CONTENT height is overridden by the
            // square measuring below.
            iv.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        // Every bind loads the URL again, so a reused cell shows the image for its new position.
        AnimeUtil.getImageLoad().displayImage(list.get(position), iv, AnimeUtil.getImageOption());
        return iv;
    }

    /**
     * 高度等于宽度的 ImageView
     */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes height follow width; for example, a
            // 100 px column gives a 100 by 100 cell.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
