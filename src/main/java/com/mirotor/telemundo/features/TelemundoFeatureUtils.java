/*
 * Turns feature maps from the app configuration, each tagged by a "type" string, into Android
 * fragments, and acts on features the user selects. TYPE_TO_CREATOR_MAPPING pairs each type with a
 * FragmentCreator. createControllerForFeature looks up that creator, builds the fragment and then
 * attaches the feature's custom ad parameters. handleFeature handles "application", "favorites"
 * and "photoGallery" itself and passes every other type through createControllerForFeature to an
 * OnController callback. Container creators call createControllerForFeature again for their
 * children and hand each level a shorter slash-separated deep-link path. The supported-type lists
 * come from the table keys and are used to filter feature lists before they are shown.
 */
package com.mirotor.telemundo.features;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.android.loadedjsonresource.RemoteJsonResourceParceler;
import com.android.tabcontroller.TelemundoTabViewController;
import com.android.tabcontroller.TelemundoTabViewController.TabItem;
import com.mirotor.android.cb.UgcUtils;
import com.mirotor.android.utils.IntentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.MapUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.article.TelemundoArticleViewController;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favoritegames.TelemundoMyFavoritesViewController;
import com.mirotor.telemundo.favorites.TelemundoSettingsController;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.olympics.TelemundoAthletesViewController;
import com.mirotor.telemundo.olympics.TelemundoDeltaTreWidgetViewController;
import com.mirotor.telemundo.photo.TelemundoImageGalleryUtils;
import com.mirotor.telemundo.playbuzz.TelemundoPlaybuzzViewController;
import com.mirotor.telemundo.schedule.TelemundoScheduleUtils;
import com.mirotor.telemundo.search.TelemundoAutoFilterFrameListVC;
import com.mirotor.telemundo.search.TelemundoInteractiveSearchViewController;
import com.mirotor.telemundo.search.TelemundoNormFrameListViewController;
import com.mirotor.telemundo.search.TelemundoNormFrameListViewController.DuplicateMode;
import com.mirotor.telemundo.show.TelemundoBadgedShowtonListViewController;
import com.mirotor.telemundo.show.TelemundoCategorizedLeaguesList;
import com.mirotor.telemundo.show.TelemundoShowsViewController;
import com.mirotor.telemundo.show.TelemundoSingleFeatureShowtonController;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.mirotor.telemundo.sports.EnVivoScheduleController;
import com.mirotor.telemundo.sports.StatsAdapterViewController;
import com.mirotor.telemundo.sports.StatsUrls;
import com.mirotor.telemundo.sports.TelemundoOptaWidgetViewController;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.mirotor.telemundo.sports.adapter.TelemundoAbstractTeamStatsAdapter;
import com.mirotor.telemundo.sports.adapter.TelemundoAwayTeamStatsAdapter;
import com.mirotor.telemundo.sports.adapter.TelemundoHomeTeamStatsAdapter;
import com.mirotor.telemundo.sports.adapter.TelemundoOverallTeamStatsAdapter;
import com.mirotor.telemundo.sports.home.DeportesHomeViewController;
import com.mirotor.telemundo.sports.leaguestandings.TelemundoLeagueStandingsUtils;
import com.mirotor.telemundo.sports.schedule.TelemundoSportsScheduleUtils;
import com.mirotor.telemundo.sports.scores.TelemundoDailyScoresViewController;
import com.mirotor.telemundo.sports.scores.TelemundoLeagueScoresViewController;
import com.mirotor.telemundo.sports.scores.TelemundoSimpleScoresController;
import com.mirotor.telemundo.twitter.TelemundoTwitterUtils;
import com.mirotor.telemundo.twitter.TelemundoTwitterViewController;
import com.mirotor.telemundo.utils.TelemundoControllerListViewController;
import com.mirotor.telemundo.utils.TelemundoControllerListViewController.ListItem;
import com.mirotor.telemundo.video.TelemundoVideoViewController;
import com.mirotor.telemundo.web.TelemundoLinkFrameViewController;
import com.mirotor.telemundo.web.TelemundoWebViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TelemundoFeatureUtils
{
    /**
     * Tag for debug logging. Only the game-schedule creator uses it; the team-stats creator logs
     * under its own class name instead.
     */
    private static final String LOG_TAG = TelemundoFeatureUtils.class.getSimpleName();


    /**
     * Receives the feature map and the fragment built for it from handleFeature. It is called only
     * after a controller was actually created, so this path never delivers a null fragment.
     */
    public interface OnController
    {
        public void onController( Map<String, ?> feature, Fragment controller );
    }


    /**
     * Lets the caller intercept an "application" feature before the launch dialog appears.
     * handleFeature shows the dialog only when this returns true, and a null callback counts as
     * true.
     */
    public interface OnApplication
    {
        public Boolean onApplication( Map<String, ?> feature );
    }


    /**
     * Receives "favorites" features. handleFeature does nothing else for that type, so without a
     * callback the selection has no effect.
     */
    public interface OnFavorite
    {
        public void onFavorite( Map<String, ?> feature );
    }


    /**
     * Builds a new mutable list with every key of the type table plus the two types that
     * handleFeature dispatches without a creator. Each call returns a fresh ArrayList, so
     * getSupportedMenuFeatureTypes can append to it without touching the table.
     */
    public static List<String> getSupportedFeatureTypes()
    {
        ArrayList<String> supportedTypes = new ArrayList<String>( TYPE_TO_CREATOR_MAPPING.keySet() );
        // Neither type has an entry in the table, so they are added by hand; otherwise the
        // selection filters would drop them.
        supportedTypes.add( "application" ); // special case
        supportedTypes.add( "favorites" ); // special case
        return supportedTypes;
    }


    /**
     * Extends the feature types with entries meant only for menus, such as headers, titles and
     * submenus. "tabbed" is already a table key, so it appears twice in the list. The list is only
     * checked with contains(), where the duplicate has no effect.
     */
    public static List<String> getSupportedMenuFeatureTypes()
    {
        List<String> supportedFeatureTypes = getSupportedFeatureTypes();
        supportedFeatureTypes.add( "tabbed" );
        supportedFeatureTypes.add( "menu_header" );
        supportedFeatureTypes.add( "menu_title" );
        supportedFeatureTypes.add( "submenu" );
        supportedFeatureTypes.add( "league_submenu" );
        supportedFeatureTypes.add( "shows_submenu" );
        return supportedFeatureTypes;
    }


    /**
     * Keeps features whose "type" is allowed in a menu, including header, title and submenu
     * entries, in their input order.
     */
    public static List<Map<String, ?>> selectSupportedMenuFeatures( List<Map<String, ?>> features )
    {
        return selectFeaturesUsingSupportedFeatureTypes( features, getSupportedMenuFeatureTypes() );
    }


    /**
     * Keeps features that handleFeature or a creator can act on and drops menu-only entries.
     * DropDownFragmentCreator uses it for its children.
     */
    public static List<Map<String, ?>> selectSupportedFeatures( List<Map<String, ?>> features )
    {
        return selectFeaturesUsingSupportedFeatureTypes( features, getSupportedFeatureTypes() );
    }


    /**
     * Filters by an exact, case-sensitive match of each feature's "type" against the given list
     * and keeps the input order. A feature without "type" is read with an empty-string fallback,
     * which is in neither list, so the feature is dropped. A new list is returned and the input
     * stays as it was.
     */
    private static List<Map<String, ?>> selectFeaturesUsingSupportedFeatureTypes( List<Map<String, ?>> features, List<String> supportedTypes )
    {
        ArrayList<Map<String, ?>> supportedFeatures = new ArrayList<Map<String, ?>>();

        for( Map<String, ?> feature : features )
        {
            String featureType = JPath.getStringAt( feature, "type", "" );

            if( supportedTypes.contains( featureType ) )
            {
                supportedFeatures.add( feature );
            }
        }

        return supportedFeatures;
    }


    /**
     * Looks up the creator for the feature's "type" and lets it build the fragment, then attaches
     * the feature's "customAdParams", with an empty map as the fallback. A type without a creator
     * gives null; this includes "application", "favorites", "photoGallery" and "showton_home". A
     * creator that returns null also gives null. featureKey is the remaining deep-link path, which
     * container creators split further for their children.
     */
    public static Fragment createControllerForFeature( Context ctxt, Map<String, ?> feature, String analyticsSection,
            String analyticsSubsection, String adKey, String featureKey )
    {
        Fragment controller = null;
        String type = JPath.getStringAt( feature, "type", null );
        FragmentCreator creator = TYPE_TO_CREATOR_MAPPING.get( type );

        if( creator != null )
        {
            controller = creator.create( ctxt, feature, analyticsSection, analyticsSubsection, adKey, featureKey);
            Map<String, String> customAdParams = JPath.getObjectAt(feature, "customAdParams", new HashMap<String, String>());
            // addCustomAdParams returns the fragment to use, so its result replaces controller.
            controller = TelemundoUtils.addCustomAdParams(controller, customAdParams);
        }

        return controller;
    }


    /**
     * Acts on a feature the user selected. "application" shows a launch dialog, "favorites" goes
     * to OnFavorite, and "photoGallery" opens a gallery view; none of these builds a fragment
     * here. Every other type is built through createControllerForFeature, using the feature's own
     * "deeplink" as the path, and the result goes to OnController. The "type" is read with a null
     * fallback and then compared with equals, so every feature passed in must carry a "type".
     */
    public static void handleFeature( final Context ctxt, Map<String, ?> feature, String analyticsSection,
            String analyticsSubsection, String adKey, OnController onController, OnApplication onApplication,
            OnFavorite onFavorite )
    {
        String type = JPath.getStringAt( feature, "type", null );

        if( type.equals( "application" ) )
        {
            // A null callback counts as handled, so the dialog appears by default; a callback that
            // returns false suppresses it.
            Boolean handled = onApplication != null ? onApplication.onApplication( feature ) : true;

            if( handled )
            {
                // The feature's "appName" selects an entry from the configured applications.
                // Values set on the feature win: each lookup of "appUrl", "installUrl" and
                // "displayName" uses the application entry only as the fallback.
                Map<String, ?> applications = ConfigGetters.getApplications();
                Map<String, ?> application = JPath.getObjectAt( applications, JPath.getStringAt( feature, "appName", "" ), null );
                // This value and installUrl are final because the click listener below captures
                // them; ctxt is final for the same reason.
                final String appPackageName = TelemundoUtils.getPlatformedStringAt(feature, "appUrl", TelemundoUtils.getPlatformedStringAt( application, "appUrl", "" ));
                final String installUrl = TelemundoUtils.getPlatformedStringAt(feature, "installUrl", TelemundoUtils.getPlatformedStringAt( application, "installUrl", "" ));
                // The localized launch text holds an "[APP_NAME]" placeholder, which is replaced
                // with the chosen display name.
                CharSequence message = ctxt.getString( R.string.application_launch_text ).replace("[APP_NAME]",  TelemundoUtils.getLocalizedStringAt(feature, "displayName", TelemundoUtils.getLocalizedStringAt(application, "displayName", "")));
                AlertDialog.Builder builder = new AlertDialog.Builder( ctxt );
                builder.setMessage( message );
                builder.setPositiveButton( R.string.application_launch_go, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // First tries to open the installed app by its package name. The install
                        // URL is used only when that launch reports failure.
                        if( !IntentUtils.launchWithPackageName( ctxt, appPackageName ) )
                        {
                            if( IntentUtils.launchWithUrl( ctxt, installUrl ) )
                            {
                                // Launched market app, or browser to install page
                            }
                        }
                    }
                } );
                // With a null listener, the negative button just dismisses the dialog.
                builder.setNegativeButton( R.string.favorites_cancel, null );
                builder.show();
            }
        }
        else if( type.equals( "favorites" ) )
        {
            if( onFavorite != null )
            {
                onFavorite.onFavorite( feature );
            }
        }
        else if ( type.equals( "photoGallery" ) )
        {
            // Both the frame id and the parent feed id are required; if either is missing, the
            // selection does nothing. The feed id is turned into a feed URL. The feature's
            // "adKey", falling back to "photos", is passed together with the caller's adKey.
            String frameId = JPath.getStringAt(feature, "frameId", null);
            String feedId = JPath.getStringAt(feature, "parentFeedId", null);
            if ( feedId != null && frameId != null )
            {
                TelemundoImageGalleryUtils.launchPhotoGalleryView(ctxt, NormUtils.getUrlForFeed(feedId), frameId, JPath.getStringAt(feature, "adKey", "photos"), adKey);
            }

        }
        else if(onController != null)
        {
            // Without an OnController no fragment is built. The feature's "deeplink" becomes the
            // path that container creators split further. A null result, for example from an
            // unknown type, is not forwarded.
            Fragment controller = createControllerForFeature( ctxt, feature, analyticsSection, analyticsSubsection,
                    adKey, JPath.getStringAt(feature, "deeplink", null) );

            if(controller != null)
            {
                onController.onController( feature, controller );
            }
        }
    }


    /**
     * Returns the first segment of a slash-separated deep-link path. "news/sports/live" gives
     * "news", "news" gives "news", "/x" gives the empty string, and null stays null.
     */
    public static String currentKeyFromPath( String path )
    {
        if( path != null && path.contains( "/" ) )
        {
            path = path.substring( 0, path.indexOf( "/" ) );
        }

        return path;
    }


    /**
     * Returns everything after the first slash, so "news/sports/live" gives "sports/live". A path
     * without a slash comes back whole, which makes "news" both its own current key and its own
     * remainder. A path whose only slash is its last character, such as "news/", is also returned
     * unchanged. null stays null.
     */
    public static String remainderFromPath( String path )
    {
        if( path != null && path.contains( "/" ) )
        {
            int index = path.indexOf( "/" );

            // Holds back the substring when the slash ends the string, so the result is never
            // empty for a non-empty path.
            if( index != path.length() - 1 )
            {
                path = path.substring( path.indexOf( "/" ) + 1 );
            }
        }

        return path;
    }


    /**
     * Builds a list controller with one feed per tag, preceded by a combined entry. Each entry
     * gets its own feed controller whose URL appends a "tags" parameter to baseUrl. All entries
     * get the same ad and analytics parameters, and each also gets the custom ad parameters
     * configured for its tag. The list opens on index 0, which is the combined entry.
     */
    public static Fragment createControllerForShowsFilteredBySection( Context ctxt, List<String> keys, String baseUrl, DuplicateMode duplicateMode, List<String> deeplinkFeeds, boolean addLivestreams, String analyticsSection, String analyticsSubsection, String adKey, String adId )
    {
        // Copies keys so that prepending "ALL" leaves the caller's list untouched; the unmodified
        // keys are joined later to build the combined URL.
        List<String> tags = new ArrayList<String>( keys);
        tags.add( 0, "ALL" );
        String customSeparator = null;
        List<ListItem> listEntries = new ArrayList<ListItem>();

        for(String key : tags)
        {
            String title;

            // The comparison ignores case, so a key spelled "all" in any case is also treated as
            // the combined entry and gets the generic title and the full tag list.
            if(key.equalsIgnoreCase( "ALL" ))
            {
                title = ctxt.getResources().getString( R.string.all_generic );
            }
            else
            {
                title = getTitleForTag( key );
            }

            String url;
            if (key.equalsIgnoreCase("ALL"))
            {
                // baseUrl must already contain a query string, because the tags are appended with
                // "&". For example, base "feed?limit=20" with keys [a, b] gives
                // "feed?limit=20&tags=a,b" for the combined entry and "feed?limit=20&tags=a" for
                // tag a.
                url = String.format("%s&tags=%s", baseUrl, StringUtils.join(keys, ","));
            }
            else
            {
                url = String.format("%s&tags=%s", baseUrl, key);
            }

            // customSeparator is null for every entry; the other settings come straight from the
            // caller.
            Fragment feedController = TelemundoNormFrameListViewController.create( ctxt,  url, duplicateMode, customSeparator, addLivestreams, deeplinkFeeds);

            TelemundoUtils.addAdParams(feedController, adKey, adId);
            TelemundoUtils.addAnalyticsParams(feedController, analyticsSection, analyticsSubsection, null);

            // A tag with neither a showton nor a search-only entry gets null custom ad parameters
            // here.
            Map<String, String> customAdParams = getCustomAdParamsForTag(key);
            TelemundoUtils.addCustomAdParams(feedController, customAdParams);

            listEntries.add( new ListItem( title, feedController ) );
        }

        return TelemundoControllerListViewController.create( ctxt, listEntries, 0 );
    }


    /**
     * Looks up the custom ad parameters for a tag. The showton entry is tried first, then the
     * search-only tag entry. Returns an empty map when the matching entry has no "customAdParams",
     * and null when neither entry exists.
     */
    private static Map<String, String> getCustomAdParamsForTag(String tag)
    {
        Map<String ,?> showton = ConfigGetters.getShowtonForKey( tag );
        Map<String, String> customAdParams = null;

        if( showton != null )
        {
            customAdParams = JPath.getObjectAt(showton, "customAdParams", new HashMap<String, String>());
        }
        else
        {
            Map<String, ?> entry = ConfigGetters.getSearchOnlyEntryForTag( tag );

            if( entry != null )
            {
                customAdParams = JPath.getObjectAt(entry, "customAdParams", new HashMap<String, String>());
            }
        }
        return customAdParams;

    }

    /**
     * Chooses a display title in three steps: the showton's title, then the configured search-only
     * tag name, then the tag itself with its first character upper-cased. For example, an
     * unconfigured tag "futbol" becomes "Futbol". The commons-lang capitalize call leaves the rest
     * of the string unchanged.
     */
    private static String getTitleForTag( String tag )
    {
        String title;
        Map<String, ?> showton = ConfigGetters.getShowtonForKey( tag );

        if( showton != null )
        {
            title = ShowtonGetters.getTitle( showton );
        }
        else
        {
            title = ConfigGetters.getSearchOnlyTagName( tag );

            if( title == null)
            {
                title = StringUtils.capitalize( tag );
            }
        }

        return title;
    }


    /**
     * Builds a feed list from the feature's "feedId" that rejects duplicate items and uses the
     * localized default videos title. Like most creators, it ignores the analyticsSection argument
     * and uses the feature's own "analyticsSection", here falling back to "videos". The feed id is
     * passed as the last analytics value.
     */
    private static final class VideosFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String feedId = JPath.getStringAt( feature, "feedId", "" );

            controller = TelemundoNormFrameListViewController.create( ctxt, NormUtils.getUrlForFeed( feedId ),
                    DuplicateMode.REJECT, ctxt.getString( R.string.search_default_videos ) );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "videos"), analyticsSubsection, feedId);
            // In these creators, addAdParams receives the feature's own "adKey" first and the
            // caller's adKey second. createControllerForShowsFilteredBySection names that second
            // slot adId.
            TelemundoUtils.addAdParams(controller, JPath.getStringAt( feature, "adKey", "" ), adKey);
            return controller;
        }
    }


    /**
     * Registered for both "home" and "top_tabbed". Passes the nested "features" array to the
     * tabbed-features controller without filtering it by type.
     */
    private static final class TopTabbedFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            List<Map<String, ?>> features = JPath.getArrayAt( feature, "features", new ArrayList<Map<String, ?>>() );
            controller = TelemundoTabbedFeaturesViewController.create( ctxt, features );
            TelemundoUtils.addAnalyticsParams(controller, JPath.getStringAt(feature, "analyticsSection", "top_tabbed"), analyticsSubsection, "");
            TelemundoUtils.addAdParams(controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            // The container keeps the analytics parameters set above but is marked as not tracked.
            TelemundoUtils.setShouldTrackFragment( controller, false );

            return controller;
        }
    }


    /**
     * The twitter controller is instantiated with no arguments, so its inputs come through static
     * fields set just before. These statics are shared by every twitter controller, and each new
     * twitter feature overwrites them. The assignments must therefore stay ahead of
     * Fragment.instantiate.
     */
    private static final class TwitterFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            // A missing "conversationIds" gives an empty list, which is still turned into a query.
            List<String> ids = JPath.getArrayAt( feature, "conversationIds", new ArrayList<String>() );

            TelemundoTwitterViewController.TwitterPostSuffix = "";
            TelemundoTwitterViewController.TwitterQuery = TelemundoTwitterUtils.toQuery( ids );
            controller = Fragment.instantiate( ctxt, TelemundoTwitterViewController.class.getName() );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "twitter" ), analyticsSubsection, "" );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );
            return controller;
        }
    }


    /**
     * Builds a link-frame view from "frameId" without analytics or ad parameters and blocks ad
     * refreshes for it.
     */
    private static final class VideoLinkFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String frameId = JPath.getStringAt( feature, "frameId", "" );
            controller = TelemundoLinkFrameViewController.create( ctxt, frameId );
            TelemundoUtils.inhibitAdUpdate(controller, true);
            return controller;
        }
    }


    /**
     * Opens one video by its feed and frame ids. The frame id is the last analytics value, so
     * analytics name the item rather than the feed.
     */
    private static final class VideoFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String feedId = JPath.getStringAt( feature, "feedId", "" );
            String frameId = JPath.getStringAt( feature, "frameId", "" );
            controller = TelemundoVideoViewController.create( ctxt, feedId, frameId );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "video" ), analyticsSubsection, frameId );
            TelemundoUtils.addAdParams(controller, JPath.getStringAt( feature, "adKey", "" ), adKey);
            return controller;
        }
    }


    /**
     * Resolves the team id from the showton under "teamKey" and the stats league id from the
     * showton under "leagueKey". With "allStandings" set, the schedule spans all of the team's
     * competitions and the league id is not used. Otherwise the schedule is limited to that
     * league.
     */
    private static final class TeamScheduleFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String teamId = ShowtonGetters.getTeamId( ConfigGetters.getShowtonForKey( JPath.getStringAt( feature, "teamKey", "" ) ) );
            boolean allStandings = JPath.getBooleanAt(feature, "allStandings", false);
            String compId = ShowtonGetters.getStatsLeagueId( ConfigGetters.getShowtonForKey( JPath.getStringAt( feature, "leagueKey", "") ) );
            if (allStandings)
                controller = TelemundoSportsScheduleUtils.createTeamScheduleView(ctxt, teamId);
            else
                controller = TelemundoSportsScheduleUtils.createTeamScheduleView(ctxt, compId, teamId);
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "teamSchedule" ), analyticsSubsection, "" );
            // Unlike most creators, the ad key falls back to the type name instead of the empty
            // string. The teams, team-stats and gamecast creators do the same.
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "teamSchedule" ), adKey );
            return controller;
        }
    }


    /**
     * Reads the league key from "leagueKey", then from "league", and finally uses the empty
     * string. Lists the team ids stored in that league's showton as a badged list and passes the
     * league key on to the list.
     */
    private static final class TeamsFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String leagueKey = JPath.getStringAt( feature, "leagueKey", JPath.getStringAt(feature, "league", "") );
            // The slash in the path walks into the showton's nested "leagueInfo" object.
            List<String> teamIds = JPath.getArrayAt( ConfigGetters.getShowtonForKey( leagueKey ), "leagueInfo/teamIds" );
            controller = TelemundoBadgedShowtonListViewController.create( ctxt, teamIds, leagueKey );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "teams" ), analyticsSubsection, "" );
            TelemundoUtils.addAdParams(controller, JPath.getStringAt( feature, "adKey", "teams" ), adKey);
            return controller;
        }
    }


    /**
     * Builds three tabs, overall, home and away, each a stats list fed by its own adapter. When
     * the team's showton has no team id, the creator logs it and returns null, so no fragment is
     * shown.
     */
    private static final class TeamStatsFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            List<TabItem> tabs = new ArrayList<TabItem>();
            Map<String, ?> team = ConfigGetters.getShowtonForKey( JPath.getStringAt( feature, "teamKey", "" ) );
            String teamId = ShowtonGetters.getTeamId( team );

            // The team's abbreviation is logged so the log names the team that is missing its id.
            if( teamId == "" || teamId.equals( "" ) )
            {
                Log.d(getClass().getSimpleName(), "teamId is null for " + ShowtonGetters.getAbbreviation( team ));
            }
            else
            {
                String compId = ShowtonGetters.getStatsLeagueId( ConfigGetters.getShowtonForKey( JPath.getStringAt( feature, "leagueKey", "" ) ) );
                // E.g. team id "12" and league id "3" give the stats base URL + "/teams/12?leagues=3".
                // All three tabs load this same URL and differ only by adapter class.
                String statsUrl = StatsUrls.BASE_URL + "/teams/" + teamId + "?leagues=" + compId;

                TelemundoAbstractTeamStatsAdapter overallAdapter = new TelemundoOverallTeamStatsAdapter();
                overallAdapter.setJsonUrl( statsUrl, true );
                // controller is reused for each tab and holds the final result only once the tab
                // container is created below.
                controller = StatsAdapterViewController.create( ctxt, R.layout.telemundo_list_adapter_view, new RemoteJsonResourceParceler( overallAdapter ), null );
                tabs.add( new TelemundoTabViewController.TabItem( ctxt.getString( R.string.overall ), controller ) );

                TelemundoAbstractTeamStatsAdapter homeAdapter = new TelemundoHomeTeamStatsAdapter();
                homeAdapter.setJsonUrl( statsUrl, true );
                controller = StatsAdapterViewController.create( ctxt, R.layout.telemundo_list_adapter_view, new RemoteJsonResourceParceler( homeAdapter ), null );
                tabs.add( new TelemundoTabViewController.TabItem( ctxt.getString( R.string.home ), controller) );

                TelemundoAbstractTeamStatsAdapter awayAdapter = new TelemundoAwayTeamStatsAdapter();
                awayAdapter.setJsonUrl( statsUrl, true );
                controller = StatsAdapterViewController.create( ctxt, R.layout.telemundo_list_adapter_view, new RemoteJsonResourceParceler( awayAdapter ), null );
                tabs.add( new TelemundoTabViewController.TabItem( ctxt.getString( R.string.away ), controller) );

                // Tabs appear in the order they were added. The analytics and ad parameters go on
                // the container, not on the individual tabs.
                controller = TelemundoTabViewController.create( ctxt, tabs );
                TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "teamStats" ), analyticsSubsection, "" );
                TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "teamStats" ), adKey );
            }
            return controller;
        }
    }


    /**
     * Builds one tab per entry in "tabs" by calling createControllerForFeature again, so a tab can
     * be any registered type, including another tabbed container. Every tab gets the caller's
     * analytics and ad arguments unchanged and the deep-link path without its first segment. Tabs
     * whose creation returns null are left out, together with their titles. The container itself
     * gets no analytics or ad parameters.
     */
    private static class TabbedFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            List<TabItem> tabs = new ArrayList<TabItem>();

            for( Map<String, ?> tabInfo : JPath.getArrayAt( feature, "tabs", new ArrayList<Map<String, ?>>() ) )
            {
                Fragment tabContent = createControllerForFeature( ctxt, tabInfo, analyticsSection, analyticsSubsection, adKey, TelemundoFeatureUtils.remainderFromPath( featureKey ) );
                String tabTitle = TelemundoUtils.getLocalizedStringAt(tabInfo, "title", "");
                if( tabContent != null )
                {
                    tabs.add( new TabItem( tabTitle, tabContent ) );
                }
            }
            controller = TelemundoTabViewController.create( ctxt, tabs );

            return controller;
        }
    }


    /**
     * Registered for both "show" and "showton". A showton of type "show" with exactly one feature
     * gets a single-feature view. Any other showton gets the tabbed showton view, which also
     * receives the deep-link path.
     */
    private static class ShowtonFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            String showtonKey = JPath.getStringAt( feature, "showtonKey", "" );
            Map<String, ?> showton = ConfigGetters.getShowtonForKey( showtonKey );
            List<?> features = ShowtonGetters.getFeatures( showton );

            // A showton with zero features or several features always takes the tabbed branch.
            if( features.size() == 1 && ShowtonGetters.getShowtonType( showton ).equals( "show" ) )
            {
                controller = TelemundoSingleFeatureShowtonController.create( ctxt, showtonKey );
            }
            else
            {
                controller = TelemundoTabbedShowtonViewController.create( ctxt, showtonKey, featureKey );
            }

            // The fallbacks come from the showton. The ad key defaults to the showton type, and
            // when the caller passes no adKey, the showton's ad id is used in its place.
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", ShowtonGetters.getShowtonType( showton ) ), adKey == null ? ShowtonGetters.getAdId( showton ) : adKey );
            // The analytics section is always the showton's analysis id; the feature's
            // "analyticsSection" is not read here. The subsection falls back to the showton type.
            TelemundoUtils.addAnalyticsParams( controller, ShowtonGetters.getAnalysisId( showton ), analyticsSubsection == null ? ShowtonGetters.getShowtonType( showton ) : analyticsSubsection, null );
            TelemundoUtils.addCustomAnalyticsParameters( controller, ShowtonGetters.getCustomTrackingParameters(showton));

            return controller;
        }
    }


    /**
     * With "badged" set, lists the shows under "showKeys" as a badged list without a league key;
     * when "showKeys" is missing, the configured live show ids are used. Without "badged", it
     * instantiates the plain shows view, which takes no arguments, so the keys go unused. No ad
     * parameters are attached in either branch.
     */
    private static class ShowsFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            List<String> showKeys = JPath.getArrayAt( feature, "showKeys", ConfigGetters.getLiveShowIds() );
            boolean badged = JPath.getBooleanAt( feature, "badged", false );

            if( badged )
            {
                controller = TelemundoBadgedShowtonListViewController.create( ctxt, showKeys, null );
            }
            else
            {
                controller = Fragment.instantiate( ctxt, TelemundoShowsViewController.class.getName() );
            }

            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "shows" ), analyticsSubsection, null );

            return controller;
        }
    }


    /**
     * Builds an auto-filtering frame list from "url" and the filter objects under "filter_left"
     * and "filter_right". Only the first segment of the deep-link path is passed on, as the list's
     * key.
     */
    private static class FilteredSearchFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            String url = JPath.getStringAt( feature, "url", "" );
            Map<String, ?> leftFilter = JPath.getObjectAt( feature, "filter_left" );
            Map<String, ?> rightFilter = JPath.getObjectAt( feature, "filter_right");
            String key = currentKeyFromPath(featureKey);
            controller = TelemundoAutoFilterFrameListVC.create( ctxt, url, leftFilter, rightFilter, key );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "search" ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey);

            return controller;
        }
    }


    /**
     * Builds a search-result frame list. "showListKey" may name an array of tags in the global
     * config. If "filter" is "tag", those tags split the results into one list per tag. Otherwise
     * they are appended to the URL as a single filter. Without "showListKey", the URL is used as
     * given.
     */
    private static class SearchFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            String url = JPath.getStringAt( feature, "url", "" );
            List<String> deeplinkFeedIds = JPath.getArrayAt( feature, "normFeedIds", null);
            DuplicateMode duplicateMode = DuplicateMode.modeFromString(JPath.getStringAt(feature, "duplicateMode", null));
            String title = TelemundoUtils.getLocalizedStringAt(feature, "resultsTitle", null);
            boolean addLivestreams = JPath.getBooleanAt(feature, "livestreams", false);
            String filter = JPath.getStringAt( feature, "filter", null );
            String showListKey =  JPath.getStringAt(feature, "showListKey", null);

            if (showListKey != null)
            {
                // showListKey is a path into the whole configuration, not into the feature. A
                // missing array becomes an empty list.
                List<String> tags = JPath.getArrayAt(ConfigGetters.getConfig(), showListKey, new ArrayList<String>());

                if (filter != null && filter.equalsIgnoreCase("tag"))
                {
                    // Returns early because the per-tag list builds and decorates its own feed
                    // controllers; "resultsTitle" is not used on this path. The feature's "adKey"
                    // and the caller's adKey fill the adKey and adId parameters.
                    return createControllerForShowsFilteredBySection( ctxt, tags, url, duplicateMode, deeplinkFeedIds, addLivestreams, JPath.getStringAt( feature, "analyticsSection", "search" ), analyticsSubsection, JPath.getStringAt( feature, "adKey", "" ), adKey );
                }
                else
                {
                    // An empty tag list leaves the URL as it is. Otherwise "search?q=x" with tags
                    // [a, b] becomes "search?q=x&tags=a,b".
                    if (tags.size() > 0)
                    {
                        String tagsString = TextUtils.join(",", tags);
                        url += "&tags=" + tagsString;
                    }
                }
            }

            controller = TelemundoNormFrameListViewController.create( ctxt, url, duplicateMode, title, addLivestreams, deeplinkFeedIds );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "search" ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey);

            return controller;
        }
    }


    /**
     * Builds the program schedule. The feature supplies only the analytics and ad values, and the
     * analytics section falls back to the empty string.
     */
    private static class ScheduleFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = TelemundoScheduleUtils.createSchedule( ctxt );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, "" );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );

            return controller;
        }
    }


    /**
     * Builds a quiz view from "frameId" and attaches no analytics or ad parameters.
     */
    private static final class PlaybuzzFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String frameId = JPath.getStringAt( feature, "frameId", "" );
            controller = TelemundoPlaybuzzViewController.create( ctxt, frameId, null );
            return controller;
        }
    }


    /**
     * Works like the videos creator but reads the feed id from "normFeedId". It uses the default
     * photos title and "photoGalleries" as the analytics fallback.
     */
    private static final class PhotoGalleriesFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String feedId = JPath.getStringAt( feature, "normFeedId", "" );

            controller = TelemundoNormFrameListViewController.create( ctxt, NormUtils.getUrlForFeed( feedId ),
                    DuplicateMode.REJECT, ctxt.getString( R.string.search_default_photos ) );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "photoGalleries"), analyticsSubsection, feedId);
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );

            return controller;
        }
    }


    /**
     * Takes the competition id from the showton under "leagueKey" when that key is given,
     * otherwise from the feature's own "compId". The widget definition is looked up under
     * "widgetKey" among the configured widgets. When no widget is found, the creator returns null
     * and no fragment is shown.
     */
    private static class OptaWidgetFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String widgetKey = JPath.getStringAt( feature, "widgetKey", "" );
            String leagueKey = JPath.getStringAt( feature, "leagueKey", null );
            String compId;
            if(leagueKey == null)
            {
                compId = JPath.getStringAt( feature, "compId", "" );
            }
            else
            {
                Map<String, ?> showton = ConfigGetters.getShowtonForKey(leagueKey);
                compId = ShowtonGetters.getStatsLeagueId( showton );
            }
            Map<String, ?> widget = JPath.getObjectAt( ConfigGetters.getWidgets(), widgetKey);

            if(widget == null)
            {
                // Bad config, return null
                controller = null;
            }
            else
            {
                String url = JPath.getStringAt( widget, "link", "" );
                // The season, game and team ids each default to the empty string when they are
                // absent.
                String year = JPath.getStringAt( feature, "seasonId", "" );
                String game = JPath.getStringAt( feature, "gameId", "" );
                String teamId = JPath.getStringAt( feature, "teamId", "" );
                controller = TelemundoOptaWidgetViewController.create( ctxt, url, compId, year, game, teamId );
                // The analytics section comes from the feature, then from the widget's
                // "analyticsEvent", and finally falls back to "tlmd_opta_widget". No ad parameters
                // are set, and ad refreshes are blocked.
                TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", JPath.getStringAt(widget, "analyticsEvent", "tlmd_opta_widget") ), analyticsSubsection, null );
                TelemundoUtils.inhibitAdUpdate( controller, true );
            }

            return controller;
        }
    }


    /**
     * A "country" value selects the per-country view, which also receives the integer read from
     * "rows" (99 when absent). Without a country, the view is built from "sport" and the "events"
     * list, and sport may then be null.
     */
    private static class OlympicsMedalCountFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String countryCode = JPath.getStringAt( feature, "country", null );
            String sportCode = JPath.getStringAt( feature, "sport", null );
            int startDate = JPath.getIntAt( feature, "rows", 99 );
            List<String> events = JPath.getArrayAt( feature, "events", new ArrayList<String>() );

            if(countryCode != null)
            {
                controller = TelemundoDeltaTreWidgetViewController.create( ctxt, countryCode, startDate );
            }
            else
            {
                controller = TelemundoDeltaTreWidgetViewController.create( ctxt, sportCode, events );
            }

            TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, null );

            return controller;
        }
    }


    /**
     * Builds the athletes view, filtered by the "sports" and "countries" lists; each list is empty
     * when absent.
     */
    private static class OlympicsAthletesFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            List<String> sports = JPath.getArrayAt( feature, "sports", new ArrayList<String>() );
            List<String> countries = JPath.getArrayAt( feature, "countries", new ArrayList<String>() );
            controller = TelemundoAthletesViewController.create( ctxt, sports, countries );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, null );
            return controller;
        }
    }


    /**
     * Builds the favorites settings view without any feature data, analytics or ad parameters.
     */
    private static class ManageFavoritesFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = TelemundoSettingsController.create( ctxt );
            return controller;
        }
    }


    /**
     * Zero league keys return null, and exactly one returns that league's standings directly. More
     * than one builds a list with one standings view per league, titled by the league's showton
     * and opening on the first entry. The optional "teamKey" is passed to every standings view.
     */
    private static class LeagueStandingsFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            List<String> leagueKeys = JPath.getArrayAt( feature, "leagueKeys", new ArrayList<String>() );
            String teamKey = JPath.getStringAt( feature, "teamKey", null );

            if( leagueKeys.size() == 0 )
            {
                // Bad config, return null
                controller = null;
            }
            else if( leagueKeys.size() > 1 )
            {
                List<ListItem> listEntries = new ArrayList<ListItem>();

                for( String leagueKey : leagueKeys )
                {
                    Map<String, ?> showton = ConfigGetters.getShowtonForKey( leagueKey );

                    Fragment fragment = TelemundoLeagueStandingsUtils.createLeagueStandings( ctxt, leagueKey, teamKey );

                    // Leagues whose standings cannot be built are skipped, so the list may hold
                    // fewer entries than "leagueKeys", or none at all.
                    if(fragment != null)
                    {
                        listEntries.add( new ListItem( ShowtonGetters.getTitle(showton), fragment ) );
                    }
                }

                controller = TelemundoControllerListViewController.create( ctxt, listEntries, 0 );
                // Only the multi-league container gets analytics and ad parameters; the per-league
                // children are created without them.
                TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "leagueStandings" ), analyticsSubsection, null );
                TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            }
            else
            {
                controller = TelemundoLeagueStandingsUtils.createLeagueStandings( ctxt, leagueKeys.get( 0 ), teamKey );
                TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "leagueStandings" ), analyticsSubsection, null );
                TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            }

            return controller;
        }
    }


    /**
     * Chooses either a weekly paged schedule or one full schedule for the league under
     * "leagueKey". The feature's "paged" flag wins. Without it, the league showton's
     * "leagueInfo/pagedSchedule" decides, and false is used when neither is set.
     */
    private static class LeagueScheduleFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String leagueKey = JPath.getStringAt( feature, "leagueKey", "" );
            Map<String, ?> leagueShowton = ConfigGetters.getShowtonForKey( leagueKey );
            boolean paged = JPath.getBooleanAt( feature, "paged", JPath.getBooleanAt(leagueShowton, "leagueInfo/pagedSchedule", false));

            if(paged)
            {
                // Only the paged view receives the optional "scheduleLabels" object.
                controller = TelemundoSportsScheduleUtils.createWeeklyLeagueScheduleView(ctxt, ShowtonGetters.getStatsLeagueId(leagueShowton), JPath.getObjectAt( feature, "scheduleLabels", null) );
            }
            else
            {
                controller = TelemundoSportsScheduleUtils.createLeagueScheduleView( ctxt, ShowtonGetters.getStatsLeagueId( leagueShowton ) );
            }

            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "leagueSchedule" ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);

            return controller;
        }
    }

    /**
     * Lists the configured league categories. The analytics section falls back to null here, not
     * to the empty string.
     */
    private static class LeaguesFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = TelemundoCategorizedLeaguesList.create( ctxt, ConfigGetters.getLeagueCategories() );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", null ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            return controller;
        }
    }


    /**
     * Offers search over the keys of every configured showton.
     */
    private static class InteractiveSearchFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = TelemundoInteractiveSearchViewController.create( ctxt, ConfigGetters.getShowtons().keySet(), true, true, true );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, "" );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );
            return controller;
        }
    }


    /**
     * Picks a scores view from the league keys and the optional "teamKey"; all configured league
     * ids are used when "leagueKeys" is absent. A team with several leagues gets a list whose
     * first entry covers all of them and whose later entries cover one league each. A team with
     * one league gets that team's scores, and one league without a team gets the league scores.
     * Every other case, including an empty key list, falls back to the daily scores view.
     */
    private static class GameScheduleFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            List<String> compKeys = JPath.getArrayAt( feature, "leagueKeys", ConfigGetters.getLeagueIds() );
            String teamKey = JPath.getStringAt( feature, "teamKey", null );

            if( teamKey != null && compKeys.size() > 1 )
            {
                List<ListItem> listEntries = new ArrayList<ListItem>();

                // The combined entry receives the whole key list, while the loop below passes each
                // key on its own. Each child gets its own ad and analytics parameters.
                Fragment allScores = TelemundoSimpleScoresController.create( ctxt, compKeys, teamKey);
                TelemundoUtils.addAdParams(allScores, JPath.getStringAt(feature, "adKey", ""), adKey);
                TelemundoUtils.addAnalyticsParams( allScores, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, "" );

                listEntries.add( new ListItem( ctxt.getResources().getString( R.string.team_all_tournaments ), allScores) );

                for( String compKey : compKeys )
                {
                    Map<String, ?> showton = ConfigGetters.getShowtonForKey(compKey);
                    Fragment frag = TelemundoSimpleScoresController.create( ctxt, compKey, teamKey );
                    TelemundoUtils.addAdParams( frag, JPath.getStringAt(feature, "adKey", ""), adKey);
                    TelemundoUtils.addAnalyticsParams( frag, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, "" );
                    // Reads back and logs the ad key and id that addAdParams stored on the
                    // fragment.
                    Log.d(LOG_TAG, "Added ad params to simple scores list: key: " + TelemundoUtils.getFragmentAdKey(frag) + " id: " + TelemundoUtils.getFragmentAdId(frag));
                    listEntries.add( new ListItem( ShowtonGetters.getTitle(showton), frag ) );
                }

                controller = TelemundoControllerListViewController.create( ctxt, listEntries, 0 );
            }
            else if( teamKey != null && compKeys.size() == 1 )
            {
                controller = TelemundoSimpleScoresController.create( ctxt, compKeys, teamKey );
            }
            else if( compKeys.size() == 1 )
            {
                controller = TelemundoLeagueScoresViewController.create( ctxt, compKeys.get( 0 ) );
            }
            else
            {
                controller = TelemundoDailyScoresViewController.create( ctxt );
            }

            // Applied to whichever view was chosen, so in the multi-league case the list container
            // gets the same parameters as its children.
            if(controller != null)
            {
                TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, "" );
                TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            }

            return controller;
        }
    }


    /**
     * Opens a live game view for the game id stored under "globalCode". The ad key falls back to
     * "gamecast".
     */
    private static class GamecastFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String gameId = JPath.getStringAt( feature, "globalCode", "" );
            controller = TelemundoSportsUtils.createGamecastView( ctxt, gameId );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "gamecast" ), analyticsSubsection, null );
            TelemundoUtils.addAdParams(controller, JPath.getStringAt( feature, "adKey", "gamecast" ), adKey);
            return controller;
        }
    }


    /**
     * If "leagueKeys" is absent or empty, shows the nested "features" as one flat list. Otherwise
     * it groups the features by league and builds a list with one feature list for each league
     * that received at least one feature. It returns null when no league received any.
     */
    private static class FeatureListFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            List<Map<String, ?>> features = JPath.getArrayAt( feature, "features", new ArrayList<Map<String, ?>>() );
            List<String> compKeys = JPath.getArrayAt( feature, "leagueKeys", null );

            if( compKeys == null || compKeys.size() == 0 )
            {
                controller = TelemundoFeatureListController.create( ctxt, features );
            }
            else
            {
                List<ListItem> listEntries = new ArrayList<ListItem>();
                Map<String, List<Map<String, ?>>> compFeatureMap = new LinkedHashMap<String, List<Map<String, ?>>>();

                for( String compKey : compKeys )
                {
                    Map<String, ?> showton = ConfigGetters.getShowtonForKey(compKey);
                    String compId = ShowtonGetters.getStatsLeagueId( showton );
                    List<Map<String, ?>> compFeatures = new ArrayList<Map<String, ?>>();

                    // A feature joins a league when its "leagueKey" equals that league's key, or
                    // when it has no "compId", or when its "compId" equals the league's stats id.
                    // A feature without "compId" therefore joins every league, even if its
                    // leagueKey names another league. For example, take leagues mx (stats id 3)
                    // and es (stats id 5) and features A {leagueKey mx}, B {compId 5} and C {}.
                    // Then mx gets A and C, and es gets A, B and C.
                    for( Map<String, ?> featureMap : features )
                    {
                        String featureId = JPath.getStringAt( featureMap, "compId", null );
                        String featureLeagueKey = JPath.getStringAt( featureMap, "leagueKey", "" );

                        if( featureLeagueKey.equals( compKey ) )
                        {
                            compFeatures.add( featureMap );
                        }
                        else if( featureId == null || featureId.equals( compId ) )
                        {
                            compFeatures.add( featureMap );
                        }
                    }

                    if( compFeatures.size() > 0 )
                    {
                        compFeatureMap.put( compKey, compFeatures );
                    }
                }

                // Iteration follows the insertion order, so the resulting list entries follow
                // the order of "leagueKeys"; only leagues that received at least one feature
                // appear.
                for( String compKey : compFeatureMap.keySet() )
                {
                    // Reassigning features does no harm here because the grouping has already
                    // finished.
                    features = compFeatureMap.get( compKey );
                    Fragment frag = TelemundoFeatureListController.create( ctxt, features );
                    listEntries.add( new ListItem( ShowtonGetters.getTitle( ConfigGetters.getShowtonForKey( compKey ) ), frag ) );
                }

                if( listEntries.size() > 0 )
                {
                    controller = TelemundoControllerListViewController.create( ctxt, listEntries, 0 );
                }
            }

            return controller;
        }
    }


    /**
     * Builds the favorite-games view with analytics and ad parameters, then blocks ad refreshes
     * for it.
     */
    private static class FavoriteGamesFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = TelemundoMyFavoritesViewController.create( ctxt );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", null ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey);
            TelemundoUtils.inhibitAdUpdate(controller, true);
            return controller;
        }
    }


    /**
     * Loads schedules from the "urls" list, falling back to the default live-schedule URLs
     * provided by TelemundoSportsUtils.
     */
    private static class EnVivoScheduleFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            List<String> scheduleUrls = JPath.getArrayAt( feature, "urls", TelemundoSportsUtils.getDefaultEnVivoScheduleUrls() );
            controller = EnVivoScheduleController.create( ctxt, scheduleUrls );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", null ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey);
            return controller;
        }
    }


    /**
     * Builds an expandable list of controllers with one entry per child feature of a supported
     * type. Each entry is created through createControllerForFeature with the deep-link path minus
     * its first segment. The first segment picks the entry selected at start, and "startExpanded"
     * sets the initial expanded state.
     */
    private static final class DropDownFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            List<ListItem> controllerList = new ArrayList<ListItem>();
            List<Map<String, ?>> allowedFeatures = TelemundoFeatureUtils.selectSupportedFeatures( JPath.getArrayAt( feature, "features", new ArrayList<Map<String, ?>>() ));
            boolean startExpanded = JPath.getBooleanAt( feature, "startExpanded", false );
            String deepLink = TelemundoFeatureUtils.currentKeyFromPath( featureKey );
            int startItem = 0;

            // Each child's "deeplinkKey" is compared with the current path segment. The loop does
            // not stop at a match, so the last match wins: matches at indexes 1 and 3 open index
            // 3. Without a match, the first entry is selected.
            if( deepLink != null && deepLink.length() > 0 )
            {
                for( int i = 0; i < allowedFeatures.size(); i++ )
                {
                    if( JPath.getStringAt(allowedFeatures.get( i ), "deeplinkKey", "").equals( deepLink ) )
                    {
                        startItem = i;
                    }
                }
            }

            // Unlike the tabbed creator, this adds an entry even when createControllerForFeature
            // returns null, so list positions stay aligned with the startItem index computed
            // above.
            for(Map<String, ?> all_feature : allowedFeatures )
            {
                Fragment frag = null;
                frag = TelemundoFeatureUtils.createControllerForFeature( ctxt, all_feature, analyticsSection, analyticsSubsection, adKey, TelemundoFeatureUtils.remainderFromPath( featureKey ) );
                controllerList.add(new ListItem(TelemundoUtils.getLocalizedStringAt( all_feature, "title", "" ), frag ));
            }
            controller = TelemundoControllerListViewController.create( ctxt, controllerList, startItem, startExpanded );
            return controller;
        }
    }


    /**
     * Builds the sports home view from the "normFeedIds" list, which is empty when absent.
     */
    private static final class DeportesHomeFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = DeportesHomeViewController.create( ctxt, JPath.getArrayAt( feature, "normFeedIds", new ArrayList<String>() ) );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", null ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );
            return controller;
        }
    }


    /**
     * Works like the videos creator but reads "normFeedId". It uses the default news title and
     * "news" as the analytics fallback.
     */
    private static final class ArticlesFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String feedId = JPath.getStringAt( feature, "normFeedId", "" );
            controller = TelemundoNormFrameListViewController.create( ctxt, NormUtils.getUrlForFeed( feedId ),
                    DuplicateMode.REJECT, ctxt.getString( R.string.search_default_news ) );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "news"), analyticsSubsection, feedId);
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );
            return controller;
        }
    }


    /**
     * Opens one article by "frameId", which is also passed as the last analytics value.
     */
    private static final class ArticleFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
            String adKey, String featureKey )
        {
            Fragment controller = null;
            String frameId = JPath.getStringAt( feature, "frameId", "" );
            controller = TelemundoArticleViewController.create( ctxt, frameId );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "news" ), analyticsSubsection, frameId );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt(feature, "adKey", ""), adKey);
            return controller;
        }
    }


    /**
     * Registered for both "web" and "managedwebview". The URL is read through
     * getLocalizedStringAt, and "loadExternal" defaults to true. Ad refreshes are blocked for the
     * web view.
     */
    private static class WebFragmentCreator implements FragmentCreator
    {
        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            String url = TelemundoUtils.getLocalizedStringAt( feature, "url", "" );
            controller = TelemundoWebViewController.create( ctxt, url, JPath.getBooleanAt(feature, "loadExternal", true) );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", "" ), analyticsSubsection, "" );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );
            TelemundoUtils.inhibitAdUpdate( controller, true );
            return controller;
        }
    }


    /**
     * Instantiates a fixed fragment class with no arguments and attaches only analytics and ad
     * parameters. The "novelas" type uses it with the shows view.
     */
    private static class SimpleFragmentCreator implements FragmentCreator
    {
        public SimpleFragmentCreator( Class<? extends Fragment> klass )
        {
            _klass = klass;
        }


        @Override
        public Fragment create( Context ctxt, Map feature, String analyticsSection, String analyticsSubsection,
                String adKey, String featureKey )
        {
            Fragment controller = null;
            controller = Fragment.instantiate( ctxt, _klass.getName() );
            TelemundoUtils.addAnalyticsParams( controller, JPath.getStringAt( feature, "analyticsSection", null ), analyticsSubsection, null );
            TelemundoUtils.addAdParams( controller, JPath.getStringAt( feature, "adKey", "" ), adKey );

            return controller;
        }


        /**
         * The fragment class to instantiate on every create call; it is set once by the
         * constructor.
         */
        private Class<? extends Fragment> _klass;
    }


    /**
     * Contract for every entry in the type table: build a fragment for one feature map, or return
     * null when the feature cannot be shown. createControllerForFeature attaches the custom ad
     * parameters after the call, so implementations leave that step out.
     */
    private interface FragmentCreator
    {
        public Fragment create( Context ctxt, Map feature, String analyticsSection,
                String analyticsSubsection, String adKey, String featureKey );
    }


    /**
     * Type table read by createControllerForFeature and getSupportedFeatureTypes; the arguments
     * alternate between a type key and its creator. Some creator classes serve several types:
     * "home" and "top_tabbed", "show" and "showton", and "web" and "managedwebview".
     * "showton_home" is paired with null, so a lookup finds no creator and
     * createControllerForFeature returns null for that type.
     */
    private static Map<String, FragmentCreator> TYPE_TO_CREATOR_MAPPING = MapUtils.createMap(
            "article", new ArticleFragmentCreator(),
            "articles", new ArticlesFragmentCreator(),
            "deportes_home", new DeportesHomeFragmentCreator(),
            "drop_down", new DropDownFragmentCreator(),
            "en_vivo_schedule", new EnVivoScheduleFragmentCreator(),
            "feature_list", new FeatureListFragmentCreator(),
            "gamecast", new GamecastFragmentCreator(),
            "game_schedule", new GameScheduleFragmentCreator(),
            "home", new TopTabbedFragmentCreator(),
            "interactive_search", new InteractiveSearchFragmentCreator(),
            "leagueSchedule", new LeagueScheduleFragmentCreator(),
            "leagueStandings", new LeagueStandingsFragmentCreator(),
            "leagues", new LeaguesFragmentCreator(),
            "manage_favorites", new ManageFavoritesFragmentCreator(),
            "managedwebview", new WebFragmentCreator(),
            "my_favorites_games", new FavoriteGamesFragmentCreator(),
            "novelas", new SimpleFragmentCreator( TelemundoShowsViewController.class ),
            "olympic_athletes", new OlympicsAthletesFragmentCreator(),
            "olympic_medal_count", new OlympicsMedalCountFragmentCreator(),
            "opta_widget", new OptaWidgetFragmentCreator(),
            "photoGalleries", new PhotoGalleriesFragmentCreator(),
            "playbuzzQuiz", new PlaybuzzFragmentCreator(),
            "schedule", new ScheduleFragmentCreator(),
            "search", new SearchFragmentCreator(),
            "search_filtered", new FilteredSearchFragmentCreator(),
            "show", new ShowtonFragmentCreator(),
            "shows", new ShowsFragmentCreator(),
            "showton", new ShowtonFragmentCreator(),
            "showton_home", null,
            "tabbed", new TabbedFragmentCreator(),
            "teamSchedule", new TeamScheduleFragmentCreator(),
            "teamStats", new TeamStatsFragmentCreator(),
            "teams", new TeamsFragmentCreator(),
            "top_tabbed", new TopTabbedFragmentCreator(),
            "twitter", new TwitterFragmentCreator(),
            "video", new VideoFragmentCreator(),
            "videoLink", new VideoLinkFragmentCreator(),
            "videos", new VideosFragmentCreator(),
            "web", new WebFragmentCreator()
    );
}
