package com.mirotor.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	
	/**
	 * Creates a Toast message to show on screen.
	 * @param context
	 * @param text
	 * @param toastLength a value from LENGTH_SHORT and LENGTH_LONG
	 * @return Toast
	 */
	public static Toast createToast(Context context, String text, int toastLength) {
		Toast t = Toast.makeText(context, text, toastLength);
		// Centered gravity replaces the default bottom placement. The caller still has to call
		// show().
		t.setGravity(Gravity.CENTER, 0, 0);
		return t;
	}
	
	/**
	 * Creates a Toast message to show on screen from a string resource.
	 * @param context
	 * @param id the string resource id
	 * @param toastLength a value from LENGTH_SHORT and LENGTH_LONG
	 * @return Toast
	 */
	public static Toast createToast(Context context, int id, int toastLength) {
		// The resource id is resolved eagerly, so an unknown id throws Resources.NotFoundException
		// here.
		Toast t = Toast.makeText(context, context.getString(id), toastLength);
		t.setGravity(Gravity.CENTER, 0, 0);
		return t;
	}
	
}
