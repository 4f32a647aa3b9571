/*
 * Settings screen that lists favorite teams, then favorite leagues, each followed by an add row,
 * then an alerts section with an edit row. onCreateView returns an empty FrameLayout. resetView
 * fills it from FavoritesUtils and replaces any earlier ListView found by its fixed id. resetView
 * runs on every resume and after every delete, so the list always reflects current favorites. Add
 * rows push a league selector, the edit row pushes the alert editor, and each team or league row
 * removes its favorite through its delete image.
 */
package com.mirotor.telemundo.favorites;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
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

public class TelemundoSettingsController extends LifecycleDispatchFragment implements TelemundoUtils.ActionBarCustomizer {
  /**
   * Fixed id that resetView uses to find and remove the previous ListView in the frame before
   * adding a new one.
   */
  private static final int LIST_VIEW_ID = 1;
  /**
   * Each item map holds exactly one of these keys; create, cellTypeForItem and onItemClick test
   * them in the same order.
   */
  private static final String HEADER_KEY = "header";
  private static final String SHOW_KEY = "show";
  private static final String ADD_KEY = "add";
  private static final String EDIT_KEY = "edit";

  // API
  public static TelemundoSettingsController create(Context ctxt) {
    return (TelemundoSettingsController) Fragment.instantiate(ctxt, TelemundoSettingsController.class.getName());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Left empty here; the list is added in onResume, so it is rebuilt each time the fragment
    // resumes, including after returning from screens it pushes.
    FrameLayout frame = new FrameLayout(getActivity());
    frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return frame;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // The cast holds because getView returns the FrameLayout made in onCreateView.
    resetView((ViewGroup) getView());
  }
  
