/*
 * Wraps any object in a Parcelable that records only its runtime class name. Unparcelling loads
 * that class and builds a fresh instance with its no-argument constructor, so none of the object's
 * field values survive the trip.
 */
package com.android.parceler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parceler that writes only the object's class name and recreates it with the default constructor.
 */
public class BasicClassParceler implements Parceler {

    public static final Parcelable.Creator<BasicClassParceler> CREATOR
        = new Parcelable.Creator<BasicClassParceler>() {
        @Override
        public BasicClassParceler createFromParcel(Parcel in) {
            String thisClass = in.readString();
            try {
                Class<?> objClass = Class.forName(thisClass);
                BasicClassParceler parc = new BasicClassParceler(objClass);
                try {
                    // A class without a usable no-argument constructor ends here: the error is
                    // printed and the creator returns null.
                    Object obj = objClass.newInstance();
                    parc.setObject(obj);
                    return parc;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public BasicClassParceler[] newArray(int size) {
            return new BasicClassParceler[size];
        }
    };

    Class<?> objClass;
    Object obj;

    public BasicClassParceler(Class<?> objClass) {
        try {
            // Builds a new instance from the given class. The creator then replaces it through
            // setObject with the one it made itself.
            obj = objClass.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setObject(Object obj) {
        this.obj = obj;
    }
    @Override
    public Object getObject() { return obj; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name comes from the held object, so a null object throws here.
        dest.writeString(obj.getClass().getName());
    }

}
