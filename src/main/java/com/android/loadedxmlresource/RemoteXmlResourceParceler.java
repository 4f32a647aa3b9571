/*
 * Lets a RemoteXmlResource travel in a Parcel as just its concrete class name and URL, never the
 * parsed document. Reading it back builds a new instance of that class with its no-argument
 * constructor, sets the URL and starts a fresh load, so the receiver fetches the XML again.
 */
package com.android.loadedxmlresource;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.parceler.Parceler;

/**
 * A parceler that writes a remote XML resource as its class name and URL.
 */
public class RemoteXmlResourceParceler implements Parceler {

    public static final Parcelable.Creator<RemoteXmlResourceParceler> CREATOR
        = new Parcelable.Creator<RemoteXmlResourceParceler>() {
        @Override
        public RemoteXmlResourceParceler createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes them: class name first, then URL.
            String thisClass = in.readString();
            String url = in.readString();
            try {
                Class<?> objClass = Class.forName(thisClass);
                try {
                    // The class needs a public no-argument constructor and must extend
                    // RemoteXmlResource. Otherwise the error is printed and the creator returns
                    // null.
                    RemoteXmlResource obj = (RemoteXmlResource) objClass.newInstance();
                    obj.setXmlUrl(url, true);
                    return new RemoteXmlResourceParceler(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public RemoteXmlResourceParceler[] newArray(int size) {
            return new RemoteXmlResourceParceler[size];
        }
    };

    protected RemoteXmlResource resource;

    public RemoteXmlResourceParceler(RemoteXmlResource obj) {
        resource = obj;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource.getClass().getName());
        dest.writeString(resource.getXmlUrl());
    }

    @Override
    public void setObject(Object obj) {
        resource = (RemoteXmlResource) obj;
    }
    @Override
    public Object getObject() { return resource; }
}
