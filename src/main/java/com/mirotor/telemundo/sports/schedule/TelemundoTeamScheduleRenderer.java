/*
 * Shows one team's schedule as a list of game rows. render parses the loaded JSON into games
 * sorted by date. It builds the list with the team cell creator, which needs the stored team id to
 * tell home from away, and scrolls to the most recent game. bundle and debundle save and restore
 * that id so the renderer can be rebuilt.
 */
package com.mirotor.telemundo.sports.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.Renderer;
import com.android.parceler.Bundleable;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.List;

public class TelemundoTeamScheduleRenderer implements Renderer, Bundleable
{
  /**
   * The team whose side each game row is shown from; the cell creator compares it with the away
   * team id.
   */
  private String _teamId = null;
  
  /**
   * No-argument form for restoring through debundle.
   */
  public TelemundoTeamScheduleRenderer()
  {
  }
  
  /**
   * Package-private, so it is created through TelemundoSportsScheduleUtils.
   */
  TelemundoTeamScheduleRenderer(String teamId)
  {
    _teamId = teamId;
  }
  
  @Override
  public void render(Fragment frag, View view, Object val)
  {
    List<TelemundoSportsGame> games = TelemundoSportsUtils.gamesSortedByDate(TelemundoSportsUtils.parsedGames((List)val));
    ListView lv = TelemundoAdapterViewUtils.createListView(frag.getActivity(),
                                                           games,
                                                           TelemundoSportsScheduleUtils.createTeamGameCellCreator(_teamId),
                                                           TelemundoSportsScheduleUtils.createOnGameClickListener());
    
    // Unlike the league renderer there is no empty-list check; a NullPointerException from this
    // lookup is caught so the list is still added with its default position.
    try
    {
      lv.setSelection(games.indexOf(TelemundoSportsUtils.findMostRecentGame(games)));
    }
    catch(NullPointerException e)
    {
      // keep the default selection
    }
    
    ((ViewGroup)view).addView(lv);
  }

  /**
   * Saves the team id under "teamId" for BundleableClassParceler.
   */
  @Override
  public Bundle bundle()
  {
    Bundle b = new Bundle();
    b.putString("teamId", _teamId);
    return b;
  }

  /**
   * Restores the id written by bundle; it is null if the key is absent.
   */
  @Override
  public void debundle(Bundle b)
  {
    _teamId = b.getString("teamId");
  }
 
}
