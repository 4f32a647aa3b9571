/*
 * Static readers over a frame map parsed from JSON, using JPath slash paths such as
 * "attributes/gif_url". Defaults mean a missing field gives "", an empty list or map, 0, or null
 * for the title, description and showton lookup. The formatted text getters unescape HTML entities
 * and then render the HTML to text. Image URLs are built by NormUtils from image_id. getMediaType
 * maps type strings to MediaType, following one level of "reference" indirection, and
 * customAdParamsFromFrame builds ad parameters whose shape depends on that type.
 */
package com.mirotor.telemundo.norm;

import android.text.Html;
import android.text.Spanned;

import com.mirotor.android.cb.MediaType;
import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.config.ConfigGetters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class NormGetters {

    public static List<Map<String,?>> getFrames(Map<String,?> data) {
        // A new empty list is returned on each call when "frames" is missing.
        return JPath.getArrayAt(data, "frames", new ArrayList<Map<String,?>>());
    }

    public static String getFrameId(Map<String,?> frame) {
        return JPath.getStringAt(frame, "frame_id", "");
    }

    public static String getFeedId(Map<String,?> frame) {
        return JPath.getStringAt(frame, "feed_id", "");
    }

    public static String getChildFeedId(Map<String,?> frame) {
        // The slash path reads child_feed_id nested under the attributes object.
        return JPath.getStringAt(frame, "attributes/child_feed_id", "");
    }

    public static String getImageId(Map<String,?> frame) {
        return JPath.getStringAt(frame, "image_id", "");
    }

    public static String getLargeImageUrl(Map<String,?> frame) {
        // A missing image_id gives "", so a URL is still built, as base + "/" + "" + "/large".
        return NormUtils.getLargeImageUrl(getImageId(frame));
    }

    public static String getMediumImageUrl(Map<String,?> frame) {
        return NormUtils.getMediumImageUrl(getImageId(frame));
    }

    public static String getSmallImageUrl(Map<String,?> frame) {
        return NormUtils.getSmallImageUrl(getImageId(frame));
    }

    public static String getGifUrl(Map<String,?> frame) {
        return JPath.getStringAt(frame, "attributes/gif_url", "");
    }

    public static String getTitle(Map<String,?> frame) {
        // Unlike most getters here, this defaults to null. The formatted variants turn null into
        // "" through defaultString.
        return JPath.getStringAt(frame, "title", null);
    }

    /**
     * Example: the stored title "&amp;quot;Hi&amp;quot;" becomes "&quot;Hi&quot;" after
     * unescapeHtml4, then the text "Hi" in quotes after fromHtml and trim.
     */
    public static String getFormattedTitle(Map<String,?> frame) {
        // String escape utils handles double-encoded HTML entities like &quot;
        // Html.from includes a trailing whitespace, which is why we trim.
        return Html.fromHtml(StringEscapeUtils.unescapeHtml4(StringUtils.defaultString(getTitle(frame)))).toString().trim();
    }

    public static String getRawDescription(Map<String,?> frame) {
        return JPath.getStringAt(frame, "description", null);
    }

    public static String getFormattedDescription(Map<String,?> frame) {
        // String escape utils handles double-encoded HTML entities like &quot;
        // Html.from includes a trailing whitespace, which is why we trim.
        return Html.fromHtml(StringEscapeUtils.unescapeHtml4(StringUtils.defaultString(getRawDescription(frame)))).toString().trim();
    }

    /**
     * The Spanned result is neither converted to a String nor trimmed, so link spans from the HTML
     * stay available.
     */
    public static Spanned getDescriptionWithLinks(Map<String, ?> frame) {
        // String escape utils handles double-encoded HTML entities like &quot;
        return Html.fromHtml(StringEscapeUtils.unescapeHtml4(StringUtils.defaultString(getRawDescription(frame))));
    }

    public static Map<String,?> getAttributes(Map<String,?> frame) {
        return JPath.getObjectAt(frame, "attributes", new HashMap<String, Object>());
    }

    public static List<String> getTags(Map<String,?> frame) {
        return JPath.getArrayAt(frame, "tags", new ArrayList<String>());
    }

    /**
     * Tags are tried in order and the first one with a showton in the config wins. If there are no
     * tags or none match, the result is null.
     */
    public static Map<String,?> getShowton(Map<String,?> frame) {
        Map<String,?> showton = null;
        List<String> itemTags = getTags(frame);
        for (String tag : itemTags) {
            showton = ConfigGetters.getShowtonForKey(tag);
            if (showton != null) {
                break;
            }
        }
        return showton;
    }

    /**
     * A "reference" frame is classified by attributes/reference_frame/type, one level deep only.
     * For example, a reference to an article gives ARTICLE. The match is case-sensitive, and any
     * other string, including "", gives UNKNOWN.
     */
    public static MediaType getMediaType(Map<String,?> frame) {
        String type = JPath.getStringAt(frame, "type", "");
        if (type.equals("reference")) {
            type = JPath.getStringAt(frame, "attributes/reference_frame/type", "");
        }
        return type.equals("article") ? MediaType.ARTICLE :
                (type.equals("photo_gallery") ? MediaType.PHOTO :
                        (type.equals("smil") ? MediaType.SMIL :
                                (type.equals("playbuzz") ? MediaType.PLAYBUZZ :
                                (type.equals("video_link") ? MediaType.VIDEO_LINK : MediaType.UNKNOWN))));
    }

    public static String getVideoUrl(Map<String,?> frame) {
        return JPath.getStringAt(frame, "attributes/smil_url", "");
    }

    public static String getVideoTags(Map<String,?> frame) {
        return JPath.getStringAt(frame, "attributes/tags", "");
    }

    public static String getKeywords(Map<String,?> frame) {
        return JPath.getStringAt(frame, "attributes/meta", "");
    }

    public static List<Map<String,?>> getComments(Map<String,?> frame) {
        return JPath.getArrayAt(frame, "comments", new ArrayList<Map<String,?>>());
    }

    /**
     * Reads the average rating as an int, giving 0 when it is missing.
     */
    public static int getRating(Map<String,?> frame) {
        return JPath.getIntAt(frame, "rating/average", 0);
    }

    /**
     * Example: a SMIL frame with teams ["a","b"] gives {"teams": "a,b"}. A key that is absent is
     * left out, so a frame with neither key gives an empty map.
     */
    public static Map<String, String> customAdParamsFromFrame(Map<String, ?> frame) {
        Map<String, String> customParams = new HashMap<>();

        MediaType type = getMediaType(frame);

        // If there are teams and sponsorship attributes, add them to the custom params.
        // SMIL frames hold them as arrays, all other frames as plain strings.
        if (type == MediaType.SMIL) {
            // These calls take no default, so an absent key yields null. The null checks below
            // skip it.
            List<String> teams = JPath.getArrayAt(frame, "attributes/teams");
            List<String> sponsorship = JPath.getArrayAt(frame, "attributes/sponsorship");

            if (teams != null) {
                customParams.put("teams", StringUtils.join(teams, ","));
            }
            if (sponsorship != null) {
                customParams.put("sponsorship", StringUtils.join(sponsorship, ","));
            }
        }
        else {
            String teams = JPath.getStringAt(frame, "attributes/teams", null);
            String sponsorship = JPath.getStringAt(frame, "attributes/sponsorship", null);

            if (teams != null) {
                customParams.put("teams", teams);
            }
            if (sponsorship != null) {
                customParams.put("sponsorship", sponsorship);
            }
        }

        return customParams;
    }
}
