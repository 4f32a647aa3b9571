/*
 * Flattens a RemoteJsonParallelResource into a Parcel as its runtime class name followed by its
 * URL list. It rebuilds the resource by reflectively creating that class through its no-argument
 * constructor, passing in the URLs and starting a load straight away. The wrapped resource can
 * also be swapped with setObject and read back with getObject.
 */
package com.android.loadedjsonresource;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.parceler.Parceler;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcels a RemoteJsonParallelResource by its class name and URLs,
 * recreating and loading it when unparceled
 * 
 *
 */
public class RemoteJsonParallelResourceParceler implements Parceler {
	
	/**
	 * Reads the values in the order writeToParcel wrote them: first the class name, then the URL
	 * list. If the class can't be found or instantiated, this returns null instead of a parceler.
	 */
	public static final Parcelable.Creator<RemoteJsonParallelResourceParceler> CREATOR = new Creator<RemoteJsonParallelResourceParceler>() {

		@Override
		public RemoteJsonParallelResourceParceler createFromParcel(Parcel in) {
			String className = in.readString();
			List<String> url = new ArrayList<String>();
			in.readList(url, getClass().getClassLoader());
			
			try {
				@SuppressWarnings("rawtypes")
				Class cls = Class.forName(className);
				try {
					@SuppressWarnings("unchecked")
					RemoteJsonParallelResource object =  ((Class<RemoteJsonParallelResource>)cls).newInstance();
					// Passing true starts the one-by-one download at once, so the recreated
					// resource is already loading when it is handed back.
					object.setJsonUrls(url, true);
					return new RemoteJsonParallelResourceParceler(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public RemoteJsonParallelResourceParceler[] newArray(int size) {
			return new RemoteJsonParallelResourceParceler[size];
		}
	};

	protected RemoteJsonParallelResource resource;
	
	public RemoteJsonParallelResourceParceler(RemoteJsonParallelResource newResource) {
		resource = newResource;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Storing the concrete class name lets createFromParcel recreate the same subclass rather
		// than the base type.
		dest.writeString(resource.getClass().getName());
		dest.writeList(resource.getJsonUrls());
	}

	@Override
	public void setObject(Object object) {
		resource = (RemoteJsonParallelResource)object;		
	}

	@Override
	public Object getObject() {
		return resource;
	}

	
}
