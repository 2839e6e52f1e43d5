package com.calrotor.ydacommunity.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.calrotor.ydacommunity.view.gridview.GridViewWithHeaderAndFooter;

/**
 * 封装了可加头部的 GridView（GridViewWithHeaderAndFooter）的下拉刷新、上拉加载。
 */
public class PullToRefreshGridViewHeader extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    private GridViewWithHeaderAndFooter mGridView;

    public PullToRefreshGridViewHeader(Context context) {
        super(context);
    }

    public PullToRefreshGridViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshGridViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        // 不把 attrs 传给 GridView，否则它会拿到与本视图相同的 id
        GridViewWithHeaderAndFooter gridView = new GridViewWithHeaderAndFooter(context);
        mGridView = gridView;
        return gridView;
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
