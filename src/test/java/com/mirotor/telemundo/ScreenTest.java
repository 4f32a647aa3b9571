package com.mirotor.telemundo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.urbanairship.UAirship;
import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionValue;

import org.robolectric.Shadows;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * What a user does on the app's screens: the side menu, the action bar, push deep links.
 */
public abstract class ScreenTest extends AppTest {


    protected View actionBar(int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    protected ListView menu() {
        return (ListView) activity.findViewById(R.id.main_menu_list);
    }

    /** The tab button with that title in the shown tab bar. */
    protected View tab(String title) {
        ViewGroup bar = (ViewGroup) content().findViewById(R.id.telemundo_tab_view_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (texts(bar.getChildAt(i)).contains(title)) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the row of the side menu that shows the title (opening the menu first when it is closed). */
    protected void tapMenu(String title) {
        if (activity.findViewById(R.id.main_menu_area).getVisibility() != View.VISIBLE) {
            actionBar(R.id.action_bar_left).performClick();
        }
        openMenuRow(title);
    }

    /** A push whose deep link carries the feature, run by the action the app registered. */
    protected static void push(String featureJson) throws Exception {
        Action action = UAirship.shared().getActionRegistry().getEntry("deep_link_action").getDefaultAction();
        ActionArguments args = new ActionArguments(ActionValue.wrap("deportes://feature/" + URLEncoder.encode(featureJson, "UTF-8")));
        assertTrue(action.acceptsArguments(args));
        action.perform(args);
    }

    /** Makes an installed activity of the package answer the intent (a browser, an app's launcher). */
    protected void installHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    protected void waitForText(final View root, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }
}
