/*
 * Shows a list of showton ids as badged rows and opens the tapped one full screen. The create
 * factory stores the ids and a tab key in the argument bundle, so the fragment must be built
 * through it for getArguments() to be non-null. onCreate turns the stored ids into the adapter. A
 * tap looks up the showton and the tab's league showton in config, works out the ad id, and pushes
 * either the single-feature or the tabbed view.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchListFragment;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TelemundoBadgedShowtonListViewController extends LifecycleDispatchListFragment {
  /**
   * Argument key for the tab key, which is read back on each click to find the league showton
   * whose ad id fills a team's placeholder.
   */
  private static final String TAB_KEY = "tabKey";

  /**
   * Fragment.instantiate keeps the bundle across recreation; the "showtonIds" literal must match
   * the key read in onCreate.
   */
  public static Fragment create(Context context, List<String> showtonIds, String tabKey) {
    Bundle args = new Bundle();
    args.putStringArray("showtonIds", showtonIds.toArray(new String[]{}));
    args.putString(TAB_KEY, tabKey);
    return Fragment.instantiate(
        context, TelemundoBadgedShowtonListViewController.class.getName(), args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Rows follow the given id order, and getItem returns the id string, which the click handler
    // casts back to String.
    this.setListAdapter(new TelemundoShowtonBadgedDataSource(
        getActivity(), Arrays.asList(getArguments().getStringArray("showtonIds"))));
  }

  @Override
  public void onListItemClick(ListView lv, View v, int position, long id) {
    super.onListItemClick(lv, v, position, id);
    String showtonID = (String)getListAdapter().getItem(position);
    Map leagueShowton = ConfigGetters.getShowtonForKey(getArguments().getString(TAB_KEY));
    Map showton = ConfigGetters.getShowtonForKey(showtonID);
    String showtonType = ShowtonGetters.getShowtonType(showton);
    String adID = ShowtonGetters.getAdId(showton);
    // Only team showtons get substitution; for example an ad id "a/[LEAGUE_AD_ID]/b" with league
    // ad id "L" becomes "a/L/b".
    if (showtonType.equals("team")) {
      String leagueAdId = ShowtonGetters.getAdId(leagueShowton);
      adID = adID.replace("[LEAGUE_AD_ID]", leagueAdId);
    }

    Fragment fragment;
    // Exactly one feature and type "show" opens the single-feature view; a show with two features
    // or a team with one opens the tabbed view with a null tab.
    if (ShowtonGetters.getFeatures(showton).size() == 1
        && ShowtonGetters.getShowtonType(showton).equals("show")) {
      fragment = TelemundoSingleFeatureShowtonController.create(getActivity(), showtonID);
    } else {
      fragment = TelemundoTabbedShowtonViewController.create(getActivity(), showtonID, null);
    }
    TelemundoUtils.pushFullContentFragment(
        getActivity(), fragment, "showview", showtonType, adID, showtonType, showtonID, null);
  }
}
