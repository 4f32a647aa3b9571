/*
 * Image view with the same tinting scheme as TintedImageButton: an SRC_ATOP colour filter switched
 * between pressed, selected and normal tints by touch events and setSelected. Here the selected
 * tint defaults to fully transparent. Selection therefore shows no tint unless the
 * selectedTintColor attribute sets one.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TintedImageView extends ImageView
{
	protected int pressedTintColor = 0x66000000;
	protected int normalTintColor = 0x0;
	/**
	 * Zero is fully transparent, which looks the same as no tint.
	 */
	protected int selectedTintColor = 0x0;
	
	public TintedImageView(Context context)
	{
		super(context);
	}

	public TintedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Attributes are matched by bare name, and any that are absent keep the field defaults.
		// The one-argument and three-argument constructors skip this and set no initial filter.
		for(int n = 0; n < attrs.getAttributeCount(); n++)
		{
			String name = attrs.getAttributeName(n);
			
			if("pressedTintColor".equals(name))
				pressedTintColor = attrs.getAttributeIntValue(n, 0x66000000);
			else if("normalTintColor".equals(name))
				normalTintColor = attrs.getAttributeIntValue(n, 0x0);
			else if("selectedTintColor".equals(name))
				selectedTintColor = attrs.getAttributeIntValue(n, 0x0);
		}

		setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
	}

	public TintedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		// Changing the selected state replaces any pressed tint that is showing.
		if(selected)
			setColorFilter(selectedTintColor, PorterDuff.Mode.SRC_ATOP);
		else
			setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			setColorFilter(pressedTintColor, PorterDuff.Mode.SRC_ATOP);
		else if(event.getAction() == MotionEvent.ACTION_UP)
			setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// A move past any edge clears the pressed tint for the rest of the gesture, even if
			// the finger comes back.
			if(event.getX() < 0.0f || event.getX() > getWidth() || event.getY() < 0.0f || event.getY() > getHeight())
				setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
			setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
		
		return super.onTouchEvent(event);
	}
}
