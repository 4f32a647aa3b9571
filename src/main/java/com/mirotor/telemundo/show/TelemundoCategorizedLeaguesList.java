/*
 * Shows a sectioned league list: a favorites header, one row per favorite league, an add-favorites
 * row, then a header and league rows for each category passed to create. The categories travel as
 * a JSON string in the arguments and are parsed again on every build. Each row is a one-key map
 * whose key picks the cell kind. Pull-to-refresh rebuilds the rows and moves the new adapter into
 * the ListView already on screen.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favorites.FavoritesUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoCategorizedLeaguesList extends LifecycleDispatchFragment {
  /**
   * Argument key for the categories, stored as one JSON string.
   */
  private static final String CATEGORIES_KEY = "categories";
  /**
   * Row map keys; the row builders put exactly one of these in each map, and the add-favorites
   * value is never read.
   */
  private static final String HEADER_KEY = "header";
  private static final String LEAGUE_KEY = "league";
  private static final String ADD_FAVORITES_KEY = "addFavorites";

  /**
   * Each category map is read for a localized "title" and a "show_keys" array of league keys;
   * getCategories parses the stored string back into maps.
   */
  public static TelemundoCategorizedLeaguesList create(
      Context context, List<Map<String, ?>> data) {
    Bundle args = new Bundle();
    args.putString(CATEGORIES_KEY, JsonUtils.toString(data));
    return (TelemundoCategorizedLeaguesList) Fragment.instantiate(
        context, TelemundoCategorizedLeaguesList.class.getName(), args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
    ViewGroup root = (ViewGroup)LayoutInflater.from(getActivity()).inflate(
        R.layout.telemundo_refreshable_container_view, (ViewGroup)getView(), false);
    final SwipeRefreshLayout container =
        (SwipeRefreshLayout)root.findViewById(R.id.refresh_swipe_container);

    // The first build uses root directly because the fragment's view is not set until onCreateView
    // returns.
    resetList(root);
    container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // By refresh time getView() is the root returned below; the rebuild runs synchronously, so
        // the spinner can stop right after it.
        resetList((ViewGroup)getView());
        container.setRefreshing(false);
      }
    });

    root.setBackgroundColor(Color.WHITE);
    return root;
  }

  private void resetList(ViewGroup root) {
    // With no swipe container under root the method does nothing.
    if (root.findViewById(R.id.refresh_swipe_container) != null) {
      SwipeRefreshLayout container =
          (SwipeRefreshLayout)root.findViewById(R.id.refresh_swipe_container);
      // A refresh reuses the existing list instead of stacking a second one.
      ListView old_list = null;
      // If the container held several ListViews, the last one found would be reused.
      for (int i = 0; i < container.getChildCount(); i++) {
        if (container.getChildAt(i) instanceof ListView) {
          old_list = (ListView)container.getChildAt(i);
        }
      }

      List<Map<String, ?>> list = new ArrayList<Map<String,?>>();
      // Row order: favorites header, favorite leagues, add cell, then each category's header
      // followed by its leagues.
      list.add(getHeader(getResources().getString(R.string.leagues_favorites_header)));
      List<String> favorites = FavoritesUtils.getFavoriteLeagueKeys();
      for (String league : favorites) {
        list.add(getLeagueEntry(league));
      }
      Map<String, String> addFavoritesMap = new HashMap<String, String>();
      addFavoritesMap.put(ADD_FAVORITES_KEY, "addFavorites");
      list.add(addFavoritesMap);

      List<Map<String, ?>> categories = getCategories();
      for (Map<String, ?> category : categories) {
        list.add(getHeader(TelemundoUtils.getLocalizedStringAt(category, "title", "")));
        // A category without "show_keys" yields an empty list, so only its header appears.
        for (String league : JPath.getArrayAt(category, "show_keys", new ArrayList<String>())) {
          list.add(getLeagueEntry(league));
        }
      }

      ListView list_view = TelemundoAdapterViewUtils.createListView(
          getActivity(), list, new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
            @Override
            public int cellTypeForItem(Map<String, ?> data) {
              // Header, favorites add cell, league show cell.
              return data.containsKey(HEADER_KEY) ? 0 : data.containsKey(ADD_FAVORITES_KEY) ? 1 : 2;
            }

            @Override
            public View create(ViewGroup parent, View unused, Map<String, ?> data) {
              ViewGroup entry_view;
              if (data.containsKey(HEADER_KEY)) {
                entry_view = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.telemundo_categorized_leagues_header, parent, false);
                ViewUtils.setText(entry_view, R.id.categorized_header_title,
                    (String)data.get(HEADER_KEY));
              } else if (data.containsKey(ADD_FAVORITES_KEY)) {
                entry_view = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.telemundo_categorized_leagues_entry, parent, false);
                ViewUtils.setText(entry_view, R.id.categorized_league_title,
                    R.string.league_favorites_add);
                ViewUtils.setImageWithResource(getActivity(), entry_view,
                    R.id.categorized_league_image, R.drawable.btn_plus);
              } else {
                entry_view = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.telemundo_categorized_leagues_entry, parent, false);
                // League rows look up the showton config by key for the title and badge image.
                Map<String, ?> league = ConfigGetters.getShowtonForKey((String)data.get(LEAGUE_KEY));
                ViewUtils.setText(entry_view, R.id.categorized_league_title,
                    ShowtonGetters.getTitle(league));
                ViewUtils.setImageUrl(entry_view, R.id.categorized_league_image,
                    ShowtonGetters.getBadgeUrl(league));
              }
              return entry_view;
            }
          }, new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {
            // Taps on every row kind are ignored.
            @Override
            public void onItemClick(Context context, Map<String, ?> data) {
              // Do nothing.
            }
          });
      list_view.setDivider(null);

      // On refresh, only the new adapter and click listener are moved onto the existing list, and
      // the newly built ListView is dropped; on the first build it is added to the container.
      if (old_list != null) {
        old_list.setAdapter(list_view.getAdapter());
        old_list.setOnItemClickListener(list_view.getOnItemClickListener());
      } else {
        container.addView(list_view);
      }
    }
  }

  /**
   * Header row: a one-key map read by cellTypeForItem and create.
   */
  private Map<String, ?> getHeader(String header) {
    Map<String, String> header_map = new HashMap<String, String>();
    header_map.put(HEADER_KEY, header);
    return header_map;
  }

  /**
   * League row holding only the key; the config lookup waits until the cell is drawn.
   */
  private Map<String, ?> getLeagueEntry(String league_key) {
    Map<String, String> entry_map = new HashMap<String, String>();
    entry_map.put(LEAGUE_KEY, league_key);
    return entry_map;
  }

  /**
   * Parses the stored JSON on each call; the raw cast assumes the top level is a list of maps.
   */
  private List<Map<String, ?>> getCategories() {
    return (List) JsonUtils.fromJson(getArguments().getString(CATEGORIES_KEY));
  }
}
