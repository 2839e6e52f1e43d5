/* Stand-in for jaeger's NineGridImageView (not served by any registry): a grid of up to 9 square ImageViews
   (one image: one larger cell; four: 2 x 2; otherwise 3 columns), made and filled by its adapter from the data
   given to setImagesData; a tap on a cell goes to the adapter. Hidden (GONE) when there is no data. */
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageView<T> extends ViewGroup {

    /**
     * The maximum is fixed at 9 here, while the real view reads it from its maxSize attribute.
     */
    private static final int MAX_SIZE = 9;

    private NineGridImageViewAdapter<T> adapter;
    private List<T> imagesData;
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private final int gap;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gap is fixed at 4 dp here, while the real view takes it from its imgGap attribute.
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
        if (imagesData != null) {
            setImagesData(imagesData);
        }
    }

    public void setImagesData(List<T> list) {
        imagesData = list;
        if (list == null || list.isEmpty()) {
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (adapter == null) {
            return;
        }
        int count = Math.min(list.size(), MAX_SIZE);
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView iv;
            if (i < imageViews.size()) {
                iv = imageViews.get(i);
            } else {
                iv = adapter.generateImageView(getContext());
                imageViews.add(iv);
            }
            final int index = i;
            final ImageView cell = iv;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null && imagesData != null) {
                        adapter.onItemImageClick(getContext(), cell, index, imagesData);
                    }
                }
            });
            addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.onDisplayImage(getContext(), iv, list.get(i));
        }
        requestLayout();
    }

    private int columns(int count) {
        if (count == 1) {
            return 1;
        }
        return count == 4 ? 2 : 3;
    }

    private int cellSize(int width, int count) {
        int third = (width - gap * 2) / 3;
        return count == 1 ? third * 2 + gap : third;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int cols = columns(count);
            int rows = (count + cols - 1) / cols;
            int cell = cellSize(width - getPaddingLeft() - getPaddingRight(), count);
            int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
            height = rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cols = columns(count);
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight(), count);
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            int col = i % cols;
            int left = getPaddingLeft() + col * (cell + gap);
            int top = getPaddingTop() + row * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
