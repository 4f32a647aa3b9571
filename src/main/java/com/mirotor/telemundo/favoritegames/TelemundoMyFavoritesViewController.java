/*
 * Shows the user's favorite teams as a scrollable list with inline ads, where each row shows the
 * team badge and title, a league dropdown, and the latest and next games. createModel builds a
 * JsonModel from the favorite team ids, and createModelView reads its object as a map of team id
 * to a map of league id to "latest"/"next" game objects. Each row is filled by
 * setupLeagueSelector, which uses populateCellWithGames and the two game-picking helpers. The
 * row's buttons push per-league scores or standings screens. Pull-to-refresh and every onResume
 * call reloadModel(true), and createErrorView picks between an empty-favorites prompt and a
 * generic error.
 */
package com.mirotor.telemundo.favoritegames;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favorites.FavoritesUtils;
import com.mirotor.telemundo.favorites.TelemundoCategorizedLeagueSelectorList;
import com.mirotor.telemundo.show.TelemundoShowtonUtils;
import com.mirotor.telemundo.sports.StatsUrls;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.sports.leaguestandings.TelemundoLeagueStandingsUtils;
import com.mirotor.telemundo.sports.scores.TelemundoScoresUtils;
import com.mirotor.telemundo.sports.scores.TelemundoSimpleScoresController;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;
import com.mirotor.telemundo.utils.TelemundoControllerListViewController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TelemundoMyFavoritesViewController extends ModelViewController {
    private static final String ALL_LEAGUES_KEY = "ALL_LEAGUES";

    /**
     * Goes through Fragment.instantiate with the class name, so the class needs the public
     * no-argument constructor that Android fragments require.
     */
    public static TelemundoMyFavoritesViewController create(Context ctxt) {
        Fragment f = Fragment.instantiate(ctxt, TelemundoMyFavoritesViewController.class.getName());
        return (TelemundoMyFavoritesViewController)f;
    }

    @Override
    public View createModelView(Model model) {
        ViewGroup rv = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_refreshable_container_view, (ViewGroup)getView(), false);
        rv.setBackgroundColor(getResources().getColor(R.color.offwhite_background));

        final SwipeRefreshLayout refreshView = (SwipeRefreshLayout)rv.findViewById(R.id.refresh_swipe_container);

        // Whenever we get a new model, this will be a new object.
        // Ensure that we reference this one
        final Map<String, ?> teams = (Map<String, ?>)((JsonModel)model).getObject();

        Map<String, String> adParameters = TelemundoUtils.getCustomAdParameters(this);
        // Each item is a team id key of the model map, in that map's key order; the league data
        // for the row is looked up again from the captured teams map inside create.
        ListView rootContainer = TelemundoAdUtils.createListViewWithInlineAds(getActivity(), TelemundoUtils.getFragmentAdKey(this), TelemundoUtils.getFragmentAdId(this), adParameters, new ArrayList<String>(teams.keySet()), new TelemundoAdapterViewUtils.CellCreator<String>() {
            @Override
            public int cellTypeForItem(String id) {
                // Every row uses the same layout, so one cell type is enough.
                return 0;
            }

            @Override
            public View create(ViewGroup parent, View cell, String id) {
                final Map<String, ?> teamShowton = ConfigGetters.getShowtonForTeamId(id);
                final Map<String, ?> leagues = (Map<String, ?>)teams.get(id);

                // A recycled cell is reused as is; everything below overwrites its texts,
                // listeners and game containers so nothing from the previous team survives.
                if (cell == null) {
                    cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_my_favorites_cell, parent, false);
                }

                ViewUtils.setText(cell, R.id.my_favorites_team_title, ShowtonGetters.getTitle(teamShowton));
                ViewUtils.setImageUrl(cell, R.id.my_favorites_team_image, ShowtonGetters.getBadgeUrl(teamShowton));
                // The badge opens the team showton, passing the first league id that has a
                // configured showton; that argument is null if none does.
                cell.findViewById(R.id.my_favorites_team_image).setOnClickListener(TelemundoShowtonUtils.createLaunchShowtonListener(getActivity(), ShowtonGetters.getShowtonKey(teamShowton), findFirstValidLeagueKey(leagues)));

                setupLeagueSelector((ViewGroup)cell, leagues);

                cell.findViewById(R.id.my_favorites_all_scores_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchScoresControllerForTeam(teamShowton, leagues);
                    }
                });

                cell.findViewById(R.id.my_favorites_standings_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchStandingsControllerForTeam(teamShowton, leagues);
                    }
                });

                return cell;
            }
        }, null, 1);
        rootContainer.setDivider(null);
        refreshView.addView(rootContainer);
        // A freshly built view means loading finished, so any spinner left from a pull-to-refresh
        // is stopped.
        refreshView.setRefreshing(false);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadModel(true);
            }
        });
        return rv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the same argument the refresh listener passes, so returning
        // to this screen fetches fresh data.
        reloadModel(true);
    }

    /**
     * Walks league ids in the map's key order and returns the showton key of the first one the
     * config knows, or null when none match or the map is empty.
     */
    private String findFirstValidLeagueKey(Map<String, ?> leagueData) {
        for (String leagueId : leagueData.keySet()) {
            Map<String, ?> showton = ConfigGetters.getShowtonForLeagueId(leagueId);
            if (showton != null) {
                return ShowtonGetters.getShowtonKey(showton);
            }
        }
        return null;
    }

    private void launchScoresControllerForTeam(Map<String, ?> teamShowton, Map<String, ?> leagues) {
        List<TelemundoControllerListViewController.ListItem> listItems = new ArrayList<>();

        // League ids without a configured showton are dropped here, so they get neither a tab nor
        // a place in the combined list.
        List<String> leagueShowtonKeys = new ArrayList<>();
        for (String leagueId : leagues.keySet()) {
            Map<String, ?> leagueShowton = ConfigGetters.getShowtonForLeagueId(leagueId);
            if (leagueShowton != null) {
                leagueShowtonKeys.add(ShowtonGetters.getShowtonKey(leagueShowton));
            }
        }

        // Add all first
        listItems.add(new TelemundoControllerListViewController.ListItem(getResources().getString(R.string.team_all_tournaments), TelemundoSimpleScoresController.create(getActivity(), leagueShowtonKeys, ShowtonGetters.getShowtonKey(teamShowton))));

        // Now individual tournaments
        for (String leagueKey : leagueShowtonKeys) {
            Map<String, ?> leagueShowton = ConfigGetters.getShowtonForKey(leagueKey);
            // The key list holds showton keys, not league ids, so the showton is looked up by key
            // here.
            listItems.add(new TelemundoControllerListViewController.ListItem(ShowtonGetters.getTitle(leagueShowton), TelemundoSimpleScoresController.create(getActivity(), leagueKey, ShowtonGetters.getShowtonKey(teamShowton))));
        }

        // The "all tournaments" item sits at position 0, ahead of one item per league.
        Fragment c = TelemundoControllerListViewController.create(getActivity(), listItems, 0);
        TelemundoUtils.pushFullContentFragment(getActivity(), c, null, TelemundoUtils.getFragmentAdKey(this), TelemundoUtils.getFragmentAdId(this), null, null, null);
    }

    private void launchStandingsControllerForTeam(Map<String, ?> teamShowton, Map<String, ?> leagues) {
        List<TelemundoControllerListViewController.ListItem> listItems = new ArrayList<>();
        // Unlike the scores screen there is no combined entry, and leagues without a showton are
        // skipped; with none left the pushed list has no items.
        for (String leagueId : leagues.keySet()) {
            Map<String, ?> leagueShowton = ConfigGetters.getShowtonForLeagueId(leagueId);
            if (leagueShowton != null) {
                String leagueShowtonKey = ShowtonGetters.getShowtonKey(leagueShowton);
                listItems.add(new TelemundoControllerListViewController.ListItem(ShowtonGetters.getTitle(leagueShowton), TelemundoLeagueStandingsUtils.createLeagueStandings(getActivity(), leagueShowtonKey, ShowtonGetters.getShowtonKey(teamShowton))));
            }
        }

        Fragment c = TelemundoControllerListViewController.create(getActivity(), listItems, 0);
        TelemundoUtils.pushFullContentFragment(getActivity(), c, null, TelemundoUtils.getFragmentAdKey(this), TelemundoUtils.getFragmentAdId(this), null, null, null);
    }

    private void setupLeagueSelector(final ViewGroup cell, final Map<String, ?> leagues) {
        // Position 0 is always the "all leagues" marker and positions 1 and up are the league ids
        // that have a showton, so a button's view id can serve as an index into this list.
        final List<String> allIds = new ArrayList<>();
        allIds.add(ALL_LEAGUES_KEY);
        for (String leagueId : leagues.keySet()) {
            Map<String, ?> leagueShowton = ConfigGetters.getShowtonForLeagueId(leagueId);
            if (leagueShowton != null) {
                allIds.add(leagueId);
            }
        }

        // Populate initial state
        ViewUtils.setText(cell, R.id.my_favorites_selected_league_title, getString(R.string.team_all_tournaments));
        // Starts collapsed with "all tournaments" selected, matching the games shown just below.
        closeLeagueSelector(cell);

        // These helpers scan every league id in the map, including ones left out of allIds for
        // lacking a showton.
        populateCellWithGames(cell, getLatestGameFromLeagues(leagues), getNextGameFromLeagues(leagues));

        cell.findViewById(R.id.my_favorites_league_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the select area's visibility; opening also shows the darkened
                // background and flips the arrow up, and closeLeagueSelector undoes all three.
                boolean selectAreaShown = cell.findViewById(R.id.my_favorites_league_select_area).getVisibility() == View.VISIBLE;

                if (selectAreaShown) {
                    closeLeagueSelector(cell);
                } else {
                    cell.findViewById(R.id.my_favorites_league_select_area).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.my_favorites_darkened_background).setVisibility(View.VISIBLE);
                    ((ImageView)cell.findViewById(R.id.my_favorites_league_selector_arrow)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_black));
                }
            }
        });

        ViewGroup leagueItemsContainer = (ViewGroup)cell.findViewById(R.id.my_favorites_league_select_area);
        // Clears buttons left from an earlier binding of a recycled cell.
        leagueItemsContainer.removeAllViews();

        final List<GTextView> textViews = new ArrayList<>();
        // Starts at 1 because the selected entry ("all leagues" at first) shows in the title, not
        // as a button, so there is always one button fewer than allIds entries.
        for (int i = 1; i < allIds.size(); i++) {
            GTextView leagueButton = (GTextView)LayoutInflater.from(leagueItemsContainer.getContext()).inflate(R.layout.telemundo_my_favorites_league_item, leagueItemsContainer, false);
            leagueButton.setText(ShowtonGetters.getTitle(ConfigGetters.getShowtonForLeagueId(allIds.get(i))));
            // The id stores the allIds position this button stands for; the click handler rewrites
            // it when the selection changes.
            leagueButton.setId(i);
            leagueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int index = view.getId();

                    // Update the button titles
                    int buttonIndex = 0;
                    // Reassigns titles and ids so the buttons list every position except the one
                    // just picked, in allIds order. For example, with allIds [ALL, A, B] and B
                    // picked (index 2), button 0 becomes id 0 "all tournaments" and button 1
                    // becomes id 1 A. Exactly one index is skipped, so the count matches the
                    // buttons.
                    for (int i = 0; i < allIds.size(); i++) {
                        if (i != index) {
                            textViews.get(buttonIndex).setId(i);
                            if (allIds.get(i).equals(ALL_LEAGUES_KEY)) {
                                textViews.get(buttonIndex).setText(getString(R.string.team_all_tournaments));
                            } else {
                                textViews.get(buttonIndex).setText(ShowtonGetters.getTitle(ConfigGetters.getShowtonForLeagueId(allIds.get(i))));
                            }
                            buttonIndex++;
                        }
                    }

                    // Close it
                    closeLeagueSelector(cell);

                    // Now change the selected league
                    if (allIds.get(index).equals(ALL_LEAGUES_KEY)) {
                        ViewUtils.setText(cell, R.id.my_favorites_selected_league_title, getString(R.string.team_all_tournaments));
                        populateCellWithGames(cell, getLatestGameFromLeagues(leagues), getNextGameFromLeagues(leagues));

                    } else {
                        ViewUtils.setText(cell, R.id.my_favorites_selected_league_title, ShowtonGetters.getTitle(ConfigGetters.getShowtonForLeagueId(allIds.get(index))));
                        // A single league shows that league's own latest and next game straight
                        // from the model, where either can be missing and leave its slot empty.
                        populateCellWithGames(cell, TelemundoSportsGame.parse(JPath.getObjectAt(leagues, allIds.get(index) + "/latest")), TelemundoSportsGame.parse(JPath.getObjectAt(leagues, allIds.get(index) + "/next")));
                    }
                }
            });
            textViews.add(leagueButton);
        }

        for (GTextView tt : textViews) {
            leagueItemsContainer.addView(tt);
        }
    }

    /**
     * Collapses the dropdown: hides the select area and darkened background and points the arrow
     * down.
     */
    private void closeLeagueSelector(View cell) {
        cell.findViewById(R.id.my_favorites_league_select_area).setVisibility(View.GONE);
        cell.findViewById(R.id.my_favorites_darkened_background).setVisibility(View.GONE);
        ((ImageView)cell.findViewById(R.id.my_favorites_league_selector_arrow)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_black));
    }

    private void populateCellWithGames(ViewGroup containerCell, final TelemundoSportsGame latestGame, final TelemundoSportsGame nextGame) {
        ViewGroup latestContainer = (ViewGroup)containerCell.findViewById(R.id.my_favorites_latest_container);
        // Emptied before each fill so that switching leagues or recycling the cell never stacks
        // game cells; a null game leaves its slot blank.
        latestContainer.removeAllViews();
        if (latestGame != null) {
            // Passes no view to reuse, so a new scores cell is built each time, parented for
            // layout by the row.
            View gamecell = TelemundoScoresUtils.createOrPopulateScoresCell(getActivity(), null, containerCell, latestGame, null, true, true);
            gamecell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TelemundoSportsUtils.launchGamecastOrAddToCalender(getActivity(), latestGame);
                }
            });
            latestContainer.addView(gamecell);
        }
        ViewGroup nextContainer = (ViewGroup)containerCell.findViewById(R.id.my_favorites_next_container);
        nextContainer.removeAllViews();
        if (nextGame != null) {
            View gamecell = TelemundoScoresUtils.createOrPopulateScoresCell(getActivity(), null, containerCell, nextGame, null, true, true);
            gamecell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TelemundoSportsUtils.launchGamecastOrAddToCalender(getActivity(), nextGame);
                }
            });
            nextContainer.addView(gamecell);
        }
    }

    private TelemundoSportsGame getLatestGameFromLeagues(Map<String, ?> leagues) {
        Date now = new Date();
        TelemundoSportsGame rv = null;
        for (String leagueId : leagues.keySet()) {
            Map<?, ?> gameMap = JPath.getObjectAt(leagues, leagueId + "/latest");
            if (gameMap != null) {
                TelemundoSportsGame g = TelemundoSportsGame.parse(gameMap);
                // Keeps the game with the smallest gap from now to its date, which is the latest
                // date. For example, games 2 and 5 hours ago give gaps of 2h and 5h, and the
                // 2-hour one wins. On a tie the earlier league in key order stays.
                if (rv == null || (now.getTime() - g.getDate().getTime() < (now.getTime() - rv.getDate().getTime()))) {
                    rv = g;
                }
            }
        }
        // Null when no league has a "latest" entry or the map is empty.
        return rv;
    }

    private TelemundoSportsGame getNextGameFromLeagues(Map<String, ?> leagues) {
        Date now = new Date();
        TelemundoSportsGame rv = null;
        for (String leagueId : leagues.keySet()) {
            Map<?, ?> gameMap = JPath.getObjectAt(leagues, leagueId + "/next");
            if (gameMap != null) {
                TelemundoSportsGame g = TelemundoSportsGame.parse(gameMap);
                // Keeps the largest now-minus-date value, which is the earliest date. For example,
                // games in 1 and 3 days give -1d and -3d, so the one a day away wins. On a tie the
                // first found stays, and the result is null if no league has a "next" entry.
                if (rv == null || ((now.getTime() - g.getDate().getTime()) > (now.getTime() - rv.getDate().getTime()))) {
                    rv = g;
                }
            }
        }
        return rv;
    }

    @Override
    public View createLoadingView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
    }

    @Override
    public View createErrorView() {
        // An error with zero favorites most likely comes from having nothing to request, so the
        // user is offered a way to add teams instead of a failure message.
        View rv;
        // See if we have a 0 size Favorites list, which may warrant this error view
        // If we have any, then must be an error occurred
        if (FavoritesUtils.getFavoriteTeamKeys().size() == 0) {
            rv = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_my_favorites_empty, (ViewGroup) getView(), false);
            rv.findViewById(R.id.my_favorites_add_favorites).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the league category selector from which favorites can be added; it is
                    // pushed with no ad key or id.
                    Fragment f = TelemundoCategorizedLeagueSelectorList.create(getActivity(), ConfigGetters.getLeagueCategories());
                    TelemundoUtils.pushFullContentFragment(getActivity(), f, null, null, null, null, null, null);
                }
            });
        } else {
            rv = LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
        }
        return rv;
    }

    @Override
    public Model createModel() {
        JsonModel model = new JsonModel();
        // The URL is built from the favorite team ids as they are when the model is created, and
        // the response is expected to be keyed by team id as createModelView reads it.
        model.setJsonUrl(StatsUrls.getUrlForLeagueLatestNext(FavoritesUtils.getFavoriteTeamsIds()), true);
        return model;
    }
}
