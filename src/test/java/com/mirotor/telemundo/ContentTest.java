package com.mirotor.telemundo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Taps through the app's menu and content screens as a user would: menu rows, list rows, and what the screens show.
 */
public abstract class ContentTest extends AppTest {

    /** Opens the menu rows and waits for the list that the screen loads. */
    protected ListView openList(String... titles) {
        openMenuRow(titles);
        return waitForView(content(), ListView.class);
    }

    /** The screen in the content area once it is of the given class. */
    protected <T extends Fragment> T waitForScreen(final Class<T> screen) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content));
            }
        });
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    /** The first shown view of the class under root, once there is one. */
    protected static <T extends View> T waitForView(final View root, final Class<T> type) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !views(root, type).isEmpty();
            }
        });
        idle();
        return views(root, type).get(0);
    }

    protected static void waitForText(final View root, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    /** The next intent the app starts for the target class (or with the action), once it is started. */
    protected static Intent waitForStartedActivity(final Activity from, final String target) {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                    if (target.equals(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The shown texts of each row of the list, as the list's adapter makes them. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first text of each row: the titles. */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (List<String> row : rows(list)) {
            titles.add(row.get(0));
        }
        return titles;
    }

    protected static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The shown text view with the text. */
    protected static TextView viewWithText(View root, String text) {
        TextView view = find(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in " + texts(root));
        }
        return view;
    }


}
