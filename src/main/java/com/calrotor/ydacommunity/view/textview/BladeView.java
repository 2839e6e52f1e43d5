/*
 * Vertical letter index bar drawn by hand. onDraw splits the bar area into equal slots, one per
 * letter, and onTouchEvent maps the finger's y into the same slots. The selected index mChoose
 * links the two: touch changes it and calls invalidate, and draw highlights it. Both paths read
 * letters, barTop and barHeight, so a subclass that overrides them keeps drawing and hit-testing
 * aligned. While the bar is pressed, a large letter box is added once to the Activity's content
 * view and shown, then hidden on release.
 */
package com.calrotor.ydacommunity.view.textview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 竖排的 A-Z 字母索引栏（最后一个是 #）。手指按下或滑过某个字母时回调
 * {@link OnItemClickListener#onItemClick(String)}，同时在屏幕中间显示这个字母。
 * 城市列表的 QuickAlphabeticBar 继承它，换掉字母表、字母区和选中后做的事。
 */
public class BladeView extends View {

    /**
     * 点击（滑过）字母的回调
     */
    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    /**
     * There are 27 entries, so each slot is one 27th of the bar height.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnItemClickListener mOnItemClickListener;
    /**
     * One paint serves all letters. onDraw switches its bold flag and colour letter by letter.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the letter under the finger, or -1 when nothing is pressed.
     */
    private int mChoose = -1;
    /**
     * Created on the first press and reused afterwards. It stays null when the context is not an
     * Activity.
     */
    private TextView mOverlay;

    public BladeView(Context context) {
        super(context);
        init();
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setColor(Color.parseColor("#FF666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The size is in sp, so the letters follow the user's font-scale setting.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** 栏上的字母 */
    protected String[] letters() {
        // An override must not return an empty array, because onTouchEvent reads letters[index]
        // after clamping the index to length - 1.
        return LETTERS;
    }

    /** 字母区的上边 */
    protected int barTop() {
        return getPaddingTop();
    }

    /** 字母区的高度（字母按它平分） */
    protected int barHeight() {
        // Padding is excluded, so the slots cover only the area between the top and bottom
        // padding.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** 按下或滑到了字母 letter */
    protected void onLetter(String letter) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(letter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width defaults to 24dp unless the parent fixes it. The height takes whatever the
        // parent offers.
        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = letters();
        int height = barHeight();
        // Before layout the height is 0, so drawing is skipped rather than working with slots of
        // zero height.
        if (height <= 0) {
            return;
        }
        float itemHeight = height / (float) letters.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // This offset centres each letter in its slot. With a 20 px slot, ascent -11 and descent
        // 3, it gives (20 - 14) / 2 + 11 = 14 px below the slot top.
        float baselineOffset = (itemHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        for (int i = 0; i < letters.length; i++) {
            mPaint.setFakeBoldText(i == mChoose);
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF3399FF") : Color.parseColor("#FF666666"));
            canvas.drawText(letters[i], getWidth() / 2f, barTop() + itemHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String[] letters = letters();
        int height = barHeight();
        int index = height <= 0 ? -1
                : (int) ((event.getY() - barTop()) / height * letters.length);
        // Clamping lets a finger dragged above or below the bar still pick the first or last
        // letter instead of going out of range.
        if (index < 0) {
            index = 0;
        } else if (index >= letters.length) {
            index = letters.length - 1;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#22000000"));
                // MOVE events arrive many times inside one slot. Comparing with mChoose keeps the
                // overlay update, the callback and the redraw to once per letter change.
                if (index != mChoose) {
                    mChoose = index;
                    showOverlay(letters[index]);
                    onLetter(letters[index]);
                    invalidate();
                }
                // Returning true for ACTION_DOWN is what makes the view receive the rest of the
                // gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting to -1 lets the next press on the same letter fire the callback again.
                mChoose = -1;
                hideOverlay();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * 在页面中间显示当前字母
     */
    private void showOverlay(String letter) {
        if (mOverlay == null) {
            addOverlay(getContext());
            // When no overlay can be made (context not an Activity, or content not a ViewGroup),
            // the letter is just not shown. The callback in onTouchEvent still runs.
            if (mOverlay == null) {
                return;
            }
        }
        mOverlay.setText(letter);
        mOverlay.setVisibility(View.VISIBLE);
        // Bringing the box to the front keeps it above views added to the content after it.
        mOverlay.bringToFront();
    }

    /**
     * 在页面（Activity 的内容区）中间放一个显示当前字母的提示框（已有则不再放）
     */
    protected void addOverlay(Context context) {
        if (mOverlay != null || !(context instanceof Activity)) {
            return;
        }
        View content = ((Activity) context).findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        // The box is a 72dp square, and its corner radius is an eighth of that side.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics());
        mOverlay = new TextView(context);
        mOverlay.setTextColor(Color.WHITE);
        mOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mOverlay.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#99000000"));
        bg.setCornerRadius(size / 8f);
        mOverlay.setBackground(bg);
        ((ViewGroup) content).addView(mOverlay, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    protected void hideOverlay() {
        if (mOverlay != null) {
            // The box is only hidden, never removed, so later presses reuse the same view.
            mOverlay.setVisibility(View.GONE);
        }
    }
}
