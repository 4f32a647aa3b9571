package com.android.loadedresource;

import android.widget.Adapter;

/**
 * A LoadedResource that can also serve as a widget Adapter.
 */
public interface LoadedResourceAdapter extends LoadedResource, Adapter {}
