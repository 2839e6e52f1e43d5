/*
 * Keeps all of PullToRefreshGridView's pull logic but has newGridView create a
 * GridViewWithHeaderAndFooter, and narrows getRefreshableView's return type to match.
 */
package com.calrotor.ydacommunity.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.calrotor.ydacommunity.view.gridview.GridViewWithHeaderAndFooter;

/**
 * 封装了可加头部的 GridView（GridViewWithHeaderAndFooter）的下拉刷新、上拉加载；其余同 PullToRefreshGridView。
 */
public class PullToRefreshGridViewHeader extends PullToRefreshGridView {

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
    protected GridViewWithHeaderAndFooter newGridView(Context context) {
        return new GridViewWithHeaderAndFooter(context);
    }

    @Override
    public GridViewWithHeaderAndFooter getRefreshableView() {
        // The cast holds because newGridView here always returns that type and the base class
        // stores exactly what it returns.
        return (GridViewWithHeaderAndFooter) super.getRefreshableView();
    }
}
