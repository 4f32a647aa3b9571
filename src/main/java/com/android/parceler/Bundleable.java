package com.android.parceler;

import android.os.Bundle;

/**
 * An object that can save its state to a Bundle and restore it from one.
 */
public interface Bundleable {

    /**
     * The returned Bundle is what debundle receives on a fresh instance after a parcel round trip.
     */
    public Bundle bundle();
    public void debundle(Bundle b);

}
