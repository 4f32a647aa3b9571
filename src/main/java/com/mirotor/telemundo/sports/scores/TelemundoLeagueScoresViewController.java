/*
 * Shows one league's scores as a fragment. createModel loads two JSON feeds in a fixed order:
 * games first, livestreams second. createModelView turns the loaded pair into either a single
 * date-sorted list or a pager of lists keyed by week or round. Livestreams are cut down to those
 * live at build time and passed to every score cell. The league config's pagedSchedule flag picks
 * the layout; for the single list, listId becomes 1 so the list carries that id and
 * presentLoadedView can later find it and scroll to the last final game.
 */
package com.mirotor.telemundo.sports.scores;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.modelviewcontroller.CompositeModel;
import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.StatsUrls;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TelemundoLeagueScoresViewController extends ModelViewController {
    /**
     * Arguments key under which create stores the league key that getLeagueKey reads back.
     */
    private final static String LEAGUE_KEY_KEY = "leagueKey";

    /**
     * Either 0 or 1, reset to 0 at the start of every build; 1 marks the unpaged layout, and
     * getViewForGames then gives its ListView id 1 so presentLoadedView can look it up.
     */
    private int listId;

    /**
     * The league key travels in the fragment arguments rather than a constructor, so it is still
     * there when the system recreates the fragment.
     */
    public static TelemundoLeagueScoresViewController create(Context ctxt, String leagueKey) {
        Bundle bund = new Bundle();
        bund.putString(LEAGUE_KEY_KEY, leagueKey);
        return (TelemundoLeagueScoresViewController) Fragment.instantiate(ctxt, TelemundoLeagueScoresViewController.class.getName(), bund);
    }
    
    @Override
    public View createModelView(Model model) {
        listId = 0;
        // These indexes follow the order in which createModel's generator hands out models: 0 is
        // the games feed, 1 the livestreams feed.
        final JsonModel gamesModel = (JsonModel) ((CompositeModel)model).getModels().get(0);
        JsonModel livestreamsModel = (JsonModel) ((CompositeModel)model).getModels().get(1);
        final List<TelemundoSportsGame> unorderedGames = TelemundoSportsUtils.parsedGames((List<Map<String, ?>>) gamesModel.getObject());
        
        ViewGroup view;
        // With no games the livestream feed is not needed, so null is passed; getViewForGames
        // reads livestreams only when there are games.
        if (unorderedGames.size() == 0) {
            view = (ViewGroup) getViewForGames(unorderedGames, null);
        } else {
            List<Map<String, ?>> unfilteredLivestreams = (List<Map<String, ?>>) livestreamsModel.getObject();
            final List<Map<String, ?>> livestreams = new ArrayList<>();
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            Date now = new Date();
            // Keeps only streams that are live now: end is start plus duration_minutes times 60
            // 000 ms, and both bounds are exclusive. Example: start 20:00 with 90 minutes gives
            // end 21:30, so at 20:45 the stream is kept and at 21:30 it is not. An entry whose
            // start time fails to parse is logged and dropped.
            for (Map<String, ?> livestream : unfilteredLivestreams) {
                try {
                    Date start = parser.parse(JPath.getStringAt(livestream, "start_time", ""));
                    Long duration = (long) JPath.getIntAt(livestream, "duration_minutes", 0);
                    Date end = new Date(start.getTime() + 60*duration*1000);
                    boolean live = start.before(now) && end.after(now);
                    if (live) {
                        livestreams.add(livestream);
                    }
                } catch (ParseException ex) {
                    Log.e("Livestream Parser", "Error parsing livestream time: " + JPath.getStringAt(livestream, "start_time", ""));
                }

            }
            // The league's config entry decides the layout; without a pagedSchedule value the
            // single-list layout is used.
            Map<String, ?> leagueShowton = ConfigGetters.getShowtonForKey(getLeagueKey());
            boolean paged = JPath.getBooleanAt(ShowtonGetters.getLeagueInfo(leagueShowton), "pagedSchedule", false);
            if (!paged) {
                listId = 1;
                view = (ViewGroup) getViewForGames(unorderedGames, livestreams);
            } else {
                final Map<String, ?> scheduleLabels = JPath.getObjectAt(ShowtonGetters.getLeagueInfo(leagueShowton), "scheduleLabels");
                // When the config gives no byRound value, the first game decides: a nonzero round
                // keys pages by round, otherwise pages are keyed by week.
                boolean byRound = JPath.getBooleanAt(ShowtonGetters.getLeagueInfo(leagueShowton), "byRound", unorderedGames.get(0).getRound() != 0);
                final Map<Integer, List<TelemundoSportsGame>> pagedGames = TelemundoSportsUtils.groupGamesByPage(unorderedGames, byRound);
                // Keys are round or week numbers sorted ascending, so page index i shows the games
                // of sortedKeys.get(i).
                final List<Integer> sortedKeys = new ArrayList<>(pagedGames.keySet());
                Collections.sort(sortedKeys, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer object1, Integer object2) {
                        return object1.compareTo(object2);
                    }
                });
                final ViewGroup weeklyView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_weekly_scores_view, (ViewGroup) getView(), false);
                view = weeklyView;
                final ViewPager scoresPager = (ViewPager) view.findViewById(R.id.weekly_scores_content_pager);
                // Each page view gets its page key as its id, and the key itself is returned as
                // the page object, so isViewFromObject and destroyItem both match pages by that
                // id; map keys are unique, so no two pages share one.
                scoresPager.setAdapter(new PagerAdapter() {
                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(container.findViewById(sortedKeys.get(position)));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View weekView = getViewForGames(pagedGames.get(sortedKeys.get(position)), livestreams);
                        weekView.setId(sortedKeys.get(position));
                        container.addView(weekView);
                        return sortedKeys.get(position);
                    }

                    @Override
                    public int getCount() {
                        return sortedKeys.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view.getId() == (int) ((Integer)object);
                    }
                });

                scoresPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the header label and arrow visibility in step with swipes and
                        // arrow taps.
                        setHeaderViewForWeek(weeklyView, position, sortedKeys, scheduleLabels);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Start on the earliest page holding an upcoming game within five days of that page's average date
                int initialPage = sortedKeys.get(sortedKeys.size()-1);
                // Starts from the last key and lowers it for each pre-game game that lies strictly
                // within five days of its own page's average date. Example: a page whose games
                // average day 10 of a month gives a window from day 5 to day 15, so a pre-game
                // game on day 12 pulls initialPage down to that page's key if it is smaller. With
                // no such game the pager opens on the last page.
                for (TelemundoSportsGame game : unorderedGames) {
                    if (game.getStatus() == TelemundoSportsGame.GameStatus.PRE_GAME) {
                        Date average = TelemundoSportsUtils.averageDateForGames(pagedGames.get(byRound ? game.getRound() : game.getWeek()));
                        Calendar begin = Calendar.getInstance();
                        begin.setTime(average);
                        begin.add(Calendar.DATE, -5);
                        Calendar end = Calendar.getInstance();
                        end.setTime(average);
                        end.add(Calendar.DATE, 5);
                        if (game.getDate().after(begin.getTime()) && game.getDate().before(end.getTime())) {
                            initialPage = Math.min(initialPage, byRound ? game.getRound() : game.getWeek());
                        }
                    }
                }
                // The header is also set directly, because ViewPager reports no page selection
                // when the target index equals its current one, as with index 0.
                scoresPager.setCurrentItem(sortedKeys.indexOf(initialPage));
                setHeaderViewForWeek(view, sortedKeys.indexOf(initialPage), sortedKeys, scheduleLabels);

                // The arrows step one page with smooth scrolling; setHeaderViewForWeek hides each
                // arrow on the end page where there is no further page.
                view.findViewById(R.id.telemundo_weekly_scores_left_arrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scoresPager.setCurrentItem(scoresPager.getCurrentItem() - 1, true);
                    }
                });
                view.findViewById(R.id.telemundo_weekly_scores_right_arrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scoresPager.setCurrentItem(scoresPager.getCurrentItem() + 1, true);
                    }
                });
            }
        }

        return view;
    }

    /**
     * Labels the header for the page at position and toggles the arrows. The default label is the
     * league_schedule_week string, a space and the key, so key 3 gives that string followed by "
     * 3". When scheduleLabels exist, the localized title at path "3/title" replaces it, with the
     * default as fallback. The left arrow is gone on the first page and the right arrow on the
     * last.
     */
    private void setHeaderViewForWeek(ViewGroup view, int position, List<Integer> sortedKeys, Map<String, ?> scheduleLabels) {

        int week = sortedKeys.get(position);
        String defaultString = getActivity().getString(R.string.league_schedule_week) + " " + week;
        GTextView weekTextView = (GTextView) view.findViewById(R.id.telemundo_weekly_scores_week);
        if (scheduleLabels == null) {
            weekTextView.setText(defaultString);
        } else {
            weekTextView.setText(TelemundoUtils.getLocalizedStringAt(scheduleLabels, week + "/title", defaultString));
        }
        view.findViewById(R.id.telemundo_weekly_scores_left_arrow).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.telemundo_weekly_scores_right_arrow).setVisibility(position == sortedKeys.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void presentLoadedView() {
        super.presentLoadedView();
        // Only the unpaged layout has a list with id 1; in the paged layout listId stays 0 and
        // nothing is scrolled.
        if (listId == 1) {
            if (modelView.findViewById(listId) == null) {
                return;
            }
            // Scans every adapter row, skips rows that are not games, and keeps the index of the
            // last FINAL game in list order. Example: FINAL games at rows 0, 2 and 5 select row 5.
            // A result of 0, or no final game at all, leaves the list at the top.
            int recentGamecastIndex = 0;
            ListView scoresList = (ListView) modelView.findViewById(1);
            for (int i = 0; i < scoresList.getAdapter().getCount(); i++) {
                if (scoresList.getAdapter().getItem(i) instanceof TelemundoSportsGame) {
                    TelemundoSportsGame game = (TelemundoSportsGame) scoresList.getAdapter().getItem(i);
                    if (game.getStatus() == TelemundoSportsGame.GameStatus.FINAL) {
                        recentGamecastIndex = i;
                    }
                }
            }

            if (recentGamecastIndex > 0) {
                scoresList.setSelection(recentGamecastIndex);
            }
        }
    }

    /**
     * Builds one scores page: either the no-data message, or a pull-to-refresh container holding a
     * date-sorted ListView with inline ads. livestreams goes to every cell and may be null only
     * when unorderedGames is empty. It is called once for the unpaged layout, and lazily by the
     * pager for each page it instantiates.
     */
    private View getViewForGames(List<TelemundoSportsGame> unorderedGames, final List<Map<String, ?>> livestreams) {
        // Passing the fragment's view as parent with attach false only supplies layout parameters;
        // the caller decides where the result is added.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_simple_scores_view, (ViewGroup) getView(), false);
        GTextView noGamesText = (GTextView) view.findViewById(R.id.scores_no_data);
        SwipeRefreshLayout refreshContainer = (SwipeRefreshLayout) view.findViewById(R.id.telemundo_scores_swipe_container);
        if (unorderedGames.size() == 0) {
            refreshContainer.setVisibility(View.GONE);
            noGamesText.setVisibility(View.VISIBLE);
        } else {
            List<TelemundoSportsGame> games = TelemundoSportsUtils.gamesSortedByDate(unorderedGames);
            Map<String, String> customAdParams = TelemundoUtils.getCustomAdParameters(this);
            ListView scoresList = TelemundoAdUtils.createListViewWithInlineAds(getActivity(), TelemundoUtils.getFragmentAdKey(this), TelemundoUtils.getFragmentAdId(this), customAdParams, games, new TelemundoAdapterViewUtils.CellCreator<TelemundoSportsGame>() {
                @Override
                public View create(ViewGroup parent, View convertView, TelemundoSportsGame model) {
                    return TelemundoScoresUtils.createOrPopulateScoresCell(parent.getContext(), convertView, parent, model, livestreams, true, false);
                }

                @Override
                public int cellTypeForItem(TelemundoSportsGame item) {
                    return 0;
                }
            }, new TelemundoAdapterViewUtils.OnItemClick<TelemundoSportsGame>() {
                @Override
                public void onItemClick(Context ctxt, TelemundoSportsGame item) {
                    TelemundoSportsUtils.launchGamecastOrAddToCalender(ctxt, item);
                }
            });
            scoresList.setDivider(null);
            // listId is read when the page is built: it is 1 only while the unpaged layout is
            // being built, so pager pages never get id 1 from here.
            if (listId == 1) {
                scoresList.setId(listId);
            }
            refreshContainer.addView(scoresList);
            // A pull reloads the whole composite model, so both the games and livestreams feeds
            // are fetched again.
            refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getModel().load();
                }
            });
            refreshContainer.setRefreshing(false);
            refreshContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }

        return view;
    }

    @Override
    public View createLoadingView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup) getView(), false);
    }

    @Override
    public View createErrorView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup) getView(), false);
    }

    /**
     * Reads the key stored by create, so the fragment has to be made through create.
     */
    private String getLeagueKey() {
        return getArguments().getString(LEAGUE_KEY_KEY);
    }

    /** The games feed: the league's games. */
    protected String getGamesUrl() {
        // Resolves the league key to its config entry, then to its stats league id, then to the
        // feed URL.
        return StatsUrls.getUrlForLeague(ShowtonGetters.getStatsLeagueId(ConfigGetters.getShowtonForKey(getLeagueKey())));
    }

    /**
     * Builds the two-part model. The generator's index order, games at 0 and livestreams at 1, is
     * what createModelView relies on when it reads getModels(). bundle and debundle keep no state,
     * so nothing of the generator is saved in a Bundle.
     */
    @Override
    public Model createModel() {
        final JsonModel gamesModel = new JsonModel();
        gamesModel.setJsonUrl(getGamesUrl(), false);
        final JsonModel livestreamsModel = new JsonModel();
        livestreamsModel.setJsonUrl(ConfigGetters.getLivestreamsURL(), false);
        CompositeModel model = new CompositeModel();
        model.setModelGenerator(new CompositeModel.ModelGenerator() {
            @Override
            public Model getNextModel(CompositeModel compositeModel, int idx) {
                if (idx == 0) {
                    return gamesModel;
                }
                if (idx == 1) {
                    return livestreamsModel;
                }
                return null;
            }

            @Override
            public Bundle bundle() {
                return null;
            }

            @Override
            public void debundle(Bundle bundle) {

            }
        }, true);

        return model;
    }
}
