package com.android.loadedjsonresource;

import android.annotation.SuppressLint;

import com.android.loadedresource.LoadedResource;
import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * This class is a helper to load and parse JSON objects from the Internet
 * 
 */
public class RemoteJsonResource implements LoadedResource {
	
	protected LoadedResource.Listener listener;
	protected String url;
	protected Object jsonObject;
	protected boolean isLoading = false;
	
	/**<p>Sets the URL that will be used to retrieve the JSON data for this adapter</p>
	 * 
	 * @param newUrl A String specifying the URL to retrieve the JSON data
	 */
	public void setJsonUrl(String newUrl, boolean triggerLoad) {
		// With triggerLoad false only the URL is stored and nothing is fetched.
		url = newUrl;
		
		if ( triggerLoad ) {
			load();
		}
	}
	
	public String getJsonUrl() {
		return url;
	}
	
	@Override
	public LoadedResource.Listener getListener() {
		return listener;
	}

	@Override
	public void setListener(LoadedResource.Listener newListener) {
		listener = newListener;
	}

	@Override
	public boolean isLoaded() {
		return jsonObject != null;
	}
	
	@Override
	public boolean isLoading() {
		return isLoading;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void load() {
		
		final JsonUtils.OnError onError = new JsonUtils.OnError() {

			@Override
			public void trigger(HttpURLConnection request, Exception e) {
				isLoading = false;
				
				didFailLoad();
				if ( getListener() != null) {
					getListener().adapterLoadFailed(RemoteJsonResource.this);
				}
			}
			
		};
		
		final JsonUtils.OnSuccess onSuccess = new JsonUtils.OnSuccess() {

			@Override
			public void trigger(HttpURLConnection request, Object jsonResponse) {
				
				isLoading = false;
				// Stored before the response is checked; a null or error response leaves
				// isLoaded false.
				jsonObject = jsonResponse;
				
				if ( jsonObject == null || (jsonObject instanceof Map && "error".equalsIgnoreCase(JPath.getStringAt(jsonObject, "status", ""))) ) {
					jsonObject = null;
					onError.trigger(request, new Exception("bad response"));
				} else {
					didFinishLoad();
					 if (getListener() != null) {
						 getListener().adapterDidFinishLoading(RemoteJsonResource.this);
					 }
				}
			};
		};
			
		// The listener is told before isLoading is set, so inside adapterWillStartLoading
		// isLoading still returns the earlier value.
		if (getListener() != null) {
			getListener().adapterWillStartLoading(this);
		}
		
		isLoading = true;
		
		JsonUtils.performRequest(HttpUtils.createUrlConnection("GET", getJsonUrl(), null), onSuccess, onError);
	}
	
	/**
	 * Subclass hook, run before the listener hears of success; empty here.
	 */
	public void didFinishLoad() {
		return;
	}

	/**
	 * Subclass hook, run before adapterLoadFailed reaches the listener; empty here.
	 */
	public void didFailLoad() {
		return;
	}

	@Override
	public Object getResource() {
		return jsonObject;
	}

}
