/*
 * Formats URLs for a remote image endpoint (scale_fit or scale_fill) from a URL-encoded source
 * path and integer width and height, with an optional gravity for scale_fill. MAGICK_HOST is
 * shared static state read on every call, so it must be set first and any change affects all later
 * URLs.
 */
package com.mirotor.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MagickUtils {
	public static String MAGICK_HOST = "";
			
	public static String scaleFitUrl(String src, int width, int height) {
		String link = null;
		try {
			// For example, src "a b.jpg" with 100 and 50 yields MAGICK_HOST +
			// "/scale_fit?source=a+b.jpg&width=100&height=50".
			link = String.format("%s/scale_fit?source=%s&width=%d&height=%d", MagickUtils.MAGICK_HOST, URLEncoder.encode(src, "UTF-8"), width, height);
		} catch (UnsupportedEncodingException ex) { /*should never occur*/ }
		return link;
	}
	
	public static String scaleFillUrl(String src, int width, int height) {
		String link = null;
		try {
			/*don't include a gravity, rather use the default gravity*/
			link = String.format("%s/scale_fill?source=%s&width=%d&height=%d", MagickUtils.MAGICK_HOST, URLEncoder.encode(src, "UTF-8"), width, height);
		} catch (UnsupportedEncodingException ex) { /*should never occur*/ }
		return link;
	}
	
	public static String scaleFillUrl(String src, String gravity, int width, int height) {
		String link = null;
		try {
			// Unlike source, gravity is appended as given without URL encoding.
			link = String.format("%s/scale_fill?source=%s&width=%d&height=%d&gravity=%s", MagickUtils.MAGICK_HOST, URLEncoder.encode(src, "UTF-8"), width, height, gravity);
		} catch (UnsupportedEncodingException ex) { /*should never occur*/ }
		return link;
	}
}
