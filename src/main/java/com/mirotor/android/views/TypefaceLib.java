/*
 * Keeps a process-wide table of typefaces by key, filled by the register methods. An entry is
 * applied to a text view only when its key is present.
 */
package com.mirotor.android.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceLib
{
	/**
	 * A plain HashMap with no synchronization. Registering a key again replaces the earlier
	 * typeface.
	 */
	static Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static void register(String key, Typeface typeface)
	{
		typefaces.put(key, typeface);
	}
	
	public static void register(Context cxt, String key, String assetPath)
	{
		AssetManager am = cxt.getAssets();
		Typeface typeface = Typeface.createFromAsset(am, assetPath);
		// The table gets an entry only when a typeface was created.
		if(typeface != null)
			typefaces.put(key, typeface);
	}
	
	public static Typeface getRegisteredTypeface(String key)
	{
		return typefaces.get(key);
	}
	
	public static void apply(TextView v, String key)
	{
		Typeface t = typefaces.get(key);
		if(t != null)
			v.setTypeface(t);
	}
	
	public static void apply(TextView v, String key, int textStyle)
	{
		Typeface t = typefaces.get(key);
		// If the registered face lacks the requested style, TextView imitates bold or italic on
		// its paint.
		if(t != null)
			v.setTypeface(t, textStyle);
	}
}
