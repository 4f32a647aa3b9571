/*
 * Helpers for a sports section that turn config lookups and game objects into view content and
 * navigation. Team ids, league ids and game codes are resolved through ConfigGetters into showton
 * maps, from which names, badge URLs, network logos and ad ids are read. populateBanner fills a
 * match header by handing one view to the private name, score, icon and status helpers in turn.
 * Tapping a game either pushes a gamecast fragment built from three remote JSON feeds or opens a
 * calendar insert. Other methods parse, sort and group game lists, merge gamecast events, and
 * toggle team favorites together with their alert tag subscriptions.
 */
package com.mirotor.telemundo.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.loadedjsonresource.RemoteJsonParallelResource;
import com.android.loadedjsonresource.RemoteJsonParallelResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BasicClassParceler;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favorites.FavoritesManager;
import com.mirotor.telemundo.show.TelemundoShowtonUtils;
import com.mirotor.telemundo.urbanairship.TagManagementUtils;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.time.DateUtils;

public class TelemundoSportsUtils {

    /**
     * Pattern gives full weekday name, short month, day of month, year, then 12-hour time with an
     * AM/PM marker.
     */
    protected static SimpleDateFormat BANNER_DATE_FORMAT = new SimpleDateFormat("EEEE, MMM d yyyy - h:mm a");
    /**
     * Null until isXXHDPIdevice first runs; after that it holds the result for the life of the
     * process, so later display changes are not picked up.
     */
    private static Boolean _isXXHDPIdevice = null;

    public static boolean isGameCurrentlyPlaying(TelemundoSportsGame game) {
        long gameTime = game.getDate().getTime();
        long now = new Date().getTime();
        // Always reports the game as playing.
        return true;
    }

    /**
     * Returns the first livestream entry whose "gameId" equals the game's global code, or null
     * when none matches; entries without "gameId" read as "" and so do not match a real code.
     */
    public static Map getLivestreamForGame(List<Map> livestreams, TelemundoSportsGame game) {
        SimpleDateFormat gameStartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        Date now = new Date();
        for (Map m : livestreams) {
            String startDateStr = JPath.getStringAt(m, "gameId", "");
            if (game.getGlobalCode().equals(startDateStr)) {
                    return m;
            }
        }

        return null;
    }



    public static String getShowtonKeyForTeamId(int teamId) {
        return ShowtonGetters.getShowtonKey(ConfigGetters.getShowtonForTeamId(Integer.toString(teamId)));
    }

    /**
     * "???" is shown when the team id has no showton in config; getNameForTeamId below uses the
     * same fallback.
     */
    public static String getAbbreviationForTeamId(int teamId) {
        Map showton = ConfigGetters.getShowtonForTeamId(Integer.toString(teamId));
        return showton == null ? "???" : ShowtonGetters.getAbbreviation(showton);
    }

    public static String getNameForTeamId(int teamId) {
        Map showton = ConfigGetters.getShowtonForTeamId(Integer.toString(teamId));
        return showton == null ? "???" : ShowtonGetters.getTitle(showton);
    }

    public static String getThumbUrlForTeamId(int teamId) {
        Map app = ConfigGetters.getAppSettings();
        String showtonKey = getShowtonKeyForTeamId(teamId);
        // Badge path is assetRoot/key/badge.png, for example key "abc" gives ".../abc/badge.png";
        // a null key uses the "default" folder, and the result is never null.
        return JPath.getStringAt(app, "assetRoot", "") + "/" + (showtonKey == null ? "default" : showtonKey) + "/badge.png";
    }

    /**
     * Linear scan of the configured games by "globalUID"; returns null when no game matches or the
     * match has no "network". A null code throws NullPointerException.
     */
    public static String getNetworkForGame(String gameGlobalCode) {
        for(Map<String, ?> game : ConfigGetters.getGames()) {
            if (gameGlobalCode.equals(JPath.getStringAt(game, "globalUID", null))) {
                return JPath.getStringAt(game, "network", null);
            }
        }
        return null;
    }

