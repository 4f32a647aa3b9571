/*
 * Derives lists of favorite teams and leagues by walking every configured showton and checking its
 * favorite id against FavoritesManager, and builds the alert toggles offered for one team from the
 * team-alert config. The three list methods share one loop and differ only in their filter (team,
 * or type "league") and the value they collect (team id or showton key). They pass null to
 * FavoritesManager.get, so the manager must already have been created with a real context.
 */
package com.mirotor.telemundo.favorites;

import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FavoritesUtils {

    /**
     * Favorites are matched against each showton's favorite id, the name they are saved under.
     * Results follow the map's iteration order and keep only favorited teams.
     */
    public static List<String> getFavoriteTeamsIds() {
        List<String> teamIds = new ArrayList<String>();
        Map<String, Map<String, ?>> showtonsMap = ConfigGetters.getShowtons();
        for(Map.Entry<String,Map<String, ?>> entry: showtonsMap.entrySet()){
        	// get(null) only works once the singleton exists; before that, it throws a
        	// NullPointerException.
        	FavoritesManager fm = FavoritesManager.get(null);
        	boolean isFav = fm.isFavorite(ShowtonGetters.getFavoriteId(entry.getValue()));
        	
        	if (isFav && ShowtonGetters.isTeam(entry.getValue())) {
                teamIds.add(ShowtonGetters.getTeamId(entry.getValue()));
            }
        }
        
        return teamIds;
    }
    
    /**
     * Matches type "league" by exact, case-sensitive string compare and collects showton keys, in
     * the showtons map's iteration order.
     */
    public static List<String> getFavoriteLeagueKeys() {
        List<String> leagueKeys = new ArrayList<String>();
        Map<String, Map<String, ?>> showtonsMap = ConfigGetters.getShowtons();
        for(Map.Entry<String,Map<String, ?>> entry: showtonsMap.entrySet()){
        	FavoritesManager fm = FavoritesManager.get(null);
        	boolean isFav = fm.isFavorite(ShowtonGetters.getFavoriteId(entry.getValue()));
        	
        	if (isFav && ShowtonGetters.getShowtonType(entry.getValue()).equals("league")) {
        		leagueKeys.add(ShowtonGetters.getShowtonKey(entry.getValue()));
            }
        }
        
        return leagueKeys;
    }
    
    /**
     * Same filter as getFavoriteTeamsIds but collects showton keys, the form
     * ConfigGetters.getShowtonForKey accepts, as the alerts list uses them.
     */
    public static List<String> getFavoriteTeamKeys() {
        List<String> teamKeys = new ArrayList<String>();
        Map<String, Map<String, ?>> showtonsMap = ConfigGetters.getShowtons();
        for(Map.Entry<String,Map<String, ?>> entry: showtonsMap.entrySet()){
        	FavoritesManager fm = FavoritesManager.get(null);
        	boolean isFav = fm.isFavorite(ShowtonGetters.getFavoriteId(entry.getValue()));
        	
        	if (isFav && ShowtonGetters.isTeam(entry.getValue())) {
        		teamKeys.add(ShowtonGetters.getShowtonKey(entry.getValue()));
            }
        }
        
        return teamKeys;
    }

    /**
     * Groups alerts by each category's localized title, in config order thanks to the
     * LinkedHashMap. Each channel of a category becomes one alert keyed teamId-category-channel;
     * e.g. team "T", category "goals" and channel "push" give "T-goals-push". Two categories with
     * the same title leave only the later list, a category without channels maps to an empty list,
     * and every alert starts with its favorite flag false.
     */
    public static LinkedHashMap<String, ArrayList<FavoritableTeamAlert>> createTeamAlerts(String teamId){
        LinkedHashMap<String,ArrayList<FavoritableTeamAlert>> alertMap = new LinkedHashMap<String, ArrayList<FavoritableTeamAlert>>();

        for(Map alert : ConfigGetters.getTeamAlerts()) {
            String category = JPath.getStringAt(alert, "category", "");
            String categoryTitle = TelemundoUtils.getLocalizedStringAt(alert, "title", "");
            ArrayList<FavoritableTeamAlert> alerts = new ArrayList<FavoritableTeamAlert>();
            for(String channel : JPath.getArrayAt(alert,"channels", new ArrayList<String>())){
                // Each channel name is also a key in the alert's map, whose object holds that
                // channel's localized title.
                String title = TelemundoUtils.getLocalizedStringAt(JPath.getObjectAt(alert,channel), "title", "");
                alerts.add(new FavoritableTeamAlert(title, StringUtils.join(new String[] { teamId, category, channel }, "-"), false));
            }
            alertMap.put(categoryTitle, alerts);
        }
        return  alertMap;
    }
}
