/*
 * Holds the basic facts of one game: season, ids, league, date, status, both teams' scores and
 * identity, match clock, round and week. The static parse method builds an instance from a nested
 * map, reading each value through JPath with slash-separated paths such as "home/team/alias" and
 * filling the fields through the setters. Numeric status and detail codes become enum constants
 * through the fromInt lookups. Date and team-id conversion failures are logged and leave those
 * fields at their defaults instead of aborting the parse. All other members are plain accessors
 * with no validation.
 */
package com.mirotor.telemundo.sports;

import android.util.Log;

import com.mirotor.android.utils.JPath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Object representing basic game information.
 */
public class TelemundoSportsGame {
    /**
     * Declaration order is part of the wire format, because fromInt maps code 1 to the first
     * constant, so reordering or inserting constants changes how incoming codes decode.
     */
    public enum GameStatus {
        PRE_GAME,
        IN_PROGRESS,
        HALF_OVER,
        FINAL,
        POSTPONED,
        SUSPENDED,
        UNKNOWN;

        /**
         * Maps a 1-based code to the constant at index val - 1, so 1 gives PRE_GAME and 4 gives
         * FINAL. Zero, negatives and anything above the constant count (for example 8) fall back
         * to UNKNOWN; the code 7 also yields UNKNOWN because it is the last constant.
         */
        public static GameStatus fromInt(int val) {
            GameStatus[] all = GameStatus.values();
            if (val <= 0 || val > all.length) {
                return UNKNOWN;
            }
            else {
                return all[val - 1];
            }
        }
    }

    protected String season;
    protected String gameId;
    protected int gameType;
    protected String league;
    protected String globalCode;
    protected Date date;
    /**
     * parse always sets this to a non-null constant, but an instance built with the no-argument
     * constructor leaves it null until setStatus is called.
     */
    protected GameStatus status;
    protected String homeTeamAlias;
    protected String homeTeamName;
    /**
     * Stays 0 when parse finds the team id missing or not a plain integer, so 0 can mean either
     * "unset" or a real id of 0.
     */
    protected int homeTeamId;
    protected int homeTeamScore;
    protected int homeTeamPenaltyScore;
    protected String awayTeamAlias;
    protected String awayTeamName;
    protected int awayTeamId;
    protected int awayTeamScore;
    protected int awayTeamPenaltyScore;
    protected int round;
    protected int week;
    protected int clockMinutes;
    protected int clockSeconds;
    protected int clockAdditional;
    protected GameDetailLevel detailLevel;

    /**
     * One formatter shared by every parse call; the trailing z expects a general time-zone
     * designator after the seconds, so strings in other layouts fail and leave the date null.
     */
    protected static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getGlobalCode() {
        return globalCode;
    }

