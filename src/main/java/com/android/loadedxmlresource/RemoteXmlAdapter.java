/*
 * Base for list adapters fed by a remote XML document: subclasses supply the rows, this class
 * fixes one row type, position-based ids and every row enabled, and each finished load notifies
 * the observers registered through the observable field.
 */
package com.android.loadedxmlresource;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

import com.android.loadedresource.LoadedResourceAdapter;

/**
 * A RemoteXmlResource that is also a list adapter. Subclasses read their rows in documentLoaded and
 * give getCount, getItem and getView; observers hear of each finished load.
 */
public abstract class RemoteXmlAdapter extends RemoteXmlResource implements LoadedResourceAdapter, ListAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    protected void didFinishLoad() {
        // A registered list view then queries getCount and getView again; in this class a finished
        // load does nothing besides this notification.
        observable.notifyChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
