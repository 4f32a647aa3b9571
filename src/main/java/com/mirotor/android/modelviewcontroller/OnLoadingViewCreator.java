/*
 * Factory for the view a ModelViewController shows while its model is loading.
 */
package com.mirotor.android.modelviewcontroller;

import android.view.View;

import com.mirotor.android.bundleable.Bundleable;

public interface OnLoadingViewCreator extends Bundleable {
    public View createView(ModelViewController controller);
}
