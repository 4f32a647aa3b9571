/*
 * Each test starts the app, opens a row under "Olimpiadas" in the side menu and checks what the
 * content shows. For the medal rows it reads the HTML page last loaded into the webview, with its
 * base URL. For the athletes row it sets the sport and country spinners and waits for the list
 * texts that each choice brings. `page()` reads the webview's last loaded data through the
 * Robolectric shadow. `choose` selects a spinner item by its title and then idles so the resulting
 * reload can run.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/** The medal widgets and the athletes browser. */
public class OlympicsTest extends NavigatingAppTest {

    @Test
    public void medalWidgetsForACountryOrASportsEvents() {
        startApp();
        openMenuRow("Olimpiadas", "Medallero");
        // The shadow keeps only the last `loadDataWithBaseURL` call, so after the second row is
        // opened, `page()` gives that row's page and not the first one.
        ShadowWebView.LoadDataWithBaseURL page = page();
        String base = System.getProperty("telemundo.server") + "/deltatre";
        assertEquals(base, page.baseUrl);
        assertTrue(page.data.contains("<script src=\"" + base + "//widgets/widgetsFramework.js\""));
        assertTrue(page.data.contains("widget:\"medalstable\""));
        assertTrue(page.data.contains("data:{\"country\":\"MEX\",\"rows\":\"10\"}"));

        openMenuRow("Olimpiadas", "Medallas de natación");
        page = page();
        // The second row's page has no medals table, only one widget per event, and each carries
        // its discipline and event as data.
        assertFalse(page.data.contains("medalstable"));
        assertTrue(page.data.contains("data:{\"discipline\":\"natacion\",\"event\":\"100m libre\"}"));
        assertTrue(page.data.contains("data:{\"discipline\":\"natacion\",\"event\":\"200m mariposa\"}"));
    }

    @Test
    public void athletesOfTheChosenSportAndCountry() {
        startApp();
        openMenuRow("Olimpiadas", "Atletas");
        waitForText("Ana López");
        // The default filters are Natación and México, so an athlete outside them is not listed
        // until the filters change.
        assertFalse(texts(content()).contains("Emma Brooks"));
        assertEquals("Natación", spinner(R.id.athletes_sport_filter).getSelectedItem());
        assertEquals("México", spinner(R.id.athletes_country_filter).getSelectedItem());

        choose(R.id.athletes_sport_filter, "Atletismo");
        waitForText("Luis Ramírez");
        assertFalse(texts(content()).contains("Jake Miller"));

        choose(R.id.athletes_country_filter, "Estados Unidos");
        waitForText("Jake Miller");
        assertFalse(texts(content()).contains("Luis Ramírez"));
        // With Atletismo and Estados Unidos chosen, the sport name itself appears among the list
        // texts.
        assertTrue(texts(content()).contains("Atletismo"));

        // All sports ("sport=&country=") for the chosen country.
        choose(R.id.athletes_sport_filter, "Todos los deportes");
        // Emma Brooks shows only once the sport filter is cleared for Estados Unidos, while Ana
        // López, listed under the México default, is gone.
        waitForText("Emma Brooks");
        assertTrue(texts(content()).contains("Jake Miller"));
        assertFalse(texts(content()).contains("Ana López"));
    }

    @Test
    public void athleteWithoutSportsIsListedWithTheOthers() {
        startApp();
        openMenuRow("Olimpiadas", "Atletas");
        waitForText("Ana López");
        choose(R.id.athletes_sport_filter, "Todos los deportes");
        waitForText("Sofía Torres");
        assertTrue(texts(content()).contains("Luis Ramírez"));
    }

    private ShadowWebView.LoadDataWithBaseURL page() {
        // The cast to `WebView` lets `shadowOf` return the `ShadowWebView` that records the loaded
        // data.
        return shadowOf((WebView) content().findViewById(R.id.delta_tre_webview)).getLastLoadDataWithBaseURL();
    }

    private Spinner spinner(int id) {
        return (Spinner) content().findViewById(id);
    }

    /**
     * Every position whose item equals the title is selected in turn, so the last match wins. With
     * no match the selection stays as it was, and the idle still runs.
     */
    private void choose(final int spinnerId, String title) {
        Spinner spinner = spinner(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (title.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
    }
}
