/*
 * Supplies a GridView to the base class and answers its top and bottom checks from the grid's
 * first and last rows. The grid is created through newGridView so that a subclass can substitute
 * another GridView type.
 */
package com.calrotor.ydacommunity.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 封装了 GridView 的下拉刷新、上拉加载。getRefreshableView() 得到里面的 GridView。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    /**
     * Set from createRefreshableView during the superclass constructor; having no initializer is
     * what keeps that assignment from being overwritten afterwards.
     */
    private GridView mGridView;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // 不把 attrs 传给 GridView，否则它会拿到与本视图相同的 id
        GridView gridView = newGridView(context);
        mGridView = gridView;
        return gridView;
    }

    /** 里面的 GridView（PullToRefreshGridViewHeader 换成可加头部的） */
    protected GridView newGridView(Context context) {
        return new GridView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible(mGridView);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(mGridView);
    }
}
