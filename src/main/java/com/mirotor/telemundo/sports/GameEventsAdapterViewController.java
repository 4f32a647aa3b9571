/*
 * A list fragment for a game's events that adds nothing to the base LoadedAdapterViewController's
 * loading and adapter handling beyond a typed factory.
 */
package com.mirotor.telemundo.sports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.parceler.Parceler;
import com.mirotor.android.controller.loadedadapterviewcontroller.LoadedAdapterViewController;
import com.mirotor.telemundo.R;

public class GameEventsAdapterViewController extends LoadedAdapterViewController
{
    /**
     * The bundle from buildBundle is passed to Fragment.instantiate, so Android can recreate the
     * fragment with the same view id and parcelers.
     */
    public static GameEventsAdapterViewController create(Context ctxt, int viewId, Parceler adapterOptionParceler, Parceler listViewControllerCreatorParceler)
    {
        Bundle bundle = buildBundle(viewId, adapterOptionParceler, listViewControllerCreatorParceler);
        GameEventsAdapterViewController controller = (GameEventsAdapterViewController) Fragment.instantiate(ctxt, GameEventsAdapterViewController.class.getName(), bundle);
        return controller;
    }

    @Override
    protected void attachAdapter()
    {
        super.attachAdapter();

        ListView listView = (ListView) getView().findViewById(R.id.adapter_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }
}
