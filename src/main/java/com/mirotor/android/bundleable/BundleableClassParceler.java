/*
 * Wraps any Bundleable so it can travel as a Parcelable. writeToParcel records the wrapped
 * object's class name and its bundle(). CREATOR later rebuilds an instance of that class by
 * reflection and hands it the bundle through debundle.
 */
package com.mirotor.android.bundleable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Allows for passing Bundleables around, by means of Parcelable. Putting a Bundleable into this object will allow
 * you to create it into a new Parcelable.
 */
public class BundleableClassParceler implements Parcelable {
	
	protected Bundleable resource;
	
	public BundleableClassParceler(Bundleable resc) {
		resource = resc;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The class name must be written before the bundle, because createFromParcel reads the two
		// values back in that same order.
		dest.writeString(resource.getClass().getName());
		dest.writeBundle(resource.bundle());
	}
	
	public static final Parcelable.Creator<BundleableClassParceler> CREATOR = new Parcelable.Creator<BundleableClassParceler>() {
        @Override
        public BundleableClassParceler createFromParcel(Parcel in) {
        	String className = in.readString();
        	Bundle bundle = in.readBundle();
        	
        	try {
				Class<?> c = Class.forName(className);
				
				try {
					// newInstance needs an accessible no-argument constructor; any failure here or
					// in debundle is printed and the method returns null.
					Bundleable thing = (Bundleable) c.newInstance();
					thing.debundle(bundle);
					
					return new BundleableClassParceler(thing);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
        
            return null;
        }

        @Override
        public BundleableClassParceler[] newArray(int size) {
            return new BundleableClassParceler[size];
        }
    };
    
    public void setObject(Object o) {
		// The cast throws ClassCastException for an object that does not implement Bundleable.
		this.resource = (Bundleable)o;
	}
	
	public Object getObject() {
		return resource;
	}
}
