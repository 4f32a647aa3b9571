/*
 * Shows six team statistics as label and value rows from a loaded JSON resource. Subclasses choose
 * which statistics block is read by passing its path segment, and each value is looked up in the
 * resource when its row is drawn.
 */
package com.mirotor.telemundo.sports.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.loadedjsonresource.RemoteJsonAdapter;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;

import java.util.Map;

public abstract class TelemundoAbstractTeamStatsAdapter extends RemoteJsonAdapter {
    /**
     * KEYS and LABEL_IDS are parallel arrays: row i reads KEYS[i] and shows LABEL_IDS[i]. The row
     * count comes from KEYS, so both arrays must keep the same length and order.
     */
    protected final String[] KEYS = {"points", "wins", "ties", "losses", "goals_for", "goals_against"};
    protected final int[] LABEL_IDS = {R.string.points, R.string.wins, R.string.draws, R.string.losses, R.string.goals_for, R.string.goals_against};
    protected String statsPath;

    public TelemundoAbstractTeamStatsAdapter(String statsPath) {
        this.statsPath = statsPath;
    }

    @Override
    public View getView(int position, View cell, ViewGroup grp) {
        if(cell == null) {
            cell = LayoutInflater.from(grp.getContext()).inflate(R.layout.telemundo_team_stats_list_cell, grp, false);
        }
        ViewUtils.setText(cell, R.id.label, LABEL_IDS[position]);
        Object value = getItem(position);
        ViewUtils.setText(cell, R.id.value, value == null ? "" : value.toString());
        return cell;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        // Builds the path from the resource URL's leagues parameter. For example, leagues=5 with
        // statsPath home gives stats/5/home. A missing block returns null, which getView shows as
        // an empty value.
        String fullStatsPath = "stats/" + Uri.parse(getJsonUrl()).getQueryParameter("leagues") + "/" + statsPath;
        Map<?,?> map = JPath.getObjectAt((Map<?,?>)getResource(), fullStatsPath);
        return map == null ? null : map.get(KEYS[position]);
    }
}
