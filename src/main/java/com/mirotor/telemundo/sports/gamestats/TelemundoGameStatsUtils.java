/*
 * Builds the game stats fragment: it fetches the game events feed and the configured livestreams
 * URL in parallel and passes both parsed responses to TelemundoGameStatsRenderer through
 * LoadedResourceViewController with the game stats layout. The URL order sets which response index
 * each feed occupies, with events at 0 and livestreams at 1.
 */
package com.mirotor.telemundo.sports.gamestats;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.loadedjsonresource.RemoteJsonParallelResource;
import com.android.loadedjsonresource.RemoteJsonParallelResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BasicClassParceler;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.sports.StatsUrls;

import java.util.Arrays;
import java.util.List;

public class TelemundoGameStatsUtils {

    public static Fragment createGameStatsView(Context ctxt, String gameId) {
        RemoteJsonParallelResource jsonResource = new RemoteJsonParallelResource();
        // Order matters: the renderer receives the responses in this same sequence.
        List<String> jsonUrls =
                Arrays.asList(
                        StatsUrls.getUrlForGameEvents(gameId),
                        ConfigGetters.getLivestreamsURL());

        jsonResource.setJsonUrls(jsonUrls, true);

        return LoadedResourceViewController.create(
                ctxt,
                R.layout.telemundo_game_stats_view,
                new RemoteJsonParallelResourceParceler(jsonResource),
                new BasicClassParceler(TelemundoGameStatsRenderer.class));
    }
}
