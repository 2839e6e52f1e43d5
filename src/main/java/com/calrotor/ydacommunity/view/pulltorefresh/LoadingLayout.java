/*
 * Builds, entirely in code, the strip shown above or below a pull-to-refresh list: a 32dp box
 * stacking a drawn arrow and an indeterminate spinner, next to a column with a hint line and an
 * optional last-updated line. The isHeader flag is fixed before init runs, and it selects the
 * strip height, the arrow direction and the wording. setState maps each State to one look: the
 * arrow as drawn, the arrow flipped 180 degrees, the spinner, or no icon with an end-of-data
 * message. The pull-to-refresh containers create these strips and drive them only through
 * setState, setLastUpdatedLabel and getContentSize.
 */
package com.calrotor.ydacommunity.view.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部 / 上拉加载的底部，界面全部用代码构建（箭头、进度圈、提示文字、最后更新时间）。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /** 头部的高度 (dp) */
    private static final int HEADER_HEIGHT_DP = 60;
    /** 底部的高度 (dp) */
    private static final int FOOTER_HEIGHT_DP = 50;

    /**
     * Defaults to header; only the boolean constructor can make a footer, and it must set the flag
     * before init reads it.
     */
    private boolean isHeader = true;
    /**
     * Starts as NONE so that the RESET applied at the end of init differs from it and actually
     * runs onReset.
     */
    private State mCurState = State.NONE;

    private ImageView mArrowImageView;
    private ImageViewRotationHelper mRotationHelper;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    /**
     * Fixed pixel height computed once in init; the parent uses it both as the exact measured
     * height and as the distance the user must pull past.
     */
    private int mContentSize;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @param header true 为下拉刷新的头部，false 为上拉加载的底部
     */
    public LoadingLayout(Context context, boolean header) {
        super(context);
        // Assigned before init because init reads isHeader for the height, the arrow drawable and
        // the first hint text.
        isHeader = header;
        init(context);
    }

    private int dp(float value) {
        // The float result is truncated: 60dp at density 1.5 gives 90 px, and 24dp at density 1.33
        // gives 31 px rather than 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        mContentSize = dp(isHeader ? HEADER_HEIGHT_DP : FOOTER_HEIGHT_DP);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout iconBox = new FrameLayout(context);
        mArrowImageView = new ImageView(context);
        // MATRIX scale type draws the drawable at its intrinsic size instead of stretching it to
        // the view.
        mArrowImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mArrowImageView.setImageDrawable(new ArrowDrawable(dp(24), isHeader));
        mRotationHelper = new ImageViewRotationHelper(mArrowImageView);
        iconBox.addView(mArrowImageView, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        iconBox.addView(mProgressBar, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        content.addView(iconBox, new LinearLayout.LayoutParams(dp(32), dp(32)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHintTextView = new TextView(context);
        mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintTextView.setTextColor(Color.GRAY);
        mHintTextView.setGravity(Gravity.CENTER);
        texts.addView(mHintTextView);
        mTimeTextView = new TextView(context);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTimeTextView.setTextColor(Color.GRAY);
        mTimeTextView.setGravity(Gravity.CENTER);
        mTimeTextView.setVisibility(View.GONE);
        texts.addView(mTimeTextView);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = dp(8);
        content.addView(texts, tlp);

        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Sets the first hint text and icon visibility; without this call the hint stays empty
        // until the parent first changes state.
        setState(State.RESET);
    }

    /**
     * 设置最后更新的时间文本，空文本时隐藏该行（只有头部显示）。
     */
    public void setLastUpdatedLabel(CharSequence label) {
        // A footer never shows the time line, and null or empty text hides the line instead of
        // leaving a blank row.
        if (!isHeader || label == null || label.length() == 0) {
            mTimeTextView.setVisibility(View.GONE);
        } else {
            mTimeTextView.setVisibility(View.VISIBLE);
            mTimeTextView.setText(label);
        }
    }

    @Override
    public void setState(State state) {
        // Repeated calls with the same state are ignored, so the parent can call this on every
        // move event without reapplying the text and rotation each time.
        if (mCurState == state) {
            return;
        }
        mCurState = state;
        switch (state) {
            case RESET:
            case NONE:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case LOADING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    @Override
    public void onPull(float value) {
        // 拉动过程中箭头方向由状态决定，这里不需要额外处理
    }

    @Override
    public int getContentSize() {
        return mContentSize;
    }

    /**
     * Hides the spinner before showing the arrow, so a strip leaving REFRESHING never shows both
     * icons; rotation is 0 for the drawn direction and 180 for the flipped one.
     */
    private void showArrow(float rotation) {
        mProgressBar.setVisibility(View.GONE);
        mArrowImageView.setVisibility(View.VISIBLE);
        mRotationHelper.setRotation(rotation);
    }

    private void onReset() {
        showArrow(0);
        mHintTextView.setText(isHeader ? "下拉可以刷新" : "上拉加载更多");
    }

    private void onPullToRefresh() {
        showArrow(0);
        mHintTextView.setText(isHeader ? "下拉可以刷新" : "上拉加载更多");
    }

    private void onReleaseToRefresh() {
        showArrow(180);
        mHintTextView.setText(isHeader ? "松开后刷新" : "松开后加载");
    }

    private void onRefreshing() {
        // INVISIBLE rather than GONE keeps the arrow's place in the centred icon cell while the
        // spinner covers the same spot.
        mArrowImageView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTextView.setText(isHeader ? "正在刷新..." : "正在加载...");
    }

    private void onNoMoreData() {
        // Both icons are hidden and only the hint remains; in the shown code only footers are ever
        // put into this state.
        mArrowImageView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mHintTextView.setText("没有更多数据了");
    }

    /**
     * 代码绘制的箭头：头部朝下，底部朝上。
     */
    private static class ArrowDrawable extends Drawable {
        private final int size;
        private final boolean down;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ArrowDrawable(int size, boolean down) {
            this.size = size;
            this.down = down;
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is a tenth of the size with a 2 px floor: a 48 px arrow gets 4.8 px, a 15
            // px arrow gets 2 px.
            paint.setStrokeWidth(Math.max(2, size / 10f));
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = size, h = size;
            Path path = new Path();
            // Down arrow: a shaft on the centre line from 10% to 90% of the height, and two arms
            // that start at 20% and 80% of the width at 60% height and meet at the tip. For a 48
            // px size the tip sits at (24, 43.2). The up branch mirrors these fractions
            // vertically.
            if (down) {
                path.moveTo(w / 2, h * 0.1f);
                path.lineTo(w / 2, h * 0.9f);
                path.moveTo(w * 0.2f, h * 0.6f);
                path.lineTo(w / 2, h * 0.9f);
                path.lineTo(w * 0.8f, h * 0.6f);
            } else {
                path.moveTo(w / 2, h * 0.9f);
                path.lineTo(w / 2, h * 0.1f);
                path.moveTo(w * 0.2f, h * 0.4f);
                path.lineTo(w / 2, h * 0.1f);
                path.lineTo(w * 0.8f, h * 0.4f);
            }
            // The path is rebuilt on every draw and ignores getBounds, so the arrow is always
            // painted from the canvas origin at its own size.
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
