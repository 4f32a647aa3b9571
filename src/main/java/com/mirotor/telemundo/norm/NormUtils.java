/*
 * Builds the service URLs for frames, feeds, comments, ratings, images, search and account
 * actions, removes duplicate frames by title, and posts frame ratings. Each base URL is read from
 * the app settings on every call and falls back to the matching public static field, so one of the
 * two must be set before any URL is built. Read-only URLs use the plain base, and login, user
 * creation, comment posting and rating use the secure base. Both de-duplication methods keep the
 * input order of the frames they retain.
 */
package com.mirotor.telemundo.norm;

import android.util.Log;

import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.telemundo.config.ConfigGetters;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NormUtils {

    /**
     * Fallback used when the app settings lack "normBaseUrl". Its companion fields below do the
     * same for the image and secure bases.
     */
    public static String NORM_BASE_URL = null;

    public static String NORM_IMAGES_BASE_URL = null;

    public static String NORM_SECURE_BASE_URL = null;

    /**
     * Reading the settings on every call means a config change applies to the next URL built.
     */
    private static String getNormBaseUrl() {
        return JPath.getStringAt(ConfigGetters.getAppSettings(), "normBaseUrl", NORM_BASE_URL);
    }

    private static String getNormImageBaseUrl() {
        return JPath.getStringAt(ConfigGetters.getAppSettings(), "normImageBaseUrl", NORM_IMAGES_BASE_URL);
    }

    private static String getNormSecureBaseUrl() {
        return JPath.getStringAt(ConfigGetters.getAppSettings(), "normSecureBaseUrl", NORM_SECURE_BASE_URL);
    }

    public static String getUrlForFrame(String frameId) {
        // The id is appended as given, with no encoding.
        return getNormBaseUrl() + "/frames/" + frameId;
    }

    public static String getUrlForFeed(String feedId) {
        return getNormBaseUrl() + "/feeds/" + feedId;
    }

    public static String getCommentsUrlForFrame(String frameId) {
        return getNormBaseUrl() + "/comments/" + frameId;
    }

    public static String getRatingsUrlForFrame(String frameId) {
        return getNormBaseUrl() + "/ratings/" + frameId;
    }

    /**
     * Example: showIds ["a","b"], only hasArticles true, count 10 gives base +
     * "/frames?max=10&types=article&tags=a,b". Note that getMediaTypes takes galleries before
     * smil.
     */
    public static String getHighlightsUrl(List<String> showIds, boolean hasArticles, boolean hasSmil, boolean hasGalleries, int count) {
        String mediaTypes = getMediaTypes(hasArticles, hasGalleries, hasSmil);
        return getNormBaseUrl() + "/frames?max=" + count + "&types=" + mediaTypes + "&tags=" + StringUtils.join(showIds, ",");
    }

    public static String getSearchUrl(List<String> showIds, String query, boolean hasArticles, boolean hasSmil, boolean hasGalleries, int count) {
        String mediaTypes = getMediaTypes(hasArticles, hasGalleries, hasSmil);
        // A null or empty showIds omits the tags part entirely. The query goes through
        // URLEncoder.encode(String), which uses the platform default charset.
        String showIdsPortion = showIds == null || showIds.size() == 0 ? "" : "&tags=" + StringUtils.join(showIds, ",");
        return getNormBaseUrl() + "/frames?max=" + count + "&types=" + mediaTypes + showIdsPortion + "&q=" + URLEncoder.encode(query);
    }

    public static String getLargeImageUrl(String imageId) {
        return getNormImageBaseUrl() + "/" + imageId + "/large";
    }

    public static String getMediumImageUrl(String imageId) {
        return getNormImageBaseUrl() + "/" + imageId + "/medium";
    }

    public static String getSmallImageUrl(String imageId) {
        return getNormImageBaseUrl() + "/" + imageId + "/small";
    }

    /**
     * This and the next two builders use the secure base.
     */
    public static String getLoginUrl() {
        return getNormSecureBaseUrl() + "/tokens";
    }

    public static String getCreateUserUrl() {
        return getNormSecureBaseUrl() + "/users";
    }

    public static String getPostCommentUrl() {
        return getNormSecureBaseUrl() + "/comments";
    }

    // Keeps the first frame for each title and drops later frames with the same title.
    public static List<Map<String, ?>> getFramesWithDuplicatesRejected(List<Map<String, ?>> frames) {
        // Compares each frame against all kept frames, so the cost grows with the square of the
        // list size. Frames without a title count as duplicates of each other.
        List<Map<String, ?>> results = new ArrayList<>();

        for (Map<String, ?> frame : frames) {
            boolean foundDuplicate = false;
            for (Map<String, ?> result : results) {
                if (StringUtils.equals(NormGetters.getTitle(frame), NormGetters.getTitle(result))) {
                    foundDuplicate = true;
                    break;
                }
            }

            // The output keeps the first occurrence of each title, in input order.
            if (!foundDuplicate) {
                results.add(frame);
            }
        }

        return results;
    }

    // Drops every frame whose title occurs more than once.
    public static List<Map<String, ?>> getFramesWithDuplicatesFullyRejected(List<Map<String, ?>> frames) {
        // Uses two passes. Example: titles A,B,A,C make the first pass record A as rejected, and
        // the second pass then keeps only B and C. HashMap allows a null key, so untitled frames
        // are grouped like any other title.
        Map<String, Map<String, ?>> resultsSet = new HashMap<>();
        List<String> rejectedKeys = new ArrayList<>();
        List<Map<String, ?>> prunedResults = new ArrayList<>();
        for (Map<String, ?> frame : frames) {
            String title = NormGetters.getTitle(frame);
            if (resultsSet.containsKey(title)) {
                rejectedKeys.add(title);
            }

            resultsSet.put(title, frame);
        }

        for (Map<String, ?> frame : frames) {
            String title = NormGetters.getTitle(frame);
            if (!rejectedKeys.contains(title)) {
                // Removing the title after adding the frame keeps each surviving title in the
                // output at most once.
                if (resultsSet.containsKey(title)) {
                    prunedResults.add(frame);
                    resultsSet.remove(title);
                }
            }
        }
        return prunedResults;
    }

    /**
     * The types always appear in the order article, photo_gallery, smil. If all flags are false
     * the result is "".
     */
    private static String getMediaTypes(boolean hasArticles, boolean hasGalleries, boolean hasSmil) {
        List<String> mediaTypes = new ArrayList<>();
        if (hasArticles) {
            mediaTypes.add("article");
        }
        if (hasGalleries) {
            mediaTypes.add("photo_gallery");
        }
        if (hasSmil) {
            mediaTypes.add("smil");
        }
        return StringUtils.join(mediaTypes, ",");
    }

    /**
     * Posts {"frame_id", "rating"} as JSON to the secure ratings URL. On success the parsed
     * response goes to onFrameRated when one is given. A failure is only logged, and the callback
     * is not invoked.
     */
    public static void rateFrame(String frameId, int rating, OnFrameRated onFrameRated) {
        String url = getNormSecureBaseUrl() + "/ratings";
        Map<String, Object> data = new HashMap<>();
        data.put("frame_id", frameId);
        data.put("rating", new Integer(rating));
        JsonUtils.performPostRequestToUrl(url, JsonUtils.toString(data),
                new JsonUtils.OnSuccess() {
                    @Override
                    public void trigger(HttpURLConnection request, Object jsonResponse) {
                        if (onFrameRated != null) {
                            onFrameRated.onFrameRated(jsonResponse);
                        }
                    }
                },
                new JsonUtils.OnError() {
                    @Override
                    public void trigger(HttpURLConnection request, Exception e) {
                        Log.e(NormUtils.class.getSimpleName(), "Exception occurred " + e.toString());
                    }
                });
    }

    /**
     * Receives the parsed JSON response of a successful rating post.
     */
    public interface OnFrameRated {
        void onFrameRated(Object jsonResponse);
    }
}
