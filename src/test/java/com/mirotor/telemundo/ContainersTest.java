/*
 * Checks how the app's container screens lay out their features: tabs on the home, top-tabbed and
 * tabbed screens, a drop-down header with a list of the other features, and feature lists,
 * including one grouped by league. Each step opens a screen through tab or tapMenu from
 * ScreenTest, then compares the shown texts or the fragment now in the content area.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.telemundo.web.TelemundoWebViewController;

import org.junit.Test;

import java.util.Arrays;

public class ContainersTest extends ScreenTest {

    @Test
    public void homeTopTabbedAndTabbedShowTheirTabs() {
        startApp();
        // home (the root): one tab per feature; a tap selects the tab and shows its feature.
        View videos = tab("Videos");
        videos.performClick();
        waitForText(content(), "Resumen: Águilas 2-1 Tigres");
        // Selection moves to the tapped tab, so the home's other tab is no longer selected.
        assertTrue(videos.isSelected());
        assertTrue(!tab("Noticias").isSelected());

        tapMenu("Lo último");
        // Only the first two texts are compared, since the tab labels come first in view order
        // ahead of the selected feature's content.
        assertEquals(Arrays.asList("Noticias", "Galerías"), texts(content()).subList(0, 2));
        tapMenu("Liga MX en pestañas");
        assertEquals(Arrays.asList("Calendario", "Posiciones"), texts(content()).subList(0, 2));
    }

    @Test
    public void dropDownAndFeatureLists() {
        startApp();
        // drop_down: the header names the shown feature; its list offers the others.
        tapMenu("Fútbol");
        View header = activity.findViewById(R.id.telemundo_controller_list_view_header_button);
        View options = activity.findViewById(R.id.telemundo_controller_list_scroll_area);
        assertEquals("Noticias", texts(header).get(0));
        header.performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.telemundo_controller_list_options_container);
        // The options list holds only features other than the one named in the header.
        assertEquals(Arrays.asList("Videos"), texts(list));
        list.getChildAt(0).performClick();
        waitForText(content(), "Resumen: Águilas 2-1 Tigres");
        assertEquals("Videos", texts(header).get(0));
        // After a choice the header names the new feature and the options area is hidden again.
        assertEquals(View.GONE, options.getVisibility());

        // feature_list: one row per feature; a row opens its feature.
        tapMenu("Más");
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals(Arrays.asList("Galería del clásico", "Ayuda", "App En Vivo"), texts(content()));
        ListView features = (ListView) fm.findFragmentById(R.id.content).getView();
        // A null view is passed with position 1, the second row, which opens a web view screen in
        // the content area.
        features.performItemClick(null, 1, 0);
        idle();
        assertTrue(fm.findFragmentById(R.id.content) instanceof TelemundoWebViewController);

        // feature_list with leagueKeys: a drop-down of leagues, each listing its features.
        tapMenu("Estadísticas por liga");
        // The league's name is shown first, followed by that league's features.
        assertEquals(Arrays.asList("Liga MX", "Posiciones", "Tabla Opta"), texts(content()));
    }
}
