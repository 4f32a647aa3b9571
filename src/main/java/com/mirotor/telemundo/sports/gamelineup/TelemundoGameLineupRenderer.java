/*
 * Turns a two-part response into per-team lineup lists and shows one team at a time in a ListView
 * with pull-to-refresh. The game events response sits at index 0 and the lineup response at index
 * 1. Every row is a single-key map: "PLAYER" for a lineup entry, "HEADER" for the substitutions
 * title, and "EVENT" for a substitution. The adapter picks a layout by testing those keys. The two
 * tab buttons share the root view, and each click installs a new adapter over its team's list.
 * render ends by clicking the home tab so the home list shows first, then wires refresh to reload
 * the fragment.
 */
package com.mirotor.telemundo.sports.gamelineup;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.loadedresourceviewcontroller.Renderer;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renderer bound by TelemundoGameLineupUtils, so render receives the two parsed JSON responses in
 * the order their URLs were listed there.
 */
public class TelemundoGameLineupRenderer implements Renderer {

    @Override
    public void render(final Fragment fragment, final View view, Object data) {

        // The response data is a list holding the game events response and the lineup response.
        List<Map<String, ?>> homePositions = new ArrayList<Map<String, ?>>();
        List<Map<String, ?>> awayPositions = new ArrayList<Map<String, ?>>();

        // Unchecked cast: data must be a list of at least two maps, or get(1) throws
        // IndexOutOfBoundsException.
        List<Map<String, ?>> responses = (List<Map<String, ?>>) data;
        Map<String, ?> lineupData = responses.get(1);

        // A missing "home/players" path yields the empty default list, so that team simply shows
        // no player rows.
        List<Map<String, ?>> players =
                JPath.getArrayAt(lineupData, "home/players", new ArrayList<Map<String, ?>>());

        for (Map<String, ?> player : players) {
            // Wrapping each player under the "PLAYER" key lets the adapter tell this row apart
            // from header and event rows in the same list.
            Map<String, Map<String, ?>> entry = new HashMap<String, Map<String, ?>>();
            entry.put("PLAYER", player);
            homePositions.add(entry);
        }

        players = JPath.getArrayAt(lineupData, "visiting/players", new ArrayList<Map<String, ?>>());

        for (Map<String, ?> player : players) {
            Map<String, Map<String, ?>> entry = new HashMap<String, Map<String, ?>>();
            entry.put("PLAYER", player);
            awayPositions.add(entry);
        }

        // Substitution events, split by team.
        List<Map<?, ?>> substitutions = TelemundoSportsUtils.sortEvents(responses.get(0), new String[] { "substitutions" });
        // Both ids fall back to "0" when missing, so a substitution also lacking team_id would
        // then match the home team.
        String homeTeamId = JPath.getStringAt(responses.get(0), "home/team/team_id", "0");
        String visitingTeamId = JPath.getStringAt(responses.get(0), "visiting/team/team_id", "0");

        List<Map<?, ?>> homeSubstutions = new ArrayList<Map<?, ?>>();
        List<Map<?, ?>> awaySubstutions = new ArrayList<Map<?, ?>>();

        for (Map<?, ?> substitution : substitutions) {
            String currentTeamId = JPath.getStringAt(substitution, "team_id", "0");
            // Any substitution whose team id does not match the home id, including unknown ids,
            // lands in the away list.
            if (currentTeamId.equalsIgnoreCase(homeTeamId)) {
                homeSubstutions.add(substitution);
            } else {
                awaySubstutions.add(substitution);
            }
        }

        // The header row is added only when the team has at least one substitution, and it always
        // follows every player row. Its null value is never read, because only the key is checked.
        if (homeSubstutions.size() > 0) {
            Map<String, Map<?, ?>> substitutionHeader = new HashMap<String, Map<?, ?>>();
            substitutionHeader.put("HEADER", null);
            homePositions.add(substitutionHeader);
        }
        // Each substitution event is wrapped in a Map.
        for (Map<?, ?> substitution : homeSubstutions) {
            Map<String, Map<?, ?>> entry = new HashMap<String, Map<?, ?>>();
            entry.put("EVENT", substitution);
            homePositions.add(entry);
        }

        if (awaySubstutions.size() > 0) {
            Map<String, Map<?, ?>> substitutionHeader = new HashMap<String, Map<?, ?>>();
            substitutionHeader.put("HEADER", null);
            awayPositions.add(substitutionHeader);
        }
        // Each substitution event is wrapped in a Map.
        for (Map<?, ?> substitution : awaySubstutions) {
            Map<String, Map<?, ?>> entry = new HashMap<String, Map<?, ?>>();
            entry.put("EVENT", substitution);
            awayPositions.add(entry);
        }

        // Each listener captures its finished list, so the lists must be fully built before this
        // point.
        ViewUtils.setClickListener(view, R.id.telemundo_game_lineup_home_button, createOnTabSelectedListener(view, homePositions));
        ViewUtils.setClickListener(view, R.id.telemundo_game_lineup_visiting_button, createOnTabSelectedListener(view, awayPositions));
        ViewUtils.setText(view, R.id.telemundo_game_lineup_home_button, ShowtonGetters.getTitle(ConfigGetters.getShowtonForTeamId(homeTeamId)));
        ViewUtils.setText(view, R.id.telemundo_game_lineup_visiting_button, ShowtonGetters.getTitle(ConfigGetters.getShowtonForTeamId(visitingTeamId)));
        // Must run after the listeners are set: the click marks the home tab selected and installs
        // the home adapter as the initial content.
        view.findViewById(R.id.telemundo_game_lineup_home_button).performClick();

        final SwipeRefreshLayout refreshLayout =
                (SwipeRefreshLayout) view.findViewById(R.id.game_lineup_refresh_view);

        // Add the refresh function.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method is called when the SwipeRefreshLayout is pulled.

                        // Reload the fragment and set the refresh layout to false once it's loaded.
                        LoadedResourceViewController fragmentReload =
                                (LoadedResourceViewController) fragment;
                        // Assumes the hosting fragment is a LoadedResourceViewController,
                        // otherwise the cast throws ClassCastException. The spinner keeps turning
                        // until loadCompleted fires.
                        fragmentReload.reload(new LoadedResourceViewController.LoadCompletedListener() {
                            @Override
                            public void loadCompleted() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });

        // Set the color of the actual spinning icon.
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
    }

