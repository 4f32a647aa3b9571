/*
 * Model that fetches a URL with an HTTP GET through JsonUtils and keeps the parsed JSON result as
 * an untyped object. load() notifies the listener, sets the loading flag and starts the request.
 * The success callback stores the result and the error callback does not. Both clear the flag, run
 * a subclass hook and then notify the listener. Only the URL survives bundle() and debundle().
 */
package com.mirotor.android.modelviewcontroller;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JsonUtils;

import java.net.HttpURLConnection;

public class JsonModel implements Model {
    
    //
    //  Attributes
    //
    
    protected Listener listener;
    
    protected boolean isLoading = false;
    
    protected String url;
    protected Object jsonObject;
    
    public void setJsonUrl(String url, boolean load) {
        this.url = url;
        if (load) {
            load();
        }
    }
    
    public String getJsonUrl() {
        return url;
    }
    
    //
    //  Model
    //
    
    @SuppressLint("NewApi")
    @Override
    public void load() {
        if (getListener() != null) {
            getListener().adapterWillStartLoading(this);
        }
        isLoading = true;
        JsonUtils.performRequest(
            HttpUtils.createUrlConnection("GET", getJsonUrl(), null),
            new JsonUtils.OnSuccess() {
                @Override
                public void trigger(HttpURLConnection connection, Object jsonResponse) {
                    isLoading = false;
                    // isLoaded() tests this field, so if jsonResponse is null the model reports
                    // not loaded even though the success path ran.
                    jsonObject = jsonResponse;
                    didFinishLoad();
                    if (getListener() != null) {
                        getListener().adapterDidFinishLoading(JsonModel.this);
                    }
                }
            },
            new JsonUtils.OnError() {
                @Override
                public void trigger(HttpURLConnection connection, Exception error) {
                    isLoading = false;
                    didFailLoad();
                    if (getListener() != null) {
                        getListener().adapterLoadFailed(JsonModel.this);
                    }
                }
            });
    }
    
    public void didFinishLoad() {}
    
    public void didFailLoad() {}
    
    @Override
    public Listener getListener() {
        return listener;
    }

    @Override
    public void setListener(Listener listen) {
        listener = listen;
    }

    
    @Override
    public boolean isLoaded() {
        return jsonObject != null;
    }
    
    @Override
    public boolean isLoading() {
        return isLoading;
    }
    
    /**
     * The cast is unchecked: the caller chooses T, and a wrong choice fails with a
     * ClassCastException only where the result is used as T.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        return (T)jsonObject;
    }
    
    
    //
    //  Bundleable
    //
    
    @Override
    public Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", getJsonUrl());
        return bundle;
    }
    
    @Override
    public void debundle(Bundle bundle) {
        // Restores the URL without loading; load() must be called to fetch the JSON again.
        setJsonUrl(bundle.getString("url"), false);
    }

}
