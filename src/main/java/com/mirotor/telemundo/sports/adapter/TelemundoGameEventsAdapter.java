/*
 * Lists the events of one game, such as goals, shots, cards and substitutions, with an ad row
 * placed after every four events. The adapter registers itself as the load listener. When loading
 * finishes, it builds a map from team alias to team id and a sorted event list, then forwards the
 * callback to any external listener. getCount and getItem map list positions onto that event list
 * around the ad slots. getView dispatches each event by its type to a builder that fills a shared
 * cell layout through populateEventCell.
 */
package com.mirotor.telemundo.sports.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.loadedjsonresource.RemoteJsonAdapter;
import com.android.loadedresource.LoadedResource;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.MoatFactory;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TelemundoGameEventsAdapter extends RemoteJsonAdapter implements LoadedResource.Listener {
    /**
     * Receives the load callbacks passed on by this adapter, since the inherited listener slot is
     * kept pointing at this object.
     */
    protected LoadedResource.Listener externalListener;
    /**
     * Stays null until the first load finishes. It is filled before events is set, so any row that
     * reaches getTeamIdForAlias finds it built.
     */
    protected Map<String, Integer> aliasToIdMap;
    protected List<Map<?, ?>> events;
    /**
     * Holds the tracker of the most recently loaded ad only; each newly loaded ad stops it and
     * replaces it.
     */
    public WebAdTracker tracker;
    private String adKey, adId;
    /**
     * Ads take every fifth position, so each ad slot follows four events.
     */
    private final int itemsPerAd = 5;

    public TelemundoGameEventsAdapter(String adKey, String adId) {
        this.adKey = adKey;
        this.adId = adId;
        // Routes load callbacks here first, so the alias map and event list are built before the
        // caller hears about them.
        listener = this;
    }

    /**
     * For RemoteJsonResourceParceler, which keeps only the class and the URL: the ad rows of a
     * restored adapter have no ad key or id.
     */
    public TelemundoGameEventsAdapter() {
        this(null, null);
    }

    @Override
    public void setListener(LoadedResource.Listener listen) {
        // Overridden so a caller's listener does not replace this adapter in the inherited slot.
        externalListener = listen;
    }

    @Override
    public int getCount() {
        // Adds one ad row after every four events. For example, 10 events give 12 rows, with ads
        // at positions 4 and 9.
        return events == null ? 0 : events.size() + (events.size() /(itemsPerAd - 1));
    }

    @Override
    public Object getItem(int position) {
        // Positions 4, 9, 14 and so on return the "AD" marker. Other positions skip the ads before
        // them: position 6 gives event 6 - 1 = 5, and position 11 gives event 11 - 2 = 9.
        return events == null ? null : (position%itemsPerAd == itemsPerAd-1? "AD": events.get(position-(position/itemsPerAd)));
    }

    @Override
    public View getView(int position, View cell, ViewGroup parent) {
        // A recycled row is not reused, so any ad view it holds is destroyed here.
        TelemundoAdUtils.destroyAdViews(cell);
        View view= LayoutInflater.from(parent.getContext()).
                inflate(R.layout.telemundo_gamecast_event_cell_view, parent, false);
        // The only String item is the ad marker; events are maps.
        if((getItem(position) != null) && (getItem(position).getClass() == String.class)){
            view= LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.telemundo_ad_cell_view, parent, false);
            final View adViewCell=view;
            // A restored adapter passes null for both the ad key and the ad id.
            TelemundoAdUtils.createAdView(parent.getContext(), adKey, adId, TelemundoAdUtils.createBannerAdSizes(parent.getContext()), new TelemundoAdUtils.OnAdViewCreated() {
                @Override
                public void onAdViewCreated(PublisherAdView adView, PublisherAdRequest adRequest) {
                    adView.loadAd(adRequest);
                    ((ViewGroup)adViewCell).addView(adView);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Stops the earlier ad's tracking before this ad starts its own.
                            if (tracker != null)
                                tracker.stopTracking();
                            tracker = MoatFactory.create().createWebAdTracker(adView);
                            tracker.startTracking();
                        }
                    });
                }
            }, null);
        }else {
            // Reached for event rows; a null item is only logged, and the row stays as inflated.
            Map<String, ?> event = (Map<String, ?>) getItem(position);
            if (event != null)
                populateCellWithEvent(view, event);
            else
                Log.d(getClass().getSimpleName(), "event is null for position " + position);
        }

        return view;
    }

    @Override
    public void adapterWillStartLoading(LoadedResource adapter) {
        if(externalListener != null)
            externalListener.adapterWillStartLoading(adapter);
    }

    @Override
    public void adapterDidFinishLoading(LoadedResource adapter) {
        // A new map on each load drops aliases from an earlier response.
        aliasToIdMap = new HashMap<>();
        addMappingForTeam("home/team");
        addMappingForTeam("visiting/team");

        // The events come from these five lists of the resource, merged and ordered by
        // TelemundoSportsUtils.
        events = TelemundoSportsUtils.sortEvents(getResource(), new String[]{"goals", "shots", "yellow_cards", "red_cards", "substitutions"});

        // Forwarded last, so a listener that refreshes the list sees the new events.
        if(externalListener != null)
            externalListener.adapterDidFinishLoading(adapter);
    }

    @Override
    public void adapterLoadFailed(LoadedResource adapter) {
        if(externalListener != null)
            externalListener.adapterLoadFailed(adapter);
    }

    private void populateCellWithEvent(View cell, Map<String, ?> event){

        // A missing type becomes an empty string and falls through to the unknown-event branch.
        String eventType = JPath.getStringAt(event, "type", "").toLowerCase(Locale.US);
        // An alias that is missing or unmapped gives -1.
        int teamId = getTeamIdForAlias(JPath.getStringAt(event, "team_alias", null));

        if("goal".equals(eventType))
            populateCellWithGoalEvent(cell, event, teamId);
        else if("shot".equals(eventType))
            populateCellWithShotEvent(cell, event, teamId);
        else if("yellow-card".equals(eventType))
            populateCellWithYellowCardEvent(cell, event, teamId);
        else if("red-card".equals(eventType))
            populateCellWithRedCardEvent(cell, event, teamId);
        else if("substitution".equals(eventType))
            populateCellWithSubstitutionEvent(cell, event, teamId);
        else {
            Log.e("Gamecast", "unrecognized event type: " + eventType);
            populateCellWithUnknownEvent(cell, event, teamId);
        }

        // The clock text puts a quote before the minutes and adds the extra minutes only when they
        // are positive. For example, 45 and 2 give '45+2, and 45 and 0 give '45.
        int mins = JPath.getIntAt(event, "clock_time/minutes", 0);
        int adds = JPath.getIntAt(event, "clock_time/additional_minutes", 0);
        StringBuilder sb = new StringBuilder("'").append(String.valueOf(mins));
        if(adds > 0)
            sb.append("+").append(adds);
        ViewUtils.setText(cell, R.id.boxscore_time, sb.toString());
    }

    private void populateCellWithShotEvent(View cell, Map<String, ?> event, int teamId){
        Map<String, ?> showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(event, "team_id", ""));
        // Prefers the known name. Otherwise it joins the first and last names, with ??? for either
        // part that is missing, for example ??? Lopez.
        String playerName = JPath.getStringAt(event, "player/known_name", JPath.getStringAt(event, "player/full_first", "???") + " " + JPath.getStringAt(event, "player/full_last", "???"));

        populateEventCell(cell,
                R.drawable.boxscore_shot, //event_image_resource
                ShowtonGetters.getBadgeUrl(showton), //team_url
                cell.getResources().getString(R.string.gamecast_event_shot), //primary_text
                playerName, //secondary_text
                cell.getResources().getColor(R.color.gamecast_event_goal)); //type_indicator_color

        cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_shot);
    }

    private void populateCellWithGoalEvent(View cell, Map<String, ?> event, int teamId){

        Map<String, ?> showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(event, "team_id", ""));
        String playerName = JPath.getStringAt(event, "player/known_name", JPath.getStringAt(event, "player/full_first", "???") + " " + JPath.getStringAt(event, "player/full_last", "???"));
        // Appends the running score, home side first, with 0 for a missing side. For example: goal
        // label, then 2 - 1.
        String goalText = cell.getResources().getString(R.string.gamecast_event_goal) + " " + JPath.getIntAt(event, "score/home", 0) + " - " + JPath.getIntAt(event, "score/visiting", 0);

        populateEventCell(cell,
                R.drawable.boxscore_goal, //event_image_resource
                ShowtonGetters.getBadgeUrl(showton), //team_url
                goalText, //primary_text
                playerName, //secondary_text
                cell.getResources().getColor(R.color.gamecast_event_goal)); //type_indicator_color

        cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_goal);
    }

    private void populateCellWithRedCardEvent(View cell, Map<String, ?> event, int teamId){
        Map<String, ?> showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(event, "team_id", ""));
        // Names the expelled player, with the same known-name and ??? fallbacks as the shot and
        // goal rows.
        String playerName = JPath.getStringAt(event, "player_expelled/known_name", JPath.getStringAt(event, "player_expelled/full_first", "???") + " " + JPath.getStringAt(event, "player_expelled/full_last", "???"));

        populateEventCell(cell,
                R.drawable.boxscore_red_card, //event_image_resource
                ShowtonGetters.getBadgeUrl(showton), //team_url
                cell.getResources().getString(R.string.gamecast_event_redcard), //primary_text
                playerName, //secondary_text
                cell.getResources().getColor(R.color.gamecast_event_redcard)); //type_indicator_color

        cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_redcard);
    }

    private void populateCellWithYellowCardEvent(View cell, Map<String, ?> event, int teamId){
        Map<String, ?> showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(event, "team_id", ""));
        // Names the cautioned player, with the same fallbacks as the red-card row.
        String playerName = JPath.getStringAt(event, "player_cautioned/known_name", JPath.getStringAt(event, "player_cautioned/full_first", "???") + " " + JPath.getStringAt(event, "player_cautioned/full_last", "???"));

        populateEventCell(cell,
                R.drawable.boxscore_yellow_card, //event_image_resource
                ShowtonGetters.getBadgeUrl(showton), //team_url
                cell.getResources().getString(R.string.gamecast_event_yellowcard), //primary_text
                playerName, //secondary_text
                cell.getResources().getColor(R.color.gamecast_event_yellowcard)); //type_indicator_color

        cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_yellowcard);
    }

    private void populateCellWithSubstitutionEvent(View cell, Map<String, ?> event, int teamId){
        Map<String, ?> showton = ConfigGetters.getShowtonForTeamId(JPath.getStringAt(event, "team_id", ""));
        // Substitutions use the last name rather than the full name when no known name is present.
        String playerIn = JPath.getStringAt(event, "player_in/known_name", JPath.getStringAt(event, "player_in/last_name", "???"));
        String playerOut = JPath.getStringAt(event, "player_out/known_name", JPath.getStringAt(event, "player_out/last_name", "???"));
        // The text reads "<in> for <out>". The joining word is a literal and is not taken from
        // string resources.
        String playerText = playerIn + " for " + playerOut;

        populateEventCell(cell,
                R.drawable.boxscore_substitution, //event_image_resource
                ShowtonGetters.getBadgeUrl(showton), //team_url
                cell.getResources().getString(R.string.gamecast_event_substitution), //primary_text
                playerText, //secondary_text
                cell.getResources().getColor(R.color.gamecast_event_substitution)); //type_indicator_color

        cell.findViewById(R.id.boxscore_time).setBackgroundResource(R.drawable.event_circle_substitution);
    }

    /**
     * Sets only the type icon, to the loading drawable. Every cell is freshly inflated, so the
     * text and team badge keep their layout defaults.
     */
    private void populateCellWithUnknownEvent(View cell, Map<String, ?> event, int teamId){
        ImageView eventTypeImgView = (ImageView) cell.findViewById(R.id.boxscore_type_icon);
        if(eventTypeImgView != null)
            eventTypeImgView.setImageResource(R.drawable.telemundo_loading_75_75);
    }

    /**
     * The last argument is a color value already resolved by the callers, not a resource id.
     */
    private void populateEventCell(View cell,
                                   int eventResourceId,
                                   String iconUrl,
                                   String upperText,
                                   String lowerText,
                                   int colorResId) {

        ViewUtils.setText(cell, R.id.boxscore_upper_text, upperText);
        ViewUtils.setText(cell, R.id.boxscore_lower_text, lowerText);

        ImageView eventTypeImgView = (ImageView) cell.findViewById(R.id.boxscore_type_icon);
        // The type icon is left unchanged when the view is absent or the drawable id is 0.
        if(eventTypeImgView != null && eventResourceId != 0)
            eventTypeImgView.setImageResource(eventResourceId);

        // The team badge loads only when a URL exists, and it shows the loading drawable while the
        // image arrives.
        if(iconUrl != null)
            ViewUtils.setImageUrl(cell, R.id.boxscore_team_icon, R.drawable.telemundo_loading_75_75, iconUrl);

        cell.findViewById(R.id.boxscore_type_indicator).setBackgroundColor(colorResId);
    }

    /**
     * Maps one team's alias to its numeric team_id. If the team, its alias or its id is missing,
     * or the id is not numeric, the problem is logged and no entry is added, so lookups for that
     * alias return -1.
     */
    private void addMappingForTeam(String path) {
        Map<?, ?> team = JPath.getObjectAt((Map<?,?>)getResource(), path);
        if(team == null)
            Log.e("Gamecast", "Unable to get team for path \"" + path + "\"");
        else {
            String alias = JPath.getStringAt(team, "alias", null);
            String strId = JPath.getStringAt(team, "team_id", null);
            if(alias == null || strId == null)
                Log.e("Gamecast", "Either alias or team_id was null for team at path \"" + path + "\"");
            else {
                try {
                    int teamId = Integer.parseInt(strId);
                    aliasToIdMap.put(alias, teamId);
                } catch(NumberFormatException ex){
                    Log.e("Gamecast", "Error parsing team_id for team at path \"" + path + "\"");
                }
            }
        }
    }

    /**
     * Returns -1 for a null alias or one with no entry.
     */
    private int getTeamIdForAlias(String alias){
        Integer teamId = aliasToIdMap.get(alias);
        return teamId == null ? -1 : teamId.intValue();
    }

    /**
     * Returns dVal when there is no player. Otherwise it returns the player's full_last, with dVal
     * as the fallback.
     */
    private String getNameForPlayerWithDefault(Map<String, ?> player, String dVal) {
        return player == null ? dVal : JPath.getStringAt(player, "full_last", dVal);
    }
}
