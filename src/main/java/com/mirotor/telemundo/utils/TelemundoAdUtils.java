/*
 * Builds Google publisher ad views from ad-unit strings held in the app config and interleaves ad
 * cells into list views. createAdView resolves the unit id and the request extras, then hands an
 * unloaded view and its request to a callback. The list builders insert marker objects into the
 * item list and wrap the caller's CellCreator, so that marker rows inflate an ad cell and request
 * a fresh ad. A static map pairs loaded ad views with their web ad trackers, and flushAdTrackers
 * stops and drops the trackers of views that are no longer attached to a window.
 */
package com.mirotor.telemundo.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.NetworkUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoApplication;
import com.mirotor.telemundo.config.ConfigGetters;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.MoatFactory;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TelemundoAdUtils {


    /**
     * Created lazily by the getter or the setter; it stays null until one of them runs, and
     * flushAdTrackers does nothing while it is null.
     */
    private static Map<PublisherAdView, WebAdTracker> adTrackers;


    /**
     * On the very first call this only creates the map and returns null, and it also returns null
     * for any view that has no recorded tracker.
     */
    public static WebAdTracker getTrackerForAdView(PublisherAdView adView){
        WebAdTracker tracker = null;
        if(adTrackers == null){
            adTrackers = new HashMap<>();
        } else {
            tracker = adTrackers.get(adView);
        }
        return tracker;
    }


    public static void setAdTrackerForAdView(PublisherAdView adView, WebAdTracker tracker){
        if(adTrackers == null){
            adTrackers = new HashMap<>();
        }
        adTrackers.put(adView, tracker);
    }


    /**
     * Detached views are collected first and removed in a second loop, because removing keys while
     * iterating keySet would throw ConcurrentModificationException. Each tracker is stopped before
     * its entry is dropped.
     */
    public static void flushAdTrackers(){
        if(adTrackers != null){
            List<PublisherAdView> defunct = new ArrayList<>();
            for(PublisherAdView adView : adTrackers.keySet()){
                if(!adView.isAttachedToWindow()){
                    defunct.add(adView);
                }
            }
            for(PublisherAdView adView : defunct){
                adTrackers.get(adView).stopTracking();
                adTrackers.remove(adView);
            }
        }
    }


    /**
     * Destroys the ad views that a cell being dropped or refilled still holds.
     */
    public static void destroyAdViews(View cell){
        // Only direct children are checked, so an ad view nested deeper inside the cell is left
        // alone. Views that are not ViewGroups are ignored.
        if (cell instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) cell;
            for (int i = 0; i < group.getChildCount(); i++)
                if (group.getChildAt(i) instanceof PublisherAdView)
                    ((PublisherAdView) group.getChildAt(i)).destroy();
        }
    }

    public static List<AdSize> createFullPageAdSizes(){
        // Three fixed sizes in a fixed-size list from Arrays.asList, so callers cannot add to or
        // remove from it.
        return Arrays.asList((new AdSize(300, 250)), (new AdSize(320, 460)), (new AdSize(320, 480)));
    }

    public static List<AdSize> createBannerAdSizes(Context ctxt){
        // The "sizes" array is read from the platform props object stored under the key given by
        // the platform_props_key string resource.
        List<Object> sizes = JPath.getArrayAt(JPath.getObjectAt(ConfigGetters.getAdPlatformProps(), ctxt.getString(R.string.platform_props_key)), "sizes");
        List<AdSize> adSizes = new ArrayList<>();
        for (Object size : sizes) {
            // Missing dimensions fall back to 300 wide and 50 high, so the entry {"width":320}
            // becomes a 320x50 size.
            adSizes.add(new AdSize(JPath.getIntAt(size, "width", 300), JPath.getIntAt(size, "height", 50)));
        }
        return adSizes;
    }


    /**
     * The view passed here is neither loaded nor attached; the receiver must call loadAd with the
     * request and add the view to a parent.
     */
    public interface OnAdViewCreated {

        public void onAdViewCreated(PublisherAdView adView, PublisherAdRequest adRequest);

    }


    /**
     * The ad tag is split on ';': the first part, with "[AD_ID]" replaced, becomes the unit id
     * after the platform prefix, and the second part becomes the "sub" extra. With prefix "/123/",
     * tag "news/[AD_ID];home" and adId "77", the result is unit "/123/news/77" and sub "home".
     * When adKey is null, the tag is absent or the network is down, the callback is never invoked.
     */
    public static void createAdView(Context ctxt, String adKey, String adId, List<AdSize> adSizes, OnAdViewCreated adViewCreated, Map<String, String> customAdParams){
        String adUnitId = null;
        String sub = null;

        Map<String, Object> platformProps = JPath.getObjectAt(ConfigGetters.getAdPlatformProps(), ctxt.getString(R.string.platform_props_key));
        if(adKey != null){
            String value = JPath.getStringAt(ConfigGetters.getAdTags(), adKey, null);
            if(value != null){
                String prefix = JPath.getStringAt(platformProps, "prefix", "");
                List<String> components = Arrays.asList(value.split(";"));
                // The check matters because ";".split(";") yields an empty array, while an empty
                // tag yields a single empty component.
                if(components.size() > 0){
                    adUnitId = prefix + components.get(0).replace("[AD_ID]", adId == null ? "" : adId);
                }
                if(components.size() > 1){
                    sub = components.get(1);
                }
            }
        }

        if (adUnitId != null && NetworkUtils.isNetworkAvailable(TelemundoApplication.get())) {
            Bundle extrasBundle = new Bundle();
            extrasBundle.putString("sub", sub);
            // Custom params are put after "sub", so a custom key named "sub" replaces the value
            // taken from the tag.
            if(customAdParams != null){
                for(String key : customAdParams.keySet()){
                    extrasBundle.putString(key, customAdParams.get(key));
                }
            }
            PublisherAdRequest request = new PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle)
                    .build();
            final PublisherAdView adView = new PublisherAdView(ctxt);
            adView.setAdUnitId(adUnitId);
            adView.setAdSizes(adSizes.toArray(new AdSize[adSizes.size()]));
            Log.i(TelemundoAdUtils.class.getSimpleName(), "AD KEY: " + adKey + ", AD UNIT ID: " + adUnitId + ", SUB: " + sub);
            if(customAdParams != null){
                Log.i(TelemundoAdUtils.class.getSimpleName(), "CUSTOM PARAMS: " + StringUtils.join(customAdParams.keySet(), ","));
            }
            adViewCreated.onAdViewCreated(adView, request);
        }

    }


    public static <T> ListView createListViewWithInlineAds(Context ctxt, final String adKey, final String adId, final Map<String, String> customAdParams, List<T> items, TelemundoAdapterViewUtils.CellCreator<T> cellCreator, final TelemundoAdapterViewUtils.OnItemClick<T> onItemClick){
        return createListViewWithInlineAds(ctxt, adKey, adId, customAdParams, items, cellCreator, onItemClick, 7);
    }

    // Inserts an ad cell after every "spacing" items, starting in the middle of the first block
    @SuppressWarnings("unchecked")
    public static <T> ListView createListViewWithInlineAds(Context ctxt, final String adKey, final String adId, final Map<String, String> customAdParams, List<T> items, TelemundoAdapterViewUtils.CellCreator<T> cellCreator, final TelemundoAdapterViewUtils.OnItemClick<T> onItemClick, int spacing){
        List<Object> itemsWithAds = new ArrayList<Object>();
        // A new Object for each call, compared by identity, so it can never equal a caller's item.
        final Object MARKER = new Object();
        for(int idx = 0; idx < items.size(); idx++){
            itemsWithAds.add(items.get(idx));
            if(idx % spacing == (spacing / 2)){
                itemsWithAds.add(MARKER);
            }
        }
        int maxViewType = 0;
        for(T item : items){
            maxViewType = Math.max(maxViewType, cellCreator.cellTypeForItem(item));
        }
        // One higher than every item type, so ad rows are recycled only into ad cells. The adapter
        // counts view types over the list that includes markers, so this type is covered whenever
        // a marker exists.
        final int adCellType = maxViewType + 1;
        TelemundoAdapterViewUtils.CellCreator<Object> adCellCreator = new TelemundoAdapterViewUtils.CellCreator<Object>() {
            @Override
            public View create(ViewGroup parent, View cell, Object item) {
                // Every bind inflates or reuses an ad container and requests a new ad; other rows
                // are passed to the caller's creator, cast back to T.
                if(cellTypeForItem(item) == adCellType){
                    if(cell == null){
                        cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_ad_cell_view, parent, false);
                    }
                    final ViewGroup finalCell = (ViewGroup) cell;
                    // A recycled ad cell still holds the previous ad view. It is destroyed and
                    // cleared, and a new ad is requested on every bind.
                    destroyAdViews(finalCell);
                    finalCell.removeAllViews();
                    TelemundoAdUtils.createAdView(parent.getContext(), adKey, adId, TelemundoAdUtils.createBannerAdSizes(parent.getContext()), new OnAdViewCreated() {
                        @Override
                        public void onAdViewCreated(final PublisherAdView adView, PublisherAdRequest adRequest) {
                            adView.loadAd(adRequest);
                            finalCell.addView(adView);
                            // The tracker is registered only after a successful load, so ads that
                            // never load have no map entry for flushAdTrackers to stop.
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    WebAdTracker tracker = MoatFactory.create().createWebAdTracker(adView);
                                    tracker.startTracking();
                                    setAdTrackerForAdView(adView, tracker);
                                }
                            });
                        }
                    }, customAdParams);
                } else {
                    cell = cellCreator.create(parent, cell, (T) item);
                }
                return cell;
            }

            @Override
            public int cellTypeForItem(Object item) {
                return item == MARKER ? adCellType : cellCreator.cellTypeForItem((T) item);
            }
        };
        // Clicks on ad rows are swallowed; other items reach the caller's handler.
        TelemundoAdapterViewUtils.OnItemClick<Object> adOnItemClick = new TelemundoAdapterViewUtils.OnItemClick<Object>() {
            @Override
            public void onItemClick(Context ctxt, Object item) {
                if(item != MARKER){
                    onItemClick.onItemClick(ctxt, (T) item);
                }
            }
        };
        return TelemundoAdapterViewUtils.createListView(ctxt, itemsWithAds, adCellCreator, adOnItemClick);
    }


    @SuppressWarnings("unchecked")
    public static <T> ListView createListViewWithInlineAdsAndParent(Context ctxt, final String adKey, final String adId, List<T> items, TelemundoAdapterViewUtils.CellCreator<T> cellCreator, final TelemundoAdapterViewUtils.OnItemClick<T> onItemClick, int spacing, final ViewGroup parent){
        List<Object> itemsWithAds = new ArrayList<Object>();
        final Object MARKER = new Object();
        for(int idx = 0; idx < items.size(); idx++){
            itemsWithAds.add(items.get(idx));
            if(idx % spacing == (spacing / 2)){
                itemsWithAds.add(MARKER);
            }
        }
        int maxViewType = 0;
        for(T item : items){
            maxViewType = Math.max(maxViewType, cellCreator.cellTypeForItem(item));
        }
        final int adCellType = maxViewType + 1;
        TelemundoAdapterViewUtils.CellCreator<Object> adCellCreator = new TelemundoAdapterViewUtils.CellCreator<Object>() {
            @Override
            public View create(ViewGroup parent, View cell, Object item) {
                if(cellTypeForItem(item) == adCellType){
                    if(cell == null){
                        cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_ad_cell_view, parent, false);
                    }
                    final ViewGroup finalCell = (ViewGroup) cell;
                    destroyAdViews(finalCell);
                    finalCell.removeAllViews();
                    TelemundoAdUtils.createAdView(parent.getContext(), adKey, adId, TelemundoAdUtils.createBannerAdSizes(parent.getContext()), new OnAdViewCreated() {
                        @Override
                        public void onAdViewCreated(final PublisherAdView adView, PublisherAdRequest adRequest) {
                            adView.loadAd(adRequest);
                            finalCell.addView(adView);

                        }
                    }, null);
                } else {
                    cell = cellCreator.create(parent, cell, (T) item);
                }
                return cell;
            }

            @Override
            public int cellTypeForItem(Object item) {
                return item == MARKER ? adCellType : cellCreator.cellTypeForItem((T) item);
            }
        };
        TelemundoAdapterViewUtils.OnItemClick<Object> adOnItemClick = new TelemundoAdapterViewUtils.OnItemClick<Object>() {
            @Override
            public void onItemClick(Context ctxt, Object item) {
                if(item != MARKER){
                    onItemClick.onItemClick(ctxt, (T) item);
                }
            }
        };
        return (ListView)TelemundoAdapterViewUtils.createAdapterViewWithParent(ctxt, itemsWithAds, adCellCreator, adOnItemClick, R.layout.telemundo_list_view, parent);
    }
}
