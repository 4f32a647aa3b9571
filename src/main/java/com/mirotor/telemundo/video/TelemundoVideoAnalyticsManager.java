/*
 * A single shared instance that sends video playback events to Adobe Analytics, using the event's
 * key as the action name. Each call builds a new context-data map holding the event flag, the play
 * position for content events, time fields from the device clock, the video id and title, and a
 * program name taken from the category string.
 */
package com.mirotor.telemundo.video;

import com.adobe.mobile.Analytics;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TelemundoVideoAnalyticsManager
{
  public static String DIVISION = "Telemundo";
  public static String BUSINESS_UNIT = "Telemundo Mobile";
  public static String APP_NAME = "";

  /**
   * Ad start and ad end are not listed here, so those events carry no tve_secondWatched value.
   */
  private static List<VideoEvent> contentVideoEvents = Arrays.asList( VideoEvent.VideoStartedEvent,
    VideoEvent.VideoQuarterDoneEvent,
    VideoEvent.VideoHalfDoneEvent,
    VideoEvent.VideoThreeQuartersDoneEvent,
    VideoEvent.VideoCompletedEvent,
    VideoEvent.VideoSeekEvent,
    VideoEvent.VideoPausedEvent);
  
  protected static TelemundoVideoAnalyticsManager instance = new TelemundoVideoAnalyticsManager();
  
  protected TelemundoVideoAnalyticsManager()
  {

  }
  
  public static TelemundoVideoAnalyticsManager get() 
  { 
    return instance; 
  }
  
  /**
   * Maps each playback event to the action key that is sent and also set as a "TRUE" flag in the
   * data.
   */
  public enum VideoEvent
  {
    VideoAdStartedEvent("tve_videovodclipadstart"),
    VideoAdCompletedEvent("tve_videovodclipadend"),
    VideoStartedEvent("tve_videovodclipstart"),
    VideoQuarterDoneEvent("tve_videovodclip25"),
    VideoHalfDoneEvent("tve_videovodclip50"),
    VideoThreeQuartersDoneEvent("tve_videovodclip75"),
    VideoCompletedEvent("tve_videovodclipend"),
    VideoSeekEvent("tve_videovodclipscrub"),
    VideoPausedEvent("tve_videovodclippause");

    private VideoEvent(String eventKey)
    {
      this.eventKey = eventKey;
    }

    private String eventKey;

    public String getKey()
    {
      return eventKey;
    }
  }
  
  
  public void trackVideoEvent(VideoEvent videoEvent, double currentVideoTime, String videoTitle, String guid, String category)
  {
    HashMap<String, Object> data = new HashMap<String, Object>();
    data.put(videoEvent.getKey(), "TRUE");
    
    if (contentVideoEvents.contains(videoEvent))
    {
      data.put("tve_secondWatched", currentVideoTime);
    }
    
    Date now = new Date();
    // The formatters use the default locale and time zone; at 14:05, tve_minute becomes "14:05"
    // and tve_hour becomes "14:00".
    data.put("tve_minute", new SimpleDateFormat("HH:mm").format(now));
    SimpleDateFormat formatter = new SimpleDateFormat("HH");
    data.put("tve_hour", formatter.format(now)+":00");
    data.put("tve_day", new SimpleDateFormat("EEEE").format(now));
    data.put("tve_date", new SimpleDateFormat("MM/dd/yyyy").format(now));
    // A null id or title is sent as an empty string.
    data.put("tve_videoid", guid == null ? "" : guid);
    data.put("tve_videoscreen", "fullscreen");
    data.put("tve_videotitle", videoTitle == null ? "" : videoTitle);
    data.put("tve_videplayer", APP_NAME);
    data.put("tve_network", "Telemundo Mobile");
    
    String[] categories;
    if (category != null)
    {
      categories = category.split(",");
    }
    else
    {
      categories = new String[] {};
    }
    
    String showTitle = "";
    // The category is a comma-separated list of "prefix/name" paths. The last path with exactly
    // two parts whose prefix is not "tag" (case-insensitive) supplies the program name, so
    // "Shows/Novela,tag/drama" gives "Novela". Parts are not trimmed.
    for (int c = 0; c < categories.length; c++)
    {
      String[] paths = categories[c].split("/");
      if (paths.length == 2 && !paths[0].equalsIgnoreCase("tag"))
      {
        showTitle = paths[1];
      }
    }
    
    System.err.println("CATEGORY: "+category+", title: "+showTitle);
    if (showTitle == null) showTitle = "";
    data.put("tve_videoprogram", showTitle);
    // The raw category string is sent as is, including null.
    data.put("tve_categories", category);
    
    Analytics.trackAction(videoEvent.getKey(), data);
  }
}
