package com.android.parceler;

import android.os.Parcelable;

/**
 * A Parcelable wrapper around an arbitrary object.
 */
public interface Parceler extends Parcelable {
    /**
     * Each implementation keeps one wrapped object, which writeToParcel records and CREATOR
     * rebuilds.
     */
    public void setObject(Object obj);
    public Object getObject();
}
