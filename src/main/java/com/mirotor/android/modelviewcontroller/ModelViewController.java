/*
 * Abstract fragment that shows one of three views inside its root layout, loading, error or model
 * content, according to the state of a Model it listens to. onViewCreated registers the controller
 * as listener and then either shows the current state or starts a load. The listener callbacks
 * then swap the displayed view. Subclasses supply the model and the three views through the
 * abstract factory methods, which run lazily and again each time a view is presented.
 */
package com.mirotor.android.modelviewcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.gloto.R;
import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;

public abstract class ModelViewController extends LifecycleDispatchFragment implements Model.Listener {
    
    
    //
    //  ModelViewController
    //
    
    protected Model model;
    protected View loadingView;
    protected View errorView;
    protected View modelView;
    
    /**
     * Creates the model lazily but does not register this controller as its listener;
     * onViewCreated and reloadModel do that.
     */
    public Model getModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }
    
    public void reloadModel(boolean recreateModel) {
        if (model == null || recreateModel) {
            if (model != null) {
                model.setListener(null);
            }
            model = createModel();
            model.setListener(this);
        }
        // With recreateModel false, a model that is already loading is left alone; with true,
        // load() runs even if a load is in progress.
        if (!model.isLoading() || recreateModel) {
            model.load();
        }
    }
    
    
    public View getLoadingView() {
        return loadingView;
    }
    
    public View getErrorView() {
        return errorView;
    }
    
    public View getModelView() {
        return modelView;
    }
    
    protected void presentLoadingView() {
        // With no view, for example before onCreateView or after onDestroyView, nothing is built
        // or stored. onViewCreated shows the current state once a view exists.
        if (getView() != null) {
            loadingView = createLoadingView();
            errorView = null;
            modelView = null;
            ((ViewGroup)getView()).removeAllViews();
            ((ViewGroup)getView()).addView(loadingView);
        }
    }
    
    protected void presentErrorView() {
        if (getView() != null) {
            loadingView = null;
            errorView = createErrorView();
            modelView = null;
            ((ViewGroup)getView()).removeAllViews();
            ((ViewGroup)getView()).addView(errorView);
        }
    }
    
    protected void presentLoadedView() {
        if (getView() != null) {
            loadingView = null;
            errorView = null;
            modelView = createModelView(getModel());
            ((ViewGroup)getView()).removeAllViews();
            ((ViewGroup)getView()).addView(modelView);
            modelView.startAnimation(createTransitionAnimation());
            onPresentLoadedView();
        }
    }
    
    protected void onPresentLoadedView() {
        
    }
    
    
    //
    //  Fragment
    //
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenters cast the root to ViewGroup, so the model_view layout must have a
        // ViewGroup at its root.
        View view = inflater.inflate(R.layout.model_view, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        getModel().setListener(this);
        // Example: returning to a fragment whose model has already finished shows the model view
        // again without reloading.
        if (getModel().isLoading()) {
            presentLoadingView();
        } else if (getModel().isLoaded()) {
            presentLoadedView();
        } else {
            getModel().load();
        }
    }
    
    @Override
    public void onDestroyView() {
        errorView = null;
        modelView = null;
        loadingView = null;
        super.onDestroyView();
    }
    
    
    //
    //  Model Listener
    //
    
    @Override
    public void adapterDidFinishLoading(Model adapter) {
        Activity act = getActivity();
        if (act != null) {
            // Only the finish callback is posted to the UI thread; the start and failure callbacks
            // change views on whatever thread calls them.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentLoadedView();
                }
            });
        }
    }

    @Override
    public void adapterWillStartLoading(Model adapter) {
        System.out.println("adapter will start loading");
        presentLoadingView();
    }

    @Override
    public void adapterLoadFailed(Model adapter) {
        System.out.println("failed to load");
        presentErrorView();
    }
    
    
    //
    //  Sub Class Points
    //
    
    protected Animation createTransitionAnimation() {
        // Fades from fully transparent to opaque over 500 ms.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        return animation;
    }
    
    public abstract Model createModel();
    
    public abstract View createModelView(Model model);
    
    public abstract View createLoadingView();
    
    public abstract View createErrorView();
    
}
