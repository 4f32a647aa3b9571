/*
 * Turns a two-part load result, a list of game JSON and a list of livestream JSON, into the rows
 * of a scores list. render keeps only the livestreams on air at this moment and groups the games
 * by configured league. It then flattens them into a positions list of single-key maps ("HEADER",
 * "GAME" or "AD"), which ScoresAdapter and the item click listener both index by list position.
 * ScoresAdapter inflates a league header, an ad banner or a game cell for each entry, and game
 * cells are built by TelemundoScoresUtils. A swipe refresh asks the owning fragment, cast to
 * LoadedResourceViewController, to reload.
 */
package com.mirotor.telemundo.sports.scores;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.loadedresourceviewcontroller.Renderer;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.sports.schedule.TelemundoSportsScheduleUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.MoatFactory;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TelemundoScoresRenderer implements Renderer {
	
	/**
	 * Adapter over the positions list as render builds it: each entry is a map holding one of the
	 * keys "AD", "HEADER" or "GAME", and that key alone picks the layout and binding.
	 */
	public static class ScoresAdapter extends BaseAdapter {

        /**
         * Shared by every ad row of this adapter: each ad load stops the previous tracker and
         * starts a new one on the freshly loaded banner, so at most one banner is tracked at a
         * time.
         */
        public WebAdTracker tracker;
        private Fragment owner;
		private String adId;
		private String adKey;
        private List<Map<String, ?>> positions;
        private List<Map<String, ?>> livestreams;

        public ScoresAdapter(final Fragment owner, final ArrayList<Map<String, ?>> positions, final List<Map<String, ?>> livestreams,
				String adKey, String adId) {
            this.owner = owner;
            this.adId = adId;
            this.adKey = adKey;
            this.positions = positions;
            this.livestreams = livestreams;
        }

		@Override
		public View getView(int position, View cell, ViewGroup parent) {
			// Every branch below inflates a new view instead of reusing the recycled cell, so a
			// header or ad layout is never handed back for a game row. An ad view that the recycled
			// cell holds is destroyed.
			View gameViewCell = cell;
			TelemundoAdUtils.destroyAdViews(cell);
			
			//If we have an ad at this position
            if (positions.get(position).containsKey("AD")) {
                gameViewCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_ad_cell_view, parent, false);

                final View adViewCell = gameViewCell;

                // The ad view arrives through a callback, so adViewCell captures the inflated
                // container; the callback clears the container's children and adds the banner in
                // their place. The owner fragment supplies the custom ad parameters.
                TelemundoAdUtils.createAdView(parent.getContext(), adKey, adId, TelemundoAdUtils.createBannerAdSizes(parent.getContext()), new TelemundoAdUtils.OnAdViewCreated() {
					@Override
					public void onAdViewCreated(final PublisherAdView adView,
							PublisherAdRequest adRequest) {
						adView.loadAd(adRequest);

						((ViewGroup) adViewCell).removeAllViews();

						((ViewGroup) adViewCell).addView(adView);
						
						adView.setAdListener(new AdListener() {
				            @Override
				            public void onAdLoaded() {
				                super.onAdLoaded();
				                
				                // The old tracker must be stopped before the field is overwritten,
				                // because after the assignment nothing refers to it any more.
				                if (tracker != null) {
				                	tracker.stopTracking();
				                }
				                
				                tracker = MoatFactory.create().createWebAdTracker(adView);
				        		tracker.startTracking();
				            }
				        });
					}
				}, TelemundoUtils.getCustomAdParameters(owner));
                //If we have a league header at this position
            } else if (positions.get(position).containsKey("HEADER")) {

                gameViewCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_scores_league_header, parent, false);

				// The "HEADER" value is a config league key taken from leaguesPresent. It resolves
				// to that league's showton, which supplies the title, stats league id, ad id and
				// analytics id used below.
				final Map<String, ?> showton = ConfigGetters.getShowtonForKey(((String) positions.get(position).get("HEADER")));

				ViewUtils.setText(gameViewCell, R.id.telemundo_scores_league_header_text, ShowtonGetters.getTitle(showton));

				((Button) gameViewCell.findViewById(R.id.telemundo_scores_league_button)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Fragment fragment;

						// "leagueInfo/pagedSchedule" defaults to false, so a league without it
						// gets the unpaged schedule. The paged schedule also receives
						// "leagueInfo/scheduleLabels", which is null when absent.
						boolean paged = JPath.getBooleanAt(showton, "leagueInfo/pagedSchedule", false);
						if (paged) {
							fragment = TelemundoSportsScheduleUtils.createWeeklyLeagueScheduleView(owner.getActivity(), ShowtonGetters.getStatsLeagueId(showton), JPath.getObjectAt(showton, "leagueInfo/scheduleLabels", null));
						} else {
							fragment = TelemundoSportsScheduleUtils.createLeagueScheduleView(owner.getActivity(), ShowtonGetters.getStatsLeagueId(showton));
						}

						// Ad and analytics parameters are attached to the new fragment before it
						// is pushed as full content.
						TelemundoUtils.addAdParams(fragment, "league_schedule", ShowtonGetters.getAdId(showton));

						String subsection = ShowtonGetters.getAnalysisId(showton);
						TelemundoUtils.addAnalyticsParams(fragment, "leagueSchedule", subsection, null);
						TelemundoUtils.pushFullContentFragment(owner.getActivity(), fragment, null, null, null, null, null, null);
					}
				});
            } else { //otherwise we must be vanilla

                //retrieve the game from the map we created
                TelemundoSportsGame game = (TelemundoSportsGame) positions.get(position).get("GAME");
                // Passing null as the cell makes createOrPopulateScoresCell inflate a fresh
                // telemundo_scores_cell. The two false flags leave the date off "final" games and
                // hide the league footer.
                gameViewCell = TelemundoScoresUtils.createOrPopulateScoresCell(owner.getActivity(), null, parent, game, livestreams, false, false);
            }
			return gameViewCell;
		}

        @Override
        public int getCount() {
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            // Items carry no object and every id is 0, so the click listener in render reads the
            // positions list directly by index.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    @Override
    public void render(final Fragment cfrag, View view, Object obj) {
        // obj is the result of the two-URL resource built by createLeagueScoresView. Index 0 holds
        // the games list and index 1 the livestreams list, in that order.
        final List<?> data = (List<?>) obj;

        //parse game json
        List<Map<String, ?>> gameJson = (List<Map<String, ?>>) data.get(0);

        //keep only the livestreams that are currently on air
        final List<Map<String, ?>> livestreamsJson = (List<Map<String, ?>>) data.get(1); 
        final List<Map<String, ?>> livestreams = new ArrayList<Map<String, ?>>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z"); 
        Date now = new Date(); 
        for (Map<String, ?> livestream : livestreamsJson) { 
        	// A start time that fails to parse is logged and that one livestream is skipped; the
        	// loop goes on with the rest.
        	try { 
        		Date start = format.parse(JPath.getStringAt(livestream, "start_time", "")); 
        		long durationMinutes = JPath.getIntAt(livestream, "duration_minutes", 0).intValue(); 
        		// Minutes become milliseconds in long arithmetic: 90 minutes gives 60 × 90 × 1000
        		// = 5,400,000 ms after the start. Both comparisons are strict, so a stream exactly
        		// at its start or end instant is left out.
        		Date end = new Date(start.getTime() + 60L * durationMinutes * 1000L);
        		if (start.before(now) && end.after(now)) { 
        			livestreams.add(livestream); 
        		} 
        	} catch (ParseException e) { 
        		Log.e("Livestream Parser", "Error parsing livestream time: " + JPath.getStringAt(livestream, "start_time", "")); 
        	} 
        }

        // Keys are config league keys, each with at least one game. Because the map is a HashMap,
        // its key order is not a display order.
        final Map<String, List<TelemundoSportsGame>> leagueGames = TelemundoScoresUtils.getGamesByLeagues(TelemundoSportsUtils.parsedGames(gameJson));

        //count the games across all leagues
        int gamesCount = 0;
        Iterator<String> leagueIterator = leagueGames.keySet().iterator();
        while (leagueIterator.hasNext()) {
            String leagueKey = leagueIterator.next();
            gamesCount += leagueGames.get(leagueKey).size();
        }

        // Supplies the display order: config league order, filtered to leagues that have games.
        // The position loop below indexes it by leagueNum.
        final List<String> leaguesPresent = new ArrayList<String>();
        for (String league : ConfigGetters.getLeagueIds()) {
            if (leagueGames.containsKey(league) && leagueGames.get(league).size() > 0) {
                leaguesPresent.add(league);
            }
        }

        ListView lv = (ListView) view.findViewById(R.id.telemundo_scores_list);

        if (gamesCount > 0) {

            //each league gets a header followed by its games,
            //with an ad between consecutive leagues
            final ArrayList<Map<String, ?>> positions = new ArrayList<Map<String, ?>>((leagueGames.size() * 2 - 1) + gamesCount);
            // leagueThingNum is -1 when a header is due, and otherwise the index of the league's
            // next game. The row count leaves no ad after the last league. Two leagues of 3 and 2
            // games give 2 × 2 − 1 + 5 = 8 rows: H G G G AD H G G.
            int leagueNum = 0;
            int leagueThingNum = -1;
            for (int i = 0; i < (leagueGames.size() * 2 - 1) + gamesCount; i++) {
                if (leagueThingNum < 0) {
                    HashMap<String, String> leagueHeader = new HashMap<String, String>();
                    leagueHeader.put("HEADER", leaguesPresent.get(leagueNum));
                    positions.add(leagueHeader);
                    leagueThingNum++;
                    continue;
                } else if (leagueThingNum == leagueGames.get(leaguesPresent.get(leagueNum)).size()) {
                    HashMap<String, String> playlistAd = new HashMap<String, String>();
                    playlistAd.put("AD", "");
                    positions.add(playlistAd);
                    leagueThingNum = -1;
                    leagueNum++;
                    continue;
                } else {
                    HashMap<String, TelemundoSportsGame> game = new HashMap<String, TelemundoSportsGame>();
                    game.put("GAME", leagueGames.get(leaguesPresent.get(leagueNum)).get(leagueThingNum));
                    positions.add(game);
                    leagueThingNum++;
                }
            }

            // The ad key and ad id come from the fragment's arguments and are shared by every ad
            // row.
            lv.setAdapter(new ScoresAdapter(cfrag, positions, livestreams, cfrag.getArguments().getString("adKey"), cfrag.getArguments().getString("adId")));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                    // Only game rows react to a tap; header rows act through their own button, and
                    // ad rows do nothing here.
                    if (positions.get(position).containsKey("GAME")) {
                        TelemundoSportsGame game = (TelemundoSportsGame) positions.get(position).get("GAME");
                        TelemundoSportsUtils.launchGamecastOrAddToCalender(cfrag.getActivity(), game);
                    }
                }
            });

            //refresh reloads the whole tab
            final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.telemundo_scores_swipe_container);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ((LoadedResourceViewController) cfrag).reload(new LoadedResourceViewController.LoadCompletedListener() {
                        @Override
                        public void loadCompleted() {
                            // The spinner stops only when the reload reports completion.
                            swipeContainer.setRefreshing(false);
                        }
                    });
                }
            });
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

		} else {
			//hide the swipe container and show the no data view
			view.findViewById(R.id.scores_no_data).setVisibility(View.VISIBLE);
			// With no games, no adapter, click listener or refresh listener is set, and
			// pull-to-refresh is unreachable while its container is gone.
			view.findViewById(R.id.telemundo_scores_swipe_container).setVisibility(View.GONE);
		}
	}
}
