package com.mirotor.android.utils;

import android.os.Handler;

public class RunnableUtils {

	/**
	 * Calls the given Runnable after the delay has passed.  The Runnable
	 * is invoked on the looper of the calling thread.
	 * @param delay - In milliseconds
	 * @param run - A runnable 
	 */
	public static void performEventAfterDelay(long delay, Runnable run) {
		// new Handler() binds to the calling thread's Looper and throws on a thread without one.
		Handler h = new Handler();
		h.postDelayed(run, delay);
	}
	
}
