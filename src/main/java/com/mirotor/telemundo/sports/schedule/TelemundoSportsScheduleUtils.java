/*
 * Factory and cell-building helpers for schedule screens. Each create method points a
 * RemoteJsonResource at a stats schedule address and returns a LoadedResourceViewController that
 * will hand the loaded data to a schedule renderer. The renderers then build their lists with the
 * cell creators and the shared click listener defined here. League cells show both teams with
 * scores, while team cells show the game from one team's side.
 */
package com.mirotor.telemundo.sports.schedule;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.loadedjsonresource.RemoteJsonResource;
import com.android.loadedjsonresource.RemoteJsonResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BasicClassParceler;
import com.android.parceler.BundleableClassParceler;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.sports.StatsUrls;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TelemundoSportsScheduleUtils
{
  /**
   * Whole-league schedule; the renderer is passed by class since it has no state to save.
   */
  public static Fragment createLeagueScheduleView(Context ctxt,
                                                  String league)
  {
    RemoteJsonResource resource = new RemoteJsonResource();
    resource.setJsonUrl(StatsUrls.getUrlForLeagueSchedule(league), false);
    LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt,
                                                                                  R.layout.telemundo_team_schedule_list_view,
                                                                                  new RemoteJsonResourceParceler(resource),
                                                                                  new BasicClassParceler(TelemundoLeagueScheduleRenderer.class));
    return controller;
  }
  
  /**
   * Week-by-week league schedule; scheduleLabels goes to the renderer, which is passed as an
   * instance so it can be bundled.
   */
  public static Fragment createWeeklyLeagueScheduleView(Context ctxt,
                                                        String league,
                                                        Map<String, ?> scheduleLabels)
  {
    RemoteJsonResource resource = new RemoteJsonResource();
    resource.setJsonUrl(StatsUrls.getUrlForLeagueSchedule(league), false);
    LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt,
                                                                                  R.layout.telemundo_weekly_league_schedule_view,
                                                                                  new RemoteJsonResourceParceler(resource),
                                                                                  new BundleableClassParceler(new TelemundoWeeklyLeagueScheduleRenderer(scheduleLabels)));
    return controller;
  }

  /**
   * Team schedule from the team-only schedule address; team also becomes the team id the cells
   * compare against.
   */
  public static Fragment createTeamScheduleView(Context ctxt, String team)
  {
    RemoteJsonResource resource = new RemoteJsonResource();
    resource.setJsonUrl(StatsUrls.getUrlForTeamSchedule(team), false);
    LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt,
                                                                                  R.layout.telemundo_team_schedule_list_view,
                                                                                  new RemoteJsonResourceParceler(resource),
                                                                                  new BundleableClassParceler(new TelemundoTeamScheduleRenderer(team)));
    return controller;
  }

  /**
   * Same as the one-argument version but builds the schedule address from both league and team;
   * the renderer still receives only team.
   */
  public static Fragment createTeamScheduleView(Context ctxt, String league, String team)
  {
    RemoteJsonResource resource = new RemoteJsonResource();
    resource.setJsonUrl(StatsUrls.getUrlForTeamSchedule(league, team), false);
    LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt,
                                                                                  R.layout.telemundo_team_schedule_list_view,
                                                                                  new RemoteJsonResourceParceler(resource),
                                                                                  new BundleableClassParceler(new TelemundoTeamScheduleRenderer(team)));
    return controller;
  }
  
  /**
   * Each tap hands the game to TelemundoSportsUtils.launchGamecastOrAddToCalender, which decides
   * what happens.
   */
  public static TelemundoAdapterViewUtils.OnItemClick<TelemundoSportsGame> createOnGameClickListener()
  {
    return new TelemundoAdapterViewUtils.OnItemClick<TelemundoSportsGame>()
                 {
                   @Override
                   public void onItemClick(Context ctxt, TelemundoSportsGame game)
                   {
                     TelemundoSportsUtils.launchGamecastOrAddToCalender(ctxt, game);
                   }
                 };
  }
  
  /**
   * One layout and one cell type for every league game, showing both teams, their logos, the score
   * and the network icon.
   */
  public static TelemundoAdapterViewUtils.CellCreator<TelemundoSportsGame> createLeagueGameCellCreator()
  {
    // Both formats are created once per cell creator and shared by all its cells, using the
    // default locale, e.g. "Mar 7" and "7:05 PM".
    final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("MMM d");
    final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");
    
    return new TelemundoAdapterViewUtils.CellCreator<TelemundoSportsGame>()
                 {
                   @Override
                   public View create(ViewGroup parent, View cell, TelemundoSportsGame game)
                   {
                     // Inflated only when no existing cell is passed in; every field below is then
                     // set on each bind so reused cells show the current game.
                     if(cell == null)
                     {
                       LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                       cell = inflater.inflate(R.layout.telemundo_league_schedule_cell,
                                               parent,
                                               false);
                     }
                     
                     // getDate is not null-checked here, unlike the team cell creator.
                     ViewUtils.setText(cell, R.id.game_date, DAY_FORMAT.format(game.getDate()));
                     ViewUtils.setText(cell, R.id.game_time, TIME_FORMAT.format(game.getDate()));
                     // Team A is always the home team and team B the away team.
                     ViewUtils.setText(cell, R.id.team_a_name, TelemundoSportsUtils.getAbbreviationForTeamId(game.getHomeTeamId()));
                     ViewUtils.setImageUrl(cell, R.id.team_a_icon, TelemundoSportsUtils.getThumbUrlForTeamId(game.getHomeTeamId()));
                     ViewUtils.setText(cell, R.id.team_b_name, TelemundoSportsUtils.getAbbreviationForTeamId(game.getAwayTeamId()));
                     ViewUtils.setImageUrl(cell, R.id.team_b_icon, TelemundoSportsUtils.getThumbUrlForTeamId(game.getAwayTeamId()));
                     // Only a FINAL game shows a score, written "home - away", e.g. "2 - 1"; any
                     // other status clears it.
                     boolean gameOver = game.getStatus() == TelemundoSportsGame.GameStatus.FINAL;
                     
                     ViewUtils.setText(cell,
                                       R.id.game_score,
                                       gameOver ? game.getHomeTeamScore() + " - " + game.getAwayTeamScore() : "");
                     // Penalty scores appear only if either side's is non-zero, e.g. "(4)" and
                     // "(3)"; otherwise both are cleared so a reused cell drops old values.
                     if(game.getHomeTeamPenaltyScore() != 0 || game.getAwayTeamPenaltyScore() != 0)
                     {
                       ViewUtils.setText(cell,
                                         R.id.home_penalty_score, "(" + game.getHomeTeamPenaltyScore() + ")");
                       ViewUtils.setText(cell,
                                         R.id.away_penalty_score, "(" + game.getAwayTeamPenaltyScore() + ")");
                     }
                     else
                     {
                       ViewUtils.setText(cell, R.id.home_penalty_score, "");
                       ViewUtils.setText(cell, R.id.away_penalty_score, "");
                     }
                     
                     // The network logo is looked up by the game's global code.
                     ViewUtils.setImageUrl(cell,
                                           R.id.tv_icon,
                                           TelemundoSportsUtils.getNetworkLogoDrawableUrl(game.getGlobalCode()));
                     return cell;
                   }
          
                   @Override
                   public int cellTypeForItem(TelemundoSportsGame item)
                   {
                     // There is only one cell kind, so every game reports type 0.
                     return 0;
                   }
                 };
  }

  /**
   * Team cells describe each game from teamId's side: opponent, home or away, and win, draw or
   * loss.
   */
  public static TelemundoAdapterViewUtils.CellCreator<TelemundoSportsGame> createTeamGameCellCreator(final String teamId)
  {
    // Same per-creator date formats as the league cells.
    final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("MMM d");
    final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");
    
    return new TelemundoAdapterViewUtils.CellCreator<TelemundoSportsGame>()
                 {
                   @Override
                   public View create(ViewGroup parent, View cell, TelemundoSportsGame game)
                   {
                     if(cell == null)
                     {
                       LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                       cell = inflater.inflate(R.layout.telemundo_team_schedule_list_cell,
                                               parent,
                                               false);
                     }
                     // A null game leaves the cell as inflated or as it was last bound.
                     if(game != null)
                     {
                       Date date = game.getDate();
                       // A game with no date keeps whatever date text the cell already had.
                       if(date != null)
                       {
                         ViewUtils.setText(cell, R.id.game_date, DAY_FORMAT.format(date));
                         ViewUtils.setText(cell, R.id.game_time, TIME_FORMAT.format(date));
                       }
                       // teamId is compared as a string against the away team id; any other case
                       // counts as a home game, so the opponent is the away team.
                       boolean isAwayGame = teamId.equals("" + game.getAwayTeamId());
                       String opponentName = TelemundoSportsUtils.getNameForTeamId(isAwayGame ?
                                                                                   game.getHomeTeamId() :
                                                                                   game.getAwayTeamId());
                       // Away games get an "@" before the opponent's name, e.g. "@Opponent".
                       ViewUtils.setText(cell,
                                         R.id.game_opponent,
                                         (isAwayGame ? "@" : "") +
                                         opponentName);
                       // For a FINAL game the outcome comes from the team's own score against the
                       // opponent's, but the score shown is always home-away; e.g. an away win 2
                       // to 1 reads as the win string then ": 1-2".
                       if(game.getStatus() == TelemundoSportsGame.GameStatus.FINAL)
                       {
                         StringBuilder result = new StringBuilder();
                         int teamScore = isAwayGame ? game.getAwayTeamScore() : game.getHomeTeamScore();
                         int opponentScore = isAwayGame ? game.getHomeTeamScore() : game.getAwayTeamScore();
                         if(teamScore == opponentScore)
                         {
                           result.append(parent.getContext().getString(R.string.result_draw));
                         }
                         else if(teamScore < opponentScore)
                         {
                           result.append(parent.getContext().getString(R.string.result_loss));
                         }
                         else if(teamScore > opponentScore)
                         {
                           result.append(parent.getContext().getString(R.string.result_win));
                         }
                         result.append(": ");
                         result.append(game.getHomeTeamScore());
                         result.append("-");
                         result.append(game.getAwayTeamScore());
                         ViewUtils.setText(cell,
                                           R.id.game_result,
                                           result.toString());
                       }
                       else
                       {
                         // Cleared so a reused cell does not keep a previous result.
                         ViewUtils.setText(cell, R.id.game_result, "");
                       }
                       // The opponent is chosen by the same rule as the name above.
                       String frameUrl = TelemundoSportsUtils.getThumbUrlForTeamId(isAwayGame ?
                                                                                   game.getHomeTeamId() :
                                                                                   game.getAwayTeamId());
                       // With no thumbnail URL the opponent icon is left unchanged.
                       if (frameUrl != null)
                       {
                         ViewUtils.setImageUrl(cell, R.id.opponent_icon, R.drawable.telemundo_loading_75_75, frameUrl);
                       }
                       ViewUtils.setImageUrl(cell,
                                             R.id.tv_icon,
                                             TelemundoSportsUtils.getNetworkLogoDrawableUrl(game.getGlobalCode()));
                     }
                     return cell;
                   }
          
                   @Override
                   public int cellTypeForItem(TelemundoSportsGame item)
                   {
                     // Every game uses the same team cell layout, so type 0 is always returned.
                     return 0;
                   }
                 };
  }
  
  
}
