/*
 * Frame layout whose height follows from its width and a width-to-height ratio read from the
 * aspect attribute.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.gloto.R;

/**
 * FrameLayout that keeps a fixed width-to-height ratio, like AspectImage: 1.5 unless the aspect
 * attribute sets another.
 */
public class AspectLayout extends FrameLayout
{
	protected float aspect = 1.5f;

	public AspectLayout(Context context)
	{
		super(context);
	}

	public AspectLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// It reads the AspectImage styleable, so both views share one attribute.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectImage, 0, 0);
		aspect = a.getFloat(R.styleable.AspectImage_aspect, 1.5f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The parent's height spec is ignored: width 300 at ratio 1.5 gives height 200, and both
		// sizes are imposed as exact.
		int h = Math.round(w / aspect);
		super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}
}