    public void setGlobalCode(String globalCode) {
        this.globalCode = globalCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public GameStatus getStatus() {
        return status;
    }

    public void setStatus(GameStatus status) {
        this.status = status;
    }

    public GameDetailLevel getDetailLevel() {
        return detailLevel;
    }

    public void setDetailLevel(GameDetailLevel detailLevel) {
        this.detailLevel = detailLevel;
    }

    public String getHomeTeamAlias() {
        return homeTeamAlias;
    }

    public void setHomeTeamAlias(String homeTeamAlias) {
        this.homeTeamAlias = homeTeamAlias;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public int getHomeTeamId() {
        return homeTeamId;
    }

    public void setHomeTeamId(int homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public void setHomeTeamScore(int homeTeamScore) {
        this.homeTeamScore = homeTeamScore;
    }

    public int getHomeTeamPenaltyScore() {
        return homeTeamPenaltyScore;
    }

    public void setHomeTeamPenaltyScore(int homeTeamPenaltyScore) {
        this.homeTeamPenaltyScore = homeTeamPenaltyScore;
    }

    public String getAwayTeamAlias() {
        return awayTeamAlias;
    }

    public void setAwayTeamAlias(String awayTeamAlias) {
        this.awayTeamAlias = awayTeamAlias;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    public int getAwayTeamId() {
        return awayTeamId;
    }

    public void setAwayTeamId(int awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }

    public int getAwayTeamPenaltyScore() {
        return awayTeamPenaltyScore;
    }

    public void setAwayTeamPenaltyScore(int awayTeamPenaltyScore) {
        this.awayTeamPenaltyScore = awayTeamPenaltyScore;
    }

    public void setAwayTeamScore(int awayTeamScore) {
        this.awayTeamScore = awayTeamScore;
    }

    public int getClockMinutes() {
        return clockMinutes;
    }

    public void setClockMinutes(int clockMinutes) {
        this.clockMinutes = clockMinutes;
    }

    public int getClockSeconds() {
        return clockSeconds;
    }

    public void setClockSeconds(int clockSeconds) {
        this.clockSeconds = clockSeconds;
    }

    public int getClockAdditional() {
        return clockAdditional;
    }

    public void setClockAdditional(int clockAdditional) {
        this.clockAdditional = clockAdditional;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * Returns null for a null map; otherwise returns a new instance even when every key is absent,
     * in which case strings are null (except season), numbers are 0 and enums come from the
     * defaults below.
     */
    public static TelemundoSportsGame parse(Map<?, ?> input) {
        TelemundoSportsGame result;
        if (input == null) {
            result = null;
        }
        else {
            result = new TelemundoSportsGame();
            result.setSeason(JPath.getStringAt(input, "season", "2015"));
            result.setGameId(JPath.getStringAt(input, "game_id", null));
            result.setGameType(JPath.getIntAt(input, "game_type", 0));
            result.setGlobalCode(JPath.getStringAt(input, "global_code", null));
            result.setLeague(JPath.getStringAt(input, "league", null));
            // A missing status defaults to code 1, which decodes as PRE_GAME, whereas an explicit
            // 0 or out-of-range code decodes as UNKNOWN.
            result.setStatus(GameStatus.fromInt(JPath.getIntAt(input, "status", 1)));
            // A missing detail level defaults to 0, which fromInt turns into UNKNOWN.
            result.setDetailLevel(GameDetailLevel.fromInt(JPath.getIntAt(input, "detail_level", 0)));
            String dateString = JPath.getStringAt(input, "date", null);
            // The date is optional: when the key is absent the field stays null, and when the text
            // does not match DATE_FORMAT the ParseException is logged and parsing continues with
            // the remaining fields.
            if (dateString != null) {
                try {
                    result.setDate(DATE_FORMAT.parse(dateString));
                }
                catch (ParseException pex) {
                    Log.e("TelemundoSportsGame", "Error parsing date", pex);
                }
            }

            result.setHomeTeamScore(JPath.getIntAt(input, "home/score", 0));
            result.setHomeTeamPenaltyScore(JPath.getIntAt(input, "home/penalty_score", 0));
            result.setHomeTeamAlias(JPath.getStringAt(input, "home/team/alias", null));
            result.setHomeTeamName(JPath.getStringAt(input, "home/team/display_name", null));
            // The id is read as a string and converted here, so a missing key passes null to
            // Integer.parseInt, which throws NumberFormatException; the catch below therefore
            // covers both missing and non-numeric ids and leaves homeTeamId at 0.
            String homeTeamId = JPath.getStringAt(input, "home/team/team_id", null);
            try {
                result.setHomeTeamId(Integer.parseInt(homeTeamId));
            }
            catch (NumberFormatException nex) {
                Log.e("TelemundoSportsGame", "Error parsing home/team/team_id", nex);
            }

            // The source map calls the away side "visiting", so these paths feed the awayTeam
            // fields with the same defaults and id handling as the home block.
            result.setAwayTeamScore(JPath.getIntAt(input, "visiting/score", 0));
            result.setAwayTeamPenaltyScore(JPath.getIntAt(input, "visiting/penalty_score", 0));
            result.setAwayTeamAlias(JPath.getStringAt(input, "visiting/team/alias", null));
            result.setAwayTeamName(JPath.getStringAt(input, "visiting/team/display_name", null));
            String visitingTeamId = JPath.getStringAt(input, "visiting/team/team_id", null);
            try {
                result.setAwayTeamId(Integer.parseInt(visitingTeamId));
            }
            catch (NumberFormatException nex) {
                Log.e("TelemundoSportsGame", "Error parsing visiting/team/team_id", nex);
            }

            // Clock parts are stored separately without normalisation, so a minutes value of 45
            // with additional_minutes 3 is kept as 45 and 3 rather than combined.
            result.setClockMinutes(JPath.getIntAt(input, "clock_time/minutes", 0));
            result.setClockSeconds(JPath.getIntAt(input, "clock_time/seconds", 0));
            result.setClockAdditional(JPath.getIntAt(input, "clock_time/additional_minutes", 0));

            result.setRound(JPath.getIntAt(input, "round_number", 0));
            result.setWeek(JPath.getIntAt(input, "week", 0));
        }
        return result;
    }

    /**
     * Uses the same 1-based decoding as GameStatus, so declaration order again determines meaning.
     */
    public enum GameDetailLevel {
        ALL_EVENTS_AND_POSITIONS,
        ALL_EVENTS,
        KEY_EVENTS,
        LINEUPS_GOALS_CARDS,
        GOALS,
        SCORES,
        UNKNOWN;

        /**
         * For example 1 gives ALL_EVENTS_AND_POSITIONS and 6 gives SCORES; 0, negatives and values
         * above 7 give UNKNOWN, as does 7 itself.
         */
        public static GameDetailLevel fromInt(int val) {
            GameDetailLevel[] all = GameDetailLevel.values();
            if (val <= 0 || val > all.length) {
                return UNKNOWN;
            }
            else {
                return all[val - 1];
            }
        }
    }
}
