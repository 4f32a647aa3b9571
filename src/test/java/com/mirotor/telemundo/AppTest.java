package com.mirotor.telemundo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotor.stubs.ContentServer;
import com.mirotor.telemundo.config.ConfigFile;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in content server on the sample content in stubs/content.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ContentServer server;
    protected ActivityController<TelemundoRootActivity> controller;
    protected TelemundoRootActivity activity;

    /** One server for the whole run: the app keeps base URLs in statics that outlive a test class. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("telemundo.server") == null) {
            server = ContentServer.start(new File("stubs/content"), 0);
            System.setProperty("telemundo.server", server.baseUrl());
        }
    }

    @Before
    public void forgetConfig() throws Exception {
        Field config = ConfigFile.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(ConfigFile.getInstance(), null);
    }

    /** Stops the activity a test left running: it would stay in the app's statics and hear the next test's fragments. */
    @After
    public void stopApp() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the root activity as the launcher would and waits until the config has built the UI. */
    protected TelemundoRootActivity startApp() {
        controller = Robolectric.buildActivity(TelemundoRootActivity.class).setup();
        activity = controller.get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.content) != null;
            }
        });
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, letting background HTTP work finish. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets posted and background work settle for a moment. */
    protected static void idle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the screen (declared in the manifest) that the activity started for a result, as the system would, and
     * hands the result it finished with back to the activity.
     */
    protected static void answerFromStartedScreen(Activity from) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ResolveInfo declared = from.getPackageManager().resolveActivity(started.intent, 0);
        assertNotNull(started.intent.toString(), declared);
        Activity screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(declared.activityInfo.name).asSubclass(Activity.class),
                    started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected View content() {
        return activity.findViewById(R.id.content);
    }

    /** Taps the side menu's rows with these titles in turn (a submenu, then its row, ...). */
    protected void openMenuRow(String... titles) {
        for (String title : titles) {
            ListView menu = (ListView) activity.findViewById(R.id.main_menu_list);
            int row = 0;
            while (!texts(menu.getAdapter().getView(row, null, menu)).contains(title)) {
                row++;
            }
            menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
            idle();
        }
    }

    /** The first shown TextView under the view that reads the text, or null. */
    protected static TextView find(View view, String text) {
        for (TextView shown : views(view, TextView.class)) {
            if (text.equals(shown.getText().toString())) {
                return shown;
            }
        }
        return null;
    }

    /** The shown views of the class under root, in order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collectViews(root, type, out);
        return out;
    }

    private static <T extends View> void collectViews(View view, Class<T> type, List<T> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The texts of every shown TextView under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
