package com.mirotor.android.cb;

/**
 * An enum to represent the different types of media.
 */
public enum MediaType {
	PHOTO,
	
	VIDEO,
	
	ARTICLE,
	
	SMIL,
	
	/**
	 * PLAYBUZZ and VIDEO_LINK are not produced by either getMediaType parser.
	 */
	PLAYBUZZ,
	
	VIDEO_LINK,
	
	UNKNOWN
}
