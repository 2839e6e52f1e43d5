/*
 * Lets a GridView show full-width header rows above its data by wrapping the caller's adapter in
 * HeaderGridAdapter, which adds one row of cells in front for each header. In each header row the
 * first cell returns the header's FullWidthLayout, which is measured to the grid's full content
 * width so it spans the row. The other cells in that row return invisible PlaceholderViews with
 * the header's height. Header cells number headers times columns, so the wrapper must be
 * re-notified whenever the headers, the requested column count or the measured column count
 * change. mLastColumns records the count last used, so onMeasure can detect a change.
 */
package com.calrotor.ydacommunity.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可以添加头部视图的 GridView：每个头部独占一整行（占满 GridView 的宽度），
 * 之后是数据项。setAdapter 的适配器会被包一层，头部所在的格子不可点击。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Created on first use; the order headers are added in is their row order from the top.
     */
    private ArrayList<FullWidthLayout> mHeaderViews;
    /**
     * Null while no adapter is set; every re-notify checks for it.
     */
    private HeaderGridAdapter mWrapperAdapter;
    /** setNumColumns 设置的列数（布局前 getNumColumns() 还拿不到） */
    private int mRequestedNumColumns;
    /** 包装适配器上一次用的列数 */
    private int mLastColumns = -1;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加一个占满整行的头部视图
     */
    public void addHeaderView(View v) {
        if (mHeaderViews == null) {
            mHeaderViews = new ArrayList<FullWidthLayout>();
        }
        // The header is wrapped so its measured width comes from the grid rather than from the
        // single column it sits in.
        FullWidthLayout container = new FullWidthLayout(getContext());
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Width is always MATCH_PARENT. A fixed height from the view's own params is kept; null
        // params, MATCH_PARENT or WRAP_CONTENT (the negative values) become WRAP_CONTENT.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                lp != null && lp.height >= 0 ? lp.height : FrameLayout.LayoutParams.WRAP_CONTENT);
        container.addView(v, flp);
        mHeaderViews.add(container);
        // Headers added after setAdapter need a notify so getCount and the position shift include
        // the new row.
        if (mWrapperAdapter != null) {
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        // 在父类构造函数里也会被调用（xml 的 numColumns），那时本类字段尚未初始化也不受影响
        mRequestedNumColumns = numColumns;
        super.setNumColumns(numColumns);
        // The header cell count depends on the column count, so cached positions go stale when it
        // changes.
        if (mWrapperAdapter != null) {
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper's observer so the previous adapter no longer triggers
        // refreshes here.
        if (mWrapperAdapter != null) {
            mWrapperAdapter.release();
            mWrapperAdapter = null;
        }
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        // The wrapper registers itself with the caller's adapter in its constructor; release
        // undoes that.
        mWrapperAdapter = new HeaderGridAdapter(adapter);
        super.setAdapter(mWrapperAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 自动列数时，测量后才知道实际列数，列数变化后重新排列头部占位
        if (mWrapperAdapter != null && getHeaderCount() > 0 && mLastColumns != getColumns()) {
            // notifyDataSetChanged updates mLastColumns, so the next measure with the same column
            // count does not notify again.
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    private int getHeaderCount() {
        return mHeaderViews == null ? 0 : mHeaderViews.size();
    }

    /**
     * Uses the measured count, falls back to the requested one while that is unknown (0 or less,
     * e.g. auto-fit before layout), and finally 1, so the division and modulo in getView never see
     * zero.
     */
    private int getColumns() {
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = mRequestedNumColumns;
        }
        return columns > 0 ? columns : 1;
    }

    /**
     * 头部的容器：按 GridView 的内容宽度测量，于是在第一列里就占满一整行
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The grid's width minus its horizontal padding. Before the grid's first measure this
            // is 0 or less, and the cell's own width spec is used instead.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            // EXACTLY forces the header and its MATCH_PARENT child to that width; the grid's
            // height spec passes through unchanged.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * 头部所在行的空白格子，高度等于该头部的高度
     */
    private static class PlaceholderView extends View {
        View header;

        PlaceholderView(Context context) {
            super(context);
            // INVISIBLE, not GONE, so the cell still takes up its measured space.
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the header's last measured height, or 0 when no header is set, so the row
            // keeps the header's height whichever cell decides it.
            int height = header == null ? 0 : header.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * 头部占位的适配器：每个头部占一整行（列数个格子，第一个是头部，其余是空白占位）
     */
    private class HeaderGridAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        /**
         * Forwards the caller's notifications through this wrapper's own notify methods, so
         * notifyDataSetChanged also refreshes mLastColumns.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        /**
         * e.g. 2 headers in a 3-column grid take 6 cells.
         */
        private int headerCells() {
            return getHeaderCount() * getColumns();
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the column count these positions were computed with, for the comparison in
            // onMeasure.
            mLastColumns = getColumns();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // e.g. 6 header cells plus 10 data items gives 16 cells.
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public boolean isEmpty() {
            // 与 ListView 的头部一样：只看数据项
            return mAdapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Header and placeholder cells have no item; data positions are shifted back by
                // the header cell count.
                return null;
            }
            return mAdapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Header cells report id -1.
                return -1;
            }
            return mAdapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are always disabled, so this is false as soon as any header exists.
            return getHeaderCount() == 0 && mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            if (position < cells) {
                return false;
            }
            return mAdapter.isEnabled(position - cells);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            if (position < cells) {
                // ITEM_VIEW_TYPE_IGNORE keeps the grid from recycling header and placeholder
                // views. That is why getViewTypeCount needs no extra type for them.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return mAdapter.getItemViewType(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                int columns = getColumns();
                // Only the first cell of a header row gets the header. With 3 columns, position 3
                // is row 1 and gets header index 1; positions 4 and 5 get placeholders.
                if (position % columns == 0) {
                    FullWidthLayout header = mHeaderViews.get(position / columns);
                    // Each header is a single view instance, so it is detached from any other
                    // parent before being returned again.
                    ViewGroup oldParent = (ViewGroup) header.getParent();
                    if (oldParent != null && oldParent != parent) {
                        oldParent.removeView(header);
                    }
                    return header;
                }
                // 头部所在行的其余格子：与头部同高的不可见占位（GridView 按行的最后一格决定行高）
                FullWidthLayout header = mHeaderViews.get(position / columns);
                // Reuses convertView only when it is already a placeholder; otherwise a new one is
                // created.
                PlaceholderView placeholder = convertView instanceof PlaceholderView
                        ? (PlaceholderView) convertView : new PlaceholderView(parent.getContext());
                placeholder.header = header;
                return placeholder;
            }
            // e.g. with 6 header cells, position 7 maps to data item 1.
            return mAdapter.getView(position - cells, convertView, parent);
        }
    }
}
