/*
 * Factory for the content view built from a model once it has loaded.
 */
package com.mirotor.android.modelviewcontroller;

import android.view.View;

import com.mirotor.android.bundleable.Bundleable;

public interface OnModelViewCreator extends Bundleable {
    public View createView(ModelViewController controller, Model model);
}
