package com.mirotor.telemundo.sports.scores;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.StatsUrls;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One team's games in one or several leagues, shown as the single-league scores list: sorted by
 * date, with inline ads, live stream buttons and pull-to-refresh. Only the games feed differs: the
 * team's schedule restricted to the leagues' stats ids.
 */
public class TelemundoSimpleScoresController extends TelemundoLeagueScoresViewController {
    // Not "leagueKey": the base class would then page the list by that league's schedule.
    private final static String LEAGUE_KEYS_KEY = "leagueKeys";
    private final static String TEAM_KEY_KEY = "teamKey";

    public static Fragment create(Context ctxt, List<String> leagueKeys, String teamKey) {
        Bundle bund = new Bundle();
        bund.putStringArrayList(LEAGUE_KEYS_KEY, new ArrayList<String>(leagueKeys));
        bund.putString(TEAM_KEY_KEY, teamKey);
        return Fragment.instantiate(ctxt, TelemundoSimpleScoresController.class.getName(), bund);
    }

    public static Fragment create(Context ctxt, String leagueKey, String teamKey) {
        return create(ctxt, Arrays.asList(leagueKey), teamKey);
    }

    @Override
    protected String getGamesUrl() {
        // Showton keys become stats ids, e.g. leagues "liga" and "copa" with ids 12 and 7 and team
        // id 44 give <stats>/teams/44/games?leagues=12,7.
        List<String> leagueIds = new ArrayList<String>();
        for (String leagueKey : getArguments().getStringArrayList(LEAGUE_KEYS_KEY)) {
            leagueIds.add(ShowtonGetters.getStatsLeagueId(ConfigGetters.getShowtonForKey(leagueKey)));
        }
        String teamId = ShowtonGetters.getTeamId(ConfigGetters.getShowtonForKey(getArguments().getString(TEAM_KEY_KEY)));
        return StatsUrls.getUrlForTeamSchedule(StringUtils.join(leagueIds, ","), teamId);
    }
}
