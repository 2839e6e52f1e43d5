/*
 * A TextView whose constructors all run init, which sets vertical centring and a 4 dp icon gap;
 * setImag then places or clears the left icon.
 */
package com.calrotor.ydacommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左边带一个小图标的 TextView（城市前的性别图标、评论数和点赞数前的图标）。
 */
public class MoreTextView extends TextView {

    public MoreTextView(Context context) {
        super(context);
        init();
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        // Converts 4 dp to pixels by screen density, so a density of 2.0 gives 8 px.
        setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
    }

    /**
     * 设置文字左边的图标
     *
     * @param resId 图片资源 id，0 表示去掉图标
     */
    public void setImag(int resId) {
        // Passing zeros clears the top, right and bottom drawables, and the icon keeps its
        // intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
