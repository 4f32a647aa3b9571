/*
 * Opens a live game's gamecast from the sports menu and checks its banner, the event list with its
 * ad rows, the stats and lineup tabs, the live-stream button, and the home team's favourite star.
 * Each check first waits for a row that only appears once that tab's data has loaded.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.mirotor.telemundo.favorites.FavoritesManager;
import com.mirotor.telemundo.web.TelemundoWebViewController;
import com.urbanairship.UAirship;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The gamecast of a live game: banner, live button, events, stats and lineup tabs, and the team favourite star. */
public class GamecastTest extends SportsAppTest {

    private void openGamecast() {
        open("Deportes", "Águilas vs. Tigres");
        // The red card event loads with the rest of the list, so seeing it means the events have
        // arrived.
        waitForRow("'63 | Tarjeta roja | Iván Cruz");
    }

    @Test
    public void gamecastShowsBannerEventsStatsLineupAndLiveButton() {
        openGamecast();
        assertTrue(texts(content()).containsAll(Arrays.asList("Águilas", "2 : 1", "67", "Tigres", "Eventos", "Estadísticas", "Alineaciones")));

        List<String> events = rows(list(content()));
        // Eleven rows: events newest first, with "Ad 320x50" rows placed among them at positions 4
        // and 9.
        assertEquals(11, events.size());
        assertEquals("'46 | Cambio | Diego Ramos for Tomás Vega", events.get(3));
        assertEquals("Ad 320x50", events.get(4));
        assertEquals("'40 | Gol 1 - 1 | Mateo Salas", events.get(6));
        assertEquals("Ad 320x50", events.get(9));
        assertEquals("'12 | Gol 1 - 0 | Julián Ortega", events.get(10));

        tapText("Estadísticas");
        List<String> stats = waitForRow("Goles");
        // The whole team comparison is read as one row, from the team names down to goals.
        assertTrue(stats.contains("Águilas | vs. | Tigres | 9 | Tiros | 7 | 55% | Posesión | 45% | 6 | Tiros de esquina | 3"
                + " | 11 | Faltas | 14 | 2 | Fueras de lugar | 1 | 2 | Goles | 1"));
        // The cards section lists cards newest first and ends with an ad row.
        assertEquals(Arrays.asList("Tarjetas", "'63 | Tigres | Iván Cruz", "'45+2 | Águilas | Tomás Vega", "'25 | Tigres | Iván Cruz", "Ad 320x50"),
                stats.subList(stats.indexOf("Tarjetas"), stats.indexOf("Tarjetas") + 5));

        tapText("Alineaciones");
        assertEquals(Arrays.asList("1 | Andrés Molina | GK", "4 | Tomás Vega | D", "9 | Julián Ortega | F", "Cambios",
                "'46 | Diego Ramos | for Tomás Vega"), waitForRow("1 | Andrés Molina"));
        // Switches the lineup to the visiting team; the wait then checks its third row.
        activity.findViewById(R.id.telemundo_game_lineup_visiting_button).performClick();
        assertEquals("10 | Mateo Salas | F", waitForRow("12 | Pablo Ríos | GK").get(2));

        activity.findViewById(R.id.gamecast_livestream_view).performClick();
        idle();
        assertTrue(screen() instanceof TelemundoWebViewController);
        // The live button opens a web screen on the server's live page, taken from the
        // telemundo.server property.
        assertEquals(System.getProperty("telemundo.server") + "/web/en_vivo.html", screen().getArguments().getString("url"));
    }

    @Test
    public void statsTabShowsTheSameCardsWhenShownAgain() {
        openGamecast();
        tapText("Estadísticas");
        List<String> first = waitForRow("Tarjetas");
        tapText("Eventos");
        tapText("Estadísticas");
        // Switching away and back must show the same stats rows again, with the cards list not
        // changed.
        assertEquals(first, waitForRow("Tarjetas"));
    }

    @Test
    public void teamStarMarksTheFavouriteAndSubscribesItsAlerts() {
        openGamecast();
        ImageView star = (ImageView) activity.findViewById(R.id.home_team_favorite);

        star.performClick();
        assertTrue(FavoritesManager.get(activity).isFavorite("aguilas"));
        // The star's image changes with the favourite state: filled once marked, empty once
        // unmarked.
        assertEquals(R.drawable.team_favorite_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(UAirship.shared().getPushManager().getTags().contains("aguilas-futbol-partido"));

        star.performClick();
        assertFalse(FavoritesManager.get(activity).isFavorite("aguilas"));
        assertEquals(R.drawable.team_favorite_empty, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Unstarring removes every push tag, since this was the only favourite.
        assertTrue(UAirship.shared().getPushManager().getTags().isEmpty());
    }
}
