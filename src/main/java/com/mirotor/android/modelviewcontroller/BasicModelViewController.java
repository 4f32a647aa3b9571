/*
 * Fragment controller whose model and three view factories are passed in as arguments instead of
 * supplied by subclassing. The static helpers wrap each object in a BundleableClassParceler under
 * a fixed key and instantiate the fragment with that Bundle, so the objects can be rebuilt from
 * the arguments after the fragment is recreated. Each getter unwraps its object on first use and
 * caches it in a field. The abstract hooks of ModelViewController just delegate to those cached
 * objects.
 */
package com.mirotor.android.modelviewcontroller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mirotor.android.bundleable.BundleableClassParceler;

public class BasicModelViewController extends ModelViewController {
    
    //
    //  Constructors
    //
    
    public static Bundle buildBundle(
        Model model,
        OnModelViewCreator modelViewCreator,
        OnLoadingViewCreator loadingViewCreator,
        OnErrorViewCreator errorViewCreator
    ) {
        // The keys model, on_load, on_loading and on_error must match the keys the lazy getters
        // and createModel read back; renaming one on either side breaks recovery of that object.
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", new BundleableClassParceler(model));
        bundle.putParcelable("on_load", new BundleableClassParceler(modelViewCreator));
        bundle.putParcelable("on_loading", new BundleableClassParceler(loadingViewCreator));
        bundle.putParcelable("on_error", new BundleableClassParceler(errorViewCreator));
        return bundle;
    }
    
    public static BasicModelViewController create(
        Context ctxt,
        Model model,
        OnModelViewCreator modelViewCreator,
        OnLoadingViewCreator loadingViewCreator,
        OnErrorViewCreator errorViewCreator
    ) {
        Bundle bundle = buildBundle(model, modelViewCreator, loadingViewCreator, errorViewCreator);
        // Fragment.instantiate attaches the Bundle as the fragment's arguments, which is what
        // getArguments() returns to the getters later.
        return (BasicModelViewController)Fragment.instantiate(
            ctxt, BasicModelViewController.class.getName(), bundle);
    }
    
    
    //
    //  Attributes
    //
    
    protected OnModelViewCreator modelViewCreator;
    protected OnLoadingViewCreator loadingViewCreator;
    protected OnErrorViewCreator errorViewCreator;
    
    
    //
    //  End Points
    //
    
    protected OnLoadingViewCreator getOnLoadingViewCreator() {
        // The argument is read again only while the field is null, so each object is normally
        // unwrapped once per fragment instance and then reused.
        if (loadingViewCreator == null) {
            BundleableClassParceler p = getArguments().getParcelable("on_loading");
            loadingViewCreator = (OnLoadingViewCreator)p.getObject();
        }
        return loadingViewCreator;
    }
    
    protected OnModelViewCreator getOnLoadViewCreator() {
        if (modelViewCreator == null) {
            BundleableClassParceler p = getArguments().getParcelable("on_load");
            modelViewCreator = (OnModelViewCreator)p.getObject();
        }
        return modelViewCreator;
    }
    
    protected OnErrorViewCreator getOnErrorViewCreator() {
        if (errorViewCreator == null) {
            BundleableClassParceler p = getArguments().getParcelable("on_error");
            errorViewCreator = (OnErrorViewCreator)p.getObject();
        }
        return errorViewCreator;
    }
    
    
    //
    //  Overrides
    //
    
    @Override
    public View createLoadingView() {
        return getOnLoadingViewCreator().createView(this);
    }

    @Override
    public View createModelView(Model model) {
        return getOnLoadViewCreator().createView(this, model);
    }

    @Override
    public View createErrorView() {
        return getOnErrorViewCreator().createView(this);
    }

    @Override
    public Model createModel() {
        // getModel and reloadModel call this. Because it returns the existing model when one is
        // set, reloadModel(true) here detaches, reattaches and reloads the same instance rather
        // than a fresh one.
        if (model == null) {
            BundleableClassParceler p = getArguments().getParcelable("model");
            model = (Model)p.getObject();
        }
        return model;
    }
    
}
