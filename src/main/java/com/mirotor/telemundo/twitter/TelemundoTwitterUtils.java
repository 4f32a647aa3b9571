/*
 * Static helpers that build Twitter search strings and display text. They produce an OR-joined
 * hashtag query, a query built from the configured conversation ids of a game's two teams, a
 * single hashtag from the team aliases, and a short relative-time label for a tweet.
 */
package com.mirotor.telemundo.twitter;

import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.TelemundoSportsGame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TelemundoTwitterUtils
{
	/**
	 * Joins tags as "#a OR #b"; a null or empty list gives an empty string.
	 */
	public static String toQuery(List<String> hashTags)
	{
	    if(hashTags == null) { return ""; }
		StringBuffer query = new StringBuffer();
		for(String hashTag : hashTags)
		{
			if(query.length() != 0) { query.append(" OR "); }
			query.append("#" + hashTag);
		}
		return query.toString();
	}
	
	public static String getTimeAgo(Date date)
	{
	    SimpleDateFormat out = new SimpleDateFormat("dd MMM", Locale.US);
	    out.setTimeZone(TimeZone.getDefault());
	    
		// Age in whole seconds; a date in the future gives a negative delta and so reads "moments
		// ago".
		long timeDelta = (System.currentTimeMillis() - date.getTime()) / 1000;
		String result;
		// A minute or less reads "moments ago" and under an hour gives whole minutes (150 s is "2
		// m"). Under a day gives hours rounded to the nearest hour by adding half an hour (5400 s
		// gives (5400+1800)/3600 = "2 h"). Anything older shows day and US month, such as "05
		// Mar".
		if(timeDelta <= 60) { result = "moments ago"; }
		else if(timeDelta < 60 * 60) { result = timeDelta/60 + " m"; }
		else if(timeDelta < 60 * 60 * 24) { result = (int)((timeDelta + 60 * 30)/(60 * 60)) + " h"; }
		else { result = out.format(date); }
		return result;
	}
	
	public static String queryForGame(TelemundoSportsGame game)
    {
	    List<String> hashtags = new ArrayList<String>();
        // Team ids are turned into strings to look up each side's config; a team with no entry
        // adds no tags.
        Map<String, ?> homeShowton = ConfigGetters.getShowtonForTeamId(game.getHomeTeamId()+"");
        if( homeShowton != null) 
        { 
            hashtags.addAll(ShowtonGetters.getConversationIds(homeShowton)); 
        }
        Map<String, ?> visitingShowton = ConfigGetters.getShowtonForTeamId(game.getAwayTeamId()+"");
        if( visitingShowton != null) 
        {
            hashtags.addAll(ShowtonGetters.getConversationIds(visitingShowton));
        }
        return TelemundoTwitterUtils.toQuery(hashtags);
    }

	public static String hashtagForGame(TelemundoSportsGame game)
	{
		String prefix = "#";
		StringBuilder suffix = new StringBuilder(prefix);
		if (game.getHomeTeamAlias().trim().length() > 0) { suffix.append(game.getHomeTeamAlias().trim()); }
		if (game.getAwayTeamAlias().trim().length() > 0) { suffix.append(game.getAwayTeamAlias().trim()); }
		// Joins the trimmed home and away aliases after one "#", e.g. "#MEXBRA"; if both are blank
		// only the prefix remains and null is returned.
		return suffix.length() > prefix.length() ? suffix.toString() : null;
	}
}
