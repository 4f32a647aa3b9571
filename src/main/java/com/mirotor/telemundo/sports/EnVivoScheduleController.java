/*
 * Shows a pull-to-refresh list of upcoming live-stream events gathered from one or more JSON URLs.
 * createModel builds a CompositeModel holding one JsonModel per URL, reading the URLs that create
 * stored in the fragment arguments. createModelView turns every entry of every model into an
 * EnVivoEvent and keeps only future ones, sorted by start time. It groups them by local calendar
 * day and flattens them into single-key row maps: a header, that day's events, then an ad slot.
 * The cell creator and the click handler branch on which key a row holds, while adViews and the
 * tracker field are shared with onDestroy so ad resources can be released.
 */
package com.mirotor.telemundo.sports;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirotor.android.modelviewcontroller.CompositeModel;
import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.IntentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.MoatFactory;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class EnVivoScheduleController extends ModelViewController {
    /**
     * Null or empty urls fall back to the default schedule URLs; otherwise the list is cast to
     * ArrayList because Bundle.putStringArrayList takes one. Building the fragment through
     * Fragment.instantiate with the URL bundle lets Android recreate it later with the same
     * arguments, and ad updating is inhibited for it before it is returned.
     */
    public static EnVivoScheduleController create(Context ctxt, List<String> urls)
    {
        Bundle bund = new Bundle();
        ArrayList<String> translated_urls = null;

        if(urls == null || urls.size() == 0)
        {
            translated_urls = TelemundoSportsUtils.getDefaultEnVivoScheduleUrls();
        } else {
            translated_urls = (ArrayList<String>) urls;
        }

        bund.putStringArrayList(URLS_KEY, translated_urls);
        Fragment frag = Fragment.instantiate(ctxt, EnVivoScheduleController.class.getName(),
                bund);

        TelemundoUtils.inhibitAdUpdate(frag, true);

        return (EnVivoScheduleController)frag;
    }

    /**
     * Argument key shared by create, which stores the URL list, and getUrls, which reads it back.
     */
    private static final String URLS_KEY = "schedule_urls";
    /**
     * Each row map holds exactly one of these three keys, and cellTypeForItem, the cell creator
     * and the click handler all decide the row kind by which key is present.
     */
    private static final String HEADER_CELL_KEY = "header";
    private static final String EVENT_CELL_KEY = "event";
    private static final String AD_CELL_KEY = "ad";
    /**
     * Follows only the most recently loaded ad: each onAdLoaded stops the previous tracker before
     * replacing it, and onDestroy stops the last one.
     */
    public WebAdTracker tracker;

    /**
     * Receives every ad view handed to an ad row so onDestroy can destroy it; it grows by one each
     * time the cell creator builds an ad row.
     */
    private final List<PublisherAdView> adViews = new ArrayList<PublisherAdView>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(tracker != null)
        {
            tracker.stopTracking();
        }
        for(PublisherAdView createdAdView : adViews)
        {
            createdAdView.destroy();
        }
        adViews.clear();
    }

    @Override
    public View createModelView(Model model)
    {
        ViewGroup view = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_refreshable_container_view, (ViewGroup)getView(), false);
        SwipeRefreshLayout refreshContainer = (SwipeRefreshLayout)view.findViewById(R.id.refresh_swipe_container);

        // Every child JsonModel is flattened into a sorted set of future events, which is then
        // split into per-day lists keyed by a yyyyMMdd string. Each day's list keeps the set's
        // start-time order because events are appended in iteration order.
        Map<String, List<EnVivoEvent>> eventsByDay = getEventsSortedByDay(getSortedEventsList(((CompositeModel)model).getModels()));

        List<String> sortedKeys = new ArrayList<String>(eventsByDay.keySet());

        // The day keys come from a HashMap and are unordered. Comparing them as integers gives
        // calendar order because yyyyMMdd puts year before month before day, and eight-digit
        // values keep the subtraction far from int overflow.
        Collections.sort(sortedKeys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.parseInt(lhs) - Integer.parseInt(rhs);
            }
        });

        List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();

        for(String dayString : sortedKeys)
        {
            // The key was formatted in the device's default time zone, so parsing it back gives
            // local midnight of that day, which toFormat renders as a weekday, month and
            // day-of-month header.
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat toFormat = new SimpleDateFormat("EEEE MMMM d");

            Date date = new Date();
            // If a key cannot be parsed, the header shows the current date instead of being
            // skipped, and that day's events still follow it.
            try
            {
                date = fromFormat.parse(dayString);
            }
            catch(ParseException e)
            {
                Log.e(EnVivoScheduleController.class.getSimpleName(), "Unable to parse day string: " + dayString);
            }

            // Each day contributes one header row, its event rows and one trailing ad row, so a
            // non-empty list always ends with an ad row.
            listItems.add(getHeader(toFormat.format(date)));

            for(EnVivoEvent event : eventsByDay.get(dayString))
            {
                listItems.add(getEvent(event));
            }

            listItems.add(getAd());
        }

        // Read once here and captured by the cell creator, so every ad row in this view requests
        // the same ad key and id.
        final String adKey = TelemundoUtils.getFragmentAdKey(this);
        final String adId = TelemundoUtils.getFragmentAdId(this);

        // The cell creator ignores convertView and inflates a new cell on every call. The three
        // branches below must stay in step with the type numbers returned by cellTypeForItem.
        ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), listItems,
                new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>()
                {
                    @Override
                    public View create(ViewGroup parent, View convertView, Map<String, ?> item)
                    {
                        ViewGroup cell = null;

                        if(item.containsKey(HEADER_CELL_KEY))
                        {
                            cell = (ViewGroup) LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.telemundo_envivo_schedule_header, parent, false);
                            ViewUtils.setText(cell, R.id.envivo_header_title, (String) item.get(HEADER_CELL_KEY));
                        }
                        else if(item.containsKey(AD_CELL_KEY))
                        {
                            // An ad row starts as an empty container; the ad view is only added to
                            // it inside the callback that createAdView invokes.
                            cell = (ViewGroup) LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.telemundo_ad_cell_view, parent, false);

                            final ViewGroup group = cell;

                            TelemundoAdUtils.OnAdViewCreated callback = new TelemundoAdUtils.OnAdViewCreated() {
                                @Override
                                public void onAdViewCreated(final PublisherAdView adView, PublisherAdRequest adRequest) {
                                    // The ad view is recorded before loading, so onDestroy
                                    // destroys it whether or not the ad ever loads.
                                    adViews.add(adView);
                                    adView.loadAd(adRequest);
                                    group.addView(adView);
                                    adView.setAdListener(new AdListener() {
                                                             @Override
                                                             public void onAdLoaded() {
                                                                 super.onAdLoaded();
                                                                 if(tracker!= null)
                                                                 {
                                                                     tracker.stopTracking();
                                                                 }
                                                                 tracker = MoatFactory.create().createWebAdTracker(adView);
                                                                 tracker.startTracking();
                                                             }
                                                         }
                                    );
                                }
                            };

                            TelemundoAdUtils.createAdView(parent.getContext(),
                                    adKey,
                                    adId,
                                    TelemundoAdUtils.createBannerAdSizes(parent.getContext()),
                                    callback,
                                    TelemundoUtils.getCustomAdParameters(EnVivoScheduleController.this));
                        }
                        else
                        {
                            // Any map without a header or ad key is treated as an event row, which
                            // matches the fallback type 2 in cellTypeForItem.
                            EnVivoEvent event = (EnVivoEvent) item.get(EVENT_CELL_KEY);
                            cell = (ViewGroup) LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.telemundo_envivo_event_cell, parent, false);
                            ViewUtils.setImageUrl(cell, R.id.envivo_cell_image, event.getEventImageUrl());
                            ViewUtils.setImageUrl(cell, R.id.envivo_cell_network_image, event.getNetworkImageUrl());
                            ViewUtils.setText(cell, R.id.envivo_cell_show_title, event.getShowTitle());
                            ViewUtils.setText(cell, R.id.envivo_cell_title, event.getTitle());

                            // dateFromEvent parsed the start time as UTC, but this formatter uses
                            // the device's default zone and prints the zone abbreviation. The
                            // instant is the same; only its rendering is local.
                            SimpleDateFormat format = new SimpleDateFormat("EEE, M/d '-' h:mm a z");
                            ViewUtils.setText(cell, R.id.envivo_cell_date, format.format(event.getStartDate()));

                            // Because the cell is freshly inflated, the banner is set explicitly
                            // in both directions rather than relying on the layout's default
                            // visibility.
                            cell.findViewById(R.id.envivo_livestream_banner).setVisibility(event.isLive() ? View.VISIBLE : View.GONE);
                        }

                        return cell;
                    }

                    @Override
                    public int cellTypeForItem(Map<String, ?> item)
                    {
                        // Header rows are type 0, ad rows type 1 and event rows type 2, one view
                        // type for each row kind.
                        return item.containsKey(HEADER_CELL_KEY) ? 0 : item.containsKey(AD_CELL_KEY) ? 1 : 2;
                    }
                },
                new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>()
                {
                    @Override
                    public void onItemClick(Context ctxt, Map<String, ?> item)
                    {
                        // Headers and ad rows ignore taps. The event itself is never read, so
                        // every event row opens the same app.
                        if(item.containsKey(EVENT_CELL_KEY))
                        {
                            final String ENVIVO_APP_KEY = "envivo";

                            // The live-stream app's entry is looked up in configuration on each
                            // tap, with appUrl and installUrl defaulting to empty strings.
                            Map appMap = (Map) JPath.getObjectAt(ConfigGetters.getApplications(), ENVIVO_APP_KEY);
                            final String appUrl = TelemundoUtils.getPlatformedStringAt(appMap, "appUrl", "");
                            final String installUrl = TelemundoUtils.getPlatformedStringAt(appMap, "installUrl", "");

                            // When no intent comes back for appUrl, the user is asked instead
                            // whether to open installUrl; answering no only dismisses the dialog.
                            Intent intent = IntentUtils.intentForAppWithPackageName(getActivity(), appUrl);
                            if (intent != null)
                            {
                                getActivity().startActivity(intent);
                            }
                            else
                            {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.envivo_alert_title))
                                        .setMessage(getString(R.string.envivo_alert_message))
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                IntentUtils.launchWithUrl(getActivity(), installUrl);
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                });

        listView.setDivider(null);
        refreshContainer.addView(listView);

        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                reloadModel(false);
            }
        });

        view.setBackgroundColor(getResources().getColor(R.color.offwhite_background));

        return view;
    }

    /**
     * Buckets events by their start day, formatted as yyyyMMdd in the device's default time zone
     * rather than UTC. For example, an event at 01:00 UTC on a device at UTC-5 starts at 20:00
     * local time and lands on the previous day. Order inside each bucket follows the input set;
     * the returned map has no order of its own.
     */
    private Map<String, List<EnVivoEvent>> getEventsSortedByDay(Set<EnVivoEvent> events)
    {
        Map<String, List<EnVivoEvent>> mapping = new HashMap<String, List<EnVivoEvent>>();

        for(EnVivoEvent event : events)
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            String dayString = format.format(event.getStartDate());

            if(mapping.containsKey(dayString))
            {
                mapping.get(dayString).add(event);
            }
            else
            {
                List<EnVivoEvent> eventList = new ArrayList<EnVivoEvent>();
                eventList.add(event);

                mapping.put(dayString, eventList);
            }
        }

        return mapping;
    }

    /**
     * Reads each child model's object as a list of event maps. An event is kept only if it starts
     * strictly after the moment this method began, so events already under way are left out even
     * when marked live. The TreeSet orders the kept events by EnVivoEvent.compareTo.
     */
    private Set<EnVivoEvent> getSortedEventsList(List<Model> eventModels)
    {
        TreeSet<EnVivoEvent> events = new TreeSet<EnVivoEvent>();
        Date currentDate = new Date();

        for(Model model : eventModels)
        {
            List<Map<String, ?>> currentEventInfos = (List<Map<String, ?>>)((JsonModel)model).getObject();

            for(Map<String, ?> eventInfo : currentEventInfos)
            {
                EnVivoEvent event = new EnVivoEvent(eventInfo);

                if(event.getStartDate().after(currentDate))
                {
                    events.add(event);
                }
            }
        }

        return events;
    }

    /**
     * Each row builder returns a one-entry map whose key marks the row kind; the ad row's value
     * only fills the entry.
     */
    private Map<String, ?> getHeader(String title)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put(HEADER_CELL_KEY, title);

        return map;
    }

    private Map<String, ?> getEvent(EnVivoEvent event)
    {
        Map<String, EnVivoEvent> map = new HashMap<String, EnVivoEvent>();
        map.put(EVENT_CELL_KEY, event);

        return map;
    }

    private Map<String, ?> getAd()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put(AD_CELL_KEY, AD_CELL_KEY);

        return map;
    }

    /**
     * When the fragment came from create, this list is never empty, because create substitutes the
     * default URLs.
     */
    private List<String> getUrls()
    {
        return getArguments().getStringArrayList(URLS_KEY);
    }

    @Override
    public View createLoadingView()
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
    }

    @Override
    public View createErrorView()
    {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
    }

    @Override
    public Model createModel()
    {
        // The URLs are read once and captured by the generator. It builds one JsonModel for each
        // valid index and returns null for any index outside the list.
        final List<String> urls = getUrls();

        CompositeModel model = new CompositeModel();
        model.setModelGenerator(new CompositeModel.ModelGenerator()
        {
            @Override
            public Model getNextModel(CompositeModel compositeModel, int idx)
            {
                JsonModel model = null;

                if(idx >= 0 && idx < urls.size())
                {
                    model = new JsonModel();
                    model.setJsonUrl(urls.get(idx), false);
                }

                return model;
            }

            // Nothing is saved or restored here, because the URLs live in the fragment arguments
            // rather than in the generator.
            @Override
            public Bundle bundle()
            {
                return null;
            }

            @Override
            public void debundle(Bundle bundle)
            {
            }
        }, true);

        return model;
    }

    /**
     * One schedule entry built from its JSON map. Missing fields become empty strings, showTitle
     * comes from the league field, and the image codes are turned into URLs by
     * TelemundoSportsUtils. Equality and sorting are decided by pid and start date.
     */
    private class EnVivoEvent implements Comparable
    {
        private String title;
        private String showTitle;
        private String eventImageUrl;
        private String networkImageUrl;
        private String pid;
        private Date startDate;
        private boolean isLive;

        public EnVivoEvent(Map<String, ?> eventInfo)
        {
            title = JPath.<String>getStringAt(eventInfo, "title", "");
            showTitle = JPath.<String>getStringAt(eventInfo, "league", "");
            eventImageUrl = TelemundoSportsUtils.getEnvivoUrlForImageId(JPath.<String>getStringAt(eventInfo, "image", ""));
            networkImageUrl = TelemundoSportsUtils.getNetworkImageUrlForEnvivoCode(JPath.<String>getStringAt(eventInfo, "displayLogo", ""));
            startDate = dateFromEvent(eventInfo);

            // The status may be given as a string or an integer; 3 marks a live event
            String status_str = JPath.<String>getStringAt(eventInfo, "status", "1");
            int status_int = JPath.<Integer>getIntAt(eventInfo, "status", Integer.parseInt(status_str));
            isLive = (status_int == 3);
            pid = JPath.<String>getStringAt(eventInfo, "pid", "");
        }

        private Date dateFromEvent(Map<String, ?> eventInfo)
        {
            // The start field is read as yyyyMMdd-HHmm in UTC, so a value ending in -1930 means
            // 19:30 UTC whatever the device zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmm");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = JPath.<String>getStringAt(eventInfo, "start", "");
            Date date = null;
            try
            {
                date = format.parse(dateString);
            }
            catch(ParseException e)
            {
                Log.e(EnVivoScheduleController.class.getSimpleName(), "Error parsing date string for event: " + dateString);
                // getSortedEventsList took its reference time before any event was built, so an
                // event given this fallback time usually passes its future-only filter and is
                // listed under today.
                date = new Date();
            }

            return date;
        }

        public String getTitle()
        {
            return title;
        }

        public String getShowTitle()
        {
            return showTitle;
        }

        public String getEventImageUrl()
        {
            return eventImageUrl;
        }

        public String getNetworkImageUrl()
        {
            return networkImageUrl;
        }

        public Date getStartDate()
        {
            return startDate;
        }

        public boolean isLive()
        {
            return isLive;
        }

        public String getPid()
        {
            return pid;
        }

        @Override
        public boolean equals(Object object)
        {
            boolean equal = false;

            // Two events are equal when their pids match; for an argument of another class, only
            // identity counts.
            if(object.getClass() == EnVivoEvent.class)
            {
                equal = getPid().equals(((EnVivoEvent)object).getPid());
            }
            else
            {
                equal = this == object;
            }

            return equal;
        }

        @Override
        public int compareTo(Object another)
        {
            int compare = 0;
            if(another.getClass() == EnVivoEvent.class)
            {
                if(!this.equals(another))
                {
                    compare = getStartDate().compareTo(((EnVivoEvent)another).getStartDate());
                    if(compare == 0)
                    {
                        // Distinct events with the same start time are both kept in the sorted set, ordered by pid
                        compare = getPid().compareTo(((EnVivoEvent)another).getPid());
                    }
                }
            }

            return compare;
        }
    }
}
