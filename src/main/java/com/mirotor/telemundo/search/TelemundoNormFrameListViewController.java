/*
 * Shows a list of search-result frames with inline ads, optionally topped by a swipeable pager of
 * livestreams that are on air right now. The create methods store every setting in the fragment
 * arguments, and the private getters read them back. createModel builds a composite model in a
 * fixed order: the search feed, then each extra feed, then the livestream feed if enabled.
 * createModelView reads the loaded submodels back by that same index order. Extra-feed frames go
 * ahead of the filtered search results, and pull-to-refresh reloads the whole composite model.
 */
package com.mirotor.telemundo.search;

import android.content.Context;
import android.graphics.Color;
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

import com.mirotor.android.modelviewcontroller.CompositeModel;
import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;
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

public class TelemundoNormFrameListViewController extends ModelViewController {

    /**
     * Picks the filter createModelView applies to the search frames: REJECT uses
     * getFramesWithDuplicatesRejected, REJECT_ALL uses getFramesWithDuplicatesFullyRejected and
     * IGNORE keeps the frames unfiltered. It is kept in the arguments as a string.
     */
    public static enum DuplicateMode {
        IGNORE, REJECT_ALL, REJECT;

        /**
         * Turns a mode into the string that modeFromString accepts, so a round trip gives back the
         * same mode. REJECT reaches the default branch and becomes "reject".
         */
        public static String modeToString(DuplicateMode mode) {
            switch (mode) {
                case IGNORE:
                    return "ignore";
                case REJECT_ALL:
                    return "rejectAll";
                default:
                    return "reject";
            }
        }

        /* Unknown or missing values fall back to REJECT */
        public static DuplicateMode modeFromString(String mode) {
            if (mode == null) {
                return REJECT;
            } else if (mode.equalsIgnoreCase("ignore")) {
                return IGNORE;
            } else if (mode.equalsIgnoreCase("rejectAll")) {
                return REJECT_ALL;
            } else {
                return REJECT;
            }
        }
    }

    /**
     * Argument keys shared by create, which writes them, and the getters at the end of the class,
     * which read them.
     */
    private static final String SEARCH_URL_KEY = "searchUrl";
    private static final String DUPLICATE_MODE_KEY = "duplicateMode";
    private static final String TITLE_KEY = "title";
    private static final String HAS_LIVESTREAMS_KEY = "livestreams";
    private static final String DL_FEEDS_KEY = "dlFeedIds";

    /**
     * Short overloads that default to no livestream pager and no extra feeds.
     */
    public static TelemundoNormFrameListViewController create(Context ctxt, String url, DuplicateMode mode, String title) {
        return create(ctxt, url, mode, title, false);
    }

    public static TelemundoNormFrameListViewController create(Context ctxt, String url, DuplicateMode mode, String title, boolean hasLivestreams) {
        return create(ctxt, url, mode, title, hasLivestreams, null);
    }

    /**
     * A null feed list becomes an empty list, so getDlFeedIds returns a list that createModel can
     * loop over without a null check. The list is copied because putStringArrayList takes an
     * ArrayList.
     */
    public static TelemundoNormFrameListViewController create(Context ctxt, String url, DuplicateMode mode, String title, boolean hasLivestreams, List<String> dlFeeds) {
        Bundle b = new Bundle();
        b.putString(SEARCH_URL_KEY, url);
        b.putString(DUPLICATE_MODE_KEY, DuplicateMode.modeToString(mode));
        b.putString(TITLE_KEY, title);
        b.putBoolean(HAS_LIVESTREAMS_KEY, hasLivestreams);
        b.putStringArrayList(DL_FEEDS_KEY, dlFeeds == null ? new ArrayList<String>() : new ArrayList<String>(dlFeeds));
        // Builds the fragment by class name with the bundle as its arguments, so every setting is
        // read back from the arguments and not from fields.
        TelemundoNormFrameListViewController ret = (TelemundoNormFrameListViewController) TelemundoNormFrameListViewController.instantiate(ctxt, TelemundoNormFrameListViewController.class.getName(), b);
        TelemundoUtils.inhibitAdUpdate(ret, true);
        return ret;
    }

    @Override
    public View createModelView(Model m) {
        ViewGroup ret = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_norm_list_view, (ViewGroup) getView(), false);

        final boolean hasTitle = getTitle() != null;

