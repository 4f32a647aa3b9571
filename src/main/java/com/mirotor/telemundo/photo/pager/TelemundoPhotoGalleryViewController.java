/*
 * Outer fragment of the photo pager activity: a CustomViewPager whose pages are full
 * TelemundoPhotoPagerViewController instances, one per gallery frame, each loading that frame's
 * child feed. The frames arrive as a JSON string in the arguments and are parsed again on each
 * onCreateView. Each inner pager receives this pager's view id as parentId and enables this
 * pager's paging only while it sits on its first or last page. As a result, swipes move within a
 * gallery before they move between galleries.
 */
package com.mirotor.telemundo.photo.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.views.CustomViewPager;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class TelemundoPhotoGalleryViewController extends Fragment
{
    private static final String BUNDLE_KEY_FRAMES = "frames";

    public static TelemundoPhotoGalleryViewController create(Context ctxt, List frames, String initialFrameId, String adKey, String adId)
    {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_FRAMES, JsonUtils.toString(frames));
        bundle.putString("initialFrameId", initialFrameId);
        bundle.putString("adKey", adKey);
        bundle.putString("adId", adId);
        return (TelemundoPhotoGalleryViewController)instantiate(ctxt, TelemundoPhotoGalleryViewController.class.getName(), bundle);
    }

    @Override @SuppressWarnings({"InflateParams", "RedundantCast"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final List<Map<String,?>> frames = (List<Map<String,?>>)JsonUtils.fromJson(getArguments().getString(BUNDLE_KEY_FRAMES));
        // Finds the frame whose id equals the initial frame id. When none matches, find returns
        // null and indexOf of that null gives -1, unless the list holds a null entry.
        final int index = frames.indexOf(CollectionUtils.find(frames, new Predicate() {
            @Override public boolean evaluate(Object object) {
                return NormGetters.getFrameId((Map<String,?>)object).equals(getArguments().get("initialFrameId"));
            }
        }));

        View view = inflater.inflate(R.layout.telemundo_photo_gallery_view, container, false);
        CustomViewPager viewPager = (CustomViewPager)view.findViewById(R.id.telemundo_photo_gallery_view_pager);
        // An adapter is set only when none is attached, so an existing adapter is never replaced.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(createPhotoGalleryPagerAdapter(frames, getChildFragmentManager()));
        }
        // ViewPager raises limits below 1 to 1, so neighbouring galleries are still built.
        viewPager.setOffscreenPageLimit(0);
        // Index 0 is already the default item, and -1 (no match) leaves the pager on the first
        // gallery.
        if(index > 0) {
            viewPager.setCurrentItem(index);
        }
        // Outer swiping starts disabled unless the gallery opened past its first frame. An inner
        // pager enables it again when that pager reaches its first or last page.
        viewPager.setPagingEnabled(index > 0);

        return view;
    }

    private FragmentStatePagerAdapter createPhotoGalleryPagerAdapter(final List<Map<String,?>> frames, FragmentManager fm)
    {
        return new FragmentStatePagerAdapter(fm) {
            @Override public int getCount() {
                return frames.size();
            }
            @Override public Fragment getItem(int i)
            {
                // I need to use the actual photo pager, that way the fragment will attach its own
                // analytics events.
                Fragment photoFrag = TelemundoPhotoPagerViewController.create(getActivity(), NormGetters.getChildFeedId(frames.get(i)), getArguments().getString("adKey"), getArguments().getString("adId"), R.id.telemundo_photo_gallery_view_pager, ShowtonGetters.getShowtonKey(NormGetters.getShowton(frames.get(i))));
                // Generic fragment tracking is turned off for these nested pagers.
                TelemundoUtils.setShouldTrackFragment(photoFrag, false);
                return photoFrag;
            }
        };
    }
}