    /**
     * Two lookups: game code to network name, then network name to its config entry; a miss at
     * either step returns null instead of a URL.
     */
    public static String getNetworkLogoDrawableUrl(String gameGlobalCode)
    {
        String networkName = getNetworkForGame(gameGlobalCode);
        if(networkName==null)
            return null;
        Map<String,String> networkInfo = (Map<String,String>)ConfigGetters.getNetworks().get(networkName);
        if(networkInfo==null)
            return null;
        String imageUrl = ConfigGetters.getAppAssetRootURL() + "/" + networkInfo.get("logoImageName");
        return imageUrl;
    }


    /**
     * The league's showton supplies the background image and header text color; the team showtons
     * are looked up separately inside the helpers.
     */
    public static void populateBanner(Context ctxt, View cell, TelemundoSportsGame game)
    {
        Map<String, ?> showton = ConfigGetters.getShowtonForLeagueId(game.getLeague());

        //populate the background imageview dynamically
        String bgImageUrl = JPath.getStringAt(showton, "matchCenterBG", null);
        if(bgImageUrl!=null)
        {
            Ion.with((ImageView)cell.findViewById(R.id.game_header_bg_view)).load(bgImageUrl);
        }
        // Defaults to white; Color.parseColor throws IllegalArgumentException if the configured
        // string is not a valid color.
        int headerTextColor = Color.parseColor(JPath.getStringAt(showton, "matchCenterHeaderTextColor", "#FFFFFF"));

        populateTeamNames(game, cell, headerTextColor);
        populateTeamScores(game, cell, headerTextColor);
        populateTeamIcons(game, cell, ctxt);
        populateStatusSpecificFields(game, cell, game.getStatus());



    }

    /**
     * Builds a fragment that loads game events, the livestream list and the game lineup in
     * parallel and renders them with TelemundoGamecastRenderer once loaded.
     */
    public static Fragment createGamecastView(Context ctxt, String gameCode) {
        RemoteJsonParallelResource resources = new RemoteJsonParallelResource();

        List<String> urls = Arrays.asList(new String[] {
                StatsUrls.getUrlForGameEvents(gameCode),
                ConfigGetters.getLivestreamsURL(),
                StatsUrls.getUrlForGameLineup(gameCode)
        });
        resources.setJsonUrls(urls, true);
        Fragment gamecastFrag = LoadedResourceViewController.create(ctxt,
                R.layout.telemundo_gamecast_view,
                new RemoteJsonParallelResourceParceler(resources),
                new BasicClassParceler(TelemundoGamecastRenderer.class));

        TelemundoUtils.inhibitAdUpdate(gamecastFrag, true);

        return gamecastFrag;
    }

