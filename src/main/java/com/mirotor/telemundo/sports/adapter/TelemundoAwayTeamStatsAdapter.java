/*
 * Team statistics rows read from the away block of the stats.
 */
package com.mirotor.telemundo.sports.adapter;

public class TelemundoAwayTeamStatsAdapter extends TelemundoAbstractTeamStatsAdapter {
    public TelemundoAwayTeamStatsAdapter() {
        super("away");
    }
}
