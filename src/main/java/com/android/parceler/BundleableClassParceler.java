/*
 * Carries a Bundleable through a Parcel as its class name plus the Bundle it produces. On the way
 * back the class is loaded, built with its no-argument constructor and given that Bundle through
 * debundle. State therefore survives only as far as bundle() and debundle() save and restore it.
 */
package com.android.parceler;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parceler that writes a Bundleable as its class name and bundled state.
 */
public class BundleableClassParceler implements Parceler {

    public static final Parcelable.Creator<BundleableClassParceler> CREATOR
        = new Parcelable.Creator<BundleableClassParceler>() {
        @Override
        public BundleableClassParceler createFromParcel(Parcel in) {
            String thisClass = in.readString();
            // Read in the same order writeToParcel writes: name, then bundle.
            Bundle b = in.readBundle();
            try {
                Class<?> objClass = Class.forName(thisClass);
                try {
                    // A missing class, one without a no-argument constructor, or one that isn't
                    // Bundleable all end with the error printed and null returned.
                    Bundleable obj = (Bundleable) objClass.newInstance();
                    obj.debundle(b);
                    return new BundleableClassParceler(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public BundleableClassParceler[] newArray(int size) {
            return new BundleableClassParceler[size];
        }
    };

    protected Bundleable resource;

    public BundleableClassParceler(Bundleable obj) {
        resource = obj;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource.getClass().getName());
        dest.writeBundle(resource.bundle());
    }

    @Override
    public void setObject(Object obj) {
        resource = (Bundleable) obj;
    }
    @Override
    public Object getObject() { return resource; }
}