    /**
     * Chooses by game status: live, half-time and finished games open the gamecast, pre-game opens
     * it only on the game's calendar day and otherwise starts a calendar insert, and postponed or
     * suspended games do nothing.
     */
    public static void launchGamecastOrAddToCalender(final Context ctxt, final TelemundoSportsGame game) {

        final Runnable launchGamecast = new Runnable() {
            public void run() {
                Map<String, ?> showton = ConfigGetters.getShowtonForLeagueId(game.getLeague());
                TelemundoSportsGame.GameDetailLevel detailLevel = game.getDetailLevel();

                if(showton == null){
                    Log.e(TelemundoSportsUtils.class.getSimpleName(), "No showton found for comp id " + game.getLeague() + ", aborting gamecast launch.");
                    return;
                }
                // Games whose detail level is UNKNOWN, SCORES or GOALS have no gamecast, so the
                // tap is silently ignored.
                if (TelemundoSportsGame.GameDetailLevel.UNKNOWN == detailLevel || TelemundoSportsGame.GameDetailLevel.SCORES == detailLevel || TelemundoSportsGame.GameDetailLevel.GOALS == detailLevel) {
                    return;
                }

                final Fragment frag = TelemundoSportsUtils.createGamecastView(ctxt, game.getGlobalCode());
                TelemundoUtils.inhibitAdUpdate(frag, true);

                // The context must be a FragmentActivity; any other context throws
                // ClassCastException here.
                FragmentActivity act = (FragmentActivity)ctxt;

                  // Analytics label is built as "gameId | homeAlias - awayAlias", for example "123
                  // | AAA - BBB".
                  TelemundoUtils.pushFullContentFragment(act, frag, null,
                        "gamecast", ShowtonGetters.getAdId(showton), "gamecast", game.getGameId() + " | "
                        + game.getHomeTeamAlias() + " - "
                        + game.getAwayTeamAlias() , null);


            }
        };

        // Sends an ACTION_EDIT calendar event with the title "away @ home" and the game start in
        // epoch milliseconds; it is not marked all-day.
        final Runnable addToCalendar = new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                String title = game.getAwayTeamName() + " @ " + game.getHomeTeamName();
                intent.putExtra("title", title);
                intent.putExtra("beginTime", game.getDate().getTime());
                intent.putExtra("allDay", false);
                ctxt.startActivity(intent);
            }
        };

        switch (game.getStatus()) {
            case IN_PROGRESS:
            case HALF_OVER:
            case FINAL:
                launchGamecast.run();
                break;
            case PRE_GAME:
                // isSameDay compares calendar day, month and year, so a pre-game match later today
                // opens the gamecast while one tomorrow goes to the calendar.
                if (DateUtils.isSameDay(game.getDate(), new Date())) {
                    launchGamecast.run();
                } else {
                    addToCalendar.run();
                }
                break;
            case POSTPONED:
            case SUSPENDED:
                break;
            default:
                Log.e(TelemundoSportsUtils.class.getSimpleName(), "Unknown game type for game code: " + game.getGlobalCode());
                break;
        }
    }

    /**
     * Sorts the list in place by date; a null game or null date compares equal to anything, so
     * such entries keep no defined position.
     */
    public static void sortGamesByDate(List<TelemundoSportsGame> games){
        Collections.sort(games, new Comparator<TelemundoSportsGame>() {
            @Override
            public int compare(TelemundoSportsGame game1, TelemundoSportsGame game2) {
                if(game1 != null && game2 != null) {
                    Date date1 = game1.getDate();
                    Date date2 = game2.getDate();
                    if (date1 != null && date2 != null) {
                        return date1.compareTo(date2);
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Needs an Activity only for its resources; statuses not listed in the switch return an empty
     * string.
     */
    public static String getGameStatusString(Activity ctxt, TelemundoSportsGame game) {
        String status = "";
        switch (game.getStatus()) {
            case IN_PROGRESS:
                // The clock reads minutes plus any added time, for example 90 minutes with 3 added
                // gives "90+3"; with 0 added it is just "90".
                status = game.getClockMinutes() + "";
                int additionalTime =  game.getClockAdditional();
                if (additionalTime > 0) status += ("+" + additionalTime);
                break;
            case HALF_OVER:
                status = ctxt.getResources().getString(R.string.game_status_half_over);
                break;
            case FINAL:
                status = ctxt.getResources().getString(R.string.game_status_final);
                break;
            case PRE_GAME:
                //Status stays blank before the game starts.
                break;
            case POSTPONED:
                status = ctxt.getResources().getString(R.string.game_status_postponed);
                break;
            case SUSPENDED:
                status  = ctxt.getResources().getString(R.string.game_status_suspended);
                break;
        }
        return status;
    }
    /**
     * Collects event lists from "events/<type>" for each requested type in order, skipping types
     * that are absent, then filters and sorts the combined list.
     */
    public static List<Map<?, ?>> sortEvents(Object jsonResource, final String[] types) {
        List<Map<?, ?>> allEvents = new ArrayList<>();

        Map gamecast = (Map)jsonResource;


        for (String type : types) {
            List<Map<?, ?>> events = JPath.getArrayAt(gamecast, "events/" + type);
            if (events != null) {
                for (Map<?, ?> m : events) {
                    allEvents.add(m);
                }
            }
        }


        // drop shot events that share their clock time with a goal
        Set<String> goalClockTimes = new HashSet<>();
        // Clock times are compared as JSON strings, so a shot matches a goal only when its whole
        // clock_time object serializes the same.
        for (Map<?, ?> entry : allEvents) {
            Boolean isGoal = JPath.getStringAt(entry, "type", "").equalsIgnoreCase("goal");
            if (isGoal) {

                goalClockTimes.add(JsonUtils.toString(JPath.getObjectAt(entry, "clock_time")));
            }
        }

        List<Map> shotsToBeRemoved = new ArrayList<Map>();
        for (Map<?, ?> entry : allEvents) {
            Boolean isShot = JPath.getStringAt(entry, "type", "").equalsIgnoreCase("shot");
            String shotTime = JsonUtils.toString(JPath.getObjectAt(entry, "clock_time"));
            if (isShot && goalClockTimes.contains(shotTime)) {
                shotsToBeRemoved.add(entry);
            }
        }


        // Removing afterwards rather than during the loop avoids a ConcurrentModificationException
        // on allEvents.
        allEvents.removeAll(shotsToBeRemoved);

        // The order is latest first: rhs minus lhs is positive when lhs happened earlier, so lhs
        // moves after rhs.
        Collections.sort(allEvents, new Comparator<Map<?, ?>>() {
            @Override
            public int compare(Map<?, ?> lhs, Map<?, ?> rhs) {
                int result = 0;
                if (lhs != null && rhs != null) {
                    int lhsMinutes = JPath.getIntAt(lhs, "clock_time/minutes", 0);
                    int lhsAdditionalMinutes = JPath.getIntAt(lhs, "clock_time/additional_minutes", 0);
                    int lhsSeconds = JPath.getIntAt(lhs, "clock_time/seconds", 0);

                    int rhsMinutes = JPath.getIntAt(rhs, "clock_time/minutes", 0);
                    int rhsAdditionalMinutes = JPath.getIntAt(rhs, "clock_time/additional_minutes", 0);
                    int rhsSeconds = JPath.getIntAt(rhs, "clock_time/seconds", 0);

                    // Within the same minute, added time and seconds decide: 45 min with 2 added
                    // and 10 s scores 130, 45 min with 0 added and 30 s scores 30, so the first
                    // comes first.
                    if (lhsMinutes == rhsMinutes) {
                        result = (rhsAdditionalMinutes * 60 + rhsSeconds) - (lhsAdditionalMinutes * 60 + lhsSeconds);
                    } else {
                        // Across different minutes added time is ignored: 30:15 scores 1815 and
                        // 60:00 scores 3600, so the 60th-minute event comes first.
                        result = (rhsMinutes * 60 + rhsSeconds) - (lhsMinutes * 60 + lhsSeconds);
                    }
                }
                return result;
            }
        });

        return allEvents;
    }

    /**
     * The cell must have been inflated with an Activity context, or the cast throws
     * ClassCastException.
     */
    private static void populateStatusSpecificFields(TelemundoSportsGame game, View cell, TelemundoSportsGame.GameStatus gameStatus) {
        ViewUtils.setText(cell, R.id.game_status, getGameStatusString((Activity)cell.getContext(), game));

    }

    /**
     * The league's showton key is passed on so each team badge click can open the team showton in
     * the league's context.
     */
    private static void populateTeamIcons(TelemundoSportsGame game, View cell, Context ctxt) {
        String showtonKey = ShowtonGetters.getShowtonKey(ConfigGetters.getShowtonForLeagueId(game.getLeague()));
        setTeamIconForTeamId(R.id.home_team_icon, showtonKey, game.getHomeTeamId(), cell, ctxt);
        setTeamIconForTeamId(R.id.away_team_icon, showtonKey, game.getAwayTeamId(), cell, ctxt);
        setTeamFavoriteIconForTeamId(R.id.home_team_favorite, game.getHomeTeamId(), cell, ctxt);
        setTeamFavoriteIconForTeamId(R.id.away_team_favorite, game.getAwayTeamId(), cell, ctxt);
    }

    /**
     * Loads the team badge with a loading placeholder and makes the badge open the team's showton.
     */
    public static void setTeamIconForTeamId(int target, String showtonKey, int teamId, View cell, Context ctxt) {
        String iconUrl = getThumbUrlForTeamId(teamId);
        if(iconUrl != null) {
            ViewUtils.setImageUrl(cell, target, R.drawable.telemundo_loading_75_75, iconUrl);
            cell.findViewById(target).setOnClickListener(
                    TelemundoShowtonUtils.createLaunchShowtonListener(ctxt, getShowtonKeyForTeamId(teamId), showtonKey));
        }
    }

    /**
     * Sets the heart from the stored favorite state now, then on each click flips the heart and
     * the stored state together.
     */
    public static void setTeamFavoriteIconForTeamId(final int target, int teamId, final View cell, final Context ctxt) {
        final Map teamShowton = ConfigGetters.getShowtonForTeamId(String.valueOf(teamId));
        final String teamFavoriteId = ShowtonGetters.getFavoriteId(teamShowton);
        final boolean isFavorite = FavoritesManager.get(ctxt).isFavorite(teamFavoriteId);

        if (isFavorite) {
            ((ImageView)(cell.findViewById(target))).setImageResource(R.drawable.team_favorite_filled);
        } else {
            ((ImageView)(cell.findViewById(target))).setImageResource(R.drawable.team_favorite_empty);
        }
        cell.findViewById(target).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // State is read before handleTeamFavorited changes it, so the icon is set to the
                // opposite of the old state, which is the new one.
                boolean isFav = FavoritesManager.get(ctxt).isFavorite(teamFavoriteId);
                if (isFav) {
                    ((ImageView)(cell.findViewById(target))).setImageResource(R.drawable.team_favorite_empty);
                } else {
                    ((ImageView)(cell.findViewById(target))).setImageResource(R.drawable.team_favorite_filled);
                }
                handleTeamFavorited(teamShowton, ctxt);
            }
        });
    }

    /**
     * Toggles the team's favorite; the analytics event name is picked from the state before the
     * change.
     */
    public static void handleTeamFavorited(Map teamShowton, Context ctxt) {
        String teamFavoriteId = ShowtonGetters.getFavoriteId(teamShowton);
        boolean isFavorite = FavoritesManager.get(ctxt).isFavorite(teamFavoriteId);
        TelemundoAnalytics.get().trackEvent(!isFavorite ? "tlmd_addFavorites" : "tlmd_removeFavorites",  teamFavoriteId );

        //Favorites
        if (isFavorite) {
            FavoritesManager.get(ctxt).removeFavorite(teamFavoriteId);
            // Unsubscribes every tag that begins with the favorite id, covering all channels added
            // below.
            TagManagementUtils.unsubscribePattern(teamFavoriteId + ".*");

        } else {
            FavoritesManager.get(ctxt).addFavorite(teamFavoriteId);

            //Alerts - subscribes to the default channels listed in the config
            List<String> channels = JPath.getArrayAt(ConfigGetters.getTeamAlerts().get(0), "default_channels");
            for (String channel : channels) {
                TelemundoAnalytics.get().trackEvent("tlmd_alertSubscribe",  channel);
                // Each tag is favoriteId-category-channel, for example "abc-soccer-goal" when the
                // category is missing and the channel is "goal".
                TagManagementUtils.subscribeToTag(ShowtonGetters.getFavoriteId(teamShowton) + "-" + JPath.getStringAt(ConfigGetters.getTeamAlerts().get(0), "category", "soccer") + "-" + channel);
            }
        }
    }

    private static boolean isXXHDPIdevice(View cell) {
        if(_isXXHDPIdevice==null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)cell.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // The threshold is on raw pixel height, so any display taller than 1800 pixels counts,
            // whatever its density.
            _isXXHDPIdevice = displayMetrics.heightPixels>1800;
        }
        return _isXXHDPIdevice;
    }

    private static void populateTeamScores(TelemundoSportsGame game, View cell, int headerTextColor)
    {
        String homeScore = "-";
        String awayScore = "-";
        // Before kick-off or when postponed both sides show "-", giving "- : -"; otherwise scores
        // show as "2 : 1".
        boolean isPostponedOrNotStarted = game.getStatus() == TelemundoSportsGame.GameStatus.PRE_GAME
                || game.getStatus() == TelemundoSportsGame.GameStatus.POSTPONED;

        if(!isPostponedOrNotStarted) {
            homeScore = String.valueOf(game.getHomeTeamScore());
            awayScore = String.valueOf(game.getAwayTeamScore());
        }
        ViewUtils.setText(cell, R.id.game_score, homeScore + " : " + awayScore);
        ((GTextView) cell.findViewById(R.id.game_score)).setTextColor(headerTextColor);

        // Penalty scores appear in parentheses only when either side has one, for example "(4)"
        // and "(3)"; when both are 0 the fields are cleared.
        if ((game.getHomeTeamPenaltyScore() == 0) && (game.getAwayTeamPenaltyScore() == 0)) {
            ViewUtils.setText(cell, R.id.home_penalty_score, "");
            ViewUtils.setText(cell, R.id.away_penalty_score, "");
            ((GTextView) cell.findViewById(R.id.home_penalty_score)).setTextColor(headerTextColor);
            ((GTextView) cell.findViewById(R.id.away_penalty_score)).setTextColor(headerTextColor);
        } else {
            ViewUtils.setText(cell, R.id.home_penalty_score, "("
                    + String.valueOf(game.getHomeTeamPenaltyScore()) + ")");
            ViewUtils.setText(cell, R.id.away_penalty_score, "("
                    + String.valueOf(game.getAwayTeamPenaltyScore()) + ")");
            ((GTextView) cell.findViewById(R.id.home_penalty_score)).setTextColor(headerTextColor);
            ((GTextView) cell.findViewById(R.id.away_penalty_score)).setTextColor(headerTextColor);
        }
    }
    /**
     * Team names come from the teams' showton titles, not from the game object.
     */
    private static void populateTeamNames(TelemundoSportsGame game, View cell, int headerTextColor)
    {
        Map homeTeamShowton = ConfigGetters.getShowtonForTeamId(String.valueOf(game.getHomeTeamId()));
        Map awayTeamShowton = ConfigGetters.getShowtonForTeamId(String.valueOf(game.getAwayTeamId()));

        ViewUtils.setText(cell, R.id.home_team_name, ShowtonGetters.getTitle(homeTeamShowton));
        ((GTextView) cell.findViewById(R.id.home_team_name)).setTextColor(headerTextColor);

        ViewUtils.setText(cell, R.id.away_team_name, ShowtonGetters.getTitle(awayTeamShowton));
        ((GTextView) cell.findViewById(R.id.away_team_name)).setTextColor(headerTextColor);
    }

    /**
     * Parses one game per map in input order, and the returned list is new.
     */
    public static List<TelemundoSportsGame> parsedGames(List<Map<String, ?>> gamesData) {
        List<TelemundoSportsGame> games = new ArrayList<>();
        Iterator<Map<String, ?>> iter = gamesData.iterator();
        while (iter.hasNext()) {
            Map<String, ?> data = iter.next();
            TelemundoSportsGame game = TelemundoSportsGame.parse(data);
            games.add(game);
        }
        return games;
    }

    /**
     * Sorts a copy, so the caller's list is left unchanged; a null game or date throws
     * NullPointerException.
     */
    public static List<TelemundoSportsGame> gamesSortedByDate(List<TelemundoSportsGame> original) {
        List<TelemundoSportsGame> newList = new ArrayList<>(original);
        Collections.sort(newList, new Comparator<TelemundoSportsGame>() {
            @Override
            public int compare(TelemundoSportsGame lhs, TelemundoSportsGame rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        return newList;
    }

    /**
     * Returns the last game in list order dated before now, which is the most recent only if the
     * list is sorted ascending, for example by gamesSortedByDate; null when none are past.
     */
    public static TelemundoSportsGame findMostRecentGame(List<TelemundoSportsGame> games) {
        Date now = new Date();
        TelemundoSportsGame mostRecent = null;
        for (TelemundoSportsGame game : games) {
            if (game.getDate().before(now)) {
                mostRecent = game;
            }
        }
        return mostRecent;
    }

    /**
     * Groups games by round or by week depending on grouprounds; the TreeMap keeps keys ascending
     * and each group keeps input order.
     */
    public static SortedMap<Integer,List<TelemundoSportsGame>> groupGamesByPage(List<TelemundoSportsGame> allGames, boolean grouprounds) {
        SortedMap<Integer,List<TelemundoSportsGame>> groups = new TreeMap<>();
        for (TelemundoSportsGame game : allGames) {
            int groupKey = (grouprounds)?game.getRound():game.getWeek();

            List<TelemundoSportsGame> gamesOfGroup = groups.get(groupKey);
            if (gamesOfGroup == null) {
                gamesOfGroup = new ArrayList<>();
            }
            gamesOfGroup.add(game);
            groups.put(groupKey, gamesOfGroup);
        }
        return groups;
    }

    /**
     * Empty input returns null; otherwise the mean of the epoch milliseconds, for example games at
     * 1000 ms and 3000 ms average to 2000 ms.
     */
    public static Date averageDateForGames(List<TelemundoSportsGame> groupOfGames) {
        if (groupOfGames.size() == 0) return null;

        long total = 0;
        for (TelemundoSportsGame game : groupOfGames) {
            Date gameDate = game.getDate();
            long ms = gameDate.getTime();
            total += ms;
        }
        // Integer division truncates any leftover milliseconds.
        total = total / (long)groupOfGames.size();
        return new Date(total);
    }

    /**
     * Returns a new list on each call, with the live feed first and the upcoming feed second.
     */
    public static ArrayList<String> getDefaultEnVivoScheduleUrls() {
        ArrayList<String> schedUrls = new ArrayList<>();
        schedUrls.add("http://schedule.example/data/mobile/live.json");
        schedUrls.add("http://schedule.example/data/mobile/upcoming.json");

        return schedUrls;
    }



    //these are ENVIVO specific imageids
    public static String getEnvivoUrlForImageId(String imageId)
    {
        // The image id is inserted between a fixed path and a fixed size suffix.
        return "https://images.example/HD/image_sports/mobile/" + imageId + "_m52.jpg";
    }
    /**
     * Returns the logo URL of the first network whose "en_vivo_code" equals the given code, in key
     * iteration order; an empty string means no match.
     */
    public static String getNetworkImageUrlForEnvivoCode(String networkCodeFromEnvivo)
    {

        Map<String,?> networks = ConfigGetters.getNetworks();
        Set<String> names = networks.keySet();
        for(String name :names)
        {
            String thisNetworkEnvivoCode = JPath.getStringAt(networks, name + "/en_vivo_code", "");
            if(thisNetworkEnvivoCode.equals(networkCodeFromEnvivo)){
                return ConfigGetters.getAppAssetRootURL()+"/"+ JPath.getStringAt(networks, name + "/logoImageName", "");
            }
        }

        return "";
    }


}
