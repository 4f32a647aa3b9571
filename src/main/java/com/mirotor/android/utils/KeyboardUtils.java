package com.mirotor.android.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	public static Boolean hideKeyboard(Activity ctxt) {
		// Returns true only when a view has focus. Without a focused view there is no window token
		// to hide from.
		Boolean keyboardHidden = false;
		if (ctxt.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) ctxt.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		    imm.hideSoftInputFromWindow(ctxt.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    keyboardHidden = true;
		}
		return keyboardHidden;
	}
	
	/**
	 * Brings up the soft keyboard.
	 * @param ctxt
	 * @param targetView
	 */
	public static void showKeyboard(Activity ctxt, View targetView) {
		// Focus is requested first so typed input goes to targetView.
		targetView.requestFocus();
		InputMethodManager inputMethodManager=(InputMethodManager)ctxt.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// This only shows, so a keyboard that is already showing stays up.
		inputMethodManager.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
	}
	
}
