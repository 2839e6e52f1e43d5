/*
 * Wraps a ListView and offers scroll-load mode instead of pulling the footer strip: a separate
 * LoadingLayout is appended as a list footer, and reaching the bottom while the list settles or
 * flings starts the load. The overrides keep that list footer in step with the base loading state
 * and the has-more-data flag.
 */
package com.calrotor.ydacommunity.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calrotor.ydacommunity.view.pulltorefresh.ILoadingLayout.State;

/**
 * 封装了 ListView 的下拉刷新、上拉加载（或滑到底部自动加载）。
 * getRefreshableView() 得到里面的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private ListView mListView;
    /** 滑动到底部自动加载时显示在列表最后的加载布局 */
    private LoadingLayout mLoadMoreFooterLayout;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 不把 attrs 传给 ListView，否则它会拿到与本视图相同的 id
        ListView listView = new ListView(context);
        mListView = listView;
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible(mListView);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(mListView);
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // Returning early when nothing changes keeps the footer from being added to the list
        // twice.
        if (isScrollLoadEnabled() == scrollLoadEnabled) {
            return;
        }
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (mLoadMoreFooterLayout == null) {
                mLoadMoreFooterLayout = new LoadingLayout(getContext(), false);
                mLoadMoreFooterLayout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mLoadMoreFooterLayout.getContentSize()));
            }
            // Added as not selectable; turning this mode on also makes isPullLoadEnabled false, so
            // the pull-up strip is no longer used.
            mListView.addFooterView(mLoadMoreFooterLayout, null, false);
            mLoadMoreFooterLayout.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
            mListView.setOnScrollListener(this);
        } else {
            if (mLoadMoreFooterLayout != null) {
                mListView.removeFooterView(mLoadMoreFooterLayout);
            }
            mListView.setOnScrollListener(null);
        }
    }

    @Override
    public void setHasMoreData(boolean hasMoreData) {
        super.setHasMoreData(hasMoreData);
        // Skipped while loading so the list footer keeps its spinner; onPullUpRefreshComplete
        // applies the flag afterwards.
        if (mLoadMoreFooterLayout != null && !isPullLoading()) {
            mLoadMoreFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (mLoadMoreFooterLayout != null) {
            mLoadMoreFooterLayout.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
        }
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        // The base class has already marked the load running and called the listener before the
        // list footer shows its spinner.
        if (mLoadMoreFooterLayout != null && isScrollLoadEnabled()) {
            mLoadMoreFooterLayout.setState(State.REFRESHING);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止或快速滑动到底部时自动加载更多
        if (isScrollLoadEnabled() && hasMoreData()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp() && !isPullLoading() && !isPullRefreshing()) {
            // isPullLoading becomes true inside startLoading, so later scroll-state changes can't
            // start a second load before completion.
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
