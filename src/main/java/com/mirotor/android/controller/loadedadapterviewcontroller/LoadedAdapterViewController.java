/*
 * A Fragment that shows one of three sibling views (list, loading or error) to match the state of
 * a LoadedResourceAdapter that it rebuilds from its arguments Bundle. The static create and
 * buildBundle methods pack a layout id, the adapter, an optional row-click listener and an
 * optional completion callback into Parcelers. Lazy getters unpack these and cache them in fields.
 * onViewCreated hides all three views and registers the fragment as the adapter's listener. It
 * then shows loading, attaches an already loaded adapter, or starts a load, and the
 * LoadedResource.Listener callbacks switch views as that load proceeds.
 */
package com.mirotor.android.controller.loadedadapterviewcontroller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.loadedresource.LoadedResource;
import com.android.loadedresource.LoadedResourceAdapter;
import com.android.parceler.Parceler;
import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.telemundo.R;

public class LoadedAdapterViewController extends LifecycleDispatchFragment implements LoadedResource.Listener {

    /**
     * Argument keys shared by buildBundle and the lazy getters, so both sides must use the same
     * strings.
     */
    private static final String ADAPTER_PARCELER_KEY = "adapterParceler";
    private static final String VIEW_ID_KEY          = "viewId";
    private static final String LISTENER_KEY         = "listenerParceler";
    private static final String LOAD_COMPLETE_KEY    = "loadCompleteParceler";

