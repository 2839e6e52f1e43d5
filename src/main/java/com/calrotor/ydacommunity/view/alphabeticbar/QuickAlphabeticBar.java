package com.calrotor.ydacommunity.view.alphabeticbar;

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
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 城市列表右侧的快速字母索引栏（# 和 A-Z）。按下或滑过字母时，列表跳到该字母第一行
 * （由 {@link #setAlphaIndexer(HashMap)} 给出字母到行号的对应），并在屏幕中间显示该字母。
 */
public class QuickAlphabeticBar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mDialogText;
    private ListView mList;
    private HashMap<String, Integer> alphaIndexer;
    private int mHight;
    private int mChoose = -1;

    public QuickAlphabeticBar(Context context) {
        super(context);
        initPaint();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * 在页面（Activity 的内容区）中间放一个显示当前字母的提示框，初始隐藏
     */
    public void init(Context ctx) {
        if (mDialogText != null || !(ctx instanceof Activity)) {
            return;
        }
        View content = ((Activity) ctx).findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72,
                getResources().getDisplayMetrics());
        mDialogText = new TextView(ctx);
        mDialogText.setTextColor(Color.WHITE);
        mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        mDialogText.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#99000000"));
        bg.setCornerRadius(size / 8f);
        mDialogText.setBackground(bg);
        mDialogText.setVisibility(View.GONE);
        ((ViewGroup) content).addView(mDialogText, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * 绑定要跳转的列表
     */
    public void setListView(ListView mList) {
        this.mList = mList;
    }

    /**
     * 字母到列表行号的对应
     */
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /**
     * 设置索引栏的高度（字母按这个高度平分），0 时用视图自己的高度
     */
    public void setHight(int mHight) {
        this.mHight = mHight;
    }

    private int barHeight() {
        return mHight > 0 ? mHight : getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = barHeight();
        if (height <= 0) {
            return;
        }
        float itemHeight = height / (float) LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineOffset = (itemHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setFakeBoldText(i == mChoose);
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF3399FF") : Color.parseColor("#FF666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = barHeight();
        int index = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#22000000"));
                if (index != mChoose) {
                    mChoose = index;
                    String letter = LETTERS[index];
                    if (mDialogText != null) {
                        mDialogText.setText(letter);
                        mDialogText.setVisibility(View.VISIBLE);
                        mDialogText.bringToFront();
                    }
                    if (alphaIndexer != null && mList != null && alphaIndexer.containsKey(letter)) {
                        mList.setSelection(alphaIndexer.get(letter));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
