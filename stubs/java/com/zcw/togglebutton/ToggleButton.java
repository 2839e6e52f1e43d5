/* Stand-in for zcw's ToggleButton (not served by any registry): a drawn on/off switch. A tap flips it and tells
   the OnToggleChanged listener; setToggleOn / setToggleOff set the state from code without telling it. */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.parseColor("#4ebb7f");
    private static final int OFF_BORDER_COLOR = Color.parseColor("#dadbda");
    private static final int OFF_COLOR = Color.WHITE;

    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads none of its own XML attributes and draws fixed colours, unlike the zcw
     * library, which takes colours, border width and animation from attributes.
     */
    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state jumps at once here; the zcw library animates the spot sliding across.
        toggleOn = !toggleOn;
        invalidate();
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleOn ? ON_COLOR : OFF_BORDER_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (!toggleOn) {
            float border = Math.max(1, h / 20);
            rect.set(left + border, top + border, left + w - border, top + h - border);
            paint.setColor(OFF_COLOR);
            canvas.drawRoundRect(rect, radius - border, radius - border, paint);
        }
        float cx = toggleOn ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius * 0.85f, paint);
    }
}
