/*
 * A fragment that takes its layout id, resource and renderer from the arguments packed by
 * buildBundle. It switches among three child views (loaded, loading and error) to mirror the
 * resource's state, and renders the resource's data into the loaded view. It registers itself as
 * the resource's listener in onViewCreated, so the load callbacks decide which child is visible.
 * The reload method lets a caller be told when the next successful load has been rendered.
 */
package com.android.loadedresourceviewcontroller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.loadedresource.LoadedResource;
import com.android.parceler.Parceler;
import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.telemundo.R;

/**
 * Fragment that shows a loading, error or loaded view depending on the
 * state of a LoadedResource, and renders the loaded data with a Renderer
 */
public class LoadedResourceViewController extends LifecycleDispatchFragment implements LoadedResource.Listener{

	public interface LoadCompletedListener{
		void loadCompleted();
	};
	
	/**
	 * Set by reload and notified after each successful load is rendered. It is never cleared, so
	 * it keeps firing on later loads.
	 */
	private LoadCompletedListener loaderListener = null;
	protected Renderer renderer;
	protected LoadedResource resource;
	protected View loadedView;
	protected View errorView;
	protected View loadingView;
	
	/**
	 * The keys written here are the ones read back by getResource, getRenderer and getViewId.
	 */
	public static Bundle buildBundle(int viewId, Parceler resourceParceler, Parceler rendererParceler) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("resourceParceler", resourceParceler);
		bundle.putParcelable("rendererParceler", rendererParceler);
		bundle.putInt("viewId", viewId);
		return bundle;
	}
	
	public static LoadedResourceViewController create(Context ctxt, int viewId, Parceler resourceParceler, Parceler rendererParceler) {
		Bundle bundle = buildBundle(viewId, resourceParceler, rendererParceler);
		return (LoadedResourceViewController)Fragment.instantiate(ctxt, LoadedResourceViewController.class.getName(), bundle);
	}
	
	/**
	 * Resolved from the argument parceler on first use and then cached, so listener registration,
	 * state checks and rendering all act on one object.
	 */
	protected LoadedResource getResource() {
		if (resource == null) {
			Parceler parceler = (Parceler)getArguments().getParcelable("resourceParceler");
			resource = (LoadedResource)parceler.getObject();
		}
		return resource;
	}
	
	protected Renderer getRenderer() {
		if (renderer == null) {
			Parceler parceler = (Parceler)getArguments().getParcelable("rendererParceler");
			renderer = (Renderer)parceler.getObject();
		}
		return renderer;
	}
	
	protected int getViewId() {
		return getArguments().getInt("viewId");
	}

	protected void hideView(View view) {
		if ( view != null ) {
			view.setVisibility(View.GONE);
		}
	}
	
	protected void showView(View view) {
		if ( view != null ) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The getView check skips toggling when the fragment currently has no view.
	 */
	protected void presentLoadingView() {
		if ( getView() != null ) {
			hideView(loadedView);
			hideView(errorView);
			showView(loadingView);
		}
	}
	
	protected void presentErrorView() {
		if ( getView() != null ) {
			hideView(loadedView);
			hideView(loadingView);
			showView(errorView);
		}
	}
	
	protected void presentLoadedView() {
		if ( getView() != null ) {
			hideView(errorView);
			hideView(loadingView);
			showView(loadedView);
			// Reads the field directly, so it relies on getResource having filled it in, which
			// onViewCreated does before any of these paths run.
			getRenderer().render(this, loadedView, resource.getResource());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is expected to hold children with ids loaded_view, loading_view and
		// error_view. Any of them that is absent stays null, and hideView and showView then skip
		// it.
		View view = inflater.inflate(getViewId(), container, false);
		loadedView = view.findViewById(R.id.loaded_view);
		loadingView = view.findViewById(R.id.loading_view);
		errorView = view.findViewById(R.id.error_view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// All three start hidden, and the resource state checked below decides which one appears.
		hideView(loadedView);
		hideView(errorView);
		hideView(loadingView);
		
		getResource().setListener(this);
		
		// A resource that is still loading shows the loading view. A loaded resource is rendered
		// at once without fetching again. Otherwise a load is started, and its
		// adapterWillStartLoading callback shows the loading view.
		if (getResource().isLoading()) {
			presentLoadingView();
		} else if (getResource().isLoaded()) {
			presentLoadedView();
		} else {
			getResource().load();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Dropped so the fragment holds no views between onDestroyView and the next onCreateView.
		errorView = null;
		loadedView = null;
		loadingView = null;
		super.onDestroyView();
	}
	
	
	@Override
	public void adapterDidFinishLoading(LoadedResource adapter) {
		Activity act = getActivity();
		if ( act != null ) {
			// Rendering is posted to the UI thread. With no activity attached, the result is
			// neither shown nor reported to the completion listener.
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					presentLoadedView();
					triggerLoadCompleted();
				}
			});
		}
	}

	@Override
	public void adapterWillStartLoading(LoadedResource adapter) {
		System.out.println("adapter will start loading");
		presentLoadingView();
	}

	@Override
	public void adapterLoadFailed(LoadedResource adapter) {
		System.out.println("failed to load");
		presentErrorView();
	}
	
	public void triggerLoadCompleted() {
		if ( loaderListener != null ) {
			loaderListener.loadCompleted();
		}
	}
	
	/**
	 * Only an already loaded resource is loaded again. For one that is still loading or has never
	 * loaded, the listener is just stored and fires after the next successful load.
	 */
	public void reload(LoadCompletedListener loadListener) {
		loaderListener = loadListener;
		if ( getResource().isLoaded() ) {
			getResource().load();
		}
	}

}
