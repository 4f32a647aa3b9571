package com.android.loadedresource;

/**
 * The LoadedResource interface presents a simple way for views to
 * work with the asynchronous nature of views that may be
 * constructed before the data from the Internet is loaded
 * or returned.
 */
public interface LoadedResource {
	
	/**
	 * In the resources shown, each load sends adapterWillStartLoading first, then
	 * adapterDidFinishLoading or adapterLoadFailed.
	 */
	public interface Listener{
		
		/**
		 * <p>Triggered once the adapter finishes loading its data
		 * from the Internet.</p>
		 * 
		 * @param adapter The LoadedResource object that loaded its data and invoked this method
		 */
		public void adapterDidFinishLoading(LoadedResource adapter);
		
		/**
		 * <p>This callback method is called when a LoadedResource object fails to retrieve relevant data</p>
		 * 
		 * @param adapter The LoadedResource object that returned with an error
		 */
		public void adapterLoadFailed(LoadedResource adapter);
		
		/**
		 * Called at the start of load, before any request is sent, and also for a load that fails
		 * at once.
		 */
		public void adapterWillStartLoading(LoadedResource adapter);
	}
	
	
	/**
	 * Sets the Listener that will be triggered when the adapter
	 * finished downloading and processing its data
	 * @param newListener A Listener to trigger once the data has been downloaded and processed
	 */
	public void setListener(LoadedResource.Listener newListener);
	
	/**
	 * Returns whether the adapter loaded the data in which it provides
	 * @return True if the adapter has all of its data, false otherwise
	 */
	public boolean isLoaded();
	
	
	/**
	 * Returns whether the resource is currently loading
	 * 
	 */
	public boolean isLoading();
	
	/**
	 * Returns the data loaded and returned by the adapter
	 * @return An object containing the data as loaded by the adapter
	 */
	public Object getResource();

	/**
	 * Loads the data that is described by the adapter
	 */
	public void load();
	
	/**
	 * This method returns the previously set Listener on the object
	 * @return The Listener that was set on the object
	 */
	public LoadedResource.Listener getListener();
	
}
