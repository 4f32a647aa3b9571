/*
 * Flattens a RemoteJsonResource into a Parcel as its runtime class name and its single URL. It
 * rebuilds the resource by reflectively creating that class with its no-argument constructor,
 * setting the URL and starting a load immediately.
 */
package com.android.loadedjsonresource;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.parceler.Parceler;

/**
 * Parcels a RemoteJsonResource by its class name and URL,
 * recreating and loading it when unparceled
 * 
 */
public class RemoteJsonResourceParceler implements Parceler {
	
	/**
	 * Reads the class name and then the URL, matching writeToParcel's order. If reflection fails,
	 * the stack trace is printed and null is returned.
	 */
	public static final Parcelable.Creator<RemoteJsonResourceParceler> CREATOR = new Creator<RemoteJsonResourceParceler>() {

		@Override
		public RemoteJsonResourceParceler createFromParcel(Parcel in) {
			String className = in.readString();
			String url = in.readString();
			
			try {
				@SuppressWarnings("rawtypes")
				Class cls = Class.forName(className);
				try {
					@SuppressWarnings("unchecked")
					RemoteJsonResource object =  ((Class<RemoteJsonResource>)cls).newInstance();
					// Passing true triggers the network request right away, so the new resource is
					// already loading when returned.
					object.setJsonUrl(url, true);
					return new RemoteJsonResourceParceler(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public RemoteJsonResourceParceler[] newArray(int size) {
			return new RemoteJsonResourceParceler[size];
		}
	};
	
	protected RemoteJsonResource resource;

	public RemoteJsonResourceParceler(RemoteJsonResource newResource) {
		resource = newResource;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resource.getClass().getName());
		// Written after the class name, because createFromParcel reads the two strings in that
		// order.
		dest.writeString(resource.getJsonUrl());
	}

	@Override
	public void setObject(Object object) {
		resource = (RemoteJsonResource)object;
	}

	@Override
	public Object getObject() {
		return resource;
	}

}
