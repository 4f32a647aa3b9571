/*
 * Image button that tints its image with a colour filter drawn over its opaque pixels. It uses one
 * tint while pressed, another while selected, and the normal tint otherwise. Colours come from
 * bare-named attributes in the two-argument constructor. Touch events switch between the pressed
 * and normal tints, and setSelected switches between the selected and normal tints.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TintedImageButton extends ImageButton
{
	/**
	 * ARGB colours. The normal default of 0 is fully transparent, so the image shows untinted.
	 */
	protected int pressedTintColor = 0x66000000;
	protected int selectedTintColor = 0x99000000;
	protected int normalTintColor = 0x0;
	
	public TintedImageButton(Context context)
	{
		super(context);
	}

	public TintedImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Only this constructor reads the tint attributes and sets the initial filter. Each value
		// is read as an integer, with the field default as the fallback.
		for(int n = 0; n < attrs.getAttributeCount(); n++)
		{
			String name = attrs.getAttributeName(n);
			
			if("pressedTintColor".equals(name))
				pressedTintColor = attrs.getAttributeIntValue(n, 0x66000000);
			else if("normalTintColor".equals(name))
				normalTintColor = attrs.getAttributeIntValue(n, 0x0);
			else if("selectedTintColor".equals(name))
				selectedTintColor = attrs.getAttributeIntValue(n, 0x99000000);
		}

		setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
	}

	public TintedImageButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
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
			// Dragging past any edge drops the pressed tint, and moving back inside does not
			// restore it.
			if(event.getX() < 0.0f || event.getX() > getWidth() || event.getY() < 0.0f || event.getY() > getHeight())
				setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
			setColorFilter(normalTintColor, PorterDuff.Mode.SRC_ATOP);
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		setColorFilter(selected?selectedTintColor:normalTintColor, PorterDuff.Mode.SRC_ATOP);
	}
}
