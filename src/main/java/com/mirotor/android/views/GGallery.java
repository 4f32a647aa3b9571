/*
 * Gallery that slows flings to a fifth of their speed and skips layout passes while the user is
 * scrolling. It also shrinks each child the farther its centre is from the gallery's centre.
 * onScroll records the time of the last scroll and onLayout reads it. The scaling is computed per
 * child in getChildStaticTransformation, which every constructor enables.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class GGallery extends Gallery
{
	/**
	 * Uptime in milliseconds of the latest scroll, written by onScroll and read by onLayout.
	 */
	long mLastScrollEvent = 0;
	
	public GGallery(Context context)
	{
		super(context);
		setAnimationCacheEnabled(false);
		setCallbackDuringFling(true);
		// Static transformations must be enabled for getChildStaticTransformation to be called for
		// each child.
		setStaticTransformationsEnabled(true);
	}

	public GGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setAnimationCacheEnabled(false);
		setCallbackDuringFling(true);
		setStaticTransformationsEnabled(true);
	}

	public GGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAnimationCacheEnabled(false);
		setCallbackDuringFling(true);
		setStaticTransformationsEnabled(true);
	}
	
	@Override
	public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return super.onFling (e1, e2, velocityX * 0.2f, velocityY * 0.2f);
	}
	
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b)
	{
		long now = SystemClock.uptimeMillis();
		// Layout requests within 250 ms of the last scroll are dropped, so children are not laid
		// out again in the middle of a drag.
		if(Math.abs(now - mLastScrollEvent) > 250)
			super.onLayout (changed, l, t, r, b);
	}
	
	@Override
	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		mLastScrollEvent = SystemClock.uptimeMillis();
		return super.onScroll (e1, e2, distanceX, distanceY);
	}

	@Override
	protected boolean getChildStaticTransformation (View child, Transformation transformation)
	{
		boolean shouldAnimate = super.getChildStaticTransformation (child, transformation);
		
		float childPivotCenter = child.getLeft() + child.getWidth() / 2.0f;
		float childPivotVertical = child.getHeight() / 2.0f;
		float galleryPivotCenter = getWidth() / 2.0f;
		
		float minscale = 0.6f;
		float slope = (1.0f - minscale) / 1.0f;
		
		// Closeness to the centre: 1 at the gallery centre and 0 at half the gallery width away or
		// more. For a width of 800 and a child centre at 200, this is 1 - 200/400 = 0.5. Then
		// sin(π/4) ≈ 0.707, and the scale is about 0.4 × 0.707 + 0.6 ≈ 0.88.
		float distanceToCenter = Math.max(0.0f, 1.0f - Math.abs(childPivotCenter - galleryPivotCenter) / galleryPivotCenter);
		float scaleFactor = (float) Math.sin((Math.PI / 2.0f) * distanceToCenter);
		float scale = slope * scaleFactor + minscale;
		
		if(childPivotCenter < galleryPivotCenter)
		{
			// Children left of centre shrink toward their right edge, and those on the right
			// toward their left edge. A child exactly at the centre gets no scale here.
			transformation.getMatrix ().setScale (scale, scale, child.getWidth(), childPivotVertical);
			shouldAnimate = true;
		}
		else if(childPivotCenter > galleryPivotCenter)
		{
			transformation.getMatrix ().setScale (scale, scale, 0, childPivotVertical);
			shouldAnimate = true;
		}
		
		transformation.setTransformationType (Transformation.TYPE_MATRIX);
		
		if(shouldAnimate)
			child.invalidate ();
		
		return shouldAnimate;
	}
}
