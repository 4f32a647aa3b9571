/*
 * Reads display text, ids and image URLs from a search result map. Several fields are tried first
 * at the top level and then under attributes, so results in either shape give the same answers.
 * Text is unescaped, rendered with Html.fromHtml and trimmed. Image URLs are built from the frame
 * id under UgcUtils.GALLERY_HOST, and are null when no id is found.
 */
package com.mirotor.android.cb;

import android.text.Html;

import com.mirotor.android.utils.JPath;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Static methods for getting metadata on a search result.
 */
public class SearchResultGetters {
	public static String getDescriptionTeaser(Map<String, ?> result, int maxChars) {
		String description = getRawDescription(result);
		// maxChars limits the raw text, markup and entities included, before it is unescaped and
		// rendered.
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(description.substring(0, Math.min(description.length(), maxChars)))).toString().trim();
	}
	
	public static String getDescription(Map<String, ?> result) {
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(getRawDescription(result))).toString().trim();
	}
	
	public static String getRawDescription(Map<String, ?> result) {
		// The fallback lookup under attributes runs on every call, even when a top-level
		// description exists, because it is evaluated as the default argument.
		return JPath.getStringAt(result, "description",JPath.getStringAt(result, "attributes/description", ""));
	}

	public static String getCaption(Map<String, ?> result) {
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(getRawCaption(result))).toString().trim();
	}
	
	public static String getRawCaption(Map<String,?> result) {
		return JPath.getStringAt(result, "caption","");
	}
	
	public static String getFrameId(Map<String, ?> result) {
		// A null result means neither frameId nor attributes/frameId could be read. That makes
		// getRawImage and the thumbnail getters without a key return null.
		return JPath.getStringAt(result, "frameId",JPath.getStringAt(result, "attributes/frameId", null));
	}
	
	public static String getThumbnailImage(Map<String, ?> frame) {
		return getThumbnailImage(frame, null);
	}
	
	public static String getThumbnailImage(Map<String, ?> frame, String frameIdKey) {
		return getThumbnailImage(frameIdKey == null ? getFrameId(frame) : JPath.getStringAt(frame, frameIdKey, null));
	}
	
	public static String getThumbnailImage(Map<String, ?> frame, int width, int height) {
		return getThumbnailImage(frame, null, width, height);
	}
	
	public static String getThumbnailImage(Map<String, ?> frame, String frameIdKey, int width, int height) {
		return getFrameImageUrl(frameIdKey == null ? getFrameId(frame) : JPath.getStringAt(frame, frameIdKey, null), width, height);
	}
	
	public static String getThumbnailImage(String frameId) {
		// The default thumbnail size is 250 by 150, cropped: id "abc" gives GALLERY_HOST +
		// "gallery/abc-250x150crop.jpg".
		return getFrameImageUrl(frameId, 250, 150);
	}
	
	public static String getFrameImageUrl(String frameId, int width, int height) {
		return frameId == null ? null : (UgcUtils.GALLERY_HOST + "gallery/" + frameId + "-" + width + "x" + height + "crop.jpg");
	}
	
	public static String getFrameImageUrl(String frameId) {
		return getFrameImageUrlWithQuality(frameId, 10);
	}
	
	public static String getFrameImageUrlWithQuality(String frameId, int quality) {
		return frameId == null ? null : (UgcUtils.GALLERY_HOST + "gallery/" + frameId + "-" + quality + ".png");
	}
	
	public static String getRawImage(Map<String, ?> result) {
		return getFrameImageUrl(getFrameId(result));
	}
	
	public static MediaType getMediaType(Map<String, ?> result) {
		// Top-level mediaType is preferred, and attributes/mediaType is read only when that is
		// empty. Values are compared lowercased, so anything other than video, photogallery, news
		// or smil yields UNKNOWN.
		String mt = JPath.getStringAt(result, "mediaType", "").toLowerCase().trim();
		
		if(mt.equals("")) {
			mt = JPath.getStringAt(result, "attributes/mediaType", "").toLowerCase().trim();
		}
		
		MediaType mediaType = MediaType.UNKNOWN;
		
		if(mt.equals("video"))mediaType = MediaType.VIDEO;
		else if(mt.equals("photogallery"))mediaType = MediaType.PHOTO;
		else if(mt.equals("news"))mediaType = MediaType.ARTICLE;
		else if(mt.equals("smil"))mediaType = MediaType.SMIL;
		
		return mediaType;
	}
	
	public static String getEpisode(Map result) {
		return JPath.getStringAt(result, "episode_number", null);
	}
	
	public static String getCellblockId(Map<String, ?> frame) {
		return JPath.getStringAt(frame, "containerId", null);
	}
}
