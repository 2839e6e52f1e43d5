/*
 * A GridView that always measures tall enough to show every row, so it never scrolls itself and
 * can sit inside a scrolling parent that does the scrolling. Only the height spec is replaced;
 * width measuring is unchanged.
 */
package com.calrotor.ydacommunity.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度按全部内容撑开，可放在 ListView 的条目或 ScrollView 里。
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 给一个足够大的 AT_MOST 高度，GridView 就会把所有行都算进高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits,
        // so the size must fit in the remaining 30.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
