/*
 * Static read-only views over the map held by the ConfigFile instance, so they reflect whatever
 * the last load produced. Each reads one path with JPath. String settings mostly come from the
 * "appSettings" object, with a fallback when the key is absent. List getters fall back to a new
 * empty ArrayList, while object getters pass no default. Showton lookups scan the "shows" object
 * for the first entry whose field matches. Menu and root items pick handset or tablet variants by
 * TelemundoUtils.handsetMode.
 */
package com.mirotor.telemundo.config;

import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.TelemundoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigGetters
{
	public static Map<String, ?> getConfig()
	{
	    return ConfigFile.getInstance().getConfig();
	}
	
	public static String getLivestreamsURL()
	{
        Map<String, ?> appSettings = getAppSettings();
		// An absent livestreamsUrl gives an empty string rather than a built-in address, unlike
		// the stats and widget settings below.
		String livestreamsUrl = JPath.getStringAt(appSettings, "livestreamsUrl", "");
		return livestreamsUrl;
	}
	public static String getSportsStatsBaseUrl()
	{
        Map<String, ?> appSettings = getAppSettings();
	    String sportsStatsBaseUrl = JPath.getStringAt(appSettings, "sportsStatsBaseURL", "http://apps.broadcaster.example/deportes/stats");
		return sportsStatsBaseUrl;
	}

	public static String getOptaWidgetScriptUrl()
	{
	    Map<String, ?> appSettings = getAppSettings();
	    String optaWidgetScriptUrl = JPath.getStringAt(appSettings, "optaWidgetScriptUrl", "http://widget.cloud.opta.net/v3/v3.opta-widgets.js");
		return optaWidgetScriptUrl;
	}
	public static String getOptaWidgetBaseCssUrl()
	{
	    Map<String, ?> appSettings = getAppSettings();
	    String optaWidgetBaseCssUrl = JPath.getStringAt(appSettings, "optaWidgetBaseCssUrl", "http://widget.cloud.opta.net/v3/css/v3-mobile.football.opta-widgets.css");
		return optaWidgetBaseCssUrl;
	}
	public static String getOptaWidgetShortCode()
	{
	    Map<String, ?> appSettings = getAppSettings();
	    String optaShortLanguageCodes = JPath.getStringAt(appSettings, "optaLanguageShortCode", "es_ES");
		return optaShortLanguageCodes;
	}
	
	public static String getDeltaTreWidgetBaseUrl()
	{
	    Map<String, ?> appSettings = getAppSettings();
	    String deltaTreWidgetBaseUrl = JPath.getStringAt(appSettings, "deltaTreWidgetBaseURL", "http://es.static.staging.widgets.example");
		return deltaTreWidgetBaseUrl;
	}
	
	public static String getAppAssetRootURL()
	{
	    Map<String, ?> appSettings = getAppSettings();
	    String appAssetRoot = JPath.getStringAt(appSettings, "appAssetRoot", "");
		return appAssetRoot;
	}
	
	//widgets
	
	public static Map<String, Map<String, ?>> getWidgets()
	{
	    return JPath.getObjectAt(getConfig(), "widgets");
	}
	
	//showtons
	
	public static Map<String, Map<String, ?>> getShowtons()
	{
	    // The values of this map are the showton objects themselves; ShowtonGetters.getShowtonKey
	    // finds a showton's key by comparing identity against them.
	    return JPath.getObjectAt(getConfig(), "shows");
	}

	public static List<String> getHomeLeagueIds() {
		return JPath.getArrayAt(getConfig(), "homeLeagueIds", new ArrayList());
	}

	public static List<String> getLiveShowIds() {
		return JPath.getArrayAt(getConfig(), "liveShowIds", new ArrayList());
	}

	public static List<String> getArchivedShowIds() {
		return JPath.getArrayAt(getConfig(), "archivedShowIds", new ArrayList());
	}

	public static Map<String, ?> getNetworks() {
		return JPath.getObjectAt(getConfig(), "networks");
	}

	public static List<String> getLeagueIds() {
		return JPath.getArrayAt(getConfig(), "leagueIds", new ArrayList());
	}

	public static List<String> getFavLeagueIds() {
		return JPath.getArrayAt(getConfig(), "favLeagueIds", new ArrayList());
	}

	public static List<String> getTabLeagueIds() {
		return JPath.getArrayAt(getConfig(), "tabLeagueIds", new ArrayList());
	}

	public static List<Map<String, ?>> getLeagueCategories() {
		return JPath.getArrayAt(getConfig(), "league_categories", new ArrayList());
	}

	public static List<Map> getTeamAlerts() {
		return JPath.getArrayAt(getConfig(), "teamAlerts", new ArrayList());
	}

	public static List<Map> getGames() {
		return JPath.getArrayAt(getConfig(), "games", new ArrayList());
	}

	//NOTE: this may be null if it's not found
	public static Map<String, ?> getShowtonForKey(String key)
	{
	    // The key is appended as a path segment, e.g. key "news" reads "shows/news".
	    return JPath.getObjectAt(getConfig(), "shows/" + key);
	}
	
	//NOTE: this may be null if it's not found
	public static Map<String, ?> getShowtonForTeamId(String teamId)
	{
		Map<String, ?> showton = null;		
		for (Map<String, ?> o : getShowtons().values())
		{
			// getTeamId yields an empty string when teamId is absent, so equals is called on a
			// non-null string and a null teamId argument matches nothing; the loop stops at the
			// first match.
			if (ShowtonGetters.getTeamId(o).equals(teamId))
			{
				showton = o;
				break;
			}
		}
		return showton;
	}
	//NOTE: this may be null if it's not found
	public static Map<String, ?> getShowtonForLeagueId(String leagueId)
	{
		Map<String, ?> showton = null;		
		for (Map<String, ?> o : getShowtons().values())
		{
			// getStatsLeagueId falls back to the integer value as text, so a showton storing 123
			// as a number can still match "123".
			if (ShowtonGetters.getStatsLeagueId(o).equals(leagueId))
			{
				showton = o;
				break;
			}
		}
		return showton;
	}

	//app settings
	
	public static Map getAppSettings()
	{
	    return JPath.getObjectAt(getConfig(), "appSettings");
	}
	
	public static Map getScheduleLinks()
	{
	    return JPath.getObjectAt(getConfig(), "scheduleLinks");
	}

	public static Map getApplications()
	{
		return JPath.getObjectAt(getConfig(), "applications");
	}

	public static Map getAdPlatformProps()
	{
		return JPath.getObjectAt(getConfig(), "adPlatformProps");
	}

	public static Map getAdTags()
	{
		return JPath.getObjectAt(getConfig(), "adTags");
	}

	public static List<Map<String, ?>> getMenuItems()
	{
				//copy the list to prevent affecting the underlying data
		List<Map<String, ?>> menuItems = new ArrayList<>(
				JPath.getArrayAt(getConfig(), TelemundoUtils.handsetMode()
						? "menu.androidhandset" : "menu.androidtablet", new ArrayList() ) );

		// The root item goes first, ahead of the configured menu; when no root item is configured,
		// null is inserted in that first slot.
		menuItems.add(0, getRootItem());
		return menuItems;
	}

	public static Map<String, ?> getRightBarButtonFeature()
	{
		// Only the handset variant is read here, with no tablet key, and an absent entry gives
		// null.
		return JPath.getObjectAt(getConfig(), "rightBarButton.androidHandset", null);
	}

	public static Map<String, ?> getRootItem()
	{
		return JPath.getObjectAt(getConfig(), TelemundoUtils.handsetMode()
				? "rootItem.androidhandset" : "rootItem.androidtablet", null);
	}

	public static Map<String, ?> getUpdateDirections(){
		// Update directions live under appSettings, not at the top level of the config.
		return JPath.getObjectAt(getAppSettings(), "updateDirections");
	}

	public static String getLatestVersion(String currentVersion){
		// Without an Android latest version the caller's own version is returned, so comparing the
		// two shows no newer version.
		return JPath.getStringAt(getUpdateDirections(), "latestVersion.android", currentVersion);
	}

	public static String getUpdateMessage(){
		return TelemundoUtils.getLocalizedStringAt(getUpdateDirections(), "updateMessage", "Update Available!");
	}


	public static String getUpdateLink(){
		return JPath.getStringAt(getUpdateDirections(), "updateLink.android", "");
	}

	public static List<String> getGamecastWidgets() {
		return JPath.getArrayAt(getConfig(), "gamecast_widgets", new ArrayList());
	}

	public static List<String> getPreviewWidgets() {
		return JPath.getArrayAt(getConfig(), "preview_widgets", new ArrayList());
	}

	public static Map<String, ?> getSearchOnlyEntryForTag(String tag) {
		List<Map> entries = JPath.getArrayAt(getConfig(), "searchOnlyFeeds", new ArrayList());
		for (Map<String, ?> entry : entries) {
			// Tags compare case-insensitively, e.g. "NEWS" matches an entry tagged "news"; the
			// first match wins, and null means no entry matched.
			if (JPath.getStringAt(entry, "tag", "").equalsIgnoreCase(tag)) {
				return entry;
			}
		}
		return null;
	}

	public static String getSearchOnlyTagName(String tag) {
		Map<String, ?> entry = getSearchOnlyEntryForTag(tag);
		// When no entry matches, the localized lookup gets a null map and null as its default.
		String title = TelemundoUtils.getLocalizedStringAt(entry, "title", null);
		return title;
	}
}
