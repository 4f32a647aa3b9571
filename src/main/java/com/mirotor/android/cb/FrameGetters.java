/*
 * Pulls properties out of a single frame map and turns some of them into display text or gallery
 * image URLs. Text getters read a raw string through JPath, unescape HTML entities, render it with
 * Html.fromHtml and trim it. Image getters take either the frame's own id or the value under a
 * caller-given key and build a URL under UgcUtils.GALLERY_HOST; a null id yields a null URL.
 */
package com.mirotor.android.cb;

import android.text.Html;
import android.text.Spanned;

import com.mirotor.android.utils.JPath;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Methods that return frame properties for frames from getFrameInfoForCellblock.
 */
public class FrameGetters {
	public static String getId(Map<String, ?> frame) {
		return JPath.getStringAt(frame, "id", null);
	}
	
	public static String getCellblockId(Map<String, ?> frame) {
		return JPath.getStringAt(frame, "containerId", null);
	}
	
	public static String getCellblockIdFromVideoFrame(Map<String, ?> frame) {
		return JPath.getStringAt(frame, "cellblockId", null);
	}
	
	public static String getCaption(Map<String, ?> frame) {
		return JPath.getStringAt(frame, "caption", null);
	}
	
	public static String getFormattedCaption(Map<String, ?> frame) {
		// Entities are unescaped before fromHtml, so entity-encoded tags such as &lt;b&gt; are
		// parsed as markup, not shown literally.
		String caption = getCaption(frame);
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(caption == null ? "" : caption)).toString().trim();
	}
	
	public static String getDescriptionTeaser(Map<String, ?> result, int maxChars) {
		String description = getRawDescription(result);
		// The cut happens on the raw text, before unescaping and rendering, so maxChars counts
		// markup and entities too: with maxChars 5, "<b>Hi</b>" is cut to "<b>Hi" and shown as
		// "Hi".
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(description.substring(0, Math.min(description.length(), maxChars)))).toString().trim();
	}
	
	public static String getDescription(Map<String, ?> frame) {
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(getRawDescription(frame))).toString().trim();
	}
	
	public static String getRawDescription(Map frame) {
		return JPath.getStringAt(frame, "attributes/description", "");
	}
	
	public static Spanned getDescriptionWithLinks(Map frame) {
		// Returns the Spanned itself rather than a string, so spans produced from the markup, such
		// as links, are kept.
		return Html.fromHtml(StringEscapeUtils.unescapeHtml4(getRawDescription(frame)));
	}
	
	public static String getEpisodeForFrame(Map frame) {
		return JPath.getStringAt(frame, "attributes/episode_number", "");
	}
	
	public static String getEpisodePartForFrame(Map frame) {
		return JPath.getStringAt(frame, "attributes/episode_part_number", "");
	}
	
	public static String getTimestamp(Map<String, ?> frame) {
		return JPath.getStringAt(frame, "timestamp", null);
	}
	
	public static int getIndex(Map<String, ?> frame) {
		return JPath.getIntAt(frame, "index", -1);
	}

	public static int getFrameNumber(Map<String, ?> frame) {
		// One-based position derived from the zero-based index: index 0 gives 1, and a missing
		// index gives 0 because the default is -1.
		return JPath.getIntAt(frame, "index", -1) + 1;
	}
	
	public static String getThumbnailImage(Map<String, ?> frame) {
		return getThumbnailImage(frame, null);
	}
	
	public static String getThumbnailImage(Map<String, ?> frame, String frameIdKey) {
		// With a null key the frame's own id is used; otherwise the id is read from the given key.
		// The resulting thumbnail is 250 by 150 and cropped.
		return getThumbnailImage(frameIdKey == null ? getId(frame) : JPath.getStringAt(frame, frameIdKey, null));
	}
	
	public static String getThumbnailImage(Map<String, ?> frame, int width, int height) {
		return getThumbnailImage(frame, null, width, height);
	}
	
	public static String getThumbnailImage(Map<String, ?> frame, String frameIdKey, int width, int height) {
		return getFrameImageUrl(frameIdKey == null ? getId(frame) : JPath.getStringAt(frame, frameIdKey, null), width, height);
	}
	
	public static String getThumbnailImage(String frameId) {
		return getFrameImageUrl(frameId, 250, 150);
	}
	
	public static String getFrameImageUrl(String frameId, int width, int height) {
		// For id "abc" at 250x150 this gives GALLERY_HOST + "gallery/abc-250x150crop.jpg".
		return frameId == null ? null : (UgcUtils.GALLERY_HOST + "gallery/" + frameId + "-" + width + "x" + height + "crop.jpg");
	}
	
	public static String getFrameImageUrl(String frameId) {
		return getFrameImageUrlWithQuality(frameId, 10);
	}
	
	public static String getFrameImageUrlWithQuality(String frameId, int quality) {
		// The quality number goes into the file name, so id "abc" with quality 10 gives
		// GALLERY_HOST + "gallery/abc-10.png".
		return frameId == null ? null : (UgcUtils.GALLERY_HOST + "gallery/" + frameId + "-" + quality + ".png");
	}
	
	public static String getRawImage(Map<String, ?> frame) {
		return getFrameImageUrl(getId(frame));
	}
	
	public static MediaType getMediaType(Map<String, ?> frame) {
		// A non-empty top-level mediaType wins; attributes/mediaType is read only when the
		// top-level value is empty after trimming.
		String mt = JPath.getStringAt(frame, "mediaType", "").toLowerCase().trim();
		
		if(mt.equals("")) {
			mt = JPath.getStringAt(frame, "attributes/mediaType", "").toLowerCase().trim();
		}
		
		MediaType result = MediaType.UNKNOWN;
		
		// Matching is on the lowercased, trimmed text, so "PhotoGallery" maps to PHOTO; any other
		// value, including an empty one, stays UNKNOWN.
		if(mt.equals("video"))result = MediaType.VIDEO;
		else if(mt.equals("photogallery"))result = MediaType.PHOTO;
		else if(mt.equals("news"))result = MediaType.ARTICLE;
		else if(mt.equals("smil"))result = MediaType.SMIL;
		
		return result;
	}
}
