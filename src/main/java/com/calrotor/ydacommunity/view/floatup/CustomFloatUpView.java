/*
 * A floating round "back to top" button that stays hidden until a bound list scrolls past its
 * first row. Tapping it jumps the list to row 0 and hides the button again. setListView installs
 * the click handling through setClick, then adds a scroll listener that drives visibility.
 * setClick on its own installs only the click and leaves visibility to the caller. The list
 * reference in mListView is read by the click listener when it runs.
 */
package com.calrotor.ydacommunity.view.floatup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 悬浮的“回到顶部”按钮：列表滚离第一行时出现，点击后列表回到最顶上并隐藏自己。
 */
public class CustomFloatUpView extends FrameLayout {

    /**
     * Read when a click happens, so a later setClick or setListView call changes which list the
     * existing listener scrolls.
     */
    private AbsListView mListView;

    public CustomFloatUpView(Context context) {
        super(context);
        init(context);
    }

    public CustomFloatUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFloatUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Converts dp to pixels for this display and truncates the result, e.g. 44dp at density 2.0
     * gives 88 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        TextView button = new TextView(context);
        button.setText("↑\n顶部");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        button.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#99000000"));
        button.setBackground(bg);
        addView(button, new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.CENTER));
        // Starts hidden; it becomes visible only through the scroll listener or the caller.
        setVisibility(View.GONE);
    }

    /**
     * 绑定列表：列表滚动时决定显示或隐藏，点击回到顶部
     */
    public void setListView(AbsListView listView) {
        // Called before the null check, so a null list still clears mListView and a click then
        // only hides the button.
        setClick(listView);
        if (listView == null) {
            return;
        }
        // AbsListView keeps a single scroll listener, so this replaces any listener the list
        // already had.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the button as soon as the first visible row index is above 0:
                // firstVisibleItem 3 shows it, 0 hides it.
                setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 只绑定点击：点击后列表回到顶部（显示与隐藏由调用者控制）
     */
    public void setClick(AbsListView listView) {
        mListView = listView;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListView != null) {
                    mListView.setSelection(0);
                }
                // Hides the button even when no list is bound.
                setVisibility(View.GONE);
            }
        });
    }
}
