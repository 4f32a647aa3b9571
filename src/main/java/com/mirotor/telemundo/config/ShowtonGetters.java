/*
 * Static accessors over one showton, a map taken from the config's "shows" object and passed in as
 * Object. Most read one field with a fallback. The image URLs join the appSettings assetRoot with
 * the showton's key, found by scanning the shows map for this exact object. The widget getters
 * keep those global gamecast or preview widget ids that the showton's leagueInfo lists as
 * supported.
 */
package com.mirotor.telemundo.config;

import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.TelemundoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

public class ShowtonGetters
{

	public static String getTitle(Object showton)
	{
		// HTML entities in the title are unescaped, e.g. "&amp;" becomes "&".
		String title = TelemundoUtils.getLocalizedStringAt((Map)showton, "title", "");
		String unescaped = StringEscapeUtils.unescapeHtml4(title);
		return unescaped;
	}

	public static String getBannerText(Object showton)
	{
		String bannerText = TelemundoUtils.getLocalizedStringAt((Map)showton, "bannerText", "");
		// Unescaped the same way as the title, so HTML entities in the banner text come out as
		// plain characters.
		String unescaped = StringEscapeUtils.unescapeHtml4(bannerText);
		return unescaped;
	}

	public static String getShowtonKey(Object showton)
	{
		String retval = null;
		Map<String, Map<String, ?>> showtons = ConfigGetters.getShowtons();
		for (Map.Entry<String, Map<String, ?>> e : showtons.entrySet())
		{
			// Reference comparison: only the very map object stored in the config matches, so a
			// copy with equal content gives null, and each call scans the shows map until it finds
			// the object.
			if (e.getValue() == showton)
			{
				retval = e.getKey();
				break;
			}
		}
		return retval;
	}
	
	public static String getBadgeUrl(Object showton)
	{
	    Map<String, ?> appSettings = ConfigGetters.getAppSettings();
	    String showtonKey = getShowtonKey(showton);
	    String assetRoot = JPath.getStringAt(appSettings, "assetRoot", "");
	    // For assetRoot "R" and key "k" this gives "R/k/badge.png"; a showton not found in the
	    // config uses "default" as its folder. The header, banner and jersey URLs follow the same
	    // pattern.
	    return assetRoot + "/" + (showtonKey != null ? showtonKey : "default") + "/badge.png";
	}
	
	public static String getHeaderUrl(Object showton)
	{
	    Map<String, ?> appSettings = ConfigGetters.getAppSettings();
	    String showtonKey = getShowtonKey(showton);
	    String assetRoot = JPath.getStringAt(appSettings, "assetRoot", "");
	    return assetRoot + "/" + (showtonKey != null ? showtonKey : "default") + "/header.png";
	}
	
	public static String getBannerUrl(Object showton)
	{
	    Map<String, ?> appSettings = ConfigGetters.getAppSettings();
	    String showtonKey = getShowtonKey(showton);
	    String assetRoot = JPath.getStringAt(appSettings, "assetRoot", "");
	    return assetRoot + "/" + (showtonKey != null ? showtonKey : "default") + "/banner.png";
	}
	
	public static String getJerseyUrl(Object showton)
	{
	    Map<String, ?> appSettings = ConfigGetters.getAppSettings();
	    String showtonKey = getShowtonKey(showton);
	    String assetRoot = JPath.getStringAt(appSettings, "assetRoot", "");
	    return assetRoot + "/" + (showtonKey != null ? showtonKey : "default") + "/jersey.png";
	}
	
    public static String getAdId(Object showton)
    {
        return JPath.getStringAt((Map)showton, "adId", null);
	}
	
    public static String getAnalysisId(Object showton)
    {
        return JPath.getStringAt((Map)showton, "analysisId", null);
    }

    public static String getShowtonType(Object showton) {
        return JPath.getStringAt((Map)showton, "showtonType", "");
    }


    public static Boolean isTeam(Object showton) {
		// getShowtonType defaults to an empty string, so a showton without a type is not a team.
		return getShowtonType(showton).equals("team");
	}

	public static String getStatsLeagueId(Object showton)
		{
			// The fallback is the integer value as text, e.g. 123 gives "123", or "0" when that is
			// absent too; it is computed on every call, even when a string is found.
			return JPath.getStringAt((Map)showton, "statsLeagueId", ""+JPath.getIntAt(showton, "statsLeagueId", 0));
	}

	
	public static String getTeamId(Object showton)
	{
		return JPath.getStringAt((Map)showton, "teamId", "");
	}

	public static String getAbbreviation(Object showton)
	{
		return JPath.getStringAt(showton, "abbreviation", null);
	}

	public static String getFavoriteId(Object showton)
	{
		// Without favoriteId the showton key is used, which is null for a showton not in the
		// config's shows map; that key lookup runs even when favoriteId is present.
		return JPath.getStringAt((Map)showton, "favoriteId", getShowtonKey(showton));
	}
	
	public static Map<String, ?> getLeagueInfo(Object showton)
	{
		return JPath.getObjectAt(showton, "leagueInfo");
	}
	
	public static List<String> getSupportedGamecastWidgets(Object showton) {
		// from the league's supported widgets, collect all the supported gamecast widgets
		Set<String> allWidgetsForShowton = new HashSet<String>(getSupportedWidgets(showton));
		List<String> widgetsForShowton = new ArrayList<String>();
		for (String widgetId : ConfigGetters.getGamecastWidgets()) {
			if (allWidgetsForShowton.contains(widgetId)) {
				widgetsForShowton.add(widgetId);
			}
		}
		return widgetsForShowton;
	}

	public static List<String> getSupportedPreviewWidgets(Object showton) {
		// from the league's supported widgets, collect all the supported preview widgets
		Set<String> allWidgetsForShowton = new HashSet<String>(getSupportedWidgets(showton));
		List<String> widgetsForShowton = new ArrayList<String>();
		for (String widgetId : ConfigGetters.getPreviewWidgets()) {
			if (allWidgetsForShowton.contains(widgetId)) {
				widgetsForShowton.add(widgetId);
			}
		}
		return widgetsForShowton;
	}
	
	public static List<String> getSupportedWidgets(Object showton)
	{
		// The supported widget ids sit inside leagueInfo, not on the showton itself.
		return JPath.getArrayAt(getLeagueInfo(showton), "supported_widgets", new ArrayList());
	}

	public static List<Map> getTabs(Object showton)
	{
		// Unlike the other list getters, no default list is passed here.
		return JPath.getArrayAt(showton, "tabs");
	}

	public static Map<String, ?> getCustomFeatures(Object showton)
	{
		return JPath.getObjectAt(showton, "customFeatures", new HashMap());
	}

	public static List<Map<String, ?>> getFeatures(Object showton)
	{
		return JPath.getArrayAt(showton, "features", new ArrayList());
	}

	public static List<String> getConversationIds(Object showton)
	{
		return JPath.getArrayAt(showton, "conversationIds", new ArrayList());
	}

    /**
     * Only league showtons have a gamecast; it is enabled unless the league info turns it off
     * @param showton
     * @return
     */
	public static boolean isGamecastEnabled(Object showton)
	{
        if(!getShowtonType(showton).equals("league")) {
            return false;
        }
		return JPath.getBooleanAt(getLeagueInfo(showton), "gamecastEnabled", Boolean.valueOf(true)).booleanValue();
    }

	public static Map<String, String> getCustomTrackingParameters(Object showton) {
		return JPath.getObjectAt(showton, "customTrackingFields");
	}
}