  /**
   * With 2 favorite teams and 1 favorite league the list has 9 items: header, 2 teams and add row;
   * header, 1 league and add row; alerts header and edit row.
   */
  private void resetView(ViewGroup parent) {
    List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();
    listItems.add(getHeader(getResources().getString(R.string.settings_my_teams)));
    List<String> teamKeys = FavoritesUtils.getFavoriteTeamKeys();
    for (String teamKey : teamKeys) {
      listItems.add(getShowEntry(teamKey));
    }
    // Both add rows use ADD_KEY and differ only in text, so a tap on either opens the same
    // selector.
    Map<String, String> teamsMap = new HashMap<String, String>();
    teamsMap.put(ADD_KEY, getString(R.string.settings_add_teams));
    listItems.add(teamsMap);
    
    listItems.add(getHeader(getResources().getString(R.string.settings_my_leagues)));
    List<String> leagueKeys = FavoritesUtils.getFavoriteLeagueKeys();
    for (String leagueKey : leagueKeys) {
      listItems.add(getShowEntry(leagueKey));
    }
    Map<String, String> leaguesMap = new HashMap<String, String>();
    leaguesMap.put(ADD_KEY, getString(R.string.settings_add_leagues));
    listItems.add(leaguesMap);
    
    listItems.add(getHeader(getResources().getString(R.string.settings_alerts)));
    Map<String, String> editMap = new HashMap<String, String>();
    // Only the key's presence matters; the edit cell takes its text from a string resource.
    editMap.put(EDIT_KEY, EDIT_KEY);
    listItems.add(editMap);
    
    ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), listItems, new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
      @Override
      public View create(ViewGroup parent, View convertView, Map<String, ?> item) {
        ViewGroup cell;
        // convertView is ignored; every call inflates a fresh cell.
        if (item.containsKey(HEADER_KEY)) {
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_header_cell, parent, false);
          ViewUtils.setText(cell, R.id.settings_header_title, (String) item.get(HEADER_KEY));
        } else if (item.containsKey(ADD_KEY)) {
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_cell, parent, false);
          cell.findViewById(R.id.settings_delete_image).setVisibility(View.GONE);
          cell.findViewById(R.id.settings_divider).setVisibility(View.GONE);
          ViewUtils.setText(cell, R.id.settings_cell_title, (String) item.get(ADD_KEY));
        } else if (item.containsKey(EDIT_KEY)) {
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_cell, parent, false);
          cell.findViewById(R.id.settings_delete_image).setVisibility(View.GONE);
          cell.findViewById(R.id.settings_divider).setVisibility(View.GONE);
          ViewUtils.setText(cell, R.id.settings_cell_title, getString(R.string.settings_edit_alerts));
        } else {
          final Map<String, ?> showton = ConfigGetters.getShowtonForKey((String) item.get(SHOW_KEY));
          cell = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_settings_cell, parent, false);
          // Favorite rows hide the right arrow and keep the delete image, the reverse of the add
          // and edit rows.
          cell.findViewById(R.id.settings_right_arrow).setVisibility(View.GONE);
          ViewUtils.setText(cell, R.id.settings_cell_title, ShowtonGetters.getTitle(showton));
          cell.findViewById(R.id.settings_delete_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A team is removed as on its own page, which also drops its alert tags.
              if (ShowtonGetters.isTeam(showton)) {
                TelemundoSportsUtils.handleTeamFavorited(showton, getActivity());
              } else {
                FavoritesManager.get(getActivity()).removeFavorite(ShowtonGetters.getFavoriteId(showton));
              }
              // Rebuilding the whole list drops the removed row and re-reads both favorite lists.
              resetView((ViewGroup) getView());
            }
          });
        }
        return cell;
      }
      @Override
      public int cellTypeForItem(Map<String, ?> item) {
        // Types 0 to 3 match the header, add, edit and favorite branches of create.
        return item.containsKey(HEADER_KEY) ? 0 : item.containsKey(ADD_KEY) ? 1 : item.containsKey(EDIT_KEY) ? 2 : 3;
      }
    }, new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {
      @Override
      public void onItemClick(Context ctxt, Map<String, ?> item) {
        // Header and favorite rows fall through and do nothing; a favorite is removed only through
        // its delete image.
        if (item.containsKey(ADD_KEY)) {
          Fragment fragment = TelemundoCategorizedLeagueSelectorList.create(getActivity(), ConfigGetters.getLeagueCategories());
          TelemundoUtils.pushFullContentFragment(getActivity(), fragment, null, null, null, null, null, null);
        } else if (item.containsKey(EDIT_KEY)) {
          Fragment fragment = TelemundoEditAlertsListController.create(getActivity());
          TelemundoUtils.pushFullContentFragment(getActivity(), fragment, null, null, null, null, null, null);
        }
      }
    });
    listView.setDivider(null);
    listView.setBackgroundColor(getResources().getColor(R.color.offwhite_background));
    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    listView.setId(LIST_VIEW_ID);
    // Without this removal each resume would stack another ListView in the frame.
    if (parent.findViewById(LIST_VIEW_ID) != null) {
      parent.removeView(parent.findViewById(LIST_VIEW_ID));
    }
    parent.addView(listView);
  }
  
  private Map<String, ?> getHeader(String title) {
    Map<String, String> map = new HashMap<String, String>();
    map.put(HEADER_KEY, title);
    return map;
  }
  
  /**
   * Used for both team and league keys; the row resolves either through
   * ConfigGetters.getShowtonForKey.
   */
  private Map<String, ?> getShowEntry(String leagueKey) {
    Map<String, String> map = new HashMap<String, String>();
    map.put(SHOW_KEY, leagueKey);
    return map;
  }
  
  @Override
  public int getBarColor() {
    return 0;
  }

  @Override
  public int getBarTintColor() {
    return Color.WHITE;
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
    titleView.setText(getString(R.string.settings_header));
    return titleView;
  }

  @Override
  public List<View> getRightBarViews() {
    List<View> views = new ArrayList<View>();
    // The right bar gets a single blank View as its only item.
    views.add(new View(getActivity()));
    return views;
  }

  /**
   * The updater is not kept, so this screen never pushes action bar changes itself.
   */
  @Override
  public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater) {
  }
}
