/*
 * Draws an ImageView's content as a circle inscribed in the padded content box, scaled to cover it
 * and centred like a center crop. onDraw replaces the normal ImageView drawing entirely. Colour
 * drawables become a filled circle; other drawables are turned into a bitmap by toBitmap and
 * painted through a BitmapShader. The paint and matrix fields are reused across draws, so each
 * draw resets the shader and matrix before use.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片居中裁剪后画成内切圆。
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no drawable or when the padding leaves no room.
        if (drawable == null || w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The circle fits the shorter side: a 100x60 content box gives radius 30.
        float radius = Math.min(w, h) / 2f;
        if (drawable instanceof ColorDrawable) {
            // The shader left by an earlier bitmap draw must be cleared, otherwise it would paint
            // over the plain colour.
            paint.setShader(null);
            paint.setColor(((ColorDrawable) drawable).getColor());
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float size = radius * 2;
        // Taking the larger ratio makes the bitmap cover the whole circle. For radius 50 (size
        // 100) and a 200x100 bitmap, the scale is max(0.5, 1) = 1.
        float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        matrix.reset();
        matrix.setScale(scale, scale);
        // Shifts the scaled bitmap so its centre lands on the circle's centre. In the example
        // above it moves by cx - 100 and cy - 50, cropping both sides equally.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size are rendered at the view size, at least 1 pixel,
        // because createBitmap rejects a zero size.
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
        try {
            Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, dw, dh);
            drawable.draw(c);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
