/*
 * Fills a league schedule view from a list of game maps. The games are parsed, sorted by date and
 * grouped into pages keyed by round number or by week, and the sorted page keys feed a horizontal
 * Gallery selector. Selecting a key replaces the content area with a list of that page's games.
 * The selection starts on the earliest page that holds an upcoming game near that page's average
 * date. Round titles come from a label map, which is carried through a Bundle as JSON.
 */
package com.mirotor.telemundo.sports.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.Renderer;
import com.android.parceler.Bundleable;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TelemundoWeeklyLeagueScheduleRenderer implements Renderer, Bundleable {

	/**
	 * Label map looked up with "<round>/title" keys; it is set by the constructor or rebuilt by
	 * debundle, and bundle turns it into JSON.
	 */
	private Map<String, ?> scheduleLabels;
	
	public TelemundoWeeklyLeagueScheduleRenderer(Map<String, ?> scheduleLabels) {
		this.scheduleLabels = scheduleLabels;
	}

	/**
	 * For BundleableClassParceler, which restores the labels through debundle.
	 */
	public TelemundoWeeklyLeagueScheduleRenderer() {
	}
	
	@Override
	public void render(Fragment fragment, View view, Object model) {
		final List<TelemundoSportsGame> games =
			TelemundoSportsUtils.gamesSortedByDate(TelemundoSportsUtils.parsedGames((List<Map<String, ?>>)model));
		
		// An empty schedule leaves the view untouched; the code below needs at least one key,
		// since it reads the last sorted key.
		if (games.size() == 0)
			return;
		
		// Only the first game decides the grouping for the whole list: a non-zero round groups by
		// round, and a round of 0 groups by week.
		final boolean byRound = games.get(0).getRound() != 0;
		final Map<Integer, List<TelemundoSportsGame>> pagedGames =
				TelemundoSportsUtils.groupGamesByPage(games, byRound);
		
		List<Integer> sortedKeys = new ArrayList<Integer>(pagedGames.keySet());
		// Keys are put in ascending order, so Gallery positions follow the order of rounds or
		// weeks and the last key is the highest.
		Collections.sort(sortedKeys, new Comparator<Integer>() {
			@Override
			public int compare(Integer object1, Integer object2) {
				return object1.compareTo(object2);
			}
		});
		
		Gallery gal = (Gallery)view.findViewById(R.id.telemundo_weekly_schedule_week_selector);
		final boolean useRounds = byRound;
		gal.setAdapter(new ArrayAdapter<Integer>(fragment.getActivity(), 0, sortedKeys) {
			@Override
			public View getView(int position, View cell, ViewGroup parent) {
				if (cell == null)
					cell = LayoutInflater.from(parent.getContext()).
							inflate(R.layout.telemundo_weekly_league_schedule_cell, parent, false);
				
				// With rounds, the title comes from the labels and falls back to the week string
				// plus the number; otherwise it is the week string, a space and the number, so key
				// 4 ends in " 4".
				String s = useRounds ?
						getRoundTitleForKey(getContext(), getItem(position)) :
						parent.getContext().getString(R.string.league_schedule_week) + " " +
						String.valueOf(getItem(position));
				
				ViewUtils.setText(cell, R.id.week, s);
				return cell;
			}
		});
		// The listener maps a Gallery position back through sortedKeys to that page's games.
		gal.setOnItemSelectedListener(createLandedOnWeekListener(fragment.getActivity(),
				(ViewGroup)view.findViewById(R.id.schedule_content_area), pagedGames, sortedKeys));
		// With callbacks off during a fling, the content list is rebuilt only where the fling
		// settles, not for each key passed on the way.
		gal.setCallbackDuringFling(false);
		
		// Auto-select the one we're in
		int initialPage = sortedKeys.get(sortedKeys.size()-1);
		// The default is the last page. Each pre-game game whose date falls strictly within five
		// days either side of its own page's average date pulls the choice down to its page key,
		// so the smallest such key wins. For a page averaging on the 10th, a pre-game game on the
		// 12th lies inside the 5th-to-15th window and qualifies.
		for (TelemundoSportsGame game : games) {
			if (game.getStatus() == TelemundoSportsGame.GameStatus.PRE_GAME) {
				Date average = TelemundoSportsUtils.averageDateForGames(pagedGames.get(
						byRound ? game.getRound() : game.getWeek()));
				
				Calendar begin = Calendar.getInstance();
				begin.setTime(average);
				begin.add(Calendar.DATE, -5);
				Calendar end = Calendar.getInstance();
				end.setTime(average);
				end.add(Calendar.DATE, 5);
				
				if (game.getDate().after(begin.getTime()) && game.getDate().before(end.getTime()))
					initialPage = Math.min(initialPage, byRound ? game.getRound() : game.getWeek());
			}
		}
		// indexOf turns the chosen key back into a Gallery position.
		gal.setSelection(sortedKeys.indexOf(initialPage));
	}

	private String getRoundTitleForKey(Context ctxt, Integer roundKey) {
		// For round 3 the lookup key is "3/title"; when the labels give no string there, the week
		// string followed by " 3" is used.
		return TelemundoUtils.getLocalizedStringAt(scheduleLabels, roundKey + "/title",
				ctxt.getString(R.string.league_schedule_week) + " " + roundKey);
	}
	
	@Override
	public Bundle bundle() {
		Bundle bundle = new Bundle();
		// The labels are stored as one JSON string under "scheduleLabels" and parsed back by
		// debundle, which the parceler calls after the no-argument constructor.
		bundle.putString("scheduleLabels", JsonUtils.toString(scheduleLabels));
		return bundle;
	}

	@Override
	public void debundle(Bundle bundle) {
		this.scheduleLabels = (Map<String, ?>)JsonUtils.fromJson(bundle.getString("scheduleLabels"));
	}
	
	private static AdapterView.OnItemSelectedListener createLandedOnWeekListener(
			final Context ctxt, final ViewGroup scheduleContentArea,
			final Map<Integer, List<TelemundoSportsGame>> allGames,
			final List<Integer> sortedKeys) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View selectedView, int idx, long id) {
				// Clears the previous page's list before adding the new one, so the content area
				// holds one list at a time.
				scheduleContentArea.removeAllViews();
				
				ListView lv = TelemundoAdapterViewUtils.createListView(
						ctxt,
						(List)allGames.get(sortedKeys.get(idx)),
						TelemundoSportsScheduleUtils.createLeagueGameCellCreator(),
						TelemundoSportsScheduleUtils.createOnGameClickListener());
				
				scheduleContentArea.addView(lv);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};
	}
}
