/*
 * Plain view that marks itself selected while a finger is down on it, so a selector background can
 * show the tap. The mark is cleared when the touch ends or is cancelled.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TapEffectView extends View
{
	public TapEffectView(Context context)
	{
		super(context);
	}

	public TapEffectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TapEffectView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only down, up and cancel change selection. Other actions leave it as it is.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			setSelected(true);
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			setSelected(false);
		
		// Selection has already been updated, whatever the base class returns here.
		return super.onTouchEvent(event);
	}
}
