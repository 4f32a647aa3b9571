package com.mirotor.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Checks the network to see if there is network connectivity.
	 * @param cxt - The Android context.
	 * @return Returns true if a 3g or wifi connection is active.
	 */
	public static boolean isNetworkAvailable(Context cxt) {
		ConnectivityManager cm =
		        (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean available = false;
		if (cm != null) {
			// getNetworkInfo returns null for a type the device lacks. Only mobile and wifi are
			// checked, so other connection types report false.
			NetworkInfo mni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean mobileConnected = (mni !=null) && (mni.getState() == NetworkInfo.State.CONNECTED);
			boolean wifiConnected = (wni !=null) && (wni.getState() == NetworkInfo.State.CONNECTED);
			if (mobileConnected ||wifiConnected)
				available = true;
		}
		
		return available;
	}
	
}
