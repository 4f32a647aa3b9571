// Stand-in for the FreeWheel AdManager SDK (IConstants): the names and values the app and the tracker compare
// with; the stand-in's values are defined in tv.freewheel.ad.Constants.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    String ACTIVITY_STATE_START();

    String ACTIVITY_STATE_RESTART();

    String ACTIVITY_STATE_RESUME();

    String ACTIVITY_STATE_PAUSE();

    String ACTIVITY_STATE_STOP();

    int CAPABILITY_STATUS_ON();

    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int VIDEO_STATE_COMPLETED();

    int PARAMETER_LEVEL_GLOBAL();

    int PARAMETER_LEVEL_OVERRIDE();

    int TIME_POSITION_CLASS_PREROLL();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_IMPRESSION_END();

    String EVENT_AD_FIRST_QUARTILE();

    String EVENT_AD_MIDPOINT();

    String EVENT_AD_THIRD_QUARTILE();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_AD_CLICK();

    String EVENT_ERROR();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();

    String INFO_KEY_AD_ID();
}
