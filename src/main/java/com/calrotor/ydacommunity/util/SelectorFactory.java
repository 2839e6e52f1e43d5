/*
 * Builds background drawables in code through a fluent builder. newShapeSelector returns a
 * ShapeSelector, and the setters record colour, stroke and corner values and return the builder
 * for chaining. create turns those values into a StateListDrawable. Values must be set before
 * create, which reads them once; later setter calls do not change a drawable already built.
 */
package com.calrotor.ydacommunity.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 在代码里造背景选择器，例如
 * newShapeSelector().setDefaultBgColor(..).setStrokeWidth(..).setCornerRadius(..).setDefaultStrokeColor(..).create()。
 */
public class SelectorFactory {

    public static ShapeSelector newShapeSelector() {
        return new ShapeSelector();
    }

    /** 圆角矩形背景：默认状态的底色、描边色、描边宽度和圆角（像素） */
    public static class ShapeSelector {

        private int defaultBgColor = Color.TRANSPARENT;
        private int defaultStrokeColor = Color.TRANSPARENT;
        /**
         * A width of 0 means no stroke is drawn at all, whatever the stroke colour.
         */
        private int strokeWidth = 0;
        private int cornerRadius = 0;

        public ShapeSelector setDefaultBgColor(int color) {
            this.defaultBgColor = color;
            return this;
        }

        public ShapeSelector setDefaultStrokeColor(int color) {
            this.defaultStrokeColor = color;
            return this;
        }

        public ShapeSelector setStrokeWidth(int width) {
            this.strokeWidth = width;
            return this;
        }

        public ShapeSelector setCornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public StateListDrawable create() {
            StateListDrawable selector = new StateListDrawable();
            // An empty state set matches every state, so this single rounded rectangle shows
            // whether the view is pressed, focused or idle.
            selector.addState(new int[]{}, shape(defaultBgColor, defaultStrokeColor));
            return selector;
        }

        private Drawable shape(int bg, int stroke) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            d.setColor(bg);
            // The radius is in pixels, so callers convert from dp themselves, for example with
            // Util.dpToPx.
            d.setCornerRadius(cornerRadius);
            // setStroke is skipped for a width of 0 or less, so the shape has no outline even if a
            // stroke colour was set.
            if (strokeWidth > 0) {
                d.setStroke(strokeWidth, stroke);
            }
            return d;
        }
    }
}
