/*
 * Support fragment that reports its own resume and pause to the shared
 * FragmentLifecycleDispatcher, so any subclass gets lifecycle dispatch just by extending it.
 */
package com.mirotor.android.lifecyclefragment;

import android.support.v4.app.Fragment;

public class LifecycleDispatchFragment extends Fragment {
    
    //
    //  Fragment
    //
    
    @Override
    public void onResume() {
        super.onResume();
        FragmentLifecycleDispatcher.get().onFragmentResumed(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        FragmentLifecycleDispatcher.get().onFragmentPaused(this);
    }
}