    private static View.OnClickListener createOnTabSelectedListener(final View view, final List<Map<String, ?>> positionMap) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Clearing both buttons before selecting the clicked one keeps exactly one tab
                // marked selected.
                view.findViewById(R.id.telemundo_game_lineup_home_button).setSelected(false);
                view.findViewById(R.id.telemundo_game_lineup_visiting_button).setSelected(false);
                button.setSelected(true);
                ListView list = (ListView) view.findViewById(R.id.adapter_view);
                // A new adapter is built on every click instead of swapping data in an existing
                // one.
                list.setAdapter(createAdapter(positionMap));
            }
        };
    }

    private static BaseAdapter createAdapter(final List<Map<String, ?>> positionsMap) {
        return new BaseAdapter() {

            @Override
            public int getCount() {
                return positionsMap.size();
            }

            @Override
            public Object getItem(int position) {
                return positionsMap.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions double as ids, since rows carry no stable identifier.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Activity ctxt = (Activity) parent.getContext();
                View cell;
                // Keys are tested in order HEADER, PLAYER, then anything else is treated as EVENT.
                // convertView is never reused, so every call inflates a new cell.
                if (((Map) getItem(position)).containsKey("HEADER")) {
                    cell = ((Activity) parent.getContext()).getLayoutInflater()
                                            .inflate(R.layout.telemundo_game_stats_view_header, parent, false);

                    ViewUtils.setText(cell, R.id.telemundo_game_stats_section_header, parent.getResources().getString(R.string.gamecast_substitutions));
                } else if (((Map) getItem(position)).containsKey("PLAYER")) {
                    cell = ctxt.getLayoutInflater().inflate(R.layout.telemundo_game_lineup_cell, parent, false);

                    Map<String, ?> player =
                            (Map<String, ?>) ((Map<String, ?>) getItem(position)).get("PLAYER");

                    // known_name wins, otherwise the name is "last, first". The fallback string is
                    // built eagerly, and with both parts missing it becomes ", ".
                    String playerName = JPath.getStringAt(player, "player/known_name", (JPath.getStringAt(player, "player/last_name", "") + ", " + JPath.getStringAt(player, "player/first_name", "")));
                    String teamPositionString = JPath.getStringAt(player, "position", "");

                    // Case-insensitive mapping to short codes. Both Forward and Striker become
                    // "F", and any other or missing position shows as empty text.
                    if (teamPositionString.equalsIgnoreCase("Goalkeeper")) {
                        teamPositionString = "GK";
                    } else if (teamPositionString.equalsIgnoreCase("Defender")) {
                        teamPositionString = "D";
                    } else if (teamPositionString.equalsIgnoreCase("Midfielder")) {
                        teamPositionString = "M";
                    } else if (teamPositionString.equalsIgnoreCase("Forward")) {
                        teamPositionString = "F";
                    } else if (teamPositionString.equalsIgnoreCase("Striker")) {
                        teamPositionString = "F";
                    } else {
                        teamPositionString = "";
                    }

                    // A missing number shows as "0".
                    ViewUtils.setText(cell, R.id.telemundo_game_lineup_cell_number, Integer.toString(JPath.getIntAt(player, "number", 0)));
                    ViewUtils.setText(cell, R.id.telemundo_game_lineup_cell_name, playerName);
                    ViewUtils.setText(cell, R.id.telemundo_game_lineup_cell_position, teamPositionString);
                } else {
                    Map<String, ?> event = (Map<String, ?>) ((Map<String, Map<String, ?>>) getItem(position)).get("EVENT");
                    Map<String, ?> teamShowton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(event, "team_id", ""));
                    cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_gamecast_event_cell_view, parent, false);

                    // Name fallback chain: known_name, then full_last, then "???" when both are
                    // absent.
                    String playerInName = JPath.getStringAt(event, "player_in/known_name", JPath.getStringAt(event, "player_in/full_last", "???"));
                    String playerOutName = JPath.getStringAt(event, "player_out/known_name", JPath.getStringAt(event, "player_out/full_last", "???"));

                    ViewUtils.setText(cell, R.id.boxscore_upper_text, playerInName);
                    ViewUtils.setText(cell, R.id.boxscore_lower_text, "for " + playerOutName);
                    ImageView eventTypeImgView = (ImageView) cell.findViewById(R.id.boxscore_type_icon);

                    // Only set the icon if the view and the resource both exist.
                    if (eventTypeImgView != null && R.drawable.boxscore_substitution != 0) {
                        eventTypeImgView.setImageResource(R.drawable.boxscore_substitution);
                    }

                    // The team badge is loaded only when the team's config has a badge URL, with
                    // the loading drawable shown as a placeholder.
                    if (ShowtonGetters.getBadgeUrl(teamShowton) != null) {
                        ViewUtils.setImageUrl(cell, R.id.boxscore_team_icon, R.drawable.telemundo_loading_75_75, ShowtonGetters.getBadgeUrl(teamShowton));
                    }

                    cell.findViewById(R.id.boxscore_type_indicator).setBackgroundColor(cell.getResources().getColor(R.color.gamecast_event_substitution));
                    cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_substitution);

                    // Set time including the special rules for stoppage time/injury time.
                    int minutes = JPath.getIntAt(event, "clock_time/minutes", 0);
                    int additionalMinutes = JPath.getIntAt(event, "clock_time/additional_minutes", 0);
                    // Builds text such as minutes 45 and additional_minutes 2 giving "'45+2". With
                    // no added time it gives just "'45".
                    StringBuilder timeText = new StringBuilder().append("'").append(String.valueOf(minutes));

                    if (additionalMinutes > 0) {
                        timeText.append("+").append(additionalMinutes);
                    }

                    ViewUtils.setText(cell, R.id.boxscore_time, timeText.toString());
                }
                return cell;
            }
        };
    }
}
