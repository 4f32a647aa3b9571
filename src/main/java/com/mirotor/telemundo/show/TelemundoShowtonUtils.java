/*
 * Builds click listeners that open a showton full screen. It resolves the ad id against the tab's
 * league showton and forwards the tab key to the tabbed view. All config lookups run on each
 * click, not when the listener is created.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;

import java.util.Map;

public class TelemundoShowtonUtils {
  /**
   * The context must be a FragmentActivity, because it is cast when the push happens.
   */
  public static View.OnClickListener createLaunchShowtonListener(
      final Context context, final String showtonId, final String tabKey) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map leagueShowton = ConfigGetters.getShowtonForKey(tabKey);
        Map showton = ConfigGetters.getShowtonForKey(showtonId);
        String showtonType = ShowtonGetters.getShowtonType(showton);
        String adID = ShowtonGetters.getAdId(showton);
        // Team ad ids get the league ad id in place of the placeholder; other types keep theirs
        // unchanged.
        if (showtonType.equals("team")) {
          String leagueAdId = ShowtonGetters.getAdId(leagueShowton);
          adID = adID.replace("[LEAGUE_AD_ID]", leagueAdId);
        }

        Fragment fragment;
        if (ShowtonGetters.getFeatures(showton).size() == 1
            && ShowtonGetters.getShowtonType(showton).equals("show")) {
          fragment = TelemundoSingleFeatureShowtonController.create(context, showtonId);
        } else {
          // Unlike the other launchers, this one forwards the tab key to the tabbed view as an
          // extra argument.
          fragment = TelemundoTabbedShowtonViewController.create(context, showtonId, null, tabKey);
        }
        TelemundoUtils.pushFullContentFragment(
            (FragmentActivity)context, fragment, "showview", showtonType, adID,
            showtonType, showtonId, null);
      }
    };
  }
}
