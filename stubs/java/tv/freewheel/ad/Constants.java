// Stand-in for the FreeWheel AdManager SDK: the stand-in's own values for the IConstants names. Events are
// plain strings, levels, types and classes plain ints; only their consistency matters.
package tv.freewheel.ad;

import tv.freewheel.ad.interfaces.IConstants;

class Constants implements IConstants {
    @Override public String ACTIVITY_STATE_START() { return "activityStart"; }
    @Override public String ACTIVITY_STATE_RESTART() { return "activityRestart"; }
    @Override public String ACTIVITY_STATE_RESUME() { return "activityResume"; }
    @Override public String ACTIVITY_STATE_PAUSE() { return "activityPause"; }
    @Override public String ACTIVITY_STATE_STOP() { return "activityStop"; }
    @Override public int CAPABILITY_STATUS_ON() { return 1; }
    @Override public int ID_TYPE_CUSTOM() { return 1; }
    @Override public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 1; }
    @Override public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
    @Override public int VIDEO_STATE_PLAYING() { return 1; }
    @Override public int VIDEO_STATE_PAUSED() { return 2; }
    @Override public int VIDEO_STATE_COMPLETED() { return 3; }
    @Override public int PARAMETER_LEVEL_GLOBAL() { return 1; }
    @Override public int PARAMETER_LEVEL_OVERRIDE() { return 2; }
    /**
     * Preroll is the only time position class here, while the FreeWheel SDK also defines midroll,
     * postroll and others.
     */
    @Override public int TIME_POSITION_CLASS_PREROLL() { return 1; }
    @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }
    @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    @Override public String EVENT_AD_IMPRESSION() { return "adImpression"; }
    @Override public String EVENT_AD_IMPRESSION_END() { return "adImpressionEnd"; }
    @Override public String EVENT_AD_FIRST_QUARTILE() { return "adFirstQuartile"; }
    @Override public String EVENT_AD_MIDPOINT() { return "adMidpoint"; }
    @Override public String EVENT_AD_THIRD_QUARTILE() { return "adThirdQuartile"; }
    @Override public String EVENT_AD_COMPLETE() { return "adComplete"; }
    @Override public String EVENT_AD_PAUSE() { return "adPause"; }
    @Override public String EVENT_AD_RESUME() { return "adResume"; }
    @Override public String EVENT_AD_CLICK() { return "adClick"; }
    @Override public String EVENT_ERROR() { return "error"; }
    @Override public String INFO_KEY_SUCCESS() { return "success"; }
    @Override public String INFO_KEY_CUSTOM_ID() { return "customId"; }
    @Override public String INFO_KEY_AD_ID() { return "adId"; }
}
