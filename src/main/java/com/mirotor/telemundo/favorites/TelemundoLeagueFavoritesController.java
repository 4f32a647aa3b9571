/*
 * Builds a list screen for one league, whose key comes from the fragment arguments: a header with
 * the league title, one row that toggles the league as a favorite, a second header, then one row
 * per team id listed under "teamIds" in the league info. Each list item is a one-entry map, and
 * the key it holds selects both the cell layout and the cell type. League taps change favorites
 * directly through FavoritesManager, while team taps go through
 * TelemundoSportsUtils.handleTeamFavorited. The class also customizes the action bar with a white
 * tint and a title view.
 */
package com.mirotor.telemundo.favorites;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoLeagueFavoritesController extends LifecycleDispatchFragment implements TelemundoUtils.ActionBarCustomizer {
  /**
   * Bundle key that create stores the league key under and getLeagueKey reads it back from.
   */
  private static final String LEAGUE_KEY_KEY = "leagueKey";
  /**
   * Each list item holds exactly one of these three keys, and create and cellTypeForItem test them
   * in this order.
   */
  private static final String HEADER_CELL_KEY = "header";
  private static final String LEAGUE_CELL_KEY = "league";
  private static final String TEAM_CELL_KEY = "team";

  /**
   * Relies on the arguments bundle set by create; a fragment built without it has no arguments to
   * read.
   */
  private String getLeagueKey() {
    return getArguments().getString(LEAGUE_KEY_KEY);
  }
  public static TelemundoLeagueFavoritesController create(Context ctxt, String leagueKey) {
    Bundle args = new Bundle();
    args.putString(LEAGUE_KEY_KEY, leagueKey);
    // Passing the key as arguments lets the fragment framework restore it when it recreates this
    // fragment.
    return (TelemundoLeagueFavoritesController) Fragment.instantiate(ctxt, TelemundoLeagueFavoritesController.class.getName(), args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The showton here only supplies the header title; the league cell looks it up again from its
    // own key.
    Map<String, ?> showton = ConfigGetters.getShowtonForKey(getLeagueKey());
    List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();
    listItems.add(getHeader(ShowtonGetters.getTitle(showton)));
    listItems.add(getLeagueEntry());
    listItems.add(getHeader(getString(R.string.settings_favorite_team)));
    // The empty-list default means a league with no teamIds still shows its two headers and the
    // league row.
    List<String> teamKeys = JPath.getArrayAt(ShowtonGetters.getLeagueInfo(showton), "teamIds", new ArrayList<String>());
    for (String teamKey : teamKeys) {
      listItems.add(getTeamEntry(teamKey));
    }

    // The null last argument installs no item click handler, so taps reach only the listeners set
    // on each cell.
    ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), listItems, new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
      @Override
      public View create(ViewGroup parent, View convertView, Map<String, ?> item) {
        // convertView is ignored, so every call inflates a fresh cell.
        ViewGroup cell;
        if (item.containsKey(HEADER_CELL_KEY)) {
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_header_cell, parent, false);
          ViewUtils.setText(cell, R.id.settings_header_title, (String) item.get(HEADER_CELL_KEY));
        } else if (item.containsKey(LEAGUE_CELL_KEY)) {
          final Map<String, ?> showton = ConfigGetters.getShowtonForKey((String) item.get(LEAGUE_CELL_KEY));
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_league_favorites_cell, parent, false);
          // Hiding the image and divider leaves the league row with only its title and star.
          cell.findViewById(R.id.league_favorites_image).setVisibility(View.GONE);
          cell.findViewById(R.id.league_favorites_divider).setVisibility(View.GONE);
          ViewUtils.setText(cell, R.id.league_favorites_title, getString(R.string.settings_favorite_league));
          ViewUtils.setImageWithResource(getActivity(), cell, R.id.league_favorites_star, FavoritesManager.get(getActivity()).isFavorite(ShowtonGetters.getFavoriteId(showton)) ? R.drawable.btn_star_filled : R.drawable.btn_star_empty);
          cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // State is re-read on each tap rather than at bind time, so repeated taps alternate:
              // if it is true the favorite is removed and the star becomes empty, otherwise it is
              // added and the star fills.
              boolean isFavorite = FavoritesManager.get(getActivity()).isFavorite(ShowtonGetters.getFavoriteId(showton));
              if (isFavorite) {
                FavoritesManager.get(getActivity()).removeFavorite(ShowtonGetters.getFavoriteId(showton));
              } else {
                FavoritesManager.get(getActivity()).addFavorite(ShowtonGetters.getFavoriteId(showton));
              }
              ImageView star = (ImageView) v.findViewById(R.id.league_favorites_star);
              star.setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.btn_star_empty : R.drawable.btn_star_filled));
            }
          });
        } else {
          final Map<String, ?> showton = ConfigGetters.getShowtonForKey((String) item.get(TEAM_CELL_KEY));
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_league_favorites_cell, parent, false);
          ViewUtils.setImageUrl(cell, R.id.league_favorites_image, ShowtonGetters.getBadgeUrl(showton));
          ViewUtils.setText(cell, R.id.league_favorites_title, ShowtonGetters.getTitle(showton));
          ViewUtils.setImageWithResource(getActivity(), cell, R.id.league_favorites_star, FavoritesManager.get(getActivity()).isFavorite(ShowtonGetters.getFavoriteId(showton)) ? R.drawable.btn_star_filled : R.drawable.btn_star_empty);
          cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Read before handleTeamFavorited runs; the star is then drawn as the opposite of
              // this earlier state.
              boolean isFavorite = FavoritesManager.get(getActivity()).isFavorite(ShowtonGetters.getFavoriteId(showton));
              TelemundoSportsUtils.handleTeamFavorited(showton, getActivity());
              ImageView star = (ImageView) v.findViewById(R.id.league_favorites_star);
              star.setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.btn_star_empty : R.drawable.btn_star_filled));
            }
          });
        }
        return cell;
      }
      @Override
      public int cellTypeForItem(Map<String, ?> item) {
        // Types 0, 1 and 2 match the header, league and team branches of create.
        return item.containsKey(HEADER_CELL_KEY) ? 0 : item.containsKey(LEAGUE_CELL_KEY) ? 1 : 2;
      }
    }, null);
    listView.setDivider(null);
    listView.setBackgroundColor(getResources().getColor(R.color.offwhite_background));
    return listView;
  }
  
  private Map<String, ?> getHeader(String title) {
    Map<String, String> map = new HashMap<String, String>();
    map.put(HEADER_CELL_KEY, title);
    return map;
  }
  
  private Map<String, ?> getLeagueEntry() {
    Map<String, String> map = new HashMap<String, String>();
    map.put(LEAGUE_CELL_KEY, getLeagueKey());
    return map;
  }
  
  private Map<String, ?> getTeamEntry(String teamKey) {
    Map<String, String> map = new HashMap<String, String>();
    map.put(TEAM_CELL_KEY, teamKey);
    return map;
  }

  /**
   * The updater is not kept, so this screen never pushes action bar changes itself.
   */
  @Override
  public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater) {
  }

  @Override
  public int getBarTintColor() {
    return Color.WHITE;
  }

  @Override
  public int getBarColor() {
    return 0;
  }

  @Override
  public String getBarBackgroundImageURL() {
    return null;
  }

  @Override
  public View getMainView() {
    // Inflated with a null root, so no parent layout params are applied until the caller attaches
    // it.
    GTextView titleView = (GTextView) getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_title, null);
    titleView.setText(getString(R.string.settings_add_favorites));
    return titleView;
  }

  @Override
  public List<View> getRightBarViews() {
    // The right bar gets a single blank View as its only item.
    List<View> views = new ArrayList<View>();
    views.add(new View(getActivity()));
    return views;
  }
}
