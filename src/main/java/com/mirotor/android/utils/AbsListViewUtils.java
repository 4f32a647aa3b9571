/*
 * Builds a scroll listener that, once a list comes to rest, smooth-scrolls it so an item's top
 * lines up with the list's top, then reports the first visible position. The idle state schedules
 * a snap through RunnableUtils, and the snap schedules a second step that clears a shared flag and
 * calls the callback.
 */
package com.mirotor.android.utils;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

public class AbsListViewUtils {
    static final String LOG_TAG = "AbsListViewUtils";

    public static interface OnSnapComplete {
        public void onSnap(final AbsListView view, int position);
    }

    public static AbsListView.OnScrollListener createSnappingScrollListener(final OnSnapComplete onSnap) {
        return new AbsListView.OnScrollListener() {

            // Set while the listener's own snap scroll runs, so the idle state that scroll ends in
            // does not start another snap; the listener and both runnables share it.
            boolean smoothScrolling = false;

            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // 0 is the idle scroll state.
                if (scrollState == 0 && !this.smoothScrolling) {
                    RunnableUtils.performEventAfterDelay(150L, new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LOG_TAG, "snapping");
                            // get the first visible item
                            View firstVisibleItem = view.getChildAt(0);

                            int toPosition;

                            // A partly hidden first child has a top of zero or below, so these are
                            // its hidden and visible heights: top -70 and bottom 30 give 70 >= 30
                            // and a snap to the next position, while top -40 and bottom 60 keep
                            // the current one.
                            int topDistance = Math.abs(firstVisibleItem.getTop());
                            int bottomDistance = Math.abs(firstVisibleItem.getBottom());

                            // if at least half of the item is scrolled off, snap to the next item
                            if (topDistance >= bottomDistance) {
                                toPosition = view.getFirstVisiblePosition() + 1;
                            } else {
                                toPosition = view.getFirstVisiblePosition();
                            }

                            view.smoothScrollToPositionFromTop(toPosition, 0, 125);
                            smoothScrolling = true;
                            // The delay argument of 175 is longer than the 125 scroll duration, so
                            // the flag is cleared and onSnap fires only after the scroll has had
                            // time to end.
                            RunnableUtils.performEventAfterDelay(175L, new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(LOG_TAG, "snap complete");
                                    smoothScrolling = false;
                                    if (onSnap != null) {
                                        onSnap.onSnap(view, view.getFirstVisiblePosition());
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }
}
