/*
 * Contract for an asynchronously loaded data source that reports start, finish and failure to a
 * single listener and can be saved to and restored from a Bundle.
 */
package com.mirotor.android.modelviewcontroller;

import com.mirotor.android.bundleable.Bundleable;

public interface Model extends Bundleable {
    
    //
    //  Interfaces
    //
    
    public static interface Listener {
        public void adapterWillStartLoading(Model adapter);
        public void adapterDidFinishLoading(Model adapter);
        public void adapterLoadFailed(Model adapter);
    }
    
    
    //
    //  Model
    //
    
    public Listener getListener();
    
    public void setListener(Listener listen);
    
    public void load();
    
    public boolean isLoaded();
    
    public boolean isLoading();
    
}
