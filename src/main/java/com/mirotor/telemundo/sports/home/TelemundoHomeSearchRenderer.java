/*
 * Renders the home "Latest" data into a refreshable list, with a pager above it for livestreams.
 * The data is a list of fetched JSON results: index 0 holds search results, index 1 holds
 * livestreams, and indexes from 2 onward hold supplement feeds. Livestreams that are running at
 * render time become pages of the pager. Supplement frames followed by deduplicated search frames
 * fill a ListView with inline ads. Pull-to-refresh reloads the hosting controller, so render runs
 * again on fresh data. The search URL survives parceling through bundle and debundle.
 */
package com.mirotor.telemundo.sports.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.loadedresourceviewcontroller.Renderer;
import com.android.parceler.Bundleable;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.norm.TelemundoNormUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TelemundoHomeSearchRenderer implements Renderer, Bundleable {
    private String searchUrl = null;

    public TelemundoHomeSearchRenderer(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public TelemundoHomeSearchRenderer() {
        this("");
    }

    @Override
    public void render(final Fragment cfrag, View view, Object data) {
        // Clearing the host view first means a repeated render, for example after a refresh,
        // replaces the old content instead of stacking on top of it.
        view.setBackgroundColor(cfrag.getResources().getColor(R.color.transparent));
        ((ViewGroup) view).removeAllViews();
        View viewContainer = LayoutInflater.from(cfrag.getActivity()).inflate(R.layout.telemundo_home_search_view,
                (ViewGroup) view, false);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        final Date now = new Date();
        // Each livestream map needs a "start_time" in the format above and, optionally, a
        // "duration_minutes".
        List<Map> livestreams = (List<Map>) ((List) data).get(1);
        final List<Map> displayedLivestreams = new ArrayList<>();
        for(Map livestream : livestreams) {
            try {
                Date start = format.parse(JPath.getStringAt(livestream, "start_time", ""));
                long durationMinutes = (int)JPath.getIntAt(livestream, "duration_minutes", 0);
                // End time is start plus duration in milliseconds. For example, a 90-minute stream
                // adds 60 × 90 × 1000 = 5,400,000 ms, so a stream starting at 10:00 ends at 11:30.
                Date end = new Date(start.getTime() + 60l * durationMinutes * 1000l);
                // Only streams live right now are kept. In the example above, a render at 11:00
                // shows it, but renders at 9:59 or 11:31 do not. A missing duration gives 0
                // minutes, so end equals start and the stream is never shown.
                if(start.before(now) && end.after(now))
                    displayedLivestreams.add(livestream);
            } catch (ParseException e) {
                // An unparseable start time skips just that livestream, and the rest of the list
                // is still checked.
                Log.e("Livestream Parser", "Error parsing livestream time: " + JPath.getStringAt(livestream, "start_time", ""));
            }
        }

        // The pager only gets an adapter and becomes visible when at least one stream is live.
        // Otherwise it keeps whatever visibility the layout gives it.
        if(displayedLivestreams.size() > 0) {
            ViewPager livestreamViewPager = (ViewPager)viewContainer.findViewById(R.id.livestreams_view_pager);
            livestreamViewPager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {

                    // Each page is built on demand from the filtered list, which is fixed once
                    // render finishes, so getCount stays consistent with it.
                    final Map livestreamMap = displayedLivestreams.get(position);
                    View livestreamCell = LayoutInflater.from(cfrag.getActivity()).inflate(
                            R.layout.telemundo_livestream_cell, container, false);

                    String text = cfrag.getResources().getString(R.string.deportes_livestream_prefix) + ": " +
                            JPath.getStringAt(livestreamMap, "title", "");
                    ViewUtils.setText(livestreamCell, R.id.livestream_cell_text, text);
                    livestreamCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same "url" value is both sent to analytics and used to open the
                            // target screen.
                            TelemundoAnalytics.get().trackEvent("tlmd_liveclicks", JPath.getStringAt(livestreamMap, "url", ""));
                            TelemundoUtils.launchControllerForURL(JPath.getStringAt(livestreamMap, "url", ""), cfrag.getActivity());
                        }
                    });

                    // The cell itself is returned as the page key. That is why isViewFromObject
                    // compares identity and destroyItem removes the object directly.
                    container.addView(livestreamCell);
                    return livestreamCell;
                }

                @Override
                public boolean isViewFromObject(View view, Object viewObject) {
                    return view == (View)viewObject;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return displayedLivestreams.size();
                }
            });

            livestreamViewPager.setVisibility(View.VISIBLE);
        }

        // Supplement frames come first, in feed order, followed by the search frames. Only the
        // search frames pass through the duplicate filter, so duplicates between supplements and
        // search results are not removed.
        List<Map<String,?>> items = new ArrayList<>();
        if(((List) data).size() > 2) {
            for(int i = 2; i < ((List) data).size(); ++i) {
                Map<String,?> resultData = (Map<String,?>)((List) data).get(i);
                items.addAll(NormGetters.getFrames(resultData));
            }
        }
        items.addAll(NormUtils.getFramesWithDuplicatesRejected(NormGetters.getFrames((Map<String, ?>) ((List) data).get(0))));

        Map<String, String> customAdParams = TelemundoUtils.getCustomAdParameters(cfrag);
        // The click listener captures the search URL and this fragment's ad key and id as they are
        // at render time.
        ListView lv = TelemundoAdUtils.createListViewWithInlineAds(cfrag.getActivity(), "home", null, customAdParams,
                items, createCellCreator(), createOnItemClickListener(searchUrl, TelemundoUtils.getFragmentAdKey(cfrag),
                        TelemundoUtils.getFragmentAdId(cfrag)));

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) viewContainer.findViewById(R.id.home_list_container);
        refreshLayout.addView(lv);
        lv.setBackgroundColor(cfrag.getResources().getColor(R.color.transparent));
        lv.setDividerHeight(0);
        ((ViewGroup) view).addView(viewContainer);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((LoadedResourceViewController)cfrag).reload(new LoadedResourceViewController.LoadCompletedListener() {
                    @Override
                    public void loadCompleted() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        TelemundoUtils.updateAd(cfrag.getActivity(), null, null, null);
    }

    @Override
    public Bundle bundle() {
        // The search URL is the renderer's only state. It is stored under "searchUrl" so that
        // debundle can restore it.
        Bundle b = new Bundle();
        b.putString("searchUrl", searchUrl);
        return b;
    }

    @Override
    public void debundle(Bundle bundle) {
        // A bundle without the key yields null here, replacing the empty string set by the
        // no-argument constructor.
        searchUrl = bundle.getString("searchUrl");
    }

    private static TelemundoAdapterViewUtils.CellCreator<Map<String, ?>> createCellCreator() {
        return new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
            @Override
            public View create(ViewGroup grp, View cell, Map<String, ?> item) {
                View cellOut = TelemundoUtils.createOrPopulateFrameCell(cell, grp, item, true);
                return cellOut;
            }

            @Override
            public int cellTypeForItem(Map<String, ?> item) {
                // Every item uses cell type 0, so all list cells are built or recycled by
                // createOrPopulateFrameCell alone.
                return 0;
            }
        };
    }

    private static TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>> createOnItemClickListener(final String searchUrl, final String adKey, final String adId) {
        return new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {
            @Override
            public void onItemClick(Context ctxt, Map<String, ?> item) {
                // When no controller can be made for the tapped result, nothing happens. Otherwise
                // the context must be a FragmentActivity for the cast below to succeed.
                Fragment fragment = TelemundoNormUtils.createControllerForSearchResult(ctxt, searchUrl, item, adKey, adId);
                if (fragment != null) {
                    TelemundoUtils.pushFullContentFragment((FragmentActivity) ctxt, fragment, null, null, null, null, null, null);
                }
            }
        };
    }

}
