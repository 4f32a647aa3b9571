/*
 * Runs a background callback on an AsyncTask and passes its return value to a completion callback,
 * which AsyncTask delivers on the main thread.
 */
package com.mirotor.android.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncUtils {
    public static interface OnBackground {
        public Object trigger(AsyncTask self);
    }

    public static interface OnCompletion {
        public void trigger(AsyncTask self, Object result);
    }

    public static AsyncTask createAsyncTask(final OnBackground onBackground, final OnCompletion onCompletion) {
        AsyncTask task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return onBackground.trigger(this);
            }

            @Override
            protected void onPostExecute(Object result) {
                // onCompletion may be null, but onBackground may not, since doInBackground calls
                // it unconditionally.
                if (onCompletion != null) {
                    onCompletion.trigger(this, result);
                }
            }
        };
        return task;
    }

    @SuppressLint("NewApi")
    public static void performAsyncTask(OnBackground onBackground, OnCompletion onCompletion) {
        AsyncTask task = createAsyncTask(onBackground, onCompletion);

        // From API 11, execute() runs tasks one at a time, so the thread pool lets tasks run in
        // parallel; this check is why NewApi is suppressed.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
