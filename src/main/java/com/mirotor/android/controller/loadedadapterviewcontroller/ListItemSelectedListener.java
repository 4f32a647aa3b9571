/*
 * Callback for a tapped row in a LoadedAdapterViewController, passed the fragment, the view, the
 * adapter's item and its position.
 */
package com.mirotor.android.controller.loadedadapterviewcontroller;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

public interface ListItemSelectedListener {
    public void onItemSelected(Fragment fragment, AdapterView<?> adapterView, View view, Object item, int position);
}
