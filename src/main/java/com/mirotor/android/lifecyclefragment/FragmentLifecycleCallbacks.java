/*
 * Callback contract for being told when a support-library fragment resumes or pauses.
 */
package com.mirotor.android.lifecyclefragment;

import android.support.v4.app.Fragment;

public interface FragmentLifecycleCallbacks {
    public void onFragmentResumed(Fragment fragment);
    public void onFragmentPaused(Fragment fragment);
}
