package com.calrotor.ydacommunity.view.badger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色的数字角标。
 * <ul>
 * <li>new BadgeView(context, target)：把 target 包进一个 FrameLayout，角标浮在 target 的右上角，
 * 初始隐藏，show()/hide() 显示或隐藏；</li>
 * <li>在布局里直接使用：就是一个红底白字的小圆角 TextView。</li>
 * </ul>
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * @param target 角标要依附的视图，它必须已经在某个父布局里
     */
    public BadgeView(Context context, View target) {
        super(context);
        init();
        applyTo(target);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void init() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FFE53935"));
        bg.setCornerRadius(dp(9));
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setMinWidth(dp(18));
        setMinHeight(dp(18));
        setPadding(dp(5), 0, dp(5), 0);
    }

    /**
     * 用一个 FrameLayout 替换 target 在父布局中的位置，target 和角标都放进去
     */
    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            // 没有父布局时无处放置，只能保持隐藏
            setVisibility(View.GONE);
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        FrameLayout container = new FrameLayout(getContext());
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        group.removeView(target);
        group.addView(container, index, lp);

        container.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        badgeLp.topMargin = dp(4);
        badgeLp.rightMargin = dp(4);
        container.addView(this, badgeLp);
        setVisibility(View.GONE);
    }

    /**
     * 显示角标
     */
    public void show() {
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /**
     * 隐藏角标
     */
    public void hide() {
        setVisibility(View.GONE);
    }
}
