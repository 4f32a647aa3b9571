/*
 * Holds the app's config as a parsed JSON map in one shared instance. On first run, load seeds a
 * cached copy in shared preferences from the bundled config.json. It then fetches the given URL: a
 * good response replaces both the map and the cached text, and a failure parses the cached text
 * instead. onLoad, if given, runs in both cases.
 */
package com.mirotor.telemundo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.StreamUtils;

import java.net.HttpURLConnection;
import java.util.Map;

public class ConfigFile
{	
	private static final ConfigFile INSTANCE = new ConfigFile();
	private SharedPreferences datastore = null;
	
	public static String CONFIG_URL = null;
	
	public interface OnLoad
	{
		void trigger(ConfigFile config);
	}
	
	private ConfigFile()
	{		
		;
	}
	
	public static ConfigFile getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Stays null until a load callback has set it, so getConfig returns null before then.
	 */
	private Map config = null;	
	
	public void load(Context ctxt, String url, final OnLoad onLoad)
    {
		datastore = ctxt.getSharedPreferences("config", Context.MODE_PRIVATE);

		// pre-populate the config file with a backup if we don't already have one
		if (!datastore.contains("json"))
		{
			try
			{
				SharedPreferences.Editor editor = datastore.edit();
				// A failure to read the asset is swallowed and leaves no seed, so a failed fetch
				// then has no cached JSON of its own to fall back on.
				editor.putString("json", StreamUtils.asString(ctxt.getAssets().open("config.json")));
				editor.commit();
			}
			catch (Exception e)
			{
				// oh well, we tried...
			}
		}
		
		HttpURLConnection urlConnection = HttpUtils.createUrlConnection("GET", url, null);
		
		JsonUtils.performRequest(urlConnection, new JsonUtils.OnSuccess() {
			
			@Override
			public void trigger(HttpURLConnection request, Object jsonResponse)
			{
				config = (Map)jsonResponse;
				SharedPreferences.Editor editor = datastore.edit();
				editor.putString("json", JsonUtils.toString(jsonResponse));
				editor.commit();
				
				if (onLoad != null) onLoad.trigger(ConfigFile.this);
			}
		}
		, new JsonUtils.OnError() {
			
			@Override
			public void trigger(HttpURLConnection request, Exception error)
			{
				config = (Map)JsonUtils.fromJson(datastore.getString("json", ""));
				if (onLoad != null) onLoad.trigger(ConfigFile.this);
			}
		});
    }

	public Map<String, Object> getConfig()
    {
    	return config;
    }
}
