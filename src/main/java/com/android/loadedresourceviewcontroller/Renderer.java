package com.android.loadedresourceviewcontroller;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Renders a loaded resource into a view hosted by a fragment
 */
public interface Renderer {
	/**
	 * Called on every presentLoadedView with the loaded_view child and the resource's data.
	 */
	public void render(Fragment hostingFragment, View view, Object resource);
}
