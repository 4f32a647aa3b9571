/*
 * Team statistics rows read from the home block of the stats.
 */
package com.mirotor.telemundo.sports.adapter;

public class TelemundoHomeTeamStatsAdapter extends TelemundoAbstractTeamStatsAdapter {
    public TelemundoHomeTeamStatsAdapter() {
        super("home");
    }
}