    /**
     * listenerParceler and onLoadComplete may be null; the getters read a missing value as "no
     * listener". getAdapter, however, expects an adapter parceler to be present.
     */
    public static Bundle buildBundle(int viewId, Parceler loadedAdapterParceler, Parceler listenerParceler, Parceler onLoadComplete) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ADAPTER_PARCELER_KEY, loadedAdapterParceler);
        bundle.putParcelable(LISTENER_KEY, listenerParceler);
        bundle.putParcelable(LOAD_COMPLETE_KEY, onLoadComplete);
        bundle.putInt(VIEW_ID_KEY, viewId);
        return bundle;
    }

    public static Bundle buildBundle(int viewId, Parceler loadedAdapterParceler, Parceler listenerParceler) {
        return buildBundle(viewId, loadedAdapterParceler, listenerParceler, null);
    }

    public static LoadedAdapterViewController create(Context ctxt, int viewId, Parceler loadedAdapterParceler, Parceler listenerParceler) {
        return create(ctxt, viewId, LoadedAdapterViewController.class.getName(), loadedAdapterParceler, listenerParceler);
    }

    public static LoadedAdapterViewController create(Context ctxt, int viewId, Parceler loadedAdapterParceler, Parceler listenerParceler, Parceler onLoadComplete) {
        return create(ctxt, viewId, LoadedAdapterViewController.class.getName(), loadedAdapterParceler, listenerParceler, onLoadComplete);
    }

    /**
     * Fragment.instantiate sets the bundle as the fragment's arguments, so the getters work after
     * the system recreates the fragment. className lets a subclass be built the same way, and the
     * cast throws ClassCastException if the class is not a LoadedAdapterViewController.
     */
    public static LoadedAdapterViewController create(Context ctxt, int viewId, String className, Parceler loadedAdapterParceler, Parceler listenerParceler) {
        Bundle bundle = buildBundle(viewId, loadedAdapterParceler, listenerParceler);
        return (LoadedAdapterViewController) Fragment.instantiate(ctxt, className, bundle);
    }

    public static LoadedAdapterViewController create(Context ctxt, int viewId, String className, Parceler loadedAdapterParceler, Parceler listenerParceler, Parceler onLoadComplete) {
        Bundle bundle = buildBundle(viewId, loadedAdapterParceler, listenerParceler, onLoadComplete);
        return (LoadedAdapterViewController) Fragment.instantiate(ctxt, className, bundle);
    }

    protected LoadedResourceAdapter adapter;
    /**
     * The first call unpacks the adapter and caches it in the field. Every later call, the
     * listener registration and setAdapter therefore all use the same instance.
     */
    protected LoadedResourceAdapter getAdapter() {
        if (adapter == null) {
            Parceler adapterParceler = getArguments().getParcelable(ADAPTER_PARCELER_KEY);
            adapter = (LoadedResourceAdapter) adapterParceler.getObject();
        }

        return adapter;
    }

    protected ListItemSelectedListener listener;
    protected ListItemSelectedListener getListener() {
        if (listener == null) {
            Parceler ListenerParceler = getArguments().getParcelable(LISTENER_KEY);
            // A null parceler leaves listener null. attachAdapter then installs no click handler
            // and, for an AbsListView, hides the selector highlight instead.
            listener = ListenerParceler == null ? null : (ListItemSelectedListener) ListenerParceler.getObject();
        }

        return listener;
    }

    protected OnLoadComplete loadComplete;
    protected OnLoadComplete getOnLoadCompleteListner() {
        if (loadComplete == null) {
            Parceler loadCompleteParceler = getArguments().getParcelable(LOAD_COMPLETE_KEY);
            loadComplete = loadCompleteParceler == null ? null : (OnLoadComplete) loadCompleteParceler.getObject();
        }

        return loadComplete;
    }

    /**
     * This is the layout resource inflated in onCreateView. Bundle.getInt returns 0 when the key
     * is absent.
     */
    protected int getViewId() {
        return getArguments().getInt(VIEW_ID_KEY);
    }

    /**
     * The view is found immediately, so an id that is missing from the layout is skipped silently.
     * The change itself goes through runOnUiThread, which runs it at once on the UI thread and
     * posts it from any other thread. Callers must ensure that getView() is non-null.
     */
    protected void hideView(int id) {
        final View view = getView().findViewById(id);
        if (view != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });

        }
    }

    protected void showView(int id) {
        final View view = getView().findViewById(id);
        if (view != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Each present method hides the other two views and shows its own, which leaves only one of
     * the three visible. The getView() check skips calls that arrive before the view exists or
     * after it is destroyed.
     */
    protected void presentLoadingView() {
        if (getView() != null) {
            hideView(R.id.adapter_view);
            hideView(R.id.error_view);
            showView(R.id.loading_view);
        }
    }

    protected void presentErrorView() {
        if (getView() != null) {
            hideView(R.id.adapter_view);
            hideView(R.id.loading_view);
            showView(R.id.error_view);
        }
    }

    protected void presentAdapterView() {
        if (getView() != null) {
            hideView(R.id.error_view);
            hideView(R.id.loading_view);
            showView(R.id.adapter_view);
        }
    }

    /**
     * Runs after the adapter is attached: either directly in onViewCreated when the adapter was
     * already loaded, or from adapterDidFinishLoading.
     */
    public interface OnLoadComplete {
        void trigger(LoadedAdapterViewController controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewId(), container, false);
        // An empty_view in the layout becomes the AdapterView's empty view, which the AdapterView
        // shows by itself when the adapter has no items.
        View emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            ((AdapterView) view.findViewById(R.id.adapter_view)).setEmptyView(emptyView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three views start hidden. If a load is started below, they stay hidden until a
        // listener callback presents one of them.
        hideView(R.id.adapter_view);
        hideView(R.id.error_view);
        hideView(R.id.loading_view);

        LoadedResourceAdapter adapter = getAdapter();
        // Registering before load() is called lets the start, finish and fail callbacks reach this
        // fragment.
        adapter.setListener(this);
        // There are three cases: an adapter that is mid-load gets the loading view, a loaded
        // adapter is shown and attached at once with the completion callback fired, and any other
        // adapter is told to load.
        if (adapter.isLoading()) {
            presentLoadingView();
        } else if (adapter.isLoaded()) {
            presentAdapterView();
            attachAdapter();
            if (getOnLoadCompleteListner() != null) {
                getOnLoadCompleteListner().trigger(this);
            }
        } else {
            adapter.load();
        }
    }

    protected void attachAdapter() {
        // listView is null when the view is gone or has no adapter_view, and then nothing is
        // attached.
        AdapterView listView = getView() == null ? null : (AdapterView)getView().findViewById(R.id.adapter_view);
        if (listView != null) {
            listView.setAdapter(getAdapter());
            if (getListener() != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is read from parent's adapter. If a ListView has headers, that
                        // is the wrapping adapter, and position counts the headers.
                        getListener().onItemSelected(LoadedAdapterViewController.this, parent, view, parent.getAdapter().getItem(position), position);
                    }
                });
            } else if (listView instanceof AbsListView) {
                final AbsListView lv = (AbsListView)listView;
                lv.setSelector(R.color.transparent);
                lv.setDrawSelectorOnTop(false);
            }
        }
    }

    @Override
    public void adapterDidFinishLoading(LoadedResource adapter) {
        // getActivity() is null once the fragment is detached, and the finish is then ignored. If
        // the view is created again later, onViewCreated finds the adapter loaded and attaches it
        // there.
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presentAdapterView();
                    attachAdapter();
                    if (getOnLoadCompleteListner() != null) {
                        getOnLoadCompleteListner().trigger(LoadedAdapterViewController.this);
                    }
                }
            });
        }
    }

    @Override
    public void adapterWillStartLoading(LoadedResource adapter) {
        // No runOnUiThread wrapper is needed here because hideView and showView post their own
        // changes.
        presentLoadingView();
    }

    @Override
    public void adapterLoadFailed(LoadedResource adapter) {
        presentErrorView();
    }
}
