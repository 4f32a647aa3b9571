package com.mirotor.android.bundleable;

import android.os.Bundle;

/**
 * Interface that allows object to be passed around as a Bundle. Implements
 * a replacement for Serializable and Parcelable.
 */
public interface Bundleable {
	/**
	 * The Bundle returned here is what debundle later receives to rebuild the object.
	 */
	public Bundle bundle();
	
	public void debundle(Bundle b);
}
