/*
 * Opens the named preferences in the given mode and hands one editor to the callback to stage
 * changes.
 */
package com.mirotor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	public static interface OnEdit {
		void edit(SharedPreferences.Editor editor);
	}
	
	public static void editSharedPreferences(Context ctxt, String name, int mode, OnEdit editor) {
		SharedPreferences settings = ctxt.getSharedPreferences(name, mode);
	    SharedPreferences.Editor e = settings.edit();
	    editor.edit(e);
	    // Changes are written only after the callback returns, in one synchronous commit.
	    e.commit();
	}
	
}
