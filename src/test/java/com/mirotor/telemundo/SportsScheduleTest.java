/*
 * Opens each schedule screen from the Deportes menu and checks its rows as flattened text. The
 * screens are the live TV schedule grouped under day headers, a league's games with final scores,
 * and a round schedule paged by a Gallery of rounds. The last is a team's games either in its
 * league or across all its games. Each test first waits for a known row before asserting on the
 * list it returns.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Schedules: the live TV schedule, a league's games flat and by round, a team's games alone and in its league. */
public class SportsScheduleTest extends SportsAppTest {

    @Test
    public void liveScheduleListsUpcomingProgramsByDayAndOffersTheLiveApp() {
        open("Deportes", "En vivo");
        List<String> rows = waitForRow("Liga MX | Previa del clásico");

        // Seven rows: day headers at 0 and 4, their programs, and a blank separator row at 3
        // between the two days.
        assertEquals(7, rows.size());
        // The weekday is matched loosely with \w+day, so the check holds whatever weekday March 7
        // falls on; the row is passed as the message to show it on failure.
        assertTrue(rows.get(0), rows.get(0).matches("\\w+day March 7"));
        assertTrue(rows.get(2), rows.get(2).startsWith("En vivo | Liga MX | Águilas vs. Tigres | Sat, 3/7 - "));
        assertEquals("", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).matches("\\w+day March 14"));
        assertTrue(rows.get(5), rows.get(5).startsWith("Liga MX | Tigres vs. Águilas | Sat, 3/14 - "));
        // A program with this title must not be listed at all.
        assertFalse(rows.toString().contains("Resumen de la jornada"));

        // Tapping a program row opens a dialog titled Ver en vivo, the offer of the live app.
        tapRow(list(content()), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ver en vivo", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void leagueScheduleListsTheLeaguesGamesByDateWithFinalScores() {
        open("Deportes", "Calendario");
        List<String> rows = waitForRow("");

        assertEquals(4, rows.size());
        // The one game already played shows its score between the team codes; the games still to
        // come show the codes alone.
        assertTrue(rows.get(0), rows.get(0).endsWith(" | TIG | 0 - 3 | AGU"));
        assertTrue(rows.get(1), rows.get(1).endsWith(" | AGU | TIG"));
        assertTrue(rows.get(2), rows.get(2).endsWith(" | TIG | AGU"));
        assertTrue(rows.get(3), rows.get(3).endsWith(" | AGU | TIG"));
    }

    @Test
    public void roundScheduleOpensOnTheComingRoundAndPagesByRound() {
        open("Deportes", "Calendario de Campeones");
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("MMM d").format(day.getTime());
        day.add(Calendar.DATE, 1);
        // The coming round's only game is dated tomorrow, so the wait uses tomorrow formatted as
        // MMM d, for example Mar 8.
        List<String> rows = waitForRow(new SimpleDateFormat("MMM d").format(day.getTime()));
        Gallery rounds = (Gallery) activity.findViewById(R.id.telemundo_weekly_schedule_week_selector);

        assertEquals("[Cuartos de final, Semifinal]", rows(rounds).toString());
        // The selector opens on position 1, the Semifinal, the round with the coming game, not on
        // the quarter-final played today.
        assertEquals(1, rounds.getSelectedItemPosition());
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(" | AGU | TIG"));

        // Selecting round 0 reloads the list with today's quarter-final, whose row carries the 1 -
        // 1 score and the bracketed figures (4) and (3).
        rounds.setSelection(0);
        rows = waitForRow(today);
        assertTrue(rows.get(0), rows.get(0).endsWith(" | TIG | 1 - 1 | (4) | (3) | AGU"));
    }

    @Test
    public void teamScheduleShowsTheTeamsLeagueGamesOrAllItsGames() {
        open("Deportes", "Calendario del equipo");
        List<String> inLeague = waitForRow("");
        assertEquals(4, inLeague.size());
        // Rows read from the team's side: an away game is prefixed with @, and a played game adds
        // a result letter and its score, such as G: 0-3.
        assertTrue(inLeague.get(0), inLeague.get(0).endsWith(" | @Tigres | G: 0-3"));
        assertTrue(inLeague.get(1), inLeague.get(1).endsWith(" | Tigres"));

        // Reopening Deportes and picking the all-games row lists the team's games beyond the
        // league: six rows against the league's four.
        openMenuRow("Deportes");
        openMenuRow("Todos los partidos de Águilas");
        List<String> all = waitForRow("Feb 1");
        assertEquals(6, all.size());
        assertTrue(all.get(0), all.get(0).endsWith(" | @Tigres | E: 1-1"));
    }
}
