/*
 * Checks the keyboard intro shown over the app's first screen: when it appears, how "No, gracias"
 * and "Cerrar" dismiss it for good, and how "Activar" and "Cambiar" hand off to the system
 * settings and the input method picker. The "HasShownKeyboard" flag in the keyboard's preferences
 * decides whether the intro shows at start; the picker is counted through KeyboardTest's shadow.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.mirotor.telemundo.keyboard.EnableKeyboardService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard intro over the app's first screen (TelemundoKeyboardOnboardFragment in popup_content).
 */
@Config(shadows = KeyboardTest.PickerShadow.class)
public class KeyboardIntroTest extends AppTest {

    private static SharedPreferences prefs() {
        // This preferences file is where the intro records, under "HasShownKeyboard", that it has
        // been seen.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelemundoKeyboardIdentifier", 0);
    }

    private static void click(View intro, String text) {
        ArrayList<View> found = new ArrayList<View>();
        intro.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view that shows the text, then idles so that the clicked action has run
        // before the caller checks.
        found.get(0).performClick();
        idle();
    }

    @Test
    public void shownOnceAndNoThanksOrExitHideItForGood() {
        for (String button : new String[]{"No, gracias", "Cerrar"}) {
            // Clearing the flag before each start makes the intro appear again for the next
            // button.
            prefs().edit().clear().commit();
            startApp();
            View intro = activity.findViewById(R.id.popup_content);
            assertEquals(View.VISIBLE, intro.getVisibility());
            // The intro's four buttons appear in this order.
            assertEquals(Arrays.asList("Cerrar", "Activar", "Cambiar", "No, gracias"), texts(intro));

            click(intro, button);
            assertEquals(View.GONE, intro.getVisibility());
            assertTrue(prefs().getBoolean("HasShownKeyboard", false));
        }
        // Once the flag is set, a fresh start keeps the intro hidden.
        startApp();
        assertEquals(View.GONE, activity.findViewById(R.id.popup_content).getVisibility());
    }

    @Test
    public void enableOpensSettingsAndSwitchEndsTheIntroOnAnInputMethodChange() {
        startApp();
        View intro = activity.findViewById(R.id.popup_content);
        click(intro, "Activar");
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // "Activar" opens the input method settings and starts EnableKeyboardService.
        assertEquals(EnableKeyboardService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The picker counter is static and shared across tests, so only its increase is checked.
        int pickers = KeyboardTest.PickerShadow.pickers;
        click(intro, "Cambiar");
        assertEquals(pickers + 1, KeyboardTest.PickerShadow.pickers);
        // Opening the picker alone does not end the intro.
        assertEquals(View.VISIBLE, intro.getVisibility());

        // The intro closes and sets its flag only when the input method actually changes.
        activity.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        idle();
        assertEquals(View.GONE, intro.getVisibility());
        assertTrue(prefs().getBoolean("HasShownKeyboard", false));
    }
}
