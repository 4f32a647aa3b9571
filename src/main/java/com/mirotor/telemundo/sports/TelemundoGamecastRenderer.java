package com.mirotor.telemundo.sports;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.android.loadedjsonresource.RemoteJsonResourceParceler;
import com.android.loadedresourceviewcontroller.Renderer;
import com.android.tabcontroller.TelemundoTabViewController;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.sports.adapter.TelemundoGameEventsAdapter;
import com.mirotor.telemundo.sports.gamelineup.TelemundoGameLineupUtils;
import com.mirotor.telemundo.sports.gamestats.TelemundoGameStatsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Renders the gamecast page from its three feeds, in the order TelemundoSportsUtils.createGamecastView
 * loads them: the game with its events, the livestreams, the lineup. The header is the game banner,
 * a live button appears while the game's stream is on, and below them tabs hold the event feed,
 * the game stats and, when the lineup lists players, the lineup.
 */
public class TelemundoGamecastRenderer implements Renderer {

    @Override
    public void render(final Fragment fragment, View view, Object resource) {
        List<?> feeds = (List<?>) resource;
        Map<String, ?> gameMap = (Map<String, ?>) feeds.get(0);
        List<Map<String, ?>> livestreams = (List<Map<String, ?>>) feeds.get(1);
        Map<String, ?> lineup = (Map<String, ?>) feeds.get(2);
        final Context ctxt = fragment.getActivity();
        TelemundoSportsGame game = TelemundoSportsGame.parse(gameMap);

        TelemundoSportsUtils.populateBanner(ctxt, view, game);

        final Map<String, ?> livestream = getLiveStreamForGame(livestreams, game.getGlobalCode());
        View livestreamView = view.findViewById(R.id.gamecast_livestream_view);
        livestreamView.setVisibility(livestream == null ? View.GONE : View.VISIBLE);
        livestreamView.setOnClickListener(livestream == null ? null : new View.OnClickListener() {
            public void onClick(View v) {
                TelemundoAnalytics.get().trackEvent("tlmd_liveclicks", JPath.getStringAt(livestream, "url", ""));
                TelemundoUtils.launchControllerForURL(JPath.getStringAt(livestream, "url", ""), ctxt);
            }
        });

        // The tabs are made once; a re-created view keeps the restored tabs and their selection.
        if (fragment.getChildFragmentManager().findFragmentById(R.id.gamecast_content_area) == null) {
            String adKey = TelemundoUtils.getFragmentAdKey(fragment);
            String adId = TelemundoUtils.getFragmentAdId(fragment);
            List<TelemundoTabViewController.TabItem> tabs = new ArrayList<TelemundoTabViewController.TabItem>();

            TelemundoGameEventsAdapter eventsAdapter = new TelemundoGameEventsAdapter(adKey, adId);
            eventsAdapter.setJsonUrl(StatsUrls.getUrlForGameEvents(game.getGlobalCode()), false);
            tabs.add(createTab(ctxt.getString(R.string.gamecast_events),
                    GameEventsAdapterViewController.create(ctxt, R.layout.telemundo_list_adapter_view, new RemoteJsonResourceParceler(eventsAdapter), null)));

            Fragment stats = TelemundoGameStatsUtils.createGameStatsView(ctxt, game.getGlobalCode());
            TelemundoUtils.addAdParams(stats, adKey, adId);
            tabs.add(createTab(ctxt.getString(R.string.gamecast_stats), stats));

            if (JPath.getArrayAt(lineup, "home/players", new ArrayList()).size() + JPath.getArrayAt(lineup, "visiting/players", new ArrayList()).size() > 0) {
                tabs.add(createTab(ctxt.getString(R.string.gamecast_lineup), TelemundoGameLineupUtils.createGameStatsView(ctxt, game.getGlobalCode())));
            }

            FragmentUtils.switchFragment(fragment.getChildFragmentManager(), R.id.gamecast_content_area, TelemundoTabViewController.create(ctxt, tabs));
        }
    }

    /**
     * The tabs are part of the gamecast, which reports analytics itself.
     */
    private static TelemundoTabViewController.TabItem createTab(String title, Fragment frag) {
        TelemundoUtils.setShouldTrackFragment(frag, false);
        return new TelemundoTabViewController.TabItem(title, frag);
    }

    /**
     * The stream whose gameId is the game's global code and which is on now: after its start_time
     * ("yyyy-MM-dd HH:mm:ss Z") and before start plus duration_minutes. Null when there is none.
     */
    private static Map<String, ?> getLiveStreamForGame(List<Map<String, ?>> livestreams, String globalCode) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        Date now = new Date();
        for (Map<String, ?> livestream : livestreams) {
            if (!JPath.getStringAt(livestream, "gameId", "").equals(globalCode)) {
                continue;
            }
            try {
                Date start = parser.parse(JPath.getStringAt(livestream, "start_time", ""));
                Date end = new Date(start.getTime() + 60L * 1000L * JPath.getIntAt(livestream, "duration_minutes", 0));
                if (start.before(now) && end.after(now)) {
                    return livestream;
                }
            } catch (ParseException ex) {
                Log.e("Livestream Parser", "Error parsing livestream time: " + JPath.getStringAt(livestream, "start_time", ""));
            }
        }
        return null;
    }
}
