/*
 * Helpers over the support FragmentManager for three patterns: pushing a fragment into a container
 * with a back-stack entry, popping one entry or all of them, and swapping a container's fragment.
 * Swaps either detach and reattach tagged instances or do a plain replace. commit and popBackStack
 * schedule their work, while the Immediate pop variants apply it before returning.
 */
package com.mirotor.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.gloto.R;

public class FragmentUtils {
    public static void pushFragment(FragmentActivity context, Fragment fragment, int id, String tag) {
        FragmentManager fm = context.getSupportFragmentManager();
        Fragment oldFragment = fm.findFragmentById(id);
        // Pushing the instance already in the container is skipped, so the same fragment never
        // gets a second back-stack entry.
        if (oldFragment != fragment) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(id, fragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // A null name still adds an entry, so Back reverses the replace.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public static void pushFragment(FragmentManager fm, Fragment fragment, int id, String tag) {
        Fragment oldFragment = fm.findFragmentById(id);
        if (oldFragment != fragment) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(id, fragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public static void pushFullContentFragment(FragmentActivity context, Fragment fragment, String tag) {
        // R.id.content here is the application's own resource id, not android.R.id.content.
        pushFragment(context, fragment, R.id.content, tag);
    }

    public static void popToRootFragment(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            // Popping the bottom entry inclusively removes every entry and restores the state
            // before the first push; an empty stack is left alone.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void popImmediatelyToRootFragment(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void popFragment(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            // Popping the top entry inclusively removes just that one entry.
            fm.popBackStack(fm.getBackStackEntryAt(count-1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void popFragmentImmediately(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(count-1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static interface FragmentCreator {
        Fragment create();
    }

    public static void switchFragment(FragmentManager fm, int fragmentWrapperId, String newFragmentTag, FragmentCreator creator) {
        Fragment currFrag = fm.findFragmentById(fragmentWrapperId);
        Fragment newFrag = fm.findFragmentByTag(newFragmentTag);
        FragmentTransaction ft = fm.beginTransaction();

        // Detach keeps the old fragment and its state in the manager, so switching back to its tag
        // reattaches it rather than creating a new one.
        if (currFrag != null) {
            ft.detach(currFrag);
        }
        if (newFrag != null) {
            ft.attach(newFrag);
        } else if(creator != null){
            // If no fragment has the tag and creator is null, only the detach is committed and the
            // container is left empty.
            newFrag = creator.create();
            ft.add(fragmentWrapperId, newFrag, newFragmentTag);
        }
        ft.commit();
    }

    public static void switchFragment(FragmentManager fm, int fragmentWrapperId, Fragment newFrag) {
        FragmentTransaction ft = fm.beginTransaction();
        // No back-stack entry is added, so Back does not return to the replaced fragment.
        ft.replace(fragmentWrapperId, newFrag);
        ft.commit();
    }

    /**
     * Returns whether a fragment was found; the removal itself happens when the committed
     * transaction runs.
     */
    public static boolean removeFragment(FragmentManager fm, int id) {
        Fragment frag = fm.findFragmentById(id);
        if (frag != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commit();
            return true;
        } else {
            return false;
        }
    }

    public static boolean removeFragment(FragmentManager fm, String tag) {
        Fragment frag = fm.findFragmentByTag(tag);
        if (frag != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(frag);
            ft.commit();
            return true;
        } else {
            return false;
        }
    }
}
