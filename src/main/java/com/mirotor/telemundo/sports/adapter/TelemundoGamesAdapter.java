/*
 * Shows a list of game banners built from a JSON array. The adapter registers itself as the load
 * listener. When loading finishes, sortGames parses each element into a TelemundoSportsGame and
 * orders the list by date, then forwards the callback to any external listener. getView sizes each
 * banner from the screen width and fills it through TelemundoSportsUtils.
 */
package com.mirotor.telemundo.sports.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.loadedjsonresource.RemoteJsonAdapter;
import com.android.loadedresource.LoadedResource;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.sports.TelemundoSportsGame;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemundoGamesAdapter extends RemoteJsonAdapter implements LoadedResource.Listener {

    protected LoadedResource.Listener externalListener;
    protected List<TelemundoSportsGame> games;

    public TelemundoGamesAdapter() {
        // Receives load callbacks itself, so the games list is parsed before an external listener
        // set through setListener is told.
        listener = this;
    }

    @Override
    public void setListener(LoadedResource.Listener listen) {
        externalListener = listen;
    }

    @Override
    public int getCount() {
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return games == null ? null : games.get(position);
    }

    /**
     * Replaces a game in place; the list exists only after a load has finished.
     */
    public void updateItem(int position, TelemundoSportsGame game) {
        games.set(position, game);
    }

    @Override
    public View getView(int position, View cell, ViewGroup grp) {
        if(cell == null) {
            cell = LayoutInflater.from(grp.getContext()).inflate(R.layout.telemundo_game_banner, grp, false);
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) cell.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The banner width is the larger of 240dp and three quarters of the screen width. For
        // example, a 1080-pixel screen at density 3 gives max(720, 810) = 810 pixels.
        int width1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, outMetrics);
        int width2 = (int)((double)outMetrics.widthPixels * 0.75D);

        // The layout params come from inflating with the parent, and they are reset on every call,
        // so recycled cells are resized too.
        ViewGroup.LayoutParams lp = ((ViewGroup) cell).getLayoutParams();
        lp.width = Math.max(width1, width2);

        TelemundoSportsGame game = (TelemundoSportsGame) getItem(position);
        TelemundoSportsUtils.populateBanner(grp.getContext(), cell, game);

        return cell;
    }

    protected void sortGames() {
        games = new ArrayList<TelemundoSportsGame>();
        // Expects the resource to be a list of game maps, and rebuilds the whole list on each
        // load.
        List<Map<?, ?>> allGames = (List<Map<?, ?>>) getResource();
        for (Map<?, ?> map : allGames) {
            games.add(TelemundoSportsGame.parse(map));
        }
        TelemundoSportsUtils.sortGamesByDate(games);
    }

    @Override
    public void adapterWillStartLoading(LoadedResource adapter) {
        if(externalListener != null)
            externalListener.adapterWillStartLoading(adapter);
    }

    @Override
    public void adapterDidFinishLoading(LoadedResource adapter) {
        // Parsed before forwarding, so the external listener sees the new games.
        sortGames();
        if(externalListener != null)
            externalListener.adapterDidFinishLoading(adapter);
    }

    @Override
    public void adapterLoadFailed(LoadedResource adapter) {
        if(externalListener != null)
            externalListener.adapterLoadFailed(adapter);
    }
}
