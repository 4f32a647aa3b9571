package com.mirotor.telemundo;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.concurrent.Callable;

/**
 * Steps a user takes through the app: menu rows, rows and buttons found by their text, waiting for
 * texts to show.
 */
public abstract class NavigatingAppTest extends AppTest {

    protected Fragment contentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until the content shows the text. */
    protected void waitForText(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(content()).contains(text);
            }
        });
    }

    /** Taps the shown view with this text as a user would: its clickable cell, or its row in a list. */
    protected void tap(String text) {
        waitForText(text);
        View view = find(content(), text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        idle();
    }
}
