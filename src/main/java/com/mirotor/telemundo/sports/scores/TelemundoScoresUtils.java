/*
 * Supports the scores screen: it builds the controller that loads it, groups games by configured
 * league, maps a Sunday-first month grid to dates, and binds one game to a scores cell.
 * createLeagueScoresView fetches games and livestreams as one parallel resource and hands the
 * two-element result to TelemundoScoresRenderer. That renderer in turn calls getGamesByLeagues and
 * createOrPopulateScoresCell. The three calendar methods share getFirstOfMonthAndYear and
 * startingPositionInMonthAndYear, so grid sizes and the position-to-date mapping agree on the same
 * leading offset.
 */
package com.mirotor.telemundo.sports.scores;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.loadedjsonresource.RemoteJsonParallelResource;
import com.android.loadedjsonresource.RemoteJsonParallelResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BasicClassParceler;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.StatsUrls;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoScoresUtils {
	public static int numDaysShown = 60;
	
	/**
	 * Builds the scores screen for one date. The stats league ids of every configured league go
	 * into a single games URL.
	 */
	public static Fragment createLeagueScoresView(Context ctxt, Date date) {
		List<String> leagueIds = new ArrayList<String>();
		for (String leagueKey : ConfigGetters.getLeagueIds()) {
			Map<String, ?> league = ConfigGetters.getShowtonForKey(leagueKey);
			leagueIds.add(ShowtonGetters.getStatsLeagueId(league));
		}
		
		RemoteJsonParallelResource resource = new RemoteJsonParallelResource();
		// URL order is a contract with TelemundoScoresRenderer.render, which casts index 0 as the
		// games list and index 1 as the livestreams list. Swapping them would break those casts.
		resource.setJsonUrls(Arrays.asList(StatsUrls.getUrlForGamesOnDay(leagueIds, date), ConfigGetters.getLivestreamsURL()), false);
		
		// The telemundo_scores_view layout must contain the ids that render looks up: the scores
		// list, the swipe container and the no-data view.
		LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt, R.layout.telemundo_scores_view, new RemoteJsonParallelResourceParceler(resource),  new BasicClassParceler(TelemundoScoresRenderer.class));
		return controller;
	}
	
	/**
	 * Groups games first by the stats league id each game reports, then rekeys the groups by
	 * config league key.
	 */
	public static Map<String, List<TelemundoSportsGame>> getGamesByLeagues(List<TelemundoSportsGame> games) {
		
		Map<String, List<TelemundoSportsGame>> allLeagueGames = new HashMap<String, List<TelemundoSportsGame>>();
		
		for (TelemundoSportsGame game : games) {
			String leagueId = game.getLeague();
			if (!allLeagueGames.containsKey(leagueId)) {
				allLeagueGames.put(leagueId, new ArrayList<TelemundoSportsGame>());
			} 
			
			// Inserting at index 0 reverses the input order within a league: games A, B, C arrive
			// in the list as [C, B, A].
			allLeagueGames.get(leagueId).add(0, game);
		}
		
		Map<String, List<TelemundoSportsGame>> leagueGames = new HashMap<String, List<TelemundoSportsGame>>();
		
		// Only configured leagues with at least one game are kept. Games whose stats league id
		// matches no configured league are dropped, and the result is keyed by config key rather
		// than stats id.
		for (String leagueKey : ConfigGetters.getLeagueIds()) {
			Map<String, ?> showton = ConfigGetters.getShowtonForKey(leagueKey);
			if (allLeagueGames.containsKey(ShowtonGetters.getStatsLeagueId(showton)) && allLeagueGames.get(ShowtonGetters.getStatsLeagueId(showton)).size() > 0) {
				leagueGames.put(leagueKey, allLeagueGames.get(ShowtonGetters.getStatsLeagueId(showton)));
			}
		}
		
		return leagueGames;
	}
	
	/**
	 * Maps a cell index of the month grid to its date, with month zero-based as GregorianCalendar
	 * takes it. Cells before the leading offset, or after the last day, roll into neighbouring
	 * months through Calendar.add. For a month whose 1st is a Wednesday (offset 3), position 0 is
	 * three days before the 1st and position 3 is the 1st.
	 */
	public static Date dateInMonthAndYearForPosition(int month, int year, int position) {
		Calendar cal = TelemundoScoresUtils.getFirstOfMonthAndYear(month, year);
		int startPosition = startingPositionInMonthAndYear(month, year);
		cal.add(Calendar.DAY_OF_MONTH, position - startPosition);
		return cal.getTime();
	}
	
	/**
	 * Counts the leading empty cells plus the days in the month, then rounds up to whole weeks of
	 * 7.
	 */
	public static int getNumberOfItemsOnCalendarForMonthAndYear(int month, int year) {
		Calendar cal = getFirstOfMonthAndYear(month, year);
		int items = startingPositionInMonthAndYear(month, year) + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Example: a 31-day month starting Wednesday gives 3 + 31 = 34, and 34 + (7 − 6) = 35. A
		// sum already divisible by 7 still gains 7 − 0 = 7, so a 28-day February starting Sunday
		// gives 28 + 7 = 35.
		return items + (7 - (items % 7));
	}
	
	/**
	 * Returns the column of the month's 1st in a Sunday-first week, from Sunday 0 through Saturday
	 * 6. The other calendar methods use it as the number of leading cells.
	 */
	public static int startingPositionInMonthAndYear(int month, int year) {
		Calendar cal = getFirstOfMonthAndYear(month, year);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int position = 0;
		switch (weekDay) {
		case Calendar.MONDAY:
			position = 1;
			break;
		case Calendar.TUESDAY:
			position = 2;
			break;
		case Calendar.WEDNESDAY:
			position = 3;
			break;
		case Calendar.THURSDAY:
			position = 4;
			break;
		case Calendar.FRIDAY:
			position = 5;
			break;
		case Calendar.SATURDAY:
			position = 6;
			break;
		case Calendar.SUNDAY:
			position = 0;
			break;
		}
		return position;
	}
	
	public static Calendar getFirstOfMonthAndYear(int month, int year) {
		// A new calendar on each call, set to midnight of the 1st in the default time zone, so
		// callers such as dateInMonthAndYearForPosition may mutate it freely.
		Calendar cal = new GregorianCalendar(year, month, 1);
		return cal;
	}
	
	/**
	 * Binds one game onto cell, inflating telemundo_scores_cell when cell is null. Text styles,
	 * win icons, status colour, livestream button, footer and penalty texts are reset first, so a
	 * reused cell keeps nothing from the game it showed before.
	 */
	public static View createOrPopulateScoresCell(final Context ctxt, View cell, ViewGroup parent, final TelemundoSportsGame game, final List<Map<String, ?>> livestreams, boolean showFinalDates, boolean showLeagueFooter) {
		View gameViewCell = cell; 
		if (gameViewCell == null) { 
			gameViewCell = LayoutInflater.from(ctxt).inflate(R.layout.telemundo_scores_cell, parent, false);
		}
		
		((GTextView) gameViewCell.findViewById(R.id.team_a_name)).setTextStyle(0); 
		((GTextView) gameViewCell.findViewById(R.id.team_a_score)).setTextStyle(0); 
		((GTextView) gameViewCell.findViewById(R.id.team_b_name)).setTextStyle(0); 
		((GTextView) gameViewCell.findViewById(R.id.team_b_score)).setTextStyle(0); 
		((ImageView) gameViewCell.findViewById(R.id.team_a_win_icon)).setVisibility(View.INVISIBLE); 
		((ImageView) gameViewCell.findViewById(R.id.team_b_win_icon)).setVisibility(View.INVISIBLE);
		((GTextView) gameViewCell.findViewById(R.id.game_status)).setTextColor(ctxt.getResources().getColor(R.color.black));
		
		gameViewCell.findViewById(R.id.scores_cell_livestream).setVisibility(View.GONE);
		gameViewCell.findViewById(R.id.scores_cell_footer).setVisibility(View.GONE);
		ViewUtils.setText(gameViewCell, R.id.team_a_penalty_score, "");
		ViewUtils.setText(gameViewCell, R.id.team_b_penalty_score, "");
		
		// The footer names the game's league, looked up by the league id stored on the game.
		if (showLeagueFooter) {
			Map<String, ?> leagueShowton = ConfigGetters.getShowtonForLeagueId(game.getLeague());
			ViewUtils.setText(gameViewCell, R.id.scores_cell_footer_text, ShowtonGetters.getTitle(leagueShowton));
			gameViewCell.findViewById(R.id.scores_cell_footer).setVisibility(View.VISIBLE);
		}
		
		// A null list shows no livestream button. A livestream matches when its "gameId" equals
		// the game's global code; if several match, the last one's click listener wins, since each
		// setOnClickListener replaces the one before.
		if (livestreams != null) {
			for (final Map<String, ?> livestream : livestreams) { 
				if (JPath.getStringAt(livestream, "gameId", "").equals(game.getGlobalCode())) { 
					gameViewCell.findViewById(R.id.scores_cell_livestream).setVisibility(View.VISIBLE); 
					gameViewCell.findViewById(R.id.scores_cell_livestream).setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) { 
							TelemundoAnalytics.get().trackEvent("tlmd_liveclicks", JPath.getStringAt(livestream, "url", "")); 
							TelemundoUtils.launchControllerForURL(JPath.getStringAt(livestream, "url", ""), ctxt); 
						} 
					}); 
				} 
			} 
		}
		
		//fall back to the game's own team name when the team id is unknown
	    ViewUtils.setText(gameViewCell, R.id.team_a_name, TelemundoSportsUtils.getNameForTeamId(game.getHomeTeamId()).equals("???") ? game.getHomeTeamName() : TelemundoSportsUtils.getNameForTeamId(game.getHomeTeamId())); 
	    ViewUtils.setImageUrl(gameViewCell, R.id.team_a_icon, TelemundoSportsUtils.getThumbUrlForTeamId(game.getHomeTeamId())); 
		ViewUtils.setText(gameViewCell, R.id.team_b_name, TelemundoSportsUtils.getNameForTeamId(game.getAwayTeamId()).equals("???") ? game.getAwayTeamName() : TelemundoSportsUtils.getNameForTeamId(game.getAwayTeamId()));
		ViewUtils.setImageUrl(gameViewCell, R.id.team_b_icon, TelemundoSportsUtils.getThumbUrlForTeamId(game.getAwayTeamId())); 
		
		// PRE_GAME, POSTPONED, SUSPENDED and UNKNOWN all blank both scores. A pre-game row shows
		// the day, then on a second line the time with zone name, such as "Mar 05" over "7:30 PM"
		// plus the zone, in the default locale and time zone.
		if (game.getStatus() == TelemundoSportsGame.GameStatus.PRE_GAME) { 
			ViewUtils.setText(gameViewCell, R.id.team_a_score, ""); 
			ViewUtils.setText(gameViewCell, R.id.team_b_score, ""); 
			
			SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("MMM dd");
	       	SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a zzz");
	        
	        ViewUtils.setText(gameViewCell, R.id.game_status, DAY_FORMAT.format(game.getDate()) + "\n" + TIME_FORMAT.format(game.getDate()));
	        
		} else if (game.getStatus() == TelemundoSportsGame.GameStatus.POSTPONED) { 
			ViewUtils.setText(gameViewCell, R.id.team_a_score, ""); 
			ViewUtils.setText(gameViewCell, R.id.team_b_score, ""); 
			
			ViewUtils.setText(gameViewCell, R.id.game_status, R.string.game_status_postponed);
			
		} else if (game.getStatus() == TelemundoSportsGame.GameStatus.SUSPENDED) { 
			ViewUtils.setText(gameViewCell, R.id.team_a_score, ""); 
			ViewUtils.setText(gameViewCell, R.id.team_b_score, ""); 
			
			ViewUtils.setText(gameViewCell, R.id.game_status, R.string.game_status_suspended);
			
		} else if (game.getStatus() == TelemundoSportsGame.GameStatus.UNKNOWN){ 
			ViewUtils.setText(gameViewCell, R.id.team_a_score, ""); 
			ViewUtils.setText(gameViewCell, R.id.team_b_score, ""); 
			
			ViewUtils.setText(gameViewCell, R.id.game_status, "");
			
		} else { 
			ViewUtils.setText(gameViewCell, R.id.team_a_score, String.valueOf(game.getHomeTeamScore())); 
			ViewUtils.setText(gameViewCell, R.id.team_b_score, String.valueOf(game.getAwayTeamScore())); 
			
			// Penalty scores appear in parentheses only when at least one side has a nonzero
			// penalty score.
			if (game.getHomeTeamPenaltyScore() == 0 && game.getAwayTeamPenaltyScore() == 0){
				ViewUtils.setText(gameViewCell, R.id.team_a_penalty_score, ""); 
				ViewUtils.setText(gameViewCell, R.id.team_b_penalty_score, ""); 
			} else {
				ViewUtils.setText(gameViewCell, R.id.team_a_penalty_score, "(" + String.valueOf(game.getHomeTeamPenaltyScore()) + ")"); 
				ViewUtils.setText(gameViewCell, R.id.team_b_penalty_score, "(" + String.valueOf(game.getAwayTeamPenaltyScore()) + ")"); 
			}
					
			// The winner compares score plus penalties: a 1–1 game with penalties 4–3 totals 5
			// against 4, so the home side gets style 1 and its win icon. Equal totals mark neither
			// side.
			if (game.getHomeTeamScore() + game.getHomeTeamPenaltyScore() > game.getAwayTeamScore() + game.getAwayTeamPenaltyScore()) { 
				((GTextView) gameViewCell.findViewById(R.id.team_a_name)).setTextStyle(1); 
				((GTextView) gameViewCell.findViewById(R.id.team_a_score)).setTextStyle(1); 
				((ImageView) gameViewCell.findViewById(R.id.team_a_win_icon)).setVisibility(View.VISIBLE); 
			} else if (game.getHomeTeamScore() + game.getHomeTeamPenaltyScore() < game.getAwayTeamScore() + game.getAwayTeamPenaltyScore()) {
				((GTextView) gameViewCell.findViewById(R.id.team_b_name)).setTextStyle(1); 
				((GTextView) gameViewCell.findViewById(R.id.team_b_score)).setTextStyle(1); 
				((ImageView) gameViewCell.findViewById(R.id.team_b_win_icon)).setVisibility(View.VISIBLE); 
			} 
			
			// FINAL adds the "MMM dd" date on a second line only when showFinalDates is true.
			// HALF_OVER shows its label in black, and IN_PROGRESS shows the live label in red with
			// the clock minutes beneath.
			if (game.getStatus() == TelemundoSportsGame.GameStatus.FINAL) {
				
				SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("MMM dd");

				((GTextView) gameViewCell.findViewById(R.id.game_status)).setTextColor(ctxt.getResources().getColor(R.color.black)); 
				if (showFinalDates) {
					ViewUtils.setText(gameViewCell, R.id.game_status, ctxt.getResources().getString(R.string.game_status_final) + "\n" + DAY_FORMAT.format(game.getDate()));
				} else {
					ViewUtils.setText(gameViewCell, R.id.game_status, R.string.game_status_final);
				}
				
			} else if (game.getStatus() == TelemundoSportsGame.GameStatus.HALF_OVER) { 
				((GTextView) gameViewCell.findViewById(R.id.game_status)).setTextColor(ctxt.getResources().getColor(R.color.black)); 
				ViewUtils.setText(gameViewCell, R.id.game_status, R.string.game_status_half_over);
			} else if (game.getStatus() == TelemundoSportsGame.GameStatus.IN_PROGRESS) { 
				((GTextView) gameViewCell.findViewById(R.id.game_status)).setTextColor(ctxt.getResources().getColor(R.color.red)); 
				ViewUtils.setText(gameViewCell, R.id.game_status, ctxt.getResources().getString(R.string.game_status_live) + "\n" + (String.valueOf(game.getClockMinutes()))); 
			} 
		}
		
		// The network logo is keyed by the game's global code and is set for every status.
		ViewUtils.setImageUrl(gameViewCell, R.id.tv_icon, TelemundoSportsUtils.getNetworkLogoDrawableUrl(game.getGlobalCode())); 		
		return gameViewCell;
	}

}
