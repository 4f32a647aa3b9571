package com.mirotor.telemundo;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mirotor.android.utils.JPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Sports screens, opened from the side menu as a user would, on the stats JSON of the stand-in server.
 */
public abstract class SportsAppTest extends AppTest {

    /** Starts the app and taps the menu rows with these titles, one level after the other. */
    protected void open(String... titles) {
        startApp();
        openMenuRow(titles);
    }

    /** The fragment shown in the content area. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until the content area shows a list with a row starting with the text, and returns that list's rows. */
    protected List<String> waitForRow(final String text) {
        return waitForRowUnder(new Callable<View>() {
            public View call() {
                return content();
            }
        }, text);
    }

    /** Waits until the view that root gives, asked anew each time, holds a list with a row starting with the text. */
    protected static List<String> waitForRowUnder(final Callable<View> root, final String text) {
        final List<List<String>> found = new ArrayList<List<String>>();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ListView listView = list(root.call());
                found.add(0, listView == null ? new ArrayList<String>() : rows(listView));
                for (String row : found.get(0)) {
                    if (row.startsWith(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** The first shown list view under the view, or null. */
    protected static ListView list(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every row of the list, each row's texts joined by " | ", built through its adapter. */
    protected static List<String> rows(AdapterView<?> listView) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = (ListAdapter) listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.join(" | ", texts(adapter.getView(i, null, listView))));
        }
        return out;
    }

    /** Taps the row of the list at the position. */
    protected static void tapRow(AdapterView<?> listView, int position) {
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
        idle();
    }

    /** Taps the text shown in the content area (through the nearest view that takes clicks). */
    protected void tapText(String text) {
        View view = find(content(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap for " + text);
        }
        view.performClick();
        idle();
    }
}
