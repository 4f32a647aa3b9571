/*
 * A stats list fragment that keeps the base LoadedAdapterViewController behaviour unchanged and
 * only supplies a typed factory.
 */
package com.mirotor.telemundo.sports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.parceler.Parceler;
import com.mirotor.android.controller.loadedadapterviewcontroller.LoadedAdapterViewController;

public class StatsAdapterViewController extends LoadedAdapterViewController
{
    /**
     * The view id and the two parcelers are packed by buildBundle and passed to
     * Fragment.instantiate, so a recreated fragment receives the same arguments.
     */
    public static StatsAdapterViewController create(Context ctxt, int viewId, Parceler adapterOptionParceler, Parceler listViewControllerCreatorParceler)
    {
        Bundle bundle = buildBundle(viewId, adapterOptionParceler, listViewControllerCreatorParceler);
        StatsAdapterViewController controller = (StatsAdapterViewController) Fragment.instantiate(ctxt, StatsAdapterViewController.class.getName(), bundle);
        return controller;
    }

    @Override
    protected void attachAdapter()
    {
        super.attachAdapter();
    }
}
