package com.mirotor.android.utils;

public class StringUtils {

	/**
	 * True for a null or empty string.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
