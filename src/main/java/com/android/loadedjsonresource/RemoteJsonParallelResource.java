package com.android.loadedjsonresource;

import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is a helper to load and parse multiple JSON objects from the Internet,
 * one after another, and collect the results into a list
 * 
 *
 */
public class RemoteJsonParallelResource extends RemoteJsonResource {
	
	protected List<String> _urls;
	protected boolean _isLoaded = false;
	protected List _jsonObjects = new ArrayList();
	
	/**<p>Sets the list of the JSON object URLs that are served by this resource</p>
	 * 
	 * @param newUrls A list of Strings specifying the URLs of the JSON objects
	 */
	@SuppressWarnings("unchecked")
	public void setJsonUrls(List<String> newUrls, boolean triggerLoad) {
		_urls = newUrls;
		
		if ( triggerLoad ) {
			load();
		}
	}
	
	public List<String> getJsonUrls() {
		return _urls;
	}
	
	@Override
	public void load() {
		
		// Cleared so a reload does not append to old results; getResource hands out this same
		// list, so holders see it emptied.
		_jsonObjects.clear();
		
		if (getListener() != null) {
			getListener().adapterWillStartLoading(this );
		}
		
		isLoading = true;
		
		// An empty URL list fails at once without a request, after adapterWillStartLoading has
		// already fired.
		if ( _urls.size() == 0 ) {
			isLoading = false;
			if ( getListener() != null) {
				getListener().adapterLoadFailed(this);
			}
		} else {
			
			// Work on a copy, so removing URLs as requests go out leaves _urls whole for
			// getJsonUrls, parceling and later reloads.
			final List<String> urls = new ArrayList<String>(_urls);
			
			final JsonUtils.OnError onError = new JsonUtils.OnError() {

				@Override
				public void trigger(HttpURLConnection request, Exception e) {
					
					isLoading = false;
					
					didFailLoad();
					if ( getListener() != null) {
						getListener().adapterLoadFailed(RemoteJsonParallelResource.this);
					}
				}
				
			};
			
			final JsonUtils.OnSuccess onSuccess = new JsonUtils.OnSuccess() {

				@Override
				public void trigger(HttpURLConnection request, Object jsonResponse) {
					// A null response, or a map whose "status" is "error" in any case, ends the
					// chain; responses already collected stay in the list.
					if ( jsonResponse == null || (jsonResponse instanceof Map && "error".equalsIgnoreCase(JPath.getStringAt(jsonResponse, "status", ""))) ) {
						isLoading = false;
						onError.trigger(request, new Exception("bad response"));
					} else {
						_jsonObjects.add(jsonResponse);
						
						// request the next URL, or finish once all responses are in
						if ( urls.isEmpty() == false ) {
							// Requests are chained, each success starting the next, so responses
							// are stored in URL order; with three URLs, load sends the first and
							// this line sends the other two.
							String url = urls.remove(0);
							
							JsonUtils.performRequest(HttpUtils.createUrlConnection("GET", url, null), this, onError) ;
						} else {
							isLoading = false;
							didFinishLoad();
							// Set only after every response arrives; load never clears it.
							_isLoaded = true;
							 if (getListener() != null) {
								 getListener().adapterDidFinishLoading(RemoteJsonParallelResource.this);
							 }
						}
					}
				};
			};
			
			String url = urls.remove(0);
			
			JsonUtils.performRequest(HttpUtils.createUrlConnection("GET", url, null), onSuccess, onError) ;
		}
	}
	
	@Override
	public boolean isLoaded() {
		return _isLoaded;
	}

	@Override
	public Object getResource() {
		return _jsonObjects;
	}

}
