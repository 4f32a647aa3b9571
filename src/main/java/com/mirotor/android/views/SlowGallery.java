/*
 * Gallery that turns each fling into a single step. A fast enough horizontal fling becomes one
 * left or right D-pad key press, which moves the selection by one item.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowGallery extends Gallery
{

	protected boolean inAnimate = false;
	
	public SlowGallery(Context context)
	{
		super(context);
	}

	public SlowGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SlowGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if(inAnimate)
			return false;
		
		boolean scrollLeft = false;
		// Positive velocity steps back to the previous item and negative velocity steps on to the
		// next. A fling slower than 100 either way, or one at the first or last item, is ignored.
		if(velocityX > 100 && getSelectedItemPosition() > 0)
			scrollLeft = true;
		else if(velocityX < -100 && getSelectedItemPosition() < getAdapter().getCount() - 1)
			scrollLeft = false;
		else
			return false;
		
		KeyEvent evtKey = null;
		if(scrollLeft)
			evtKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		else
			evtKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		
		try
		{
			// Blocks re-entry while the key event is being handled. The finally block clears the
			// flag even if dispatch throws.
			inAnimate = true;
			dispatchKeyEvent(evtKey);
		}
		finally
		{
			inAnimate = false;
		}
		
		return true;
	}
}
