/*
 * Fetches a search feed over HTTP and, if it contains photo frames, opens
 * TelemundoPhotoPagerActivity on them. The frames in the JSON response are de-duplicated by
 * NormUtils and filtered to those whose media type is PHOTO. They are then serialized back to a
 * JSON string and passed as intent extras together with the initial frame id, ad key and ad id. An
 * empty result is logged and shows a check-your-connection toast, while a request error is only
 * logged.
 */
package com.mirotor.telemundo.photo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mirotor.android.cb.MediaType;
import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.photo.pager.TelemundoPhotoPagerActivity;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class TelemundoImageGalleryUtils
{
    public static void launchPhotoGalleryView(final Context ctxt, final String searchUrl, final String initialFrameId, final String adKey, final String adId)
    {
        // The connection is only built here; JsonUtils.performRequest runs it and reports the
        // outcome to the success or error handler below.
        HttpURLConnection connection = HttpUtils.createUrlConnection("GET", searchUrl, null);
        JsonUtils.performRequest(connection, new JsonUtils.OnSuccess() {
            @Override public void trigger(HttpURLConnection uc, Object json) {
                List<Map<String,?>> photoGalleryFrames = getPhotoGalleryFrames(NormUtils.getFramesWithDuplicatesRejected(NormGetters.getFrames((Map<String,?>) json)));
                if (!photoGalleryFrames.isEmpty()) {
                    Intent photoPagerIntent = new Intent(ctxt, TelemundoPhotoPagerActivity.class);
                    // The frame list travels as one JSON string, which TelemundoPhotoPagerActivity
                    // parses back with JsonUtils.fromJson.
                    photoPagerIntent.putExtra(TelemundoPhotoPagerActivity.EXTRA_FRAMES, JsonUtils.toString(photoGalleryFrames));
                    photoPagerIntent.putExtra(TelemundoPhotoPagerActivity.EXTRA_INITIAL_FRAME_ID, initialFrameId);
                    photoPagerIntent.putExtra(TelemundoPhotoPagerActivity.EXTRA_AD_KEY, adKey);
                    photoPagerIntent.putExtra(TelemundoPhotoPagerActivity.EXTRA_AD_ID, adId);
                    ctxt.startActivity(photoPagerIntent);
                } else {
                    Log.e(TelemundoImageGalleryUtils.class.getSimpleName(), "Search URL " + searchUrl + " contains no photo gallery frames.");
                    // A feed that holds no photo frames is reported to the user the same way as a
                    // connection problem.
                    Toast.makeText(ctxt, R.string.please_check_internet, Toast.LENGTH_LONG).show();
                }
            }
        }, new JsonUtils.OnError() {
            @Override public void trigger(HttpURLConnection uc, Exception ex) {
                Log.e("PhotoGalleryLauncher", "Failed to launch photo gallery for Search URL: " + searchUrl);
            }
        });
    }

    private static List<Map<String,?>> getPhotoGalleryFrames(List<Map<String,?>> frames)
    {
        // CollectionUtils.select returns a new collection holding only the frames whose media type
        // is PHOTO, so video and other frames never reach the pager.
        return (List<Map<String,?>>)CollectionUtils.select(frames, new Predicate() {
            @Override public boolean evaluate(Object object) {
                return NormGetters.getMediaType((Map<String,?>)object) == MediaType.PHOTO;
            }
        });
    }
}
