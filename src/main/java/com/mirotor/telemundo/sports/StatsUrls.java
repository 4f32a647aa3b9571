/*
 * Builds request URLs for the sports stats service by appending paths and query parameters to a
 * base URL taken from configuration. The methods are independent static helpers and keep no state
 * other than BASE_URL.
 */
package com.mirotor.telemundo.sports;

import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StatsUrls
{
    /**
     * Read from configuration once, when the class is initialised, so changing the configuration
     * afterwards does not alter URLs built later.
     */
    static public String BASE_URL = ConfigGetters.getSportsStatsBaseUrl();

    /**
     * A null league returns null instead of a URL.
     */
    static public String getUrlForLeague (String league)
    {
        if (league == null)
            return null;
        return BASE_URL + "/games?leagues=" + league;
    }

    /**
     * A null or empty list returns null; otherwise the leagues are joined with commas, so a list
     * of two leagues gives "leagues=a,b".
     */
    static public String getUrlForLeagues (List<String> leagues)
    {
        if (leagues == null || leagues.size() == 0)
            return null;
        return BASE_URL + "/games?leagues=" + StringUtils.join(leagues.toArray(), ",");
    }

    static public String getUrlForLeagueSchedule (String league)
    {
        return BASE_URL + "/games?leagues=" + league;
    }

    static public String getUrlForTeamSchedule (String teamID)
    {
        return BASE_URL + "/teams/" + teamID + "/games";
    }

    static public String getUrlForTeamSchedule (String league, String teamID)
    {
        return BASE_URL + "/teams/" + teamID + "/games?leagues=" + league;
    }

    static public String getUrlForLeagueScheduleWeek(String league, int week)
    {
        return BASE_URL + "/games?leagues=" + league + "&week=" + week;
    }

    static public String getUrlForGame(String game)
    {
        return BASE_URL + "/games/" + game;
    }

    static public String getUrlForGameLineup(String game)
    {
        return BASE_URL + "/games/" + game + "/lineup";
    }

    static public String getUrlForGameShots(String game)
    {
        return BASE_URL + "/games/" + game + "/shots";
    }

    static public String getUrlForGameEvents(String game)
    {
        return BASE_URL + "/games/" + game + "?include=events";
    }

    static public String getUrlForTeams()
    {
        return BASE_URL + "/teams";
    }

    static public String getUrlForTeamsInLeague(String league)
    {
        return BASE_URL + "/teams?leagues=" + league;
    }

    /**
     * Builds a window covering one local calendar day, from midnight in the device's default zone
     * to the next midnight. Both bounds are given in epoch seconds, so the window always spans
     * 86400 seconds except on days with a daylight-saving shift.
     */
    static public String getUrlForGamesOnDay (List<String> leagues, Date date)
    {
        Calendar cal = Calendar.getInstance();

        // Set to first instance of specified day
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Get the day's timestamp
        String startDate = String.valueOf(cal.getTimeInMillis() / 1000);

        // Move to next day
        cal.add(Calendar.DATE, 1);
        // Get the endDate
        String endDate = String.valueOf(cal.getTimeInMillis() / 1000);

        // Joins the leagues with commas; an empty list leaves the leagues parameter blank.
        String leaguesStr = "";
        for (String league : leagues)
        {
            if (!leaguesStr.equals(""))
                leaguesStr += ",";
            leaguesStr += league;
        }

        return BASE_URL + "/games?leagues=" + leaguesStr + "&start_epoch=" + startDate + "&end_epoch=" + endDate;
    }

    /**
     * With a single team, the team is appended to the caller's own list so the path names it
     * twice. The list is changed in place and keeps the extra entry after the call.
     */
    static public String getUrlForLeagueLatestNext (List<String> teams)
    {
        if (teams.size() == 1)
        {
            teams.add(teams.get(0));
        }

        return BASE_URL + "/teams/" + StringUtils.join(teams, ",") + "/leaguegames/latest,next";
    }

    static public String getUrlForLatestNext (List<String> teams)
    {
        if (teams.size() == 1)
        {
            teams.add(teams.get(0));
        }

        return BASE_URL + "/teams/" + StringUtils.join(teams, ",") + "/games/latest,next";
    }


    /**
     * Each key is turned into a stats league id through its showton configuration before joining.
     * Unlike getUrlForGamesOnDay, the epoch bounds here are in milliseconds, taken directly from
     * Date.getTime.
     */
    static public String getUrlForCalendarGames (List<String> leagueShowProviderKey, Date startDate, Date endDate)
    {
        String leagues = "";

        for (String key : leagueShowProviderKey)
        {
            Map showton = ConfigGetters.getShowtonForKey(key);
            if (!leagues.equals(""))
                leagues += ",";
            leagues += ShowtonGetters.getStatsLeagueId(showton);
        }

        return BASE_URL + "/calendar_games?leagues=" + leagues + "&startEpoch=" + startDate.getTime() + "&endEpoch=" + endDate.getTime();
    }
}
