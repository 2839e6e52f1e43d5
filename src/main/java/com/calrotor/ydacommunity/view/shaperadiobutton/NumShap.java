/*
 * Draws a numeric badge onto a canvas. Callers set the count, the cap and the text size, then call
 * show with a canvas and a paint. The top-left corner and radius are fixed at construction, and
 * the badge widens to fit longer text.
 */
package com.calrotor.ydacommunity.view.shaperadiobutton;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 底部按钮上的红色数字角标：左上角在 (x, y)、半径为 radius 的红圆，中间是白色数字；
 * 数字超过最大值时显示“最大值+”（例如 9+），文字比圆宽时画成圆角矩形。
 */
public class NumShap {

    private final int x;
    private final int y;
    private final int radius;
    private int num;
    /**
     * A value of zero or less means there is no cap, so the raw number is always shown.
     */
    private int maxNum;
    /**
     * A value of zero or less makes show fall back to radius as the text size.
     */
    private int textSize;

    public NumShap(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 画到 canvas 上
     */
    public void show(Canvas canvas, Paint paint) {
        // With maxNum 9 and num 12 the text is "9+". With maxNum 0, 12 stays "12".
        String text = (maxNum > 0 && num > maxNum) ? maxNum + "+" : String.valueOf(num);
        // show changes the caller's paint (anti-alias, size, style, colour, alignment) and leaves
        // it that way, so a shared paint must be reset before other drawing.
        paint.setAntiAlias(true);
        paint.setTextSize(textSize > 0 ? textSize : radius);
        float textWidth = paint.measureText(text);
        // The width never goes below the diameter. A 2r by 2r rect with corner radius r is a
        // circle. With radius 10 and text 30 px wide, the width is 40 and the ends stay round.
        float width = Math.max(radius * 2, textWidth + radius);
        float height = radius * 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFE53935"));
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so subtracting half of ascent+descent drops the baseline below
        // the middle by half the glyph height, which centres the digits vertically.
        float baseline = y + height / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, x + width / 2, baseline, paint);
    }
}
