/*
 * Loads a chain of child models one after another, asking a pluggable generator for each next
 * model until it returns null. The composite listens to each child it starts. A child finishing
 * asks the generator for the model at the next index, and a child failure ends the load with a
 * failure. Its own listener is told of the start once, then of either the finish or the failure
 * for the whole sequence. Only the generator is saved by bundle() and restored by debundle(), so
 * the children are rebuilt by loading again.
 */
package com.mirotor.android.modelviewcontroller;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.mirotor.android.bundleable.Bundleable;
import com.mirotor.android.bundleable.BundleableClassParceler;

import java.util.ArrayList;
import java.util.List;

public class CompositeModel implements Model, Model.Listener {
    
    //
    //  Generator
    //
    
    public static interface ModelGenerator extends Bundleable {
        /**
         * modelCount is the number of models already in the chain, which is also the index of the
         * one to produce; returning null ends the chain.
         */
        public Model getNextModel(CompositeModel composite, int modelCount);
    }
    
    
    //
    //  Attributes
    //
    
    protected Model.Listener listener;
    
    protected boolean isLoading = false;
    
    protected ModelGenerator generator;
    protected List<Model> models;
    

    public void setModelGenerator(ModelGenerator generator, boolean load) {
        this.generator = generator;
        if (load) {
            load();
        }
    }
    
    public ModelGenerator getModelGenerator() {
        return generator;
    }
    
    
    //
    //  Model
    //
    
    @SuppressLint("NewApi")
    @Override
    public void load() {
        // Detaches the previous children so a late callback from an old chain cannot advance or
        // fail this new load.
        if (models != null) {
            for (Model model : models) {
                model.setListener(null);
            }
        }
        models = new ArrayList<Model>();
        if (getListener() != null) {
            getListener().adapterWillStartLoading(this);
        }
        isLoading = true;
        
        Model model = generator.getNextModel(this, 0);
        if (model == null) {
            isLoading = false;
            if (getListener() != null) {
                getListener().adapterDidFinishLoading(this);
            }
        } else {
            models.add(model);
            model.setListener(this);
            model.load();
        }
    }
    
    @Override
    public Listener getListener() {
        return listener;
    }

    @Override
    public void setListener(Listener listen) {
        listener = listen;
    }
    
    @Override
    public boolean isLoaded() {
        // Returns true as soon as load() has created the list, even while children are still
        // loading.
        return models != null;
    }
    
    @Override
    public boolean isLoading() {
        return isLoading;
    }
    
    public List<Model> getModels() {
        return models;
    }
    
    
    //
    //  Bundleable
    //
    
    @Override
    public Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("generator", new BundleableClassParceler(generator));
        return bundle;
    }
    
    @Override
    public void debundle(Bundle bundle) {
        // The generator is stored wrapped in a parceler by bundle()
        BundleableClassParceler p = bundle.getParcelable("generator");
        setModelGenerator(p == null ? null : (ModelGenerator)p.getObject(), false);
    }

    
    //
    //  Model Listener
    //
    
    @Override
    public void adapterWillStartLoading(Model adapter) {
        if (!isLoading) {
            isLoading = true;
            if (getListener() != null) {
                getListener().adapterWillStartLoading(this);
            }
        }
    }
    
    @Override
    public void adapterDidFinishLoading(Model adapter) {
        // Example: if the generator returns A for 0, B for 1 and null for 2, A finishing adds and
        // loads B. B finishing then calls this with 2, which clears isLoading and reports
        // completion.
        Model model = generator.getNextModel(this, models.size());
        if (model == null) {
            isLoading = false;
            if (getListener() != null) {
                getListener().adapterDidFinishLoading(this);
            }
        } else {
            models.add(model);
            model.setListener(this);
            model.load();
        }
    }
    
    @Override
    public void adapterLoadFailed(Model adapter) {
        isLoading = false;
        if (getListener() != null) {
            getListener().adapterLoadFailed(this);
        }
    }
    
}
