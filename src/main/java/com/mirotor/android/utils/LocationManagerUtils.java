package com.mirotor.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationManagerUtils {

	/**
	 * Interface to notify on a successful fix of the user's current location.
	 * @see LocationManagerUtils#currentLocation
	 */
	public static interface OnFix {
		public void trigger(Location location);
	}
	
	/**
	 * Interface to notify on a error when trying to get a fix of the user's current location.
	 * @see LocationManagerUtils#currentLocation
	 */
	public static interface OnError {
		public void trigger();
	}
	
	/**
	 * Get the current location of the user from the network provider.
	 * @param ctxt
	 * @param onFix - Called with the first location received.
	 * @param onError - Called if the network provider is disabled.
	 */
	public static void currentLocation(Context ctxt, final OnFix onFix, final OnError onError)  {
	    
	    // requestLocationUpdates without a Looper argument delivers on the calling thread's
	    // looper, so call this from a thread that has one.
	    final LocationManager locationManager = (LocationManager)ctxt.getSystemService(Context.LOCATION_SERVICE);
		//determining current location
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000 ,100, new LocationListener() {
					
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) { }
					
					@Override
					public void onProviderEnabled(String provider) { }
					
					@Override
					public void onProviderDisabled(String provider) { 
						// Removing the listener makes this a one-shot request: after a disable or
						// a first fix, no further callbacks arrive. Neither onError nor onFix may
						// be null.
						locationManager.removeUpdates(this);
						onError.trigger();
					}
					
					@Override
					public void onLocationChanged(Location location) {
						locationManager.removeUpdates(this);
						onFix.trigger(location);
					}
		});

	}//end currentLocation
	
}//end class
