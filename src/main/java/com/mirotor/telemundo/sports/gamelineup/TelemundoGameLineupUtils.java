/*
 * Builds the lineup fragment: it fetches the game events feed and the game lineup feed in parallel
 * and hands both parsed responses to TelemundoGameLineupRenderer through
 * LoadedResourceViewController. The order of the URL list fixes the response indices the renderer
 * reads, with events at 0 and lineup at 1.
 */
package com.mirotor.telemundo.sports.gamelineup;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.loadedjsonresource.RemoteJsonParallelResource;
import com.android.loadedjsonresource.RemoteJsonParallelResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BasicClassParceler;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.sports.StatsUrls;

import java.util.Arrays;
import java.util.List;

public class TelemundoGameLineupUtils {

    public static Fragment createGameStatsView(Context ctxt, String gameId) {
        RemoteJsonParallelResource jsonResource = new RemoteJsonParallelResource();

        // Keep this order: the renderer reads responses.get(0) as events and responses.get(1) as
        // the lineup.
        List<String> jsonUrls =
                Arrays.asList(
                        StatsUrls.getUrlForGameEvents(gameId),
                        StatsUrls.getUrlForGameLineup(gameId));

        jsonResource.setJsonUrls(jsonUrls, true);

        // The renderer is passed as a class parceler rather than an instance, so
        // LoadedResourceViewController creates it itself.
        return LoadedResourceViewController.create(
                ctxt,
                R.layout.telemundo_game_lineup_view,
                new RemoteJsonParallelResourceParceler(jsonResource),
                new BasicClassParceler(TelemundoGameLineupRenderer.class));
    }
}
