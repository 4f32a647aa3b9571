/*
 * Opens the team stats screen and checks its three tabs in turn, the first tab then Local then
 * Visitante, by the six label and value rows each shows.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** A team's stats in its league: overall, home and away tabs. */
public class TeamStatsTest extends SportsAppTest {

    @Test
    public void overallHomeAndAwayTabsShowTheTeamsLeagueStats() {
        open("Deportes", "Estadísticas del equipo");
        assertEquals(Arrays.asList("Puntos | 7", "Ganados | 2", "Empatados | 1", "Perdidos | 0", "Goles a favor | 6", "Goles en contra | 2"),
                waitForRow("Puntos | 7"));

        // Each wait is keyed on the tab's own Puntos row, so it returns once the new tab's rows
        // are shown.
        tapText("Local");
        assertEquals(Arrays.asList("Puntos | 4", "Ganados | 1", "Empatados | 1", "Perdidos | 0", "Goles a favor | 3", "Goles en contra | 2"),
                waitForRow("Puntos | 4"));

        tapText("Visitante");
        // Local and Visitante add up to the first tab: 4 + 3 = 7 points, 1 + 1 = 2 wins, 3 + 3 = 6
        // goals for, 2 + 0 = 2 against.
        assertEquals(Arrays.asList("Puntos | 3", "Ganados | 1", "Empatados | 0", "Perdidos | 0", "Goles a favor | 3", "Goles en contra | 0"),
                waitForRow("Puntos | 3"));
    }
}
