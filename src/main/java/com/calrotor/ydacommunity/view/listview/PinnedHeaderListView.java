/*
 * Draws a fixed "评论" TextView over the top of the list without adding it as a child. It is
 * measured in onMeasure, laid out in onLayout and painted in dispatchDraw after the list's own
 * children. Whether and where it shows comes from the adapter's PinnedHeaderAdapter state for the
 * first visible data position, through configureHeaderView. The list calls that after every
 * layout, and the adapter is expected to call it on scroll. In the pushed-up state the header
 * slides up and fades with the bottom of the first child. Touches that start on the visible header
 * never reach the list.
 */
package com.calrotor.ydacommunity.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带悬停头部的 ListView（动态详情的评论列表）。
 * <p>
 * 列表的第一段（评论）滚到顶上之后，顶部悬停一条“评论”栏；点击这条栏会回调
 * {@link ShowCallBack#queryByTag(int)}（{@link ShowCallBack#TAG_PINGLUN}）。
 * 是否悬停由适配器的 {@link PinnedHeaderAdapter#getPinnedHeaderState(int)} 决定，
 * 适配器在 onScroll 里调用 {@link #configureHeaderView(int)}。
 */
public class PinnedHeaderListView extends ListView {

    /**
     * 悬停头部的适配器
     */
    public interface PinnedHeaderAdapter {
        /** 不显示悬停头部 */
        int PINNED_HEADER_GONE = 0;
        /** 显示在顶部 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 正在被下一段推上去 */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * @param position 数据项的位置（不含列表的头部视图）
         */
        int getPinnedHeaderState(int position);

        /**
         * 配置悬停头部的内容
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Full opacity, passed to configurePinnedHeader whenever the header is not being pushed.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * Null when the adapter does not implement PinnedHeaderAdapter; configureHeaderView then does
     * nothing.
     */
    private PinnedHeaderAdapter mAdapter;
    private TextView mHeaderView;
    /**
     * Set by configureHeaderView and read by dispatchDraw and inHeader; only the GONE state clears
     * it.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * True for a whole gesture that began on the header, until UP or CANCEL.
     */
    private boolean mHeaderTouched;
    private ShowCallBack mShowCallBack;

    public PinnedHeaderListView(Context context) {
        super(context);
        init(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeaderView = new TextView(context);
        mHeaderView.setText("评论");
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderView.setTextColor(Color.parseColor("#FF333333"));
        mHeaderView.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        mHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mHeaderView.setPadding(pad, 0, pad, 0);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // A fixed 40dp height, so the measured height below does not depend on the text.
        mHeaderView.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics()));
    }

    /**
     * 点击悬停头部时的回调
     */
    public void setShowCallBack(ShowCallBack showCallBack) {
        mShowCallBack = showCallBack;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter turns pinning off; the visible flag keeps whatever value it last had.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            // Width comes from the list, not the header, so the header always spans the full list.
            mHeaderViewWidth = getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Re-measured exactly at the stored size before layout, so its content lays out at
            // full width.
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderViewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderViewHeight, MeasureSpec.EXACTLY));
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Re-evaluated after each layout, so the header follows the first visible row even
            // without a scroll callback.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 根据第一个可见的位置（含列表头部视图）放置悬停头部
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        // e.g. with 1 list header view, first visible position 3 becomes data position 2; the
        // adapter receives negative values while list headers are on screen.
        int dataPosition = position - getHeaderViewsCount();
        int state = mAdapter.getPinnedHeaderState(dataPosition);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                // Only hides the header; its laid-out position stays as it was.
                mHeaderViewVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, dataPosition, MAX_ALPHA);
                // Lays out again only when a previous push left it offset.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = MAX_ALPHA;
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    // The header starts moving only once the first child's bottom rises above the
                    // header's height. With height 120 and bottom 90, y is -30 and alpha is
                    // 255*90/120 = 191.
                    if (bottom < mHeaderViewHeight) {
                        y = bottom - mHeaderViewHeight;
                        // Guards against dividing by zero before the header has been measured.
                        alpha = mHeaderViewHeight == 0 ? MAX_ALPHA
                                : MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                    }
                }
                mAdapter.configurePinnedHeader(mHeaderView, dataPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            // Unknown states leave visibility and position unchanged.
            default:
                break;
        }
        // The header is painted in dispatchDraw, so a redraw is needed for any change to show.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the header sits on top of the rows.
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            canvas.save();
            // The header is not a child, so the canvas is moved to its layout position, which
            // includes any push-up offset.
            canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    private boolean inHeader(MotionEvent ev) {
        // Uses the header's current top and bottom, so a header pushed partly off screen only
        // catches touches on its visible part.
        return mHeaderViewVisible && mHeaderView != null
                && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom()
                && ev.getX() >= 0 && ev.getX() <= mHeaderViewWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // Decided only on DOWN; every later event in the gesture follows that decision.
            mHeaderTouched = inHeader(ev);
        }
        if (mHeaderTouched) {
            // 悬停头部盖住的区域由头部处理
            if (action == MotionEvent.ACTION_UP) {
                mHeaderTouched = false;
                // The callback fires only if the finger is still on the header when it lifts.
                if (inHeader(ev) && mShowCallBack != null) {
                    mShowCallBack.queryByTag(ShowCallBack.TAG_PINGLUN);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                mHeaderTouched = false;
            }
            // Every event of a header gesture is consumed, including moves, so the list does not
            // scroll or click underneath.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
