/*
 * Drives the sports home from the Deportes menu. It waits for the news list and checks that the
 * live strip names only the current game. It checks the news, an ad row and the last item at fixed
 * places, then switches to Resultados and checks today's leagues and the date label.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import java.util.List;

/** The sports home: the latest news with the live strip, and the scores tab. */
public class SportsHomeTest extends SportsAppTest {

    @Test
    public void latestTabShowsTheLiveStripAndNewsAndScoresTabShowsTodaysGames() {
        open("Deportes", "Portada deportiva");
        List<String> news = waitForRow("Águilas vence a Tigres en el clásico");

        assertTrue(texts(content()).contains("En vivo: Águilas vs. Tigres"));
        // The reversed fixture must get no live label, so only one pairing shows as live.
        assertFalse(texts(content()).contains("En vivo: Tigres vs. Águilas"));
        assertEquals("Amor Eterno llega a su gran final", news.get(2));
        // Index 4 holds an ad row between news items, so the news positions above count it.
        assertTrue(news.get(4).startsWith("Ad"));
        assertEquals("Entrevista con el técnico de Tigres", news.get(news.size() - 1));

        tapText("Resultados");
        List<String> scores = waitForRow("Liga MX | Calendario");
        assertTrue(scores.contains("Liga de Campeones | Calendario"));
        // The date header must name today, with the Hoy prefix before the date.
        assertTrue(((TextView) activity.findViewById(R.id.telemundo_scores_date)).getText().toString().startsWith("Hoy - "));
    }
}
