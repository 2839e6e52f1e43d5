package com.calrotor.ydacommunity.view.pulltorefresh;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Abstraction to help with rotating an ImageView through its image matrix
 * 
 */
public class ImageViewRotationHelper {

	private final ImageView mImageView;
	private Matrix mMatrix;
	private float mRotationPivotX, mRotationPivotY;
	
	public ImageViewRotationHelper(ImageView imageView) {
		mImageView = imageView;
	}
	
	/**
	 * A simple way of rotating an ImageView by setting its image matrix
	 */
	public void setRotation(float rotation) {
		// Pivots are taken on the first call only. If the drawable was null then, the pivot stays
		// at (0,0), and a later drawable change does not move it.
		if (mMatrix == null) {
			// The matrix and pivot points are only set up once.
			mMatrix = new Matrix();
			
			// Calculate out pivot points
			final Drawable d = mImageView.getDrawable();
			if (d != null) {
				// Pivot is the drawable's centre; e.g. a 48x48 drawable rotates around (24, 24).
				mRotationPivotX = Math.round(d.getIntrinsicWidth() / 2f);
				mRotationPivotY = Math.round(d.getIntrinsicHeight() / 2f);
			}
		}
		
		// setRotate replaces the whole matrix, so the angle is absolute, not added to the previous
		// one.
		mMatrix.setRotate(rotation, mRotationPivotX, mRotationPivotY);
		mImageView.setImageMatrix(mMatrix);
		
	}
	
}
