/*
 * Sizes an image view to a fixed width-to-height ratio. When the parent fixes the width, the
 * height is derived from it; in any other mode the parent's height sets the width. Both sizes are
 * then passed on as exact.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.gloto.R;

public class AspectImage extends ImageView
{
	/**
	 * Width divided by height, so 1.5 means 3:2. Only the two-argument constructor reads it from
	 * XML.
	 */
	protected float aspect = 1.5f;

	public AspectImage(Context context)
	{
		super(context);
	}

	public AspectImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a=context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectImage, 0, 0);
		aspect = a.getFloat(R.styleable.AspectImage_aspect, 1.5f);
		// The styled array goes back to the system for reuse and must not be read after this.
		a.recycle(); 
	}

	public AspectImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public float getAspect()
	{
		return aspect;
	}
	
	public void setAspect(float aspect)
	{
		this.aspect = aspect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = 0;
		int h = 0;
		// With aspect 1.5, an exact width of 300 gives a height of 200. Otherwise a height of 200
		// gives a width of 300.
		if ((widthMeasureSpec & MeasureSpec.EXACTLY) != 0)
		{
			w = MeasureSpec.getSize(widthMeasureSpec);
			h = Math.round(w / aspect);
		}
		else
		{
			h = MeasureSpec.getSize(heightMeasureSpec);
			w = Math.round(h * aspect);
		}
		
		super.onMeasure(w | MeasureSpec.EXACTLY, h | MeasureSpec.EXACTLY);
	}
}
