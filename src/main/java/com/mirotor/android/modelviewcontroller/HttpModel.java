/*
 * Model that fetches a URL with an HTTP GET and keeps the response body as a string. load()
 * notifies the listener, marks itself loading and hands the request to HttpUtils with a success
 * callback and an error callback. Each callback clears the loading flag, runs its subclass hook
 * and then tells the listener. Only the URL is bundled, so a restored instance must load again to
 * get data.
 */
package com.mirotor.android.modelviewcontroller;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpModel implements Model {
    
    //
    //  Attributes
    //
    
    protected Listener listener;
    
    protected boolean isLoading = false;
    
    protected String url;
    protected String data;
    
    public void setUrl(String url, boolean load) {
        this.url = url;
        if (load) {
            load();
        }
    }
    
    public String getUrl() {
        return url;
    }
    
    
    //
    //  Model
    //
    
    @SuppressLint("NewApi")
    @Override
    public void load() {
        // The listener is told before isLoading is set, so it still sees isLoading() as false
        // during adapterWillStartLoading.
        if (getListener() != null) {
            getListener().adapterWillStartLoading(this);
        }
        isLoading = true;
        HttpUtils.performRequest(
            HttpUtils.createUrlConnection("GET", getUrl(), null),
            new HttpUtils.OnSuccess() {
                @Override
                public void trigger(HttpURLConnection connection, InputStream stream) {
                    isLoading = false;
                    data = StreamUtils.asString(stream);
                    didFinishLoad();
                    if (getListener() != null) {
                        getListener().adapterDidFinishLoading(HttpModel.this);
                    }
                }
            },
            new HttpUtils.OnError() {
                @Override
                public void trigger(HttpURLConnection connection, Exception error) {
                    isLoading = false;
                    didFailLoad();
                    if (getListener() != null) {
                        getListener().adapterLoadFailed(HttpModel.this);
                    }
                }
            });
    }
    
    /**
     * Empty hooks for subclasses; they run after the body or the failure is recorded and before
     * the listener is notified.
     */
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
    
    /**
     * Loaded means a body has been stored; a failed load leaves the data from any earlier success
     * in place, so this can stay true.
     */
    @Override
    public boolean isLoaded() {
        return data != null;
    }
    
    @Override
    public boolean isLoading() {
        return isLoading;
    }
    
    public String getData() {
        return data;
    }
    
    
    //
    //  Bundleable
    //
    
    @Override
    public Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", getUrl());
        return bundle;
    }
    
    @Override
    public void debundle(Bundle bundle) {
        setUrl(bundle.getString("url"), false);
    }

}
