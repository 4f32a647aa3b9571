/*
 * Fragment that shows one full-page ad as a page of the photo pager. The ad key and id arrive in
 * the arguments bundle. onCreateView asks TelemundoAdUtils for a PublisherAdView, adds it to the
 * inner frame and loads it, and starts a Moat web ad tracker whenever an ad loads. The ad view is
 * destroyed with the fragment's view, and the tracker is stopped when the fragment itself is
 * destroyed.
 */
package com.mirotor.telemundo.photo.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.MoatFactory;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;

public class TelemundoPhotoAdViewController extends Fragment
{
    /**
     * Replaced on each ad load; onAdLoaded stops the previous tracker first so only one tracks at
     * a time.
     */
    private WebAdTracker tracker;
    /**
     * Kept so onDestroyView can destroy the ad view; it is null before the ad view is created and
     * after it is destroyed.
     */
    private PublisherAdView currentAdView;

    public static TelemundoPhotoAdViewController create(Context ctxt, String adKey, String adId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("adKey", adKey);
        bundle.putString("adId", adId);
        // Fragment.instantiate sets the bundle as the fragment's arguments, so the key and id
        // survive re-creation by the fragment manager.
        return (TelemundoPhotoAdViewController)instantiate(ctxt, TelemundoPhotoAdViewController.class.getName(), bundle);
    }

    @Override @SuppressWarnings({"InflateParams", "RedundantCast"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final String adKey = getArguments().getString("adKey");
        final String adId = getArguments().getString("adId");

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.telemundo_photo_ad_view, container, false);
        final ViewGroup adFrame = (ViewGroup)view.findViewById(R.id.telemundo_photo_inner_ad_frame);
        TelemundoAdUtils.createAdView(getActivity(), adKey, adId, TelemundoAdUtils.createFullPageAdSizes(), new TelemundoAdUtils.OnAdViewCreated() {
            @Override public void onAdViewCreated(final PublisherAdView adView, PublisherAdRequest adRequest) {
                adFrame.addView(adView);
                currentAdView = adView;
                adView.loadAd(adRequest);
                // The listener is attached to this specific adView, so the tracker it creates
                // always follows the ad view that just loaded.
                adView.setAdListener(new AdListener(){
                    @Override public void onAdLoaded() {
                        super.onAdLoaded();
                        if(tracker != null) tracker.stopTracking();
                        tracker = MoatFactory.create().createWebAdTracker(adView);
                        tracker.startTracking();
                    }
                });
            }
        }, TelemundoUtils.getCustomAdParameters(this));
        return view;
    }

    @Override public void onDestroyView() {
        if(currentAdView != null) {
            currentAdView.destroy();
            currentAdView = null;
        }
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if(tracker != null) tracker.stopTracking();
    }

}
