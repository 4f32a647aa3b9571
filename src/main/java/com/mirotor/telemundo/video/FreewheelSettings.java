/*
 * Provides FreeWheel ad settings read from the "freewheelSettings" object in the app settings,
 * with built-in defaults filled in for any key that is absent. The map is loaded on the first
 * getter call and kept in a static field after that. Each getter casts its value, so a config
 * value of a different type fails with a ClassCastException.
 */
package com.mirotor.telemundo.video;

import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;

import java.util.HashMap;
import java.util.Map;

public class FreewheelSettings
{
  private static Map<String, Object> settings;

  public static final String _defaultSiteSectionId_handset = "fw_mobile_test_android";
  public static final String _defaultSiteSectionId_tablet = "fw_mobile_test_androidtab";
  public static final String _defaultProfile = "171224:nbcu_android_test";
  public static final int _defaultNetworkId = 171224;
  public static final String _defaultAdsURL = "http://29773.v.fwmrm.net/ad/p/1";
  
  public static int getNetworkId()
  {
    return (Integer) getSettings().get("networkId");
  }
  
  public static String getAdsUrl()
  {
    return (String) getSettings().get("serverUrl");
  }

  public static String getProfile()
  {
    return (String) getSettings().get("profile_android");
  }

  public static String getSiteSectionId()
  {
    // Handset mode reads the handset site section; any other mode reads the tablet one.
    return TelemundoUtils.handsetMode()? 
        (String) getSettings().get("siteSection_android") :
        (String) getSettings().get("siteSection_androidtab");
  }
  
  @SuppressWarnings("unchecked")
  private static Map<String, Object> getSettings()
  {
    if( settings == null )
    {      
      // A new empty map is used when the config has no such object, so every default below is
      // applied.
      settings = JPath.getObjectAt(ConfigGetters.getAppSettings(), 
        "freewheelSettings", 
        new HashMap<String, Object>());
      
      // Only set the default if it's not defined
      putSettingIfMissing("networkId"       ,  _defaultNetworkId);
      putSettingIfMissing("serverUrl"       ,  _defaultAdsURL);
      putSettingIfMissing("profile_android" ,  _defaultProfile);
      putSettingIfMissing("siteSection_android" ,  _defaultSiteSectionId_handset);
      putSettingIfMissing("siteSection_androidtab" ,  _defaultSiteSectionId_tablet);
    }
    return settings;
  }

  /**
   * Checks only that the key exists, so a key present with a null value is kept and not replaced
   * by the default.
   */
  private static void putSettingIfMissing(final String key, final Object value)
  {
    if( !settings.containsKey( key )  )
    {
      settings.put(key, value);
    }
  }
}
