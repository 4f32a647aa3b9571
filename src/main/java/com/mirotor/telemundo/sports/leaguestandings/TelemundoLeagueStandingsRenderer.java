/*
 * Shows a league's standings table from a loaded list of team stat maps. render takes that list
 * and either splits it into the league's configured groups, each led by its localized title
 * string, or keeps it as one list, then sorts teams by place within each section. The resulting
 * mixed list of header strings and team maps goes to a ListView. The cell creator and click
 * listener both tell headers from teams by whether the item is a String. The two showton keys are
 * the renderer's only state, and bundle and debundle carry them across recreation.
 */
package com.mirotor.telemundo.sports.leaguestandings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.Renderer;
import com.android.parceler.Bundleable;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Renders standings for the league named by leagueKey and, when teamKey is set, highlights that
 * team's row and makes it inert.
 */
public class TelemundoLeagueStandingsRenderer implements Renderer, Bundleable
{
  /**
   * Config key of the league whose showton supplies the group layout and the league ad id.
   */
  private String leagueKey = null;
  /**
   * Config key of the team the standings were opened for, or null; its team id picks the
   * highlighted row.
   */
  private String teamKey = null;

  /**
   * Both keys are kept as given; teamKey may be null, which the click listener treats as "no
   * current team".
   */
  public TelemundoLeagueStandingsRenderer(String leagueKey, String teamKey)
  {
    this.leagueKey = leagueKey;
    this.teamKey = teamKey;
  }

  /**
   * For BundleableClassParceler, which restores both keys through debundle.
   */
  public TelemundoLeagueStandingsRenderer()
  {
  }

  /**
   * val must be a List of team maps, each with a "team_id" string and a "stats" object holding
   * "place" and a "total" object.
   */
  @Override
  public void render(Fragment frag, View view, Object val)
  {
    Map<String, ?> leagueShowton = ConfigGetters.getShowtonForKey(leagueKey);
    String teamId = ShowtonGetters.getTeamId(ConfigGetters.getShowtonForKey(teamKey));
    // This cast list is sorted in place in the ungrouped branch, so the caller's list is
    // reordered.
    List<Map<String, ?>> teamsInLeague = (List<Map<String, ?>>) val;
    Map<String, ?> leagueInfo = ShowtonGetters.getLeagueInfo(leagueShowton);
    // A null result is what selects the ungrouped layout below.
    List<String> groupIds = JPath.getArrayAt(leagueInfo, "groupIds", null);
    Map<String, Map<String, ?>> groups = JPath.getObjectAt(leagueInfo, "groups");
    // Holds String headers and team maps interleaved, e.g. ["Group A", teamA1, teamA2, "Group B",
    // ...]; the cell creator and click listener rely on exactly these two item kinds.
    List<Object> groupedTeams = new ArrayList<Object>();

    // If the league has groups:
    if(groupIds != null)
    {
      for(String groupId: groupIds)
      {
        // Generate string header for each group
        Map<String, ?> group = JPath.getObjectAt(groups, groupId);
        // A group without a title still gets an empty header string, so every group keeps its
        // header cell.
        groupedTeams.add(TelemundoUtils.getLocalizedStringAt(group, "title", ""));
        
        // Get list of team ids in the group that we need to use as a filter
        List<String> teamKeysInGroup = JPath.getArrayAt(group, "teamIds", new ArrayList<String>());
        List<String> teamIdsInGroup = new ArrayList<String>();
        // This loop variable hides the teamKey field; here it is a group member's showton key,
        // converted to the team id used in the loaded data.
        for(String teamKey: teamKeysInGroup)
        {
          teamIdsInGroup.add(ShowtonGetters.getTeamId(ConfigGetters.getShowtonForKey(teamKey)));
        }
        
        // Filter all teams in league by ones that are in group
        List<Map<String, ?>> teamsInGroup = new ArrayList<Map<String, ?>>();
        for(Map<String, ?> team: teamsInLeague)
        {
          // Only teams whose id is listed in the group are kept, so a team in no group is never
          // shown and a team in two groups appears twice.
          if(teamIdsInGroup.contains(JPath.getStringAt(team, "team_id", "")))
          {
            teamsInGroup.add(team);
          }
        }
        
        // Sort teams within group by place
        Collections.sort(teamsInGroup, new Comparator<Map<String, ?>>()
            {
              @Override
              public int compare(Map<String, ?> lhs, Map<String, ?> rhs)
              {
                // Ascending by place with missing places read as 0, so e.g. place 1 before place 3
                // (1 - 3 = -2) and a team with no place sorts first.
                return JPath.getIntAt(lhs, "stats/place", 0) -
                       JPath.getIntAt(rhs, "stats/place", 0);
              }
            });
        
        // Add filtered team data to the list
        groupedTeams.addAll(teamsInGroup);
      }
    }
    // If the teams have no groups
    else
    {
      // Sort all teams by place and add them to the list
      Collections.sort(teamsInLeague, new Comparator<Map<String, ?>>()
          {
            @Override
            public int compare(Map<String, ?> lhs, Map<String, ?> rhs)
            {
              return JPath.getIntAt(lhs, "stats/place", 0) -
                     JPath.getIntAt(rhs, "stats/place", 0);
            }
          });
      groupedTeams.addAll(teamsInLeague);
    }

    // The click listener gets the activity as its context, which it later casts to
    // FragmentActivity to push the team screen.
    ListView lv = TelemundoAdapterViewUtils.createListView(frag.getActivity(),
                                                           groupedTeams,
                                                           createCellCreator(teamId),
                                                           createItemClickListener(frag.getActivity(), leagueKey, teamKey));
    lv.setDivider(null);

    // Add new list view as the content view for the fragment
    ((ViewGroup)view).addView(lv);
  }

