/*
 * Fragment that shows one gallery feed as a swipeable pager under a styled header bar. createModel
 * points a JsonModel at the feed URL derived from the feedId argument. createModelView takes the
 * loaded model, stores its frames and the first frame's gallery_guid as linkUrl, tracks the
 * section, styles the header from the showton config and builds the pager. The pages are the
 * frames, with an ad marker after every fifth frame when an ad key is set and a trailing Taboola
 * marker when linkUrl exists. The adapter turns each entry into an ad, Taboola or photo fragment.
 * The selected page is kept in currentPage across state saves and drives the header text,
 * analytics and the parent pager's paging.
 */
package com.mirotor.telemundo.photo.pager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.CustomViewPager;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.taboola.TelemundoTaboolaUtils;
import com.mirotor.telemundo.taboola.TelemundoTaboolaViewController;
import com.mirotor.telemundo.utils.TelemundoShareUtils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoPhotoPagerViewController extends ModelViewController
{

    /**
     * Number of photos between ad pages; getPhotoIndexForRealIndex uses the matching group size of
     * 6 (5 photos plus 1 ad).
     */
    public final static int spacing = 5;
    /**
     * Selected page index: onPageSelected writes it, onSaveInstanceState saves it, onCreateView
     * restores it, and createModelView applies it to the pager.
     */
    private int currentPage;

    private static final String CURRENT_PAGE_KEY = "currentPage";
    private static final String STYLE_SHOWTON_KEY = "styleShowton";

    /**
     * Set from the loaded model in createModelView; while it is null, getPhotos adds no frame
     * pages.
     */
    private List<Map<String,?>> frames;
    /**
     * The first frame's attributes/gallery_guid. A non-null value adds the Taboola page and is
     * also the link that the share button sends.
     */
    private String linkUrl;
    private ViewPager pager;

    public static TelemundoPhotoPagerViewController create(Context ctxt, String feedId, String adKey, String adId, int parentId, String styleShowtonKey)
    {
        Bundle bundle = new Bundle();
        bundle.putString("feedId", feedId);
        bundle.putString("adId", adId);
        bundle.putString("adKey", adKey);
        bundle.putInt("parentId", parentId);
        // A null style key is stored as an empty string, so the argument is always written.
        bundle.putString(STYLE_SHOWTON_KEY, styleShowtonKey == null ? "" : styleShowtonKey);
        return (TelemundoPhotoPagerViewController)instantiate(ctxt, TelemundoPhotoPagerViewController.class.getName(), bundle);
    }

    /**
     * Rebuilds the page list on every call from frames and linkUrl. For 12 frames it gives frames
     * 0-4, ad, frames 5-9, ad, frames 10-11. That is 14 pages, or 15 with the Taboola page. With
     * 10 frames the list ends on an ad page. Without an ad key there are no ad pages.
     */
    private List<Map<String,?>> getPhotos()
    {
        List<Map<String,?>> photosWithAds = new ArrayList<>();
        if (frames != null) {
            for (int i=0; i < frames.size(); ++i) {
                photosWithAds.add(frames.get(i));
                if (hasAdKey(this) && i % spacing == (spacing - 1)) {
                    Map<String,String> adMarker = new HashMap<>();
                    adMarker.put("ad", "ad");
                    photosWithAds.add(adMarker);
                }
            }
        }

        if (linkUrl != null) {
            Map<String,String> taboolaMarker = new HashMap<>();
            taboolaMarker.put("taboola", "taboola");
            photosWithAds.add(taboolaMarker);
        }

        return photosWithAds;
    }

    /**
     * Rebuilds the page list on each call, so the result follows the current frames and linkUrl
     * rather than the list the adapter was given.
     */
    private boolean isAdIndex(int index) {
        return getPhotos().get(index).containsKey("ad");
    }

    private boolean isTaboolaIndex(int index) {
        return getPhotos().get(index).containsKey("taboola");
    }

    @Override @SuppressWarnings({"InflateParams", "RedundantCast"})
    public View createLoadingView()
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
    }

    @Override @SuppressWarnings({"InflateParams", "RedundantCast"})
    public View createErrorView()
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
    }

    @Override @SuppressWarnings({"InflateParams", "RedundantCast"})
    public View createModelView(Model model)
    {
        // A missing frames array yields an empty list, so the isEmpty checks below apply.
        frames = JPath.getArrayAt(((JsonModel)model).getObject(), "frames", new ArrayList());

        Map<String,?> firstFrame = frames.isEmpty() ? null : frames.get(0);

        String analyticsSubSection;
        // The analytics sub-section comes from the style showton's analysis id, else the first
        // frame's first tag, else "search".
        Map<String,?> showton = ConfigGetters.getShowtonForKey(getArguments().getString(STYLE_SHOWTON_KEY));
        if (showton != null) {
            analyticsSubSection = ShowtonGetters.getAnalysisId(showton);
        } else if (NormGetters.getTags(firstFrame).size() > 0) {
            analyticsSubSection = NormGetters.getTags(firstFrame).get(0);
        } else {
            analyticsSubSection = "search";
        }

        if (!frames.isEmpty()) {
            // The gallery link is read only from the first frame, and this step is skipped for an
            // empty feed.
            linkUrl = JPath.getStringAt(firstFrame, "attributes/gallery_guid", null);
        }

        TelemundoAnalytics.get().trackSection(getActivity(), "photos", analyticsSubSection, NormGetters.getTitle(firstFrame));

        final View view = getActivity().getLayoutInflater().inflate(R.layout.telemundo_photo_pager_view, (ViewGroup)getView(), false);

        // Each optional header style is applied only when the showton supplies it; otherwise the
        // layout's defaults remain.
        String headerColorString = JPath.getStringAt(showton, "headerColor", null);
        if (headerColorString != null) {
            view.findViewById(R.id.photo_pager_top_bar).setBackgroundColor(Color.parseColor(headerColorString));
        }

        String bgImageURL = JPath.getStringAt(showton, "navBarBackground", null);
        if (bgImageURL != null) {
            Ion.with((ImageView)view.findViewById(R.id.photo_gallery_bar_bg_image)).load(bgImageURL);
        }

        String headerBadgeImage = JPath.getStringAt(showton, "headerBadgeImage", null);
        if (headerBadgeImage != null) {
            view.findViewById(R.id.photo_pager_current_photo).setVisibility(View.GONE);
            view.findViewById(R.id.photo_pager_header_image).setVisibility(View.VISIBLE);
            if (headerBadgeImage.startsWith("http://") || headerBadgeImage.startsWith("https://")) {
                Ion.with((ImageView)view.findViewById(R.id.photo_pager_header_image)).load(headerBadgeImage);
            } else if (headerBadgeImage.startsWith("bundle://")) {
                ((ImageView)view.findViewById(R.id.photo_pager_header_image)).setImageDrawable(DrawableUtils.createDrawableFromBundle(getActivity(), headerBadgeImage));
            }
        } else {
            view.findViewById(R.id.photo_pager_current_photo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.photo_pager_header_image).setVisibility(View.GONE);
        }

        // The counter starts at the first page, and its total counts frames only, not ad or
        // Taboola pages.
        ViewUtils.setText(view, R.id.photo_pager_current_photo, getPhotoCountOverlayText(frames, 0));
        ViewUtils.setClickListener(view, R.id.photo_gallery_back_button, createBackButtonClickListener(this));
        // The share button captures the first frame's title and linkUrl at this point.
        ViewUtils.setClickListener(view, R.id.photo_gallery_share_button, createShareButtonListener(this, NormGetters.getTitle(firstFrame), linkUrl));

        pager = (ViewPager)view.findViewById(R.id.photo_pager_view_pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}

            @Override public void onPageSelected(int position) {
                currentPage = position;
                // parentId names the outer gallery pager. That pager may swipe to a neighbouring
                // gallery only while this pager is on its first or last page. When no view has
                // that id, the lookup returns null and nothing changes.
                CustomViewPager gpager = (CustomViewPager)getActivity().findViewById(getArguments().getInt("parentId"));
                if(gpager != null) {
                    gpager.setPagingEnabled(position == 0 || position == getPhotos().size()-1);
                }
                // Ad and Taboola pages get fixed header titles and no analytics call, while photo
                // pages track their own section and update the counter.
                if(isAdIndex(position)) {
                    ViewUtils.setText(view, R.id.photo_pager_current_photo, getResources().getString(R.string.photo_gallery_ad_title));
                } else if (isTaboolaIndex(position)) {
                    ViewUtils.setText(view, R.id.photo_pager_current_photo, getResources().getString(R.string.taboola_title_text));
                } else {
                    Map<String, ?> curFrame = getPhotos().get(pager.getCurrentItem());

                    // Uses the same fallback order as createModelView, except that the showton
                    // comes from the current frame instead of the style key.
                    String analyticsSubSection;
                    Map<String, ?> showton = NormGetters.getShowton(curFrame);
                    if (showton != null) {
                        analyticsSubSection = ShowtonGetters.getAnalysisId(showton);
                    } else if (NormGetters.getTags(curFrame).size() > 0) {
                        analyticsSubSection = NormGetters.getTags(curFrame).get(0);
                    } else {
                        analyticsSubSection = "search";
                    }

                    TelemundoAnalytics.get().trackSection(getActivity(), "photos", analyticsSubSection, NormGetters.getTitle(curFrame));
                    ViewUtils.setText(view, R.id.photo_pager_current_photo, getPhotoCountOverlayText(frames, pager.getCurrentItem()));
                }
            }
        });

        // The adapter receives the page list as getPhotos builds it now, and it is created only
        // when the pager has none.
        if(pager.getAdapter() == null) {
            pager.setAdapter(createPhotoPagerAdapter(this.getChildFragmentManager(), this.getPhotos(), getArguments().getString("adKey"), getArguments().getString("adId"), linkUrl));
        }

        // Restores the saved page; the value is 0 on first creation.
        pager.setCurrentItem(currentPage);

        return view;
    }

    @Override
    public Model createModel()
    {
        JsonModel model = new JsonModel();
        model.setJsonUrl(NormUtils.getUrlForFeed(getArguments().getString("feedId")), true);
        return model;
    }

    @Override @SuppressWarnings("RedundantCast")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // Read before super.onCreateView, so the saved page is in place for any view built
            // from there on.
            currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onDestroyView()
    {
        if (pager != null) {
            // Removes the listener, which holds this fragment and its old view, before the view
            // goes away; createModelView adds a new one when it builds the view again.
            pager.clearOnPageChangeListeners();
            pager = null;
        }
        super.onDestroyView();
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_PAGE_KEY, currentPage);
    }

    private FragmentStatePagerAdapter createPhotoPagerAdapter(FragmentManager fm, final List<Map<String,?>> photos, final String adKey, final String adId, final String linkUrl)
    {
        return new FragmentStatePagerAdapter(fm) {
            @Override public int getCount() {
                return photos.size();
            }
            @Override public Fragment getItem(int i)
            {
                // The page type comes from the entry maps: "ad" gives an ad fragment, "taboola"
                // gives a Taboola feed for linkUrl, and anything else gives a photo fragment for
                // that frame.
                return isAdIndex(i) ? TelemundoPhotoAdViewController.create(getActivity(), adKey, adId) : (isTaboolaIndex(i) ? TelemundoTaboolaViewController.create(getActivity(), linkUrl, TelemundoTaboolaUtils.TaboolaSourceType.TaboolaSourceTypeGallery) : TelemundoPhotoViewController.create(getActivity(), photos.get(i)));
            }
        };
    }

    private String getPhotoCountOverlayText(List<Map<String,?>> frames, int itemIndex)
    {
        int count = frames == null ? 0 : frames.size();
        // The counter shows the photo index plus one, out of the frame count.
        return getResources().getString(R.string.photo_gallery_current_photo, getPhotoIndexForRealIndex(this, itemIndex)+1, count);
    }

    private static int getPhotoIndexForRealIndex(Fragment fragment, int realIndex)
    {
        // Subtracts the ad pages before this index, since each group of 6 pages holds 5 photos and
        // 1 ad. For page 12 that gives 12 - 2 = 10, shown as photo 11. Without an ad key, the page
        // index is the photo index.
        return !hasAdKey(fragment) ? realIndex : realIndex - (realIndex / 6);
    }

    private static boolean hasAdKey(Fragment fragment)
    {
        String adKey = fragment.getArguments().getString("adKey");
        // An empty key counts as no key, so getPhotos inserts no ad pages for it.
        return adKey != null && !adKey.isEmpty();
    }

    private static View.OnClickListener createBackButtonClickListener(final Fragment cfrag)
    {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Back closes the whole hosting activity, not just this page.
                cfrag.getActivity().finish();
            }
        };
    }

    private static View.OnClickListener createShareButtonListener(final Fragment cfrag, final String title, final String url)
    {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                cfrag.startActivity(TelemundoShareUtils.createShareIntent(title, url));
            }
        };
    }

}
