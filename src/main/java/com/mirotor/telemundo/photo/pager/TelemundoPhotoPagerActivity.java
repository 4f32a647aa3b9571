/*
 * Hosts the photo gallery. It sets the pager layout and places a
 * TelemundoPhotoGalleryViewController in R.id.content under the tag "photos", built from the four
 * intent extras that TelemundoImageGalleryUtils fills in.
 */
package com.mirotor.telemundo.photo.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.telemundo.R;

import java.util.List;

public class TelemundoPhotoPagerActivity extends FragmentActivity
{
    /**
     * These key names are shared with TelemundoImageGalleryUtils, which writes them; EXTRA_FRAMES
     * holds the frame list as a JSON string.
     */
    public static final String EXTRA_FRAMES = "photos";
    public static final String EXTRA_INITIAL_FRAME_ID = "initialFrameId";
    public static final String EXTRA_AD_KEY = "adKey";
    public static final String EXTRA_AD_ID = "adId";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.telemundo_photo_pager_activity);
        FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, "photos", new FragmentUtils.FragmentCreator() {
            @Override public Fragment create() {
                // The frames string is parsed to a List here, and the gallery fragment's create
                // re-serializes it into its arguments.
                return TelemundoPhotoGalleryViewController.create(TelemundoPhotoPagerActivity.this, (List)JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_FRAMES)), getIntent().getStringExtra(EXTRA_INITIAL_FRAME_ID), getIntent().getStringExtra(EXTRA_AD_KEY), getIntent().getStringExtra(EXTRA_AD_ID));
            }
        });
    }
}