        final boolean hasLivestreams = getArguments().getBoolean(HAS_LIVESTREAMS_KEY);
        List<Model> models = ((CompositeModel)m).getModels();
        if (hasLivestreams) {
            // The trailing Z pattern parses a numeric zone offset such as -0500 after the time.
            SimpleDateFormat livestreamDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            Date nowDate = new Date();
            // The last submodel is the livestream list here, because createModel returns it only
            // after all extra feeds and only when hasLivestreams is set.
            List<Map> livestreams = (List) ((JsonModel)models.get(models.size()-1)).getObject();
            final List<Map> displayableStreams = new ArrayList<Map>();

            /* Parse livestreams and keep only those that are currently playing */
            for (Map livestream : livestreams) {
                try {
                    // A missing start_time becomes "", which fails to parse. The catch below logs
                    // it and skips that stream.
                    Date startDate = livestreamDateFormat.parse(JPath.getStringAt(livestream, "start_time", ""));
                    long timeLength = JPath.getIntAt(livestream, "duration_minutes", 0);
                    // The duration is a long, so the minutes-to-milliseconds product cannot
                    // overflow int. Example: a 20:00 start with duration_minutes 90 gives a 21:30
                    // end, so at 21:00 the stream counts as playing.
                    Date endDate = new Date(startDate.getTime() + timeLength * 60 * 1000);
                    // Both bounds are strict. A stream is not shown at its exact start instant,
                    // and one with duration 0 is never shown, since its end equals its start.
                    if (startDate.before(nowDate) && endDate.after(nowDate)) {
                        displayableStreams.add(livestream);
                    }
                } catch (ParseException e) {
                    Log.e("Livestream Parser", "Error parsing livestream time: " + JPath.getStringAt(livestream, "start_time", ""));
                }
            }
            /* and if there is anything interesting to show, show it */
            if (displayableStreams.size() > 0) {
                ViewPager viewpager = (ViewPager) ret.findViewById(R.id.search_livestreams_view_pager);
                // Each page is inflated on demand, added to the container and returned as its own
                // key. That is why isViewFromObject compares identity and destroyItem removes the
                // same view.
                viewpager.setAdapter(new PagerAdapter() {
                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        final Map livestream = displayableStreams.get(position);
                        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.telemundo_livestream_cell, container, false);
                        String prefix = getResources().getString(R.string.deportes_livestream_prefix) + ": ";
                        ViewUtils.setText(view, R.id.livestream_cell_text, prefix + JPath.getStringAt(livestream, "title", ""));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click logs an analytics event with the stream URL, then
                                // opens the controller for that same URL.
                                TelemundoAnalytics.get().trackEvent("tlmd_liveclicks",
                                        JPath.getStringAt(livestream, "url", ""));
                                TelemundoUtils.launchControllerForURL(JPath.getStringAt(livestream, "url", ""),
                                        getActivity());
                            }
                        });
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == (View) object;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View)object);
                    }

                    @Override
                    public int getCount() {
                        return displayableStreams.size();
                    }
                });
                // When no stream is playing now, the pager keeps whatever visibility the layout
                // gives it.
                viewpager.setVisibility(View.VISIBLE);
            }
        } else {
            // Without livestreams the pager is hidden so it takes no space above the list.
            ret.findViewById(R.id.search_livestreams_view_pager).setVisibility(View.GONE);
        }

        /* If there was a title, set it, else hide the title */
        if (hasTitle) {
            ViewUtils.setText(ret, R.id.norm_list_title, getTitle());
            ret.findViewById(R.id.norm_list_title_area).setVisibility(View.VISIBLE);
            ret.setBackgroundColor(Color.WHITE);
        } else {
            ret.findViewById(R.id.norm_list_title_area).setVisibility(View.GONE);
            ret.setBackgroundColor(Color.TRANSPARENT);
        }

        /* Grab the array of search results out of the model and display them */
        JsonModel list = (JsonModel)models.get(0);
        List<Map<String,?>> items;
        // getDuplicateMode parses the argument again on every call. Each branch then keeps only
        // frames of known types.
        if (getDuplicateMode() == DuplicateMode.REJECT) {
            items = TelemundoNormUtils.selectKnownTypeFrames(NormUtils.getFramesWithDuplicatesRejected(NormGetters.getFrames((Map) list.getObject())));
        } else if (getDuplicateMode() == DuplicateMode.REJECT_ALL) {
            items = TelemundoNormUtils.selectKnownTypeFrames(NormUtils.getFramesWithDuplicatesFullyRejected(NormGetters.getFrames((Map) list.getObject())));
        } else {
            items = TelemundoNormUtils.selectKnownTypeFrames(NormGetters.getFrames((Map) list.getObject()));
        }

        List<Map<String, ?>> dlItems = new ArrayList<Map<String, ?>>();
        // The loop skips index 0, the search feed, and also the last index when it holds the
        // livestreams. Example: with two extra feeds and livestreams, size is 4 and i runs 1..2;
        // without livestreams, size is 3 and i still runs 1..2.
        for (int i = 1; i < (hasLivestreams ? models.size() - 1 : models.size()); ++i) {
            dlItems.addAll(TelemundoNormUtils.selectKnownTypeFrames(NormGetters.getFrames((Map)((JsonModel)models.get(i)).getObject())));
        }
        // Extra-feed frames come first in feed order, followed by the search results. Duplicate
        // filtering applies only to the search results.
        dlItems.addAll(items);
        items = dlItems;

        String adKey = TelemundoUtils.getFragmentAdKey(this);
        String adId = TelemundoUtils.getFragmentAdId(this);
        Map<String,String> customAdParams = TelemundoUtils.getCustomAdParameters(this);
        // Ads are placed inline among the items. Item clicks carry the search URL and the same ad
        // key and id, so the opened result can reuse them.
        ListView l = TelemundoAdUtils.createListViewWithInlineAds(getActivity(), adKey, adId, customAdParams, items, createCellCreator(!hasTitle), createOnItemClickListener(getSearchUrl(), adKey, adId));

        // A null divider removes the lines between cells, leaving spacing to the cells.
        l.setDivider(null);

        final SwipeRefreshLayout container = (SwipeRefreshLayout)ret.findViewById(R.id.norm_list_swipe_container);
        container.addView(l);
        // Pulling down reloads the whole composite model, which refetches the search feed, every
        // extra feed and the livestreams.
        container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getModel().load();
            }
        });
        // The spinner starts off on each newly built view, so it does not stay spinning after a
        // refresh delivers new data.
        container.setRefreshing(false);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        container.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return ret;
    }

    /**
     * Every item reports cell type 0, so any recycled view can be handed to
     * createOrPopulateFrameCell and refilled for any frame.
     */
    private static TelemundoAdapterViewUtils.CellCreator<Map<String, ?>> createCellCreator(final boolean largeFormat) {
        return new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
            @Override
            public View create(ViewGroup container, View view, Map<String, ?> data) {
                return TelemundoUtils.createOrPopulateFrameCell(view, container, data, largeFormat);
            }

            @Override
            public int cellTypeForItem(Map<String, ?> stringMap) {
                return 0;
            }
        };
    }

    /**
     * A null fragment from createControllerForSearchResult means the tapped frame has no
     * destination, and the tap does nothing. The context is cast to FragmentActivity, so it must
     * be one.
     */
    private static TelemundoAdapterViewUtils.OnItemClick<Map<String,?>> createOnItemClickListener(final String searchUrl, final String adKey, final String adId) {
        return new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {
            @Override
            public void onItemClick(Context context, Map<String, ?> item) {
                Fragment fragment = TelemundoNormUtils.createControllerForSearchResult(context, searchUrl, item, adKey, adId);
                if (fragment != null) {
                    TelemundoUtils.pushFullContentFragment((FragmentActivity)context, fragment, null, null, null, null, null, null);
                }
            }
        };
    }


    @Override
    public View createLoadingView() {
        // Inflated against the fragment's current view for layout parameters but not attached to
        // it.
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup) getView(), false);
    }

    @Override
    public View createErrorView() {
        // Inflated the same way as the loading view, with the error layout.
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup) getView(), false);
    }

    @Override
    public Model createModel() {
        final boolean hasLivestreams = getArguments().getBoolean(HAS_LIVESTREAMS_KEY, false);

        final JsonModel searchModel = new JsonModel();
        searchModel.setJsonUrl(getSearchUrl(), false);

        final JsonModel livestreamsModel = new JsonModel();
        livestreamsModel.setJsonUrl(ConfigGetters.getLivestreamsURL(), false);

        final List<JsonModel> dlModels = new ArrayList<JsonModel>();
        for (String dlFeedId : getDlFeedIds()) {
            JsonModel dlFeedModel = new JsonModel();
            dlFeedModel.setJsonUrl(NormUtils.getUrlForFeed(dlFeedId), false);
            dlModels.add(dlFeedModel);
        }

        CompositeModel m = new CompositeModel();
        m.setModelGenerator(new CompositeModel.ModelGenerator() {
            @Override
            public Model getNextModel(CompositeModel compositeModel, int i) {
                // Example: with two extra feeds and livestreams, i=0 gives search, 1 and 2 give
                // the feeds, 3 gives livestreams and 4 gives null, which ends the sequence.
                // Without livestreams, i=3 already gives null.
                if (i == 0) {
                    return searchModel;
                } else if (i > 0 && i < (dlModels.size() + 1)) {
                    return dlModels.get(i-1);
                } else if (i == dlModels.size() + 1 && hasLivestreams) {
                    return livestreamsModel;
                } else {
                    return null;
                }
            }

            @Override
            public Bundle bundle() { return null; }

            @Override
            public void debundle(Bundle bundle) {

            }
        }, true);
        return m;
    }

    /**
     * Each getter reads the fragment arguments again instead of caching, so the values always
     * match what create stored.
     */
    private String getSearchUrl() {
        return getArguments().getString(SEARCH_URL_KEY);
    }

    private DuplicateMode getDuplicateMode() {
        return DuplicateMode.modeFromString(getArguments().getString(DUPLICATE_MODE_KEY));
    }

    private String getTitle() {
        return getArguments().getString(TITLE_KEY);
    }

    /**
     * Fragments built through create always have a list here, empty when no extra feeds were
     * given.
     */
    private List<String> getDlFeedIds() {
        return getArguments().getStringArrayList(DL_FEEDS_KEY);
    }



}
