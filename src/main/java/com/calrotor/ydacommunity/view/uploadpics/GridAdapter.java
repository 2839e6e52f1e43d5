/*
 * Grid adapter for the images chosen for a post. It reads the caller's path list live, so the
 * count and the cells follow each change once notifyDataSetChanged is called. Every cell is the
 * same square frame holding an image view and a "+" view. getView toggles which one is visible by
 * position, so a recycled cell can switch roles. Positions inside the list show the file through
 * AnimeUtil's loader, and the position just past the end is the add cell.
 */
package com.calrotor.ydacommunity.view.uploadpics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotor.ydacommunity.util.AnimeUtil;

import java.util.List;

/**
 * 发表动态时已选图片的网格：每个选中的图片一格，后面一格“+”用来添加（满 9 张时不再显示）。
 */
public class GridAdapter extends BaseAdapter {

    /** 最多 9 张图片 */
    private static final int MAX_PICTURES = 9;

    private final Context context;
    /**
     * The adapter keeps the caller's list by reference and never changes it.
     */
    private final List<String> drr;

    /**
     * @param context 上下文
     * @param drr     选中图片的本地路径（不带 file://），列表变化后调用 notifyDataSetChanged
     */
    public GridAdapter(Context context, List<String> drr) {
        this.context = context;
        this.drr = drr;
    }

    @Override
    public int getCount() {
        int size = drr == null ? 0 : drr.size();
        // Example: 3 paths give 4 cells (3 images and the add cell). 9 or more paths give 9 cells
        // with no add cell. A null list gives 1 cell, the add cell alone.
        return size < MAX_PICTURES ? size + 1 : MAX_PICTURES;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so getItem returns null for it, and callers can tell it apart
        // that way.
        return drr != null && position < drr.size() ? drr.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareLayout cell;
        // Only cells this adapter built are reused. Any other view is replaced with a new cell.
        if (convertView instanceof SquareLayout) {
            cell = (SquareLayout) convertView;
        } else {
            cell = new SquareLayout(context);
            // AbsListView params suit a cell placed in a grid. The width fills the column, and
            // SquareLayout makes the height match it.
            cell.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            cell.image = new ImageView(context);
            cell.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(cell.image, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            cell.add = new TextView(context);
            cell.add.setText("+");
            cell.add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            cell.add.setTextColor(Color.parseColor("#FF999999"));
            cell.add.setGravity(Gravity.CENTER);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#FFF5F5F5"));
            // The stroke is at least 1 px, so it stays visible where 1dp rounds down to 0.
            bg.setStroke(Math.max(1, dp(1)), Color.parseColor("#FFDDDDDD"));
            cell.add.setBackground(bg);
            cell.addView(cell.add, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (drr != null && position < drr.size()) {
            // Both views are set every time because a recycled cell may last have been used in the
            // other role.
            cell.add.setVisibility(View.GONE);
            cell.image.setVisibility(View.VISIBLE);
            AnimeUtil.getImageLoad().displayImage("file://" + drr.get(position), cell.image,
                    AnimeUtil.getImageViewPagerOption());
        } else {
            // 最后一格：添加图片
            cell.image.setImageDrawable(null);
            cell.image.setVisibility(View.GONE);
            cell.add.setVisibility(View.VISIBLE);
        }
        return cell;
    }

    /**
     * 高度等于宽度的格子
     */
    private static class SquareLayout extends FrameLayout {
        ImageView image;
        TextView add;

        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec for both dimensions makes the frame and its match-parent
            // children square, with each side equal to the column width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
