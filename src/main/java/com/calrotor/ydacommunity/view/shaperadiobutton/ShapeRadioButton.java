/*
 * Draws a RadioButton as usual, then paints a numeric badge near its top right corner through
 * NumShap. Whether the badge shows, its number and its cap come from styled attributes at
 * construction and can be changed later with the setters. The badge radius, text size and position
 * are worked out again from the view's current size on every draw. Nothing is drawn when the
 * number is zero or less.
 */
package com.calrotor.ydacommunity.view.shaperadiobutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.calrotor.ydacommunity.R;

/** 数字、标签的控件 **/
public class ShapeRadioButton extends RadioButton {
    /** shap的宽比例 **/
    private double scale = 0.13;
    /** 是否显示标记 **/
    private boolean isShowMsg = false;
    /** 标记的半径 **/
    private int  textRadius;
    /** 显示的数字 **/
    private int  textNum;
    /** 显示的字号 **/
    private int  textSizeM;
    /** 标记的最大值 **/
    private int  textNumMax;

    public ShapeRadioButton(Context context, AttributeSet attrs){
        super(context, attrs);

        // badge_show defaults to true. The number and the cap are read only when the badge is
        // shown; otherwise both keep their default of 0 until a setter changes them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.myradiobutton_bottom);
        isShowMsg = typedArray.getBoolean(R.styleable.myradiobutton_bottom_badge_show, true);
        if (isShowMsg) {
            textNum = typedArray.getInteger(R.styleable.myradiobutton_bottom_badge_num, 0);
            textNumMax = typedArray.getInteger(R.styleable.myradiobutton_bottom_badge_num_max, 9);
        }

    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // 显示数字
        if (isShowMsg && textNum > 0) {
            // Worked example for a 100x60 view: min is 60, radius is (int)7.8 = 7, text size is
            // (int)9.1 = 9, x is 100 - 28 = 72, and y is 3.
            int width = this.getWidth();
            int height = this.getHeight();
            int min = Math.min(width, height);
            // The radius and text size are overwritten on every draw, so values passed to
            // setTextRadius or setTextSizeM do not survive the next onDraw.
            textRadius = (int) (min * scale);

            textSizeM = (int) (textRadius * 1.3);
            int x = width - textRadius * 4;
            int y = textRadius / 2;

            NumShap shap = new NumShap(x, y, textRadius);
            shap.setNum(textNum);
            shap.setMaxNum(textNumMax);
            shap.setTextSize(textSizeM);
            // A fresh NumShap and Paint are created on each draw; no drawing state is kept between
            // frames.
            shap.show(canvas, new Paint());

        }

    }

    public boolean isShowMsg() {
        return isShowMsg;
    }

    public void setShowMsg(boolean isShowMsg) {
        this.isShowMsg = isShowMsg;
    }

    public int getTextRadius() {
        return textRadius;
    }

    public void setTextRadius(int textRadius) {
        this.textRadius = textRadius;
    }

    public int getTextNum() {
        return textNum;
    }

    /**
     * The setters only store the value and do not redraw, so a change shows up the next time the
     * view draws.
     */
    public void setTextNum(int textNum) {
        this.textNum = textNum;
    }

    public int getTextNumMax() {
        return textNumMax;
    }

    public void setTextNumMax(int textNumMax) {
        this.textNumMax = textNumMax;
    }

    public int getTextSizeM() {
        return textSizeM;
    }

    public void setTextSizeM(int textSizeM) {
        this.textSizeM = textSizeM;
    }

}