  /**
   * Builds the row click handler, which opens a tapped team's tabbed show screen inside the league
   * context.
   */
  private static TelemundoAdapterViewUtils.OnItemClick<Object> createItemClickListener(final Context ctxt, final String leagueKey, final String teamKey)
  {
    return new TelemundoAdapterViewUtils.OnItemClick<Object>()
    {

      @Override
      public void onItemClick(Context ctxt, Object item)
      {
        // Group headers (String items) are titles, not teams
        if(item instanceof String)
        {
          return;
        }
        // Reloaded on every click because the league's ad id fills the placeholder in a team's ad
        // id.
        Map leagueShowton = ConfigGetters.getShowtonForKey(leagueKey);
        // Maps the row's team_id back to that team's showton, whose key is compared to teamKey and
        // passed to the new screen.
        Map<String, ?> showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(item, "team_id", ""));
        String currentTeamKey = ShowtonGetters.getShowtonKey(showton);

        // Only allow clicks for teams that are not the current team
        if(teamKey == null || !currentTeamKey.equals(teamKey))
        {
          String showtonType = ShowtonGetters.getShowtonType(showton);
          // For a "team" showton the league's ad id replaces the "[LEAGUE_AD_ID]" token in the
          // team's ad id; other showton types use their own ad id unchanged.
          String adUrl = showtonType.equals("team") ?
                         ShowtonGetters.getAdId(showton).replace("[LEAGUE_AD_ID]", ShowtonGetters.getAdId(leagueShowton)) :
                         ShowtonGetters.getAdId(showton);
          // Passing leagueKey lets the opened team screen keep its league context.
          Fragment frag = TelemundoTabbedShowtonViewController.create(ctxt, currentTeamKey, null, leagueKey);
          TelemundoUtils.pushFullContentFragment((FragmentActivity)ctxt,
                                                 frag,
                                                 "showview",
                                                 showtonType,
                                                 adUrl,
                                                 showtonType,
                                                 currentTeamKey,
                                                 null);
        }
      }
    };
  }

  /**
   * Builds cells for both item kinds; teamId is the id whose row gets the highlight colour and no
   * launch indicator.
   */
  private static TelemundoAdapterViewUtils.CellCreator<Object> createCellCreator(final String teamId)
  {
    return new TelemundoAdapterViewUtils.CellCreator<Object>()
    {
      @Override
      public View create(ViewGroup parent, View cell, Object item)
      {
        // The type chosen here decides which layout is inflated and how the item is read, so
        // create and cellTypeForItem must agree.
        int cellType = cellTypeForItem(item);

        // If the cell represents a team:
        if(cellType == 1)
        {
          // A null cell means no view to reuse, so the team row layout is inflated fresh.
          if(cell == null)
          {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            cell = inflater.inflate(R.layout.telemundo_league_standings_list_cell, parent, false);
          }

          Map<?, ?> statsMap = JPath.getObjectAt(item, "stats");
          // Team title and badge come from config looked up by team_id, not from the loaded stats.
          Map<String, ?> team = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(item, "team_id", ""));
          
          // A missing place is shown as "0".
          ViewUtils.setText(cell, R.id.league_place, "" + JPath.getIntAt(item, "stats/place", 0));
          String alias = ShowtonGetters.getTitle(team);
          
          ViewUtils.setText(cell, R.id.team_abbrev, alias);
          // Despite its name, this holds the row's team_id, not an image address; the badge URL
          // comes from the team showton on the next line.
          String iconUrl = JPath.getStringAt(item, "team_id", null);
          ViewUtils.setImageUrl(cell, R.id.team_icon, R.drawable.telemundo_loading_75_75, ShowtonGetters.getBadgeUrl(team));
          Map<?, ?> totalMap = JPath.getObjectAt(statsMap, "total");
          ViewUtils.setText(cell, R.id.wins, "" + JPath.getIntAt(totalMap, "wins", 0));
          ViewUtils.setText(cell, R.id.draws, "" + JPath.getIntAt(totalMap, "ties", 0));
          ViewUtils.setText(cell, R.id.losses, "" + JPath.getIntAt(totalMap, "losses", 0));
          ViewUtils.setText(cell, R.id.points, "" + JPath.getIntAt(totalMap, "points", 0));

          // Goals for minus goals against; positive values get an explicit sign, e.g. 5 for and 2
          // against shows "+3", while 0 shows "0" and -2 shows "-2".
          int goalDifferential = JPath.getIntAt(totalMap, "goals_for", 0) - JPath.getIntAt(totalMap, "goals_against", 0);
          if(goalDifferential <= 0)
          {
            ViewUtils.setText(cell, R.id.difference, "" + goalDifferential);
          }
          else
          {
            ViewUtils.setText(cell, R.id.difference, "+" + goalDifferential);
          }
          
          // Both the highlight and the indicator are set on every bind, so a reused cell never
          // keeps another row's state; when teamId is null no row matches.
          cell.findViewById(R.id.team_container).setBackgroundColor(iconUrl.equals(teamId) ? Color.parseColor("#FFF5D694") : Color.WHITE);
          cell.findViewById(R.id.launch_indicator).setVisibility(iconUrl.equals(teamId) ? View.INVISIBLE : View.VISIBLE);
        }
        // If the cell represents a group header:
        else if(cellType == 0)
        {
          if(cell == null)
          {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            cell = inflater.inflate(R.layout.telemundo_league_standings_group_header, parent, false);
          }

          // A header cell shows the group title string itself.
          ViewUtils.setText(cell, R.id.league_group_title, (String)item);
        }
        

        return cell;
      }

      @Override
      public int cellTypeForItem(Object item)
      {
        // String items are group headers (type 0) and everything else is a team row (type 1).
        return item instanceof String ? 0 : 1;
      }
    };
  }

  /**
   * Stores both keys so BundleableClassParceler can rebuild the renderer; either may be null.
   */
  @Override
  public Bundle bundle()
  {
    Bundle b = new Bundle();
    b.putString("leagueKey", leagueKey);
    b.putString("teamKey", teamKey);
    return b;
  }

  /**
   * Restores the keys written by bundle, under the same names.
   */
  @Override
  public void debundle(Bundle b)
  {
    leagueKey = b.getString("leagueKey");
    teamKey = b.getString("teamKey");
  }
}
