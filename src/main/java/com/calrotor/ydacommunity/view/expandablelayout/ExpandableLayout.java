/*
 * Collapsible LinearLayout whose first child is a tap handle and whose second child is content
 * that starts hidden. Each tap on the handle runs a 200 ms DropDownAnim that grows or shrinks the
 * content's height between 0 and a recorded height. That height comes from onMeasure or from the
 * last tap. Each tap also flips isExpand and notifies an optional ViewChangeListener.
 */
package com.calrotor.ydacommunity.view.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 可以展开的布局
 */
public class ExpandableLayout extends LinearLayout {

	private Context mContext;
	private View mContentView;
	private View mHandleView;
	private ImageView mIconExpand;
	private Animation animationUp;
	private Animation animationDown;
	/**
	 * Natural content height, where 0 means not yet measured, so onMeasure keeps measuring until
	 * it gets a nonzero value.
	 */
	int mContentHeight = 0;
	int mTitleHeight = 0;
	private boolean isExpand;
	private ExpandableLayout.ViewChangeListener listener;

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mContentHeight == 0) {
			// A height spec of 0 is UNSPECIFIED, so the content reports its full height even while
			// it is GONE.
			mContentView.measure(widthMeasureSpec, 0);
			mContentHeight = mContentView.getMeasuredHeight();
		}
		if (mTitleHeight == 0) {
			mHandleView.measure(widthMeasureSpec, 0);
			mTitleHeight = mHandleView.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires at least two children; getChildAt returns null for a missing child, and the
		// calls below would then fail.
		mHandleView = getChildAt(0);
		mContentView = getChildAt(1);
		mHandleView.setOnClickListener(new ExpandListener());
		mContentView.setVisibility(View.GONE);
	}

	private class ExpandListener implements View.OnClickListener {
		public final void onClick(View v) {
			ExpandableLayout.this.clearAnimation();
			// A hidden content view has no height yet; then the height measured in onMeasure stays.
			if (mContentView.getVisibility() == View.VISIBLE)
				mContentHeight = mContentView.getHeight();
			if (!isExpand) {
				// Each animation is built once and reused, so it keeps the height known when it
				// was first created.
				if (animationDown == null) {
					animationDown = new DropDownAnim(mContentView, mContentHeight, true);
					animationDown.setDuration(200);
				}
				ExpandableLayout.this.startAnimation(animationDown);
				if (listener != null)
					listener.open();
				isExpand = true;
			} else {
				isExpand = false;
				if (animationUp == null) {
					animationUp = new DropDownAnim(mContentView, mContentHeight, false);
					animationUp.setDuration(200);
				}
				ExpandableLayout.this.startAnimation(animationUp);
				if (listener != null)
					listener.close();
			}

		}
	}

	class DropDownAnim extends Animation {
		private int targetHeight;
		private View view;
		private boolean down;

		public DropDownAnim(View targetView, int viewHeight, boolean isDown) {
			view = targetView;
			targetHeight = viewHeight;
			down = isDown;
		}

		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight;
			if (down) {
				// E.g. a targetHeight of 300 at interpolatedTime 0.5 gives 150 both ways; an
				// expand ends at 300 and a collapse ends at 0.
				newHeight = (int) (targetHeight * interpolatedTime);
			} else {
				newHeight = (int) (targetHeight * (1 - interpolatedTime));
			}
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
			// Shown while the animation runs; hidden only when a collapse has finished.
			if (down || interpolatedTime < 1)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}

		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Returning true tells the framework that this animation changes the view's bounds.
		 */
		public boolean willChangeBounds() {
			return true;
		}
	}

	public void setViewChangeListener(ViewChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Fired when each expand (open) or collapse (close) starts, not when its animation ends.
	 */
	public interface ViewChangeListener {
		void open();

		void close();
	}
}
