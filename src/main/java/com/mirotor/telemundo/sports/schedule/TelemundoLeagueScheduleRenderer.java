/*
 * Shows a whole league's schedule as one list of game rows. render parses the loaded JSON list
 * into games sorted by date. It builds the list with the league cell creator and the shared game
 * click handler from TelemundoSportsScheduleUtils, then scrolls to the game returned by
 * findMostRecentGame.
 */
package com.mirotor.telemundo.sports.schedule;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.Renderer;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.List;

public class TelemundoLeagueScheduleRenderer implements Renderer
{
  @Override
  public void render(Fragment frag, View view, Object val)
  {
    // val is the raw JSON array; parsing and date sorting both happen before the list is built, so
    // rows and selection share one order.
    List<TelemundoSportsGame> games = TelemundoSportsUtils.gamesSortedByDate(TelemundoSportsUtils.parsedGames((List)val));
    ListView lv = TelemundoAdapterViewUtils.createListView(frag.getActivity(),
                                                           games,
                                                           TelemundoSportsScheduleUtils.createLeagueGameCellCreator(),
                                                           TelemundoSportsScheduleUtils.createOnGameClickListener());
    
    // The selection step is skipped for an empty schedule; otherwise the list jumps to the
    // position of the most recent game found.
    if(games.size() > 0)
    {
      lv.setSelection(games.indexOf(TelemundoSportsUtils.findMostRecentGame(games)));
    }
    
    ((ViewGroup)view).addView(lv);
  }
 
}
