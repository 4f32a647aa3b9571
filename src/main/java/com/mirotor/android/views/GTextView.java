/*
 * Text view that reads a typeface key and a text style from its attributes. It applies the
 * matching face registered in TypefaceLib and also turns on subpixel text rendering.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GTextView extends TextView
{
	protected String customTypeface;
	
	public GTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		int textStyle = 0;
		
		// Attributes are matched by bare name in any namespace. A null attrs, as from the
		// one-argument constructor, skips the loop and leaves the key null and the style 0.
		for(int n = 0; attrs != null && n < attrs.getAttributeCount(); n++)
		{
			String name = attrs.getAttributeName(n);
			
			if("customTypeface".equals(name))
				customTypeface = attrs.getAttributeValue(n);
			
			if("textStyle".equals(name))
				textStyle = attrs.getAttributeIntValue(n, Typeface.NORMAL);
		}
		
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		setCustomTypeface(customTypeface, textStyle);
	}

	public GTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public GTextView(Context context)
	{
		this(context, null);
	}
	
	public String getCustomTypeface()
	{
		return customTypeface;
	}
	
	public void setCustomTypeface(String typeface, int textStyle)
	{
		customTypeface = typeface;
		// A key with no registered face leaves the current typeface as it is.
		TypefaceLib.apply(this, customTypeface, textStyle);
	}
	
	public void setTextStyle(int textStyle)
	{
		// Keeps the current key and changes only the style.
		setCustomTypeface(customTypeface, textStyle);
	}
}
