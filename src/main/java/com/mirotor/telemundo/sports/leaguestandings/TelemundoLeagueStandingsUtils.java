/*
 * Builds the fragment for a league's standings screen. The league's stats id from its showton sets
 * the address of a remote JSON resource. A LoadedResourceViewController pairs that resource with a
 * TelemundoLeagueStandingsRenderer, both wrapped in parcelers so the fragment can be rebuilt from
 * its saved state.
 */
package com.mirotor.telemundo.sports.leaguestandings;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.loadedjsonresource.RemoteJsonResource;
import com.android.loadedjsonresource.RemoteJsonResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BundleableClassParceler;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.StatsUrls;

import java.util.Map;

public class TelemundoLeagueStandingsUtils
{
  /**
   * teamKey may be null for a league-only view; it is only passed on to the renderer.
   */
  public static Fragment createLeagueStandings(Context ctxt, String leagueKey, String teamKey)
  {
    Map<String, ?> showton = ConfigGetters.getShowtonForKey(leagueKey);
    RemoteJsonResource resource = new RemoteJsonResource();

    // The stats league id comes from the league showton, not from leagueKey itself.
    resource.setJsonUrl(StatsUrls.getUrlForTeamsInLeague(ShowtonGetters.getStatsLeagueId(showton)), true);

    LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt,
                                                                                  R.layout.telemundo_league_standings_list_view,
                                                                                  new RemoteJsonResourceParceler(resource),
                                                                                  new BundleableClassParceler(new TelemundoLeagueStandingsRenderer(leagueKey, teamKey)));

    return controller;
  }
  
}
