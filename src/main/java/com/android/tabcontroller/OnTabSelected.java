/*
 * Callback asked before its tab is shown, where false keeps the current tab. Being Bundleable lets
 * it be saved with the tab list.
 */
package com.android.tabcontroller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mirotor.android.bundleable.Bundleable;

public interface OnTabSelected extends Bundleable {
    public boolean onTabSelected(Context context, String tabTitle, Fragment tabFrag);
}
