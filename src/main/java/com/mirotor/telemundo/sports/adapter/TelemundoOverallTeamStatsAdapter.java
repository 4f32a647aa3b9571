/*
 * Team statistics rows read from the total block of the stats.
 */
package com.mirotor.telemundo.sports.adapter;

public class TelemundoOverallTeamStatsAdapter extends TelemundoAbstractTeamStatsAdapter {
    public TelemundoOverallTeamStatsAdapter() {
        super("total");
    }
}
