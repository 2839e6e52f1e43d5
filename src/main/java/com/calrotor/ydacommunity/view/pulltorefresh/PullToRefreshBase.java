/*
 * Hosts a scrollable child between a header strip laid out above the visible area and a footer
 * strip laid out below it, and reveals a strip by scrolling this container itself: negative
 * scrollY shows the header, positive scrollY shows the footer. Touch handling first picks a pull
 * direction, once the finger passes the touch slop and the subclass reports its content is at the
 * top or bottom. It then scrolls by a damped share of the finger movement and updates the strip
 * state. On release past a strip's height the state becomes REFRESHING, the strip stays parked in
 * view and the listener is called. The owner ends the refresh with the matching complete method,
 * which animates the strip back out. mPullDownState and mPullUpState are the source of truth for
 * running work; the strips only display it.
 */
package com.calrotor.ydacommunity.view.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.calrotor.ydacommunity.view.pulltorefresh.ILoadingLayout.State;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的基类。
 * <p>
 * 三个子视图：头部（在可见区域上方）、可刷新的视图（填满本视图）、底部（在可见区域下方）。
 * 拉动时滚动本视图使头部或底部露出，松手时超过头部（底部）高度即开始刷新（加载），
 * 并回调 {@link OnRefreshListener}；数据回来后调用 {@link #onPullDownRefreshComplete()}
 * 或 {@link #onPullUpRefreshComplete()} 收起。
 *
 * @param <T> 可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * 刷新的监听
     */
    public interface OnRefreshListener<V extends View> {
        /** 下拉松手后会被调用 */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** 上拉加载更多时会被调用 */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** 拉动的阻尼：手指移动距离 / 视图移动距离 */
    private static final float OFFSET_RADIO = 2.5f;
    /** 回滚的时间 */
    private static final int SCROLL_DURATION = 150;
    /** 保存最后更新时间的文件 */
    private static final String PREFS_NAME = "pull_to_refresh_time";

    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private FrameLayout mRefreshableViewWrapper;
    /**
     * Assigned by createRefreshableView, which init calls from the constructor, so subclass
     * overrides run before the subclass's own field initializers and constructor bodies.
     */
    T mRefreshableView;

    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    /**
     * Set once a pull gesture is claimed; while true, onInterceptTouchEvent takes every later
     * event from the child, and onTouchEvent acts on release only if it is still set.
     */
    private boolean mIsHandledTouchEvent = false;
    private int mTouchSlop;
    /**
     * Y of the last point a delta was measured from; decidePullDirection moves it only when it
     * passes its threshold, so small moves below the slop add up.
     */
    private float mLastMotionY = -1;
    /** 0 未定，1 下拉（头部），-1 上拉（底部） */
    private int mPullDirection = 0;
    private State mPullDownState = State.NONE;
    private State mPullUpState = State.NONE;
    /**
     * -1 means no key, so refresh times are neither saved nor shown.
     */
    private int mTimeId = -1;
    private SmoothScrollRunnable mSmoothScrollRunnable;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // Because this runs inside the constructor, a subclass that stores the view in a field
        // must give that field no initializer, or the stored value would be overwritten
        // afterwards.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mHeaderLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                mHeaderLayout.getContentSize()));
        addView(mRefreshableViewWrapper, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mFooterLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                mFooterLayout.getContentSize()));
    }

    /**
     * 创建可以刷新的视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 是否可以下拉刷新（内容已经在最顶部）
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 是否可以上拉加载（内容已经在最底部）
     */
    protected abstract boolean isReadyForPullUp();

    // ------------------------------------------------------------------ layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure gives the wrapped view's natural size; resolveSize then fits it to the
        // parent's spec, so an EXACTLY 800 px height yields 800 whatever the list asks for.
        measureChild(mRefreshableViewWrapper, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mRefreshableViewWrapper.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(mRefreshableViewWrapper.getMeasuredHeight(), heightMeasureSpec);
        // 可刷新视图精确填满本视图
        mRefreshableViewWrapper.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Header and footer always get their fixed content height, whatever space is available,
        // since they sit outside the visible area.
        mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeaderLayout.getContentSize(), MeasureSpec.EXACTLY));
        mFooterLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mFooterLayout.getContentSize(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout ignores scrolling: the header occupies -contentSize..0 and the footer
        // height..height+contentSize, so a scrollY of -180 exposes exactly a 180 px header.
        int width = right - left;
        int height = bottom - top;
        // 头部在可见区域之上，底部在可见区域之下，靠滚动露出
        mHeaderLayout.layout(0, -mHeaderLayout.getContentSize(), width, 0);
        mRefreshableViewWrapper.layout(0, 0, width, height);
        mFooterLayout.layout(0, height, width, height + mFooterLayout.getContentSize());
    }

    // ------------------------------------------------------------------ public API

    /**
     * 得到可刷新的视图
     */
    public T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 设置刷新的监听
     */
    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * 设置是否可以上拉加载更多
     */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /**
     * 设置是否滑动到底部时自动加载更多（由子类实现显示）
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    /**
     * 设置是否还有更多数据：没有时底部显示“没有更多数据了”（仍可上拉，是否加载由 setPullLoadEnabled 决定）
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // While a pull-up load runs, the footer keeps its spinner; the stored flag is applied when
        // onPullUpRefreshComplete resets it.
        if (!isPullLoading()) {
            mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    /**
     * 设置保存最后更新时间用的编号，并显示该编号上次刷新的时间
     */
    public void setTimeId(int timeId) {
        mTimeId = timeId;
        // The default of 0 means no time was saved for this id, which passes null and hides the
        // label.
        long last = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong("time_" + timeId, 0);
        mHeaderLayout.setLastUpdatedLabel(last > 0 ? "最后更新：" + formatTime(last) : null);
    }

    /**
     * 结束下拉刷新
     */
    public void onPullDownRefreshComplete() {
        // Ignored unless a pull-down refresh is running, so repeated or early calls do nothing.
        if (isPullRefreshing()) {
            // The state must leave REFRESHING before resetHeaderLayout; otherwise that method
            // would keep the header parked at -contentSize instead of scrolling to 0.
            mPullDownState = State.RESET;
            mHeaderLayout.setState(State.RESET);
            saveRefreshTime();
            resetHeaderLayout();
        }
    }

    /**
     * 结束上拉加载更多
     */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = State.RESET;
            mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
            resetFooterLayout();
        }
    }

    // ------------------------------------------------------------------ for subclasses

    protected boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled && mHeaderLayout != null;
    }

    /** 上拉加载：打开了且不是滑动到底部自动加载的方式 */
    protected boolean isPullLoadEnabled() {
        // In scroll-load mode this is false even if pull-load was enabled, so the footer strip
        // can't be pulled and loading is left to the subclass.
        return mPullLoadEnabled && !mScrollLoadEnabled && mFooterLayout != null;
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    protected boolean hasMoreData() {
        return mHasMoreData;
    }

    protected boolean isPullRefreshing() {
        return mPullDownState == State.REFRESHING;
    }

    protected boolean isPullLoading() {
        return mPullUpState == State.REFRESHING;
    }

    /**
     * 开始刷新：头部停在刷新状态并回调 onPullDownToRefresh
     */
    protected void startRefreshing() {
        // Guarding on the running state means the listener is called only once per refresh.
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = State.REFRESHING;
        mHeaderLayout.setState(State.REFRESHING);
        // Parks the scroll at -contentSize so the whole header, now showing its spinner, stays in
        // view until onPullDownRefreshComplete.
        smoothScrollTo(-mHeaderLayout.getContentSize());
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * 开始加载更多：回调 onPullUpToRefresh
     */
    protected void startLoading() {
        if (isPullLoading()) {
            return;
        }
        mPullUpState = State.REFRESHING;
        mFooterLayout.setState(State.REFRESHING);
        // In scroll-load mode the footer strip is not scrolled into view, but isPullLoading still
        // becomes true, which blocks further loads until completion.
        if (isPullLoadEnabled()) {
            smoothScrollTo(mFooterLayout.getContentSize());
        }
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    /**
     * AbsListView 的第一项是否完全可见（或没有数据）
     */
    protected static boolean isFirstItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        // A list with no adapter, no items or no laid-out children counts as being at both ends,
        // so pulling works with no data.
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() == 0) {
            // The first child must not start above the top padding; a first row scrolled up by
            // even 1 px returns false.
            return view.getChildAt(0).getTop() >= view.getPaddingTop();
        }
        return false;
    }

    /**
     * AbsListView 的最后一项是否完全可见（或没有数据）
     */
    protected static boolean isLastItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        // Besides reaching the adapter's last position, the last laid-out child's bottom must lie
        // within the bottom padding, so a partly cut-off last row returns false.
        int lastItemPosition = adapter.getCount() - 1;
        if (view.getLastVisiblePosition() >= lastItemPosition) {
            View lastChild = view.getChildAt(view.getChildCount() - 1);
            return lastChild != null
                    && lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
        }
        return false;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both modes off, every event passes to the child untouched.
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        // Once a pull is claimed, every further move is taken from the child so it stops scrolling
        // its own content.
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                mIsHandledTouchEvent = false;
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                decidePullDirection(event);
                break;
            default:
                break;
        }
        // Returns true from the first move at which decidePullDirection claims the gesture; the
        // child then gets a cancel, and later events go straight to onTouchEvent.
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // 子视图没有接收按下事件时（按在空白处）由这里接收，以便继续拉动
                mLastMotionY = ev.getY();
                mIsHandledTouchEvent = false;
                mPullDirection = 0;
                // Consuming the down event is what makes the following moves arrive here when no
                // child took the touch.
                handled = isPullRefreshEnabled() || isPullLoadEnabled();
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached without interception when the down landed on empty space, so the
                // direction may still be undecided.
                if (mPullDirection == 0) {
                    decidePullDirection(ev);
                    if (mPullDirection == 0) {
                        // Still inside the slop: the move is consumed but nothing scrolls.
                        handled = true;
                        break;
                    }
                }
                final float deltaY = ev.getY() - mLastMotionY;
                mLastMotionY = ev.getY();
                if (mPullDirection == 1 && isPullRefreshEnabled()) {
                    // Damping: a 100 px finger move scrolls 40 px, so a 180 px header needs over
                    // 450 px of finger travel to pass the release threshold.
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else if (mPullDirection == -1 && isPullLoadEnabled()) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else {
                    // A direction was found but its mode is off; the claim is dropped so that
                    // release does nothing.
                    mIsHandledTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsHandledTouchEvent) {
                    mIsHandledTouchEvent = false;
                    if (mPullDirection == 1) {
                        if (isPullRefreshEnabled() && mPullDownState == State.RELEASE_TO_REFRESH) {
                            // startRefreshing switches the state to REFRESHING first, so the
                            // resetHeaderLayout that follows parks the header instead of hiding
                            // it; below the threshold the same call scrolls back to 0 and restores
                            // the idle hint.
                            startRefreshing();
                            handled = true;
                        }
                        resetHeaderLayout();
                    } else if (mPullDirection == -1) {
                        if (isPullLoadEnabled() && mPullUpState == State.RELEASE_TO_REFRESH) {
                            startLoading();
                            handled = true;
                        }
                        resetFooterLayout();
                    }
                }
                mPullDirection = 0;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * 手指移动超过 touchSlop 后决定是下拉（头部）还是上拉（底部）
     */
    private void decidePullDirection(MotionEvent event) {
        final float deltaY = event.getY() - mLastMotionY;
        final int scrollY = getScrollY();
        // The slop is skipped while a refresh or load runs or a strip is partly shown, so touching
        // a visible header moves it at once.
        if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing() || isPullLoading() || scrollY != 0) {
            mLastMotionY = event.getY();
            // Example: slop 24 px, list at the top, finger 30 px lower than the last point: deltaY
            // is 30 > 0.5, so direction becomes 1 and the gesture is claimed. While the header
            // already shows (scrollY < 0), a move either way stays a pull-down.
            if (isPullRefreshEnabled() && isReadyForPullDown() && (scrollY < 0 || (scrollY == 0 && deltaY > 0.5f))) {
                mPullDirection = 1;
                mIsHandledTouchEvent = true;
            } else if (isPullLoadEnabled() && isReadyForPullUp() && (scrollY > 0 || (scrollY == 0 && deltaY < -0.5f))) {
                mPullDirection = -1;
                mIsHandledTouchEvent = true;
            }
        }
    }

    private void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // Pushing back up can't cross 0 into the footer side: at scrollY -10 with delta -15, -10 +
        // 15 = 5 ≥ 0, so the scroll snaps to 0.
        if (delta < 0 && oldScrollY - delta >= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        // Pulled distance as a positive number; pulling deeper than the strip, such as 200 px
        // against 180, switches to RELEASE_TO_REFRESH.
        int scrollY = Math.abs(getScrollY());
        mHeaderLayout.onPull(scrollY / (float) mHeaderLayout.getContentSize());
        // During a running refresh the header can still be dragged, but its state and spinner are
        // left alone.
        if (isPullRefreshEnabled() && !isPullRefreshing()) {
            mPullDownState = scrollY > mHeaderLayout.getContentSize()
                    ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            mHeaderLayout.setState(mPullDownState);
        }
    }

    private void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // Mirror of the header clamp: a downward move that would take a positive scroll past 0
        // stops at 0.
        if (delta > 0 && oldScrollY - delta <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        int scrollY = Math.abs(getScrollY());
        mFooterLayout.onPull(scrollY / (float) mFooterLayout.getContentSize());
        if (isPullLoadEnabled() && !isPullLoading()) {
            mPullUpState = scrollY > mFooterLayout.getContentSize()
                    ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            mFooterLayout.setState(mPullUpState);
        }
    }

    private void resetHeaderLayout() {
        if (isPullRefreshing()) {
            smoothScrollTo(-mHeaderLayout.getContentSize());
        } else {
            if (mPullDownState != State.RESET) {
                mPullDownState = State.RESET;
                mHeaderLayout.setState(State.RESET);
            }
            smoothScrollTo(0);
        }
    }

    private void resetFooterLayout() {
        // Only a pull-mode load keeps the footer parked; in scroll-load mode a running load
        // scrolls back to 0 and leaves the state alone until completion.
        if (isPullLoading() && isPullLoadEnabled()) {
            smoothScrollTo(mFooterLayout.getContentSize());
        } else {
            if (!isPullLoading() && mPullUpState != State.RESET) {
                mPullUpState = State.RESET;
                mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
            }
            smoothScrollTo(0);
        }
    }

    // ------------------------------------------------------------------ time label

    private void saveRefreshTime() {
        if (mTimeId == -1) {
            return;
        }
        long now = System.currentTimeMillis();
        SharedPreferences sp = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The header label is updated at once, so the new time shows without calling setTimeId
        // again.
        sp.edit().putLong("time_" + mTimeId, now).apply();
        mHeaderLayout.setLastUpdatedLabel("最后更新：" + formatTime(now));
    }

    private static String formatTime(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    // ------------------------------------------------------------------ scrolling

    private void smoothScrollTo(int newScrollY) {
        // Any animation still running is stopped first, so two runnables never fight over scrollY.
        if (mSmoothScrollRunnable != null) {
            mSmoothScrollRunnable.stop();
            mSmoothScrollRunnable = null;
        }
        int oldScrollY = getScrollY();
        if (oldScrollY == newScrollY) {
            return;
        }
        // Without a window or a height there is nothing to animate, so the scroll jumps straight
        // to the target.
        if (getWindowToken() == null || getHeight() == 0) {
            // 不在屏幕上时直接到位
            scrollTo(0, newScrollY);
            return;
        }
        mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollY, newScrollY);
        post(mSmoothScrollRunnable);
    }

    private final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator = new DecelerateInterpolator();
        private final int mScrollToY;
        private final int mScrollFromY;
        private boolean mContinueRunning = true;
        private long mStartTime = -1;

        SmoothScrollRunnable(int fromY, int toY) {
            mScrollFromY = fromY;
            mScrollToY = toY;
        }

        @Override
        public void run() {
            if (!mContinueRunning) {
                return;
            }
            // The clock starts on the first frame rather than at construction, so time spent
            // waiting in the queue doesn't shorten the animation.
            if (mStartTime == -1) {
                mStartTime = SystemClock.uptimeMillis();
            }
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            // Example from -180 to 0 at 75 ms: fraction 0.5, the decelerate curve gives 1 - (1 -
            // 0.5)^2 = 0.75, so currentY = -180 - round(-180 × 0.75) = -45.
            float fraction = Math.min(1f, elapsed / (float) SCROLL_DURATION);
            int currentY = mScrollFromY
                    - Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(fraction));
            scrollTo(0, currentY);
            // Reposts about every 16 ms until the 150 ms have passed or the target is reached,
            // whichever comes first.
            if (fraction < 1f && currentY != mScrollToY) {
                postDelayed(this, 16);
            } else {
                mContinueRunning = false;
            }
        }

        void stop() {
            // Clearing the flag also ends a run that was already dequeued; removeCallbacks drops
            // any pending repost.
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }
}
