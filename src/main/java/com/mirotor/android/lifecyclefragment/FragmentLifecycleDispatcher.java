/*
 * Relays fragment resume and pause reports to listeners registered on one shared instance, reached
 * through get(); each report goes to the listeners in the order they were registered.
 */
package com.mirotor.android.lifecyclefragment;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;

/**
 * Hands the resume and pause reports of LifecycleDispatchFragment and LifecycleDispatchListFragment
 * on to every registered FragmentLifecycleCallbacks.
 */
public class FragmentLifecycleDispatcher implements FragmentLifecycleCallbacks {

    private static final FragmentLifecycleDispatcher instance = new FragmentLifecycleDispatcher();

    private final List<FragmentLifecycleCallbacks> callbacks = new ArrayList<FragmentLifecycleCallbacks>();

    public static FragmentLifecycleDispatcher get() {
        return instance;
    }

    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callback) {
        // A callback already in the list, compared by equals, is not added again, so it hears each
        // report once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        // Looping over a copy lets a callback register or unregister during the loop without a
        // ConcurrentModificationException; such changes take effect from the next report.
        for (FragmentLifecycleCallbacks callback : new ArrayList<FragmentLifecycleCallbacks>(callbacks)) {
            callback.onFragmentResumed(fragment);
        }
    }

    @Override
    public void onFragmentPaused(Fragment fragment) {
        for (FragmentLifecycleCallbacks callback : new ArrayList<FragmentLifecycleCallbacks>(callbacks)) {
            callback.onFragmentPaused(fragment);
        }
    }
}
