/*
 * Turns a loaded game model into a scrollable match-stats screen: a live-stream banner, a list of
 * section rows and a pull-to-refresh handler. render reads the model, shows the livestream view
 * when a stream for this game is on air, and hands the game map to generatePositionsMapping. That
 * method flattens goals, team stats, cards, substitutions, shots and penalty shots into a list of
 * one-key row maps. createAdapter reads each row's key to choose an ad, header, stats-block or
 * event layout. Event rows are filled by populateCellWithEvent, which dispatches on the event type
 * and then finishes each cell through populateEventCell.
 */
package com.mirotor.telemundo.sports.gamestats;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.loadedresourceviewcontroller.Renderer;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.MoatFactory;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TelemundoGameStatsRenderer implements Renderer {
	
	@Override
	public void render(final Fragment cfrag, View view, Object model) {
		final Map gameMap = (Map) ((List) model).get(0);
		List<Map> livestreams = (List<Map>) ((List) model).get(1);
		
		// Check to see if match is live and not a replay
		// If live then enable the livestream view
		SimpleDateFormat timeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		Date currentTime = new Date();
		for (final Map livestream : livestreams) {
			try {
				Date startTime = timeParser.parse(JPath.getStringAt(livestream, "start_time", ""));
				int duration = JPath.getIntAt(livestream, "duration_minutes", 0);
				
				// The duration is in minutes and is converted to milliseconds, so 90 minutes adds
				// 60 * 90 * 1000 = 5,400,000 ms; a missing duration gives an end time equal to the
				// start time, which never passes the strict before/after test below.
				Date endTime = new Date(startTime.getTime() + 60L * duration * 1000L);
				
				// Both comparisons are strict, so a stream counts as live only after its start
				// instant and before its end instant.
				boolean showLivestreamView = startTime.before(currentTime) && endTime.after(currentTime);
				if (showLivestreamView) {
					// The defaults "A" and "B" differ, so a livestream with no gameId never
					// matches a game with no global_code.
					String gameIdStr = JPath.getStringAt(livestream, "gameId", "A");
					if (gameIdStr.equals(JPath.getStringAt(gameMap, "global_code", "B"))) {
						view.findViewById(R.id.game_stats_livestream_view).setVisibility(View.VISIBLE);
						view.findViewById(R.id.game_stats_livestream_view).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The analytics event and the launch both read the same url key,
								// so the tracked value is the address that gets opened.
								TelemundoAnalytics.get().trackEvent("tlmd_liveclicks", JPath.getStringAt(livestream, "url", ""));
								
								TelemundoUtils.launchControllerForURL(JPath.getStringAt(livestream, "url", ""), cfrag.getActivity());
							}
						});
					}
				}
			} catch (ParseException e) {
				// Only this stream is skipped; the loop goes on with the remaining livestreams.
				Log.e("Livestream Parser", "Error parsing livestream time: " + JPath.getStringAt(livestream, "start_time", ""));
			}
		}
		
		ListView target = (ListView) view.findViewById(R.id.adapter_view);
		// Create the data adapter
		List<Map<String, ?>> positionMap = generatePositionsMapping(cfrag, gameMap);
		// The ad key and ad id come from the fragment's arguments and are shared by every ad row
		// this adapter creates.
		final BaseAdapter adapter = createAdapter(gameMap, positionMap, cfrag.getArguments().getString("adKey"), cfrag.getArguments().getString("adId"));
		
		// Set the adapter for the target
		target.setAdapter(adapter);
		
		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.game_stats_refresh_view);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((LoadedResourceViewController) cfrag).reload(new LoadedResourceViewController.LoadCompletedListener() {
					@Override
					public void loadCompleted() {
						refreshLayout.setRefreshing(false);
					}
				});
			}
		});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	/**
	 * Builds the ordered row list used by the adapter. Each entry is a map with one key: HEADER
	 * holds a section title, EVENT an event map, STATS the stats map and AD an empty string.
	 * Sections appear in this order: goals, stats, disciplines, substitutions, shots, penalty
	 * shots. Each non-empty section becomes a header, its rows and one trailing ad row, so a game
	 * with two goals and nothing else yields four rows.
	 */
	private static List<Map<String, ?>> generatePositionsMapping(Fragment frag, Map gameMap) {
		List<Map<String, ?>> map = new ArrayList<Map<String, ?>>();
		Map<String, ?> stats = JPath.getObjectAt(gameMap, "stats");
		List<Map<String, ?>> goals = JPath.getArrayAt(gameMap, "events/goals", new ArrayList());
		// Sorts latest first. When two goals share the same minute, the tiebreak uses additional
		// minutes * 60 + seconds. Otherwise it uses minutes * 60 + seconds. For example, 45+2 at
		// 10 s versus 45+0 at 30 s gives 130 against 30, and the comparator returns -100, so the
		// stoppage-time goal comes first. A null entry yields 0, leaving that pair unordered.
		Collections.sort(goals, new Comparator<Map<String, ?>>() {
			@Override
			public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
				int lhsTime = 0;
				int rhsTime = 0;
				if (lhs != null && rhs != null) {
					int lhsMin = JPath.getIntAt(lhs, "clock_time/minutes", 0);
					int lhsAdd = JPath.getIntAt(lhs, "clock_time/additional_minutes", 0);
					int lhsSec = JPath.getIntAt(lhs, "clock_time/seconds", 0);
					int rhsMin = JPath.getIntAt(rhs, "clock_time/minutes", 0);
					int rhsAdd = JPath.getIntAt(rhs, "clock_time/additional_minutes", 0);
					int rhsSec = JPath.getIntAt(rhs, "clock_time/seconds", 0);
					
					int totalScoreLHS = lhsAdd * 60 + lhsSec;
					int totalScoreRHS = rhsAdd * 60 + rhsSec;
					
					if (lhsMin == rhsMin) {
						lhsTime = totalScoreLHS;
						rhsTime = totalScoreRHS;
					} else {
						lhsTime = lhsMin * 60 + lhsSec;
						rhsTime = rhsMin * 60 + rhsSec;
					}
				}
				// Subtracting left from right gives a descending order; the values are at most a
				// few thousand seconds, so the subtraction does not overflow.
				return rhsTime - lhsTime;
			}
		});
		if (goals.size() > 0) {
			HashMap<String, String> goalHeader = new HashMap<String, String>();
			goalHeader.put("HEADER", frag.getResources().getString(R.string.gamecast_goals));
			map.add(goalHeader);
			for (Map<String, ?> goal : goals) {
				HashMap<String, Map<String, ?>> goalObj = new HashMap<String, Map<String, ?>>();
				goalObj.put("EVENT", goal);
				map.add(goalObj);
			}
			// Add goal ad
			HashMap<String, String> ad = new HashMap<>();
			ad.put("AD", "");
			map.add(ad);
		}
		
		// With no is_default flag the default is true, so a game without stats data gets no stats
		// section and no stats ad.
		boolean statsZero = JPath.getBooleanAt(stats, "home/is_default", true);
		
		if (!statsZero) {
			HashMap<String, String> statsHeader = new HashMap<String, String>();
			statsHeader.put("HEADER", frag.getResources().getString(R.string.gamecast_stats));
			map.add(statsHeader);
			HashMap<String, Map<String, ?>> statsObj = new HashMap<>();
			// The whole stats map is stored as a single row; the adapter later expands it into six
			// stat lines.
			statsObj.put("STATS", stats);
			map.add(statsObj);
			// Add stats ad
			HashMap<String, String> ad = new HashMap<>();
			ad.put("AD", "");
			map.add(ad);
		}
		
		// The red cards are copied into a new ArrayList so that yellow cards can be appended; the
		// merged list is then sorted as one discipline section.
		List<Map<String, ?>> redCards = new ArrayList<Map<String, ?>>(JPath.getArrayAt(gameMap, "events/red_cards", new ArrayList()));
		redCards.addAll(JPath.getArrayAt(gameMap, "events/yellow_cards", new ArrayList()));
		// Uses the same latest-first ordering as the goals, so red and yellow cards interleave by
		// match time and are not grouped by color.
		Collections.sort(redCards, new Comparator<Map<String, ?>>() {
			@Override
			public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
				int lhsTime = 0;
				int rhsTime = 0;
				if (lhs != null && rhs != null) {
					int lhsMin = JPath.getIntAt(lhs, "clock_time/minutes", 0);
					int lhsAdd = JPath.getIntAt(lhs, "clock_time/additional_minutes", 0);
					int lhsSec = JPath.getIntAt(lhs, "clock_time/seconds", 0);
					int rhsMin = JPath.getIntAt(rhs, "clock_time/minutes", 0);
					int rhsAdd = JPath.getIntAt(rhs, "clock_time/additional_minutes", 0);
					int rhsSec = JPath.getIntAt(rhs, "clock_time/seconds", 0);
					
					int totalScoreLHS = lhsAdd * 60 + lhsSec;
					int totalScoreRHS = rhsAdd * 60 + rhsSec;
					
					if (lhsMin == rhsMin) {
						lhsTime = totalScoreLHS;
						rhsTime = totalScoreRHS;
					} else {
						lhsTime = lhsMin * 60 + lhsSec;
						rhsTime = rhsMin * 60 + rhsSec;
					}
				}
				return rhsTime - lhsTime;
			}
		});
		if (redCards.size() > 0) {
			HashMap<String, String> disCardHeader = new HashMap<String, String>();
			disCardHeader.put("HEADER", frag.getResources().getString(R.string.gamecast_disciplines));
			map.add(disCardHeader);
			for (Map<String, ?> redCard : redCards) {
				HashMap<String, Map<String, ?>> redCardObj = new HashMap<String, Map<String, ?>>();
				redCardObj.put("EVENT", redCard);
				map.add(redCardObj);
			}
			// Add discipline ad
			HashMap<String, String> ad = new HashMap<>();
			ad.put("AD", "");
			map.add(ad);
		}
		
		List<Map<String, ?>> subs = JPath.getArrayAt(gameMap, "events/substitutions", new ArrayList());
		// Uses the same latest-first match-time ordering as the goals.
		Collections.sort(subs, new Comparator<Map<String, ?>>() {
			@Override
			public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
				int lhsTime = 0;
				int rhsTime = 0;
				if (lhs != null && rhs != null) {
					int lhsMin = JPath.getIntAt(lhs, "clock_time/minutes", 0);
					int lhsAdd = JPath.getIntAt(lhs, "clock_time/additional_minutes", 0);
					int lhsSec = JPath.getIntAt(lhs, "clock_time/seconds", 0);
					int rhsMin = JPath.getIntAt(rhs, "clock_time/minutes", 0);
					int rhsAdd = JPath.getIntAt(rhs, "clock_time/additional_minutes", 0);
					int rhsSec = JPath.getIntAt(rhs, "clock_time/seconds", 0);
					
					int totalScoreLHS = lhsAdd * 60 + lhsSec;
					int totalScoreRHS = rhsAdd * 60 + rhsSec;
					
					if (lhsMin == rhsMin) {
						lhsTime = totalScoreLHS;
						rhsTime = totalScoreRHS;
					} else {
						lhsTime = lhsMin * 60 + lhsSec;
						rhsTime = rhsMin * 60 + rhsSec;
					}
				}
				return rhsTime - lhsTime;
			}
		});
		if (subs.size() > 0) {
			HashMap<String, String> subHeader = new HashMap<String, String>();
			subHeader.put("HEADER", frag.getResources().getString(R.string.gamecast_substitutions));
			map.add(subHeader);
			for (Map<String, ?> sub : subs) {
				HashMap<String, Map<String, ?>> subObj = new HashMap<String, Map<String, ?>>();
				subObj.put("EVENT", sub);
				map.add(subObj);
			}
			// Add substitution ad
			HashMap<String, String> ad = new HashMap<>();
			ad.put("AD", "");
			map.add(ad);
		}
		
		List<Map<String, ?>> shots = JPath.getArrayAt(gameMap, "events/shots", new ArrayList());
		// Uses the same latest-first match-time ordering as the goals.
		Collections.sort(shots, new Comparator<Map<String, ?>>() {
			@Override
			public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
				int lhsTime = 0;
				int rhsTime = 0;
				if (lhs != null && rhs != null) {
					int lhsMin = JPath.getIntAt(lhs, "clock_time/minutes", 0);
					int lhsAdd = JPath.getIntAt(lhs, "clock_time/additional_minutes", 0);
					int lhsSec = JPath.getIntAt(lhs, "clock_time/seconds", 0);
					int rhsMin = JPath.getIntAt(rhs, "clock_time/minutes", 0);
					int rhsAdd = JPath.getIntAt(rhs, "clock_time/additional_minutes", 0);
					int rhsSec = JPath.getIntAt(rhs, "clock_time/seconds", 0);
					
					int totalScoreLHS = lhsAdd * 60 + lhsSec;
					int totalScoreRHS = rhsAdd * 60 + rhsSec;
					
					if (lhsMin == rhsMin) {
						lhsTime = totalScoreLHS;
						rhsTime = totalScoreRHS;
					} else {
						lhsTime = lhsMin * 60 + lhsSec;
						rhsTime = rhsMin * 60 + rhsSec;
					}
				}
				return rhsTime - lhsTime;
			}
		});
		if (shots.size() > 0) {
			HashMap<String, String> shotHeader = new HashMap<String, String>();
			shotHeader.put("HEADER", frag.getResources().getString(R.string.gamecast_shots));
			map.add(shotHeader);
			for (Map<String, ?> shot : shots) {
				HashMap<String, Map<String, ?>> shotObj = new HashMap<String, Map<String, ?>>();
				shotObj.put("EVENT", shot);
				map.add(shotObj);
			}
			// Add shots ad
			HashMap<String, String> ad = new HashMap<>();
			ad.put("AD", "");
			map.add(ad);
		}
		
		List<Map<String, ?>> penalty_shots = JPath.getArrayAt(gameMap, "events/penalty_shots", new ArrayList());
		// Penalty shots have no clock time, so they are ordered by shot_number, highest first; for
		// example, shots 1, 2 and 3 are listed as 3, 2, 1.
		Collections.sort(penalty_shots, new Comparator<Map<String, ?>>() {
			@Override
			public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
				if (lhs != null && rhs != null) {
					int lhsNum = JPath.getIntAt(lhs, "shot_number", Integer.valueOf(0));
					int rhsNum = JPath.getIntAt(rhs, "shot_number", Integer.valueOf(0));
					
					return rhsNum - lhsNum;
				}
				
				return 0;
			}
		});
		if (penalty_shots.size() > 0) {
			HashMap<String, String> penaltyShotHeader = new HashMap<String, String>();
			penaltyShotHeader.put("HEADER", frag.getResources().getString(R.string.gamecast_penalty_shots));
			map.add(penaltyShotHeader);
			for (Map<String, ?> pen_shot : penalty_shots) {
				HashMap<String, Map<String, ?>> shotObj = new HashMap<String, Map<String, ?>>();
				shotObj.put("EVENT", pen_shot);
				map.add(shotObj);
			}
			// Add penalty shots ad
			HashMap<String, String> ad = new HashMap<>();
			ad.put("AD", "");
			map.add(ad);
		}
		
		return map;
	}
	
	/**
	 * Builds one home-versus-visiting bar row. Positions 0 to 4 read stats/home/<type> and
	 * stats/visiting/<type>, while position 5 reads the final home/score and visiting/score. The
	 * incoming cell is ignored and a new layout is always inflated. The parent's context must be
	 * an Activity.
	 */
	private static View getStatCell(Map game, int position, View cell, ViewGroup parent) {
		Activity activity = (Activity) parent.getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		cell = inflater.inflate(R.layout.telemundo_game_stat_cell, parent, false);
		
		// Position 5 falls through every branch with titleId 0 and an empty statType, which is why
		// it has its own title and lookup below.
		int titleId = 0;
		String statType = "";
		if (position == 0) {
			titleId = R.string.gamecast_shots;
			statType = "shots";
		} else if (position == 1) {
			titleId = R.string.gamecast_possession;
			statType = "possession_percentage";
		} else if (position == 2) {
			titleId = R.string.gamecast_cornerkicks;
			statType = "corner_kicks";
		} else if (position == 3) {
			titleId = R.string.gamecast_fouls;
			statType = "fouls";
		} else if (position == 4) {
			titleId = R.string.gamecast_offsides;
			statType = "offsides";
		}
		
		int homeScore = 0;
		int visitingScore = 0;
		int totalScore = 0;
		
		if (position == 5) {
			ViewUtils.setText(cell, R.id.telemundo_game_stat_cell_title, R.string.gamecast_goals);
			homeScore = JPath.getIntAt(game, "home/score", 0);
			visitingScore = JPath.getIntAt(game, "visiting/score", 0);
		} else {
			ViewUtils.setText(cell, R.id.telemundo_game_stat_cell_title, titleId);
			
			homeScore = JPath.getIntAt(game, "stats/home/" + statType, 0);
			visitingScore = JPath.getIntAt(game, "stats/visiting/" + statType, 0);
		}
		totalScore = homeScore + visitingScore;
		// Only possession, at position 1, gets a percent sign, for example "55%".
		ViewUtils.setText(cell, R.id.telemundo_game_stat_cell_home_value, homeScore + ((position == 1) ? "%" : ""));
		ViewUtils.setText(cell, R.id.telemundo_game_stat_cell_away_value, visitingScore + ((position == 1) ? "%" : ""));
		
		LinearLayout.LayoutParams layoutParms = (LinearLayout.LayoutParams) cell.findViewById(R.id.stats_cell_home_value_view).getLayoutParams();
		if (totalScore != 0) {
			// The two bars share one LinearLayout row in proportion to their weights. For example,
			// home 6 and visiting 4 give weights 60 and 40, so the home bar takes 60% of the
			// width.
			layoutParms.weight = (float) homeScore / (float) totalScore * 100f;
		} else {
			// With both values zero, the home bar takes the whole width in gray and the away bar
			// gets weight 0, which avoids dividing by zero.
			layoutParms.weight = 100f;
			cell.findViewById(R.id.stats_cell_home_value_view).setBackgroundColor(cell.getResources().getColor(R.color.gray));
		}
		cell.findViewById(R.id.stats_cell_home_value_view).setLayoutParams(layoutParms);
		layoutParms = (LinearLayout.LayoutParams) cell.findViewById(R.id.stats_cell_away_value_view).getLayoutParams();
		if (totalScore != 0) {
			layoutParms.weight = (float) visitingScore / (float) totalScore * 100f;
		} else {
			layoutParms.weight = 0f;
		}
		cell.findViewById(R.id.stats_cell_away_value_view).setLayoutParams(layoutParms);
		
		return cell;
	}
	
	/**
	 * Fills the stats block's header with both teams' names and badges. Each team is looked up by
	 * its team_id, with "0" used when the id is absent.
	 */
	private static void populateStatHeader(View cell, Map game) {
		Map homeShowton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(game, "home/team/team_id", "0"));
		Map awayShowton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(game, "visiting/team/team_id", "0"));
		ViewUtils.setText(cell, R.id.stat_header_home_name, ShowtonGetters.getTitle(homeShowton));
		ViewUtils.setImageUrl(cell, R.id.stat_header_home_icon, R.drawable.telemundo_loading_75_75, ShowtonGetters.getBadgeUrl(homeShowton));
		ViewUtils.setText(cell, R.id.stat_header_away_name, ShowtonGetters.getTitle(awayShowton));
		ViewUtils.setImageUrl(cell, R.id.stat_header_away_icon, R.drawable.telemundo_loading_75_75, ShowtonGetters.getBadgeUrl(awayShowton));
		ViewUtils.setText(cell, R.id.stat_header_vs, "vs.");
	}
	
	/**
	 * The game map is captured here so that the stats row can read its values. The position list
	 * fixes both the count and the content of every row.
	 */
	private static BaseAdapter createAdapter(final Map game, final List<Map<String, ?>> positions, final String adKey, final String adId) {
		return new BaseAdapter() {
			
			// Every row is disabled, so none of them reacts to taps as a list selection.
			@Override public boolean areAllItemsEnabled() {
				return false;
			}
			
			@Override public boolean isEnabled(int position) {
				return false;
			}
			
			@Override
			public int getCount() {
				return positions.size();
			}
			
			@Override
			public Object getItem(int position) {
				return positions.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			// One tracker field is shared by every ad row of this adapter, so at most one
			// viewability tracker is running at a time: each newly loaded ad stops the previous
			// tracker.
			WebAdTracker tracker;
			@Override
			public View getView(int position, View cell, ViewGroup parent) {
				// The keys are checked in the order AD, HEADER, STATS, with anything else treated
				// as an EVENT row. Each row map has a single key, so the order decides nothing
				// between keys. The recycled cell is never reused; every call inflates a fresh
				// layout.
				if (positions.get(position).containsKey("AD")) {
					final View adViewCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_ad_cell_view, parent, false);
					TelemundoAdUtils.createAdView(
							parent.getContext(),
							adKey,
							adId,
							TelemundoAdUtils.createBannerAdSizes(parent.getContext()),
							new TelemundoAdUtils.OnAdViewCreated() {
								@Override
								public void onAdViewCreated(final PublisherAdView adView, PublisherAdRequest adRequest) {
									// The ad view is added to the freshly inflated cell, so each
									// time a row is rebound it builds and requests a new ad.
									adView.loadAd(adRequest);
									((ViewGroup) adViewCell).addView(adView);
									// Restart viewability tracking each time an ad is loaded
									adView.setAdListener(new AdListener(){
										@Override
										public void onAdLoaded() {
											super.onAdLoaded();
											// Stopping the earlier tracker before making a new one
											// keeps tracking tied to whichever ad loaded last.
											if(tracker != null){
												tracker.stopTracking();
											}
											tracker = MoatFactory.create().createWebAdTracker(adView);
											tracker.startTracking();
										}
									});
								}
							},
							null
					);
					cell = adViewCell;
				}
				else if (positions.get(position).containsKey("HEADER")) {
					// Header and stats rows cast the context to an Activity to get its inflater,
					// so the list must sit inside an Activity.
					Activity activity = (Activity) parent.getContext();
					LayoutInflater inflater = activity.getLayoutInflater();
					cell = inflater.inflate(R.layout.telemundo_game_stats_view_header, parent, false);
					ViewUtils.setText(cell, R.id.telemundo_game_stats_section_header, (String) positions.get(position).get("HEADER"));
				} else if(positions.get(position).containsKey("STATS")) {
					Activity activity = (Activity) parent.getContext();
					LayoutInflater inflater = activity.getLayoutInflater();
					cell = inflater.inflate(R.layout.telemundo_game_stats_list_view, parent, false);
					populateStatHeader(cell, game);
					// The bound of 6 matches the stat positions 0 to 5 handled by getStatCell,
					// where position 5 is the goals line.
					for (int i = 0; i < 6; ++i) {
						((ViewGroup) cell).addView(getStatCell(game, i, cell, parent));
					}
				} else {
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					cell = inflater.inflate(R.layout.telemundo_gamecast_event_cell_view, parent, false);
					// Get event data
					Map<String, ?> eventData = (Map<String, ?>)positions.get(position).get("EVENT");
					populateCellWithEvent(cell, eventData);
				}
				return (cell);
			}
		};
	}
	
	/**
	 * Dispatches on the event type, compared in lowercase with Locale.US so "Goal" and "GOAL" both
	 * match, and then writes the clock label. An unknown type is only logged; its cell still gets
	 * the time but keeps the layout's default text. team_id must be numeric or absent, because
	 * Integer.parseInt throws on any other text.
	 */
	private static void populateCellWithEvent(View cell, Map<String, ?> eventData)
	{
		String eventType = JPath.getStringAt(eventData, "type", "").toLowerCase(Locale.US);
		int teamIndex = Integer.parseInt(JPath.getStringAt(eventData, "team_id", "0"));
		if ("goal".equals(eventType))
		{
			populateCellWithGoalEvent(cell, eventData, teamIndex);
		}
		else if ("shot".equals(eventType)) {
			populateCellWithShotEvent(cell, eventData, teamIndex);
		}
		else if ("yellow-card".equals(eventType))
		{
			populateCellWithYellowCardEvent(cell, eventData, teamIndex);
		}
		else if ("red-card".equals(eventType))
		{
			populateCellWithRedCardEvent(cell, eventData, teamIndex);
		}
		else if ("substitution".equals(eventType))
		{
			populateCellWithSubstitutionEvent(cell, eventData, teamIndex);
		}
		else if ("penalty-shot".equals(eventType)) {
			populateCellWithPenaltyShotEvent(cell, eventData, teamIndex);
		}
		else
		{
			Log.e("Gamecast", "unrecognized event type: " + eventType);
		}
		
		// The time reads as an apostrophe followed by the minute. Stoppage time is added only when
		// it is positive, so 45 minutes plus 2 gives "'45+2" and 30 minutes gives "'30".
		int minutes = JPath.getIntAt(eventData, "clock_time/minutes", 0);
		int addMins = JPath.getIntAt(eventData, "clock_time/additional_minutes", 0);
		StringBuilder time = new StringBuilder().append("'").append(String.valueOf(minutes));
		
		if(addMins > 0){
			time.append("+").append(addMins);
		}
		
		// Penalty-shot events carry no clock time, so their time circle keeps only its background
		// and gets no text.
		if (!"penalty-shot".equals(eventType)) {
			ViewUtils.setText(cell, R.id.boxscore_time, time.toString());
		}
	}
	
	/**
	 * Shows a penalty shot under the team's badge and name. A made shot uses the goal color and
	 * circle, while a missed shot, or one with no was_made flag, uses the red-card color and
	 * circle.
	 */
	private static void populateCellWithPenaltyShotEvent(View cell, Map<String, ?> eventData, int teamIndex) {
		boolean score = JPath.getBooleanAt(eventData, "was_made", false);
		
		Map showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(eventData, "team_id", ""));
		// Prefers the player's known name and falls back to the last name, then to an empty
		// string.
		String playerName = JPath.getStringAt(eventData, "player/known_name", JPath.getStringAt(eventData, "player/full_last", ""));
		
		populateEventCell(
				cell,
				R.drawable.boxscore_shot,
				ShowtonGetters.getBadgeUrl(showton),
				ShowtonGetters.getTitle(showton),
				playerName,
				score ? cell.getResources().getColor(R.color.gamecast_event_goal)
						: cell.getResources().getColor(R.color.gamecast_event_redcard));
		((TextView) cell.findViewById(R.id.boxscore_upper_text)).setTextColor(cell.getResources().getColor(R.color.gray));
		((TextView) cell.findViewById(R.id.boxscore_lower_text)).setTextColor(cell.getResources().getColor(R.color.black));
		cell.findViewById(R.id.boxscore_time).setBackgroundResource(score ? R.drawable.event_circle_goal : R.drawable.event_circle_redcard);
	}
	
	/**
	 * Shows a shot under the team's name, using the shot icon, the goal color and the shot circle.
	 */
	private static void populateCellWithShotEvent(View cell, Map<String, ?> eventData, int teamIndex) {
		Map showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(eventData, "team_id", ""));
		String playerName = JPath.getStringAt(eventData, "player/known_name", JPath.getStringAt(eventData, "player/full_last", ""));
		
		populateEventCell(
				cell,
				R.drawable.boxscore_shot,
				ShowtonGetters.getBadgeUrl(showton),
				ShowtonGetters.getTitle(showton),
				playerName,
				cell.getResources().getColor(R.color.gamecast_event_goal));
		((TextView) cell.findViewById(R.id.boxscore_upper_text)).setTextColor(cell.getResources().getColor(R.color.gray));
		((TextView) cell.findViewById(R.id.boxscore_lower_text)).setTextColor(cell.getResources().getColor(R.color.black));
		cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_shot);
	}
	
	/**
	 * Shows a goal under the team's badge and name. The scorer's name comes from known_name,
	 * falling back to full_last.
	 */
	private static void populateCellWithGoalEvent(View cell, Map<String, ?> eventData, int teamIndex) {
		Map showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(eventData, "team_id", ""));
		
		String playerName = JPath.getStringAt(eventData, "player/known_name", JPath.getStringAt(eventData, "player/full_last", ""));
		
		String score =
				cell.getResources().getString(R.string.gamecast_event_goal) +
						" "
						+ JPath.getIntAt(eventData, "score/home", 0)
						+ " - " + JPath.getIntAt(eventData, "score/visiting", 0);
		
		populateEventCell(
				cell,
				R.drawable.boxscore_goal,
				ShowtonGetters.getBadgeUrl(showton),
				ShowtonGetters.getTitle(showton),
				playerName,
				cell.getResources().getColor(R.color.gamecast_event_goal));
		((TextView) cell.findViewById(R.id.boxscore_upper_text)).setTextColor(cell.getResources().getColor(R.color.gray));
		((TextView) cell.findViewById(R.id.boxscore_lower_text)).setTextColor(cell.getResources().getColor(R.color.black));
		cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_goal);
	}
	
	/**
	 * Shows a red card under the team's name. The name is read from player_expelled rather than
	 * player.
	 */
	private static void populateCellWithRedCardEvent(View cell, Map<String, ?> eventData, int teamIndex) {
		Map showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(eventData, "team_id", ""));
		
		String playerName = JPath.getStringAt(eventData, "player_expelled/known_name", JPath.getStringAt(eventData, "player_expelled/full_last", ""));
		
		populateEventCell(
				cell,
				R.drawable.boxscore_red_card,
				ShowtonGetters.getBadgeUrl(showton),
				ShowtonGetters.getTitle(showton),
				playerName,
				cell.getResources().getColor(R.color.gamecast_event_redcard));
		((TextView) cell.findViewById(R.id.boxscore_upper_text)).setTextColor(cell.getResources().getColor(R.color.gray));
		((TextView) cell.findViewById(R.id.boxscore_lower_text)).setTextColor(cell.getResources().getColor(R.color.black));
		cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_redcard);
	}
	
	/**
	 * Shows a yellow card under the team's name. The name is read from player_cautioned.
	 */
	private static void populateCellWithYellowCardEvent(View cell, Map<String, ?> eventData, int teamIndex) {
		Map showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(eventData, "team_id", ""));
		
		String playerName = JPath.getStringAt(eventData, "player_cautioned/known_name", JPath.getStringAt(eventData, "player_cautioned/full_last", ""));
		
		populateEventCell(
				cell,
				R.drawable.boxscore_yellow_card,
				ShowtonGetters.getBadgeUrl(showton),
				ShowtonGetters.getTitle(showton),
				playerName,
				cell.getResources().getColor(R.color.gamecast_event_yellowcard));
		((TextView) cell.findViewById(R.id.boxscore_upper_text)).setTextColor(cell.getResources().getColor(R.color.gray));
		((TextView) cell.findViewById(R.id.boxscore_lower_text)).setTextColor(cell.getResources().getColor(R.color.black));
		cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_yellowcard);
	}
	
	/**
	 * Shows a substitution with the incoming player on the upper line and "for" followed by the
	 * outgoing player on the lower line, in place of the team title. Unlike the other event types,
	 * it leaves the text colors as the layout sets them.
	 */
	private static void populateCellWithSubstitutionEvent(View cell, Map<String, ?> eventData, int teamIndex) {
		Map showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(eventData, "team_id", ""));
		
		String subIn = JPath.getStringAt(eventData, "player_in/known_name", JPath.getStringAt(eventData, "player_in/full_last", ""));
		String subOut = JPath.getStringAt(eventData, "player_out/known_name", JPath.getStringAt(eventData, "player_out/full_last", ""));
		
		populateEventCell(
				cell,
				R.drawable.boxscore_substitution,
				ShowtonGetters.getBadgeUrl(showton),
				subIn,
				"for " + subOut,
				cell.getResources().getColor(R.color.gamecast_event_substitution));
		cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_substitution);
	}
	
	/**
	 * Fills the parts shared by every event row: the two text lines, the type icon, the team badge
	 * and the colored indicator strip.
	 */
	private static void populateEventCell(View cell, int imageResId, String imageUrl, String upperLineTxt, String lowerLineTxt, int color) {
		ViewUtils.setText(cell, R.id.boxscore_upper_text, upperLineTxt);
		ViewUtils.setText(cell, R.id.boxscore_lower_text, lowerLineTxt);
		
		ImageView iv = (ImageView) cell.findViewById(R.id.boxscore_type_icon);
		// A resource id of 0, or a layout without the icon view, leaves the icon as the layout
		// sets it.
		if (iv != null && imageResId != 0) {
			iv.setImageResource(imageResId);
		}
		
		// A null badge URL skips the image load, so the team icon keeps whatever the layout shows.
		if(imageUrl != null) {
			ViewUtils.setImageUrl(cell, R.id.boxscore_team_icon, R.drawable.telemundo_loading_75_75, imageUrl);
		}
		
		cell.findViewById(R.id.boxscore_type_indicator).setBackgroundColor(color);
	}
}
