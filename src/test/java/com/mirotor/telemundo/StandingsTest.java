/*
 * Checks standings screens by their flattened row text. A single league shows its table with no
 * selector. A multi-league table has a selector whose second league is split into groups, and the
 * Opta widget page is loaded into a WebView. Row taps show that a group header leaves the screen
 * as it is while a team row opens a tabbed show screen keyed by the team.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** League standings (one league, or a selector of leagues with groups) and the Opta table widget. */
public class StandingsTest extends SportsAppTest {

    /**
     * Águilas's flattened row: place, name, then five figures in the table's column order; the
     * single league view adds a trailing > to it.
     */
    private static final String AGUILAS_LIGA = "1 | Águilas | 2 | 1 | 0 | 7 | +4";
    private static final String TIGRES_LIGA = "2 | Tigres | 0 | 1 | 2 | 1 | -3 | >";

    @Test
    public void oneLeagueShowsItsTableByPlace() {
        open("Deportes", "Posiciones");
        // The single league table lists the teams by place, and here the > marker ends both rows.
        assertEquals(Arrays.asList(AGUILAS_LIGA + " | >", TIGRES_LIGA), waitForRow("1 | Águilas"));
        // With one league there is no selector, so the list header button is not in the layout.
        assertNull(activity.findViewById(R.id.telemundo_controller_list_view_header_button));
    }

    @Test
    public void severalLeaguesOfferASelectorAndATeamRowOpensTheTeam() {
        open("Deportes", "Posiciones por liga");
        assertEquals(Arrays.asList(AGUILAS_LIGA, TIGRES_LIGA), waitForRow("1 | Águilas"));

        // Tapping the current league name opens the choice of leagues, and picking Liga de
        // Campeones switches the table to its groups.
        tapText("Liga MX");
        tapText("Liga de Campeones");
        assertEquals(Arrays.asList("Grupo A", "1 | Tigres | 1 | 1 | 0 | 4 | +2 | >", "2 | Águilas | 0 | 1 | 0 | 1 | 0"), waitForRow("Grupo A"));

        // A group header is no team: tapping it leaves the table.
        Object table = screen();
        tapRow(list(content()), 0);
        // assertSame proves that the very same screen is still shown, not just an equal one.
        assertSame(table, screen());
        tapRow(list(content()), 1);
        assertTrue(screen() instanceof TelemundoTabbedShowtonViewController);
        assertEquals("showview", screen().getTag());
        // Row 1 is Tigres, so the show screen's arguments carry the key tigres.
        assertEquals("tigres", screen().getArguments().getString("showton_key"));
    }

    @Test
    public void optaWidgetPageNamesTheWidgetCompetitionAndSeason() throws Exception {
        open("Deportes", "Tabla Opta");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen().getView()).getLastLoadDataWithBaseURL();
        // The page's URLs are all built on the telemundo.server system property, the same base the
        // content server is reached at.
        String base = System.getProperty("telemundo.server");

        assertEquals(base + "/opta/opta-widgets.js", page.baseUrl);
        // The page data is passed as the message, so a mismatch prints the whole page; the tag
        // must carry competition 385 and season 2026.
        assertTrue(page.data, page.data.contains("<opta-widget widget=\"" + base + "/opta/tabla.html\" competition=\"385\" season=\"2026\">"));
        assertTrue(page.data.contains("<link rel=\"stylesheet\" href=\"" + base + "/opta/opta-widgets.css\" />"));
        assertTrue(page.data.contains("language: \"es_ES\""));
        // The widget script and stylesheet the page loads are served.
        for (String url : Arrays.asList(page.baseUrl, base + "/opta/opta-widgets.css")) {
            // Opens a real HTTP connection to each URL, so the test needs the server at
            // telemundo.server running and answering 200.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }
}
