/*
 * Builds a tabbed screen for one showton config entry and supplies its action bar. The static
 * create method reads the showton, turns each supported feature into a tab fragment, picks the
 * starting tab from the feature key path, and stores the showton key in the fragment arguments.
 * The view and action bar callbacks later use that stored key to look the showton up again, so no
 * config map is kept on the instance. The tab bar settings travel to the base tab controller as
 * bundle entries, while the tab items are set directly on the new instance.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tabcontroller.OnTabSelected;
import com.android.tabcontroller.TelemundoTabViewController;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favorites.FavoritesManager;
import com.mirotor.telemundo.favorites.TelemundoEditAlertsViewController;
import com.mirotor.telemundo.features.TelemundoFeatureUtils;
import com.mirotor.telemundo.sports.TelemundoSportsUtils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hosts tabbed navigation
 *
 */
public class TelemundoTabbedShowtonViewController extends TelemundoTabViewController
implements TelemundoUtils.ActionBarCustomizer {

    /**
     * Argument key for the showton key. Every instance method looks the config up again through
     * this entry, so it must be present in the arguments, which create guarantees.
     */
    private static final String SHOWTON_KEY = "showton_key";

    private static final String LEAGUE_SHOWTON_KEY = "";

    /**
     * Builds the tab bundle, then instantiates the fragment. The context must be a
     * FragmentActivity for launch-out tabs to work. When leagueShowtonKey is non-null, the league
     * showton's ad id is spliced into this showton's ad id.
     */
    public static TelemundoTabbedShowtonViewController create(final Context ctxt, final String showtonKey, final String featureKeyPath, final String leagueShowtonKey) {
        Bundle bundle = new Bundle();
        bundle.putString(SHOWTON_KEY, showtonKey);
        bundle.putInt("tabView", R.layout.telemundo_tab_view);
        bundle.putInt("tabButton", R.layout.telemundo_tab_button);

        final Map<String, ?> showton = ConfigGetters.getShowtonForKey(showtonKey);
        String tabBGURL = JPath.getStringAt(showton, "tabBarBackground", null);
        // A tab bar background image and a tab separator layout are mutually exclusive: the
        // separator is set only when no background URL is configured.
        if (tabBGURL != null) {
            bundle.putString("tabBGURL", tabBGURL);
        }
        else {
            bundle.putInt("tabSeparator", R.layout.telemundo_tab_separator);
        }

        String unselectedColorString = JPath.getStringAt(showton, "tabBarTextUnselected", null);
        String selectedColorString   = JPath.getStringAt(showton, "tabBarTextSelected", null);
        // Custom text colors apply only when both strings exist; if either is missing, both fall
        // back to white. Color.parseColor throws IllegalArgumentException on a malformed string
        // such as "blue1".
        if (unselectedColorString != null && selectedColorString != null) {
            bundle.putInt("textColor", Color.parseColor(unselectedColorString));
            bundle.putInt("textSelectedColor", Color.parseColor(selectedColorString));
        }
        else {
            bundle.putInt("textColor", Color.WHITE);
            bundle.putInt("textSelectedColor", Color.WHITE);
        }

        final List<Map<String, ?>> features = TelemundoFeatureUtils.selectSupportedFeatures(ShowtonGetters.getFeatures(showton));
        List<TabItem> tabItems = new ArrayList<TabItem>(features.size());
        // The features that got a tab, in the order of tabItems.
        List<Map<String, ?>> tabFeatures = new ArrayList<Map<String, ?>>(features.size());
        for (Map<String, ?> feature : features) {
            boolean launchOut = JPath.getBooleanAt(feature, "launchOut", false);
            // Example of the ad id: with ad id "home/[LEAGUE_AD_ID]" and a league showton whose ad
            // id is "liga", the controller gets "home/liga". Launch-out features receive their own
            // "deeplink" value, and the others receive the rest of featureKeyPath after its
            // current key.
            Fragment controller = TelemundoFeatureUtils.createControllerForFeature(
                    ctxt,
                    feature,
                    ShowtonGetters.getBannerText(showton),
                    ShowtonGetters.getAnalysisId(showton),
                    (leagueShowtonKey == null) ? ShowtonGetters.getAdId(showton) :
                        ShowtonGetters.getAdId(showton).replace(
                                "[LEAGUE_AD_ID]",
                                ShowtonGetters.getAdId(ConfigGetters.getShowtonForKey(leagueShowtonKey))
                                ),
                                (launchOut ? JPath.getStringAt(feature, "deeplink", null) : TelemundoFeatureUtils.remainderFromPath(featureKeyPath))
                    );

            // A feature whose controller cannot be created gets no tab. That is why tabFeatures is
            // filled in step with tabItems here instead of reusing features.
            if (controller != null) {
                TelemundoUtils.addCustomAnalyticsParameters(controller, ShowtonGetters.getCustomTrackingParameters(showton));

                // Ordinary tabs keep a null handler. Launch-out tabs get a handler that pushes the
                // fragment as full content on the activity.
                OnTabSelected tabSelectedHandler = null;
                if (launchOut) {
                    tabSelectedHandler = new OnTabSelected() {

                        @Override
                        public boolean onTabSelected(Context tabCtxt, String tabTitle, Fragment fragment) {
                            // Casts the creating context, not tabCtxt, so a context that is not a
                            // FragmentActivity throws ClassCastException here.
                            TelemundoUtils.pushFullContentFragment((FragmentActivity)ctxt, fragment, null, null, null, null, null, null);
                            return false;
                        }

                        // The handler carries no state, so there is nothing to save or restore.
                        @Override public Bundle bundle() { return null; }
                        @Override public void debundle(Bundle bundle) { }
                    };
                }

                // A feature without a localized "title" gets an empty tab label instead of
                // failing.
                TabItem tabItem = new TabItem(TelemundoUtils.getLocalizedStringAt(feature, "title", ""), controller, tabSelectedHandler);
                tabItems.add(tabItem);
                tabFeatures.add(feature);
            }
        }

        // The first key of the path chooses the tab, and the remainder was already passed down to
        // each feature's controller above.
        String featureKey = TelemundoFeatureUtils.currentKeyFromPath(featureKeyPath);

        // Stays on the first tab when featureKey is null or empty, or when no deeplinkKey matches.
        // If several features match, the last one wins. The index counts positions in tabItems.
        int selectedTab = 0;

        // Given 'featureKey', select that tab
        if (featureKey != null && featureKey.length() > 0) {
            // Worked case: features A ("news"), B (no controller) and C ("video") with featureKey
            // "video" leave tabFeatures as [A, C], so selectedTab is 1, not the 2 it would be in
            // features.
            for (int i = 0; i < tabFeatures.size(); i++) {
                Map<String, ?> feature = tabFeatures.get(i);
                String fKey = JPath.getStringAt(feature, "deeplinkKey", "");

                if (fKey.equals(featureKey)) {
                    selectedTab = i;
                }
            }
        }

        bundle.putInt("selected", selectedTab);
        // Fragment.instantiate builds the instance through its no-argument constructor with this
        // bundle as its arguments, and tabItems is then assigned directly. The result of
        // inhibitAdUpdate is kept as the returned controller.
        TelemundoTabbedShowtonViewController controller = (TelemundoTabbedShowtonViewController)Fragment.instantiate(ctxt, TelemundoTabbedShowtonViewController.class.getName(), bundle);
        controller.tabItems = tabItems;
        controller.bundleMeUpInto(controller.getArguments());
        TelemundoUtils.setShouldTrackFragment(controller, false);
        controller = (TelemundoTabbedShowtonViewController)TelemundoUtils.inhibitAdUpdate(controller, true);

        return controller;
    }

    /**
     * Without a league key, the showton's ad id is used unchanged.
     */
    public static TelemundoTabbedShowtonViewController create(final Context ctxt, final String showtonKey, final String featureKeyPath) {
        return create(ctxt, showtonKey, featureKeyPath, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The off-white color is the base layer and shows wherever no background image is loaded.
        view.setBackgroundColor(getResources().getColor(R.color.offwhite_background));

        Map<String, ?> showton = ConfigGetters.getShowtonForKey(this.getArguments().getString(SHOWTON_KEY));
        String backgroundImage = JPath.getStringAt(showton, "backgroundImage", null);
        if (backgroundImage != null) {
            view.findViewById(R.id.telemundo_tab_view_background_image).setVisibility(View.VISIBLE);
            if (backgroundImage.startsWith("http://") || backgroundImage.startsWith("https://")) {
                Ion.with((ImageView)view.findViewById(R.id.telemundo_tab_view_background_image)).load(backgroundImage);
            }
            else if (backgroundImage.startsWith("bundle://")) {
                ((ImageView)view.findViewById(R.id.telemundo_tab_view_background_image)).setImageDrawable(
                        DrawableUtils.createDrawableFromBundle(getActivity(), backgroundImage));
            }
        }
        else {
            // GONE rather than INVISIBLE, so the image view takes no layout space.
            view.findViewById(R.id.telemundo_tab_view_background_image).setVisibility(View.GONE);
        }
    }

    @Override
    public View getMainView() {
        Map<String, ?> showton = ConfigGetters.getShowtonForKey(this.getArguments().getString(SHOWTON_KEY));

        String headerBadgeImage = JPath.getStringAt(showton, "headerBadgeImage", null);
        // Without a header badge, the bar shows the showton title as text. Otherwise it shows an
        // image scaled to fit and centered.
        if (headerBadgeImage == null) {
            GTextView title = (GTextView)getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_title, null);
            title.setText(ShowtonGetters.getTitle(ConfigGetters.getShowtonForKey(getArguments().getString(SHOWTON_KEY))));
            return title;
        }
        else {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            iv.setAdjustViewBounds(false);
            // Same scheme rules as the background image: an unknown scheme yields an empty image
            // view.
            if (headerBadgeImage.startsWith("http://") || headerBadgeImage.startsWith("https://")) {
                Ion.with(iv).load(headerBadgeImage);
            }
            else if (headerBadgeImage.startsWith("bundle://")) {
                iv.setImageDrawable(DrawableUtils.createDrawableFromBundle(getActivity(), headerBadgeImage));
            }

            return iv;
        }
    }

    @Override
    public List<View> getRightBarViews() {
        List<View> retval = new ArrayList<View>();

        final Map<String, ?> showton = ConfigGetters.getShowtonForKey(this.getArguments().getString(SHOWTON_KEY));

        // Favoriting
        int tintColor = Color.parseColor(JPath.getStringAt(showton, "headerTintColor", "#FFFFFF"));

        // The favorite state is read once here only to draw the initial star. Favorited stars get
        // no tint, and others get the header tint.
        final boolean isFavorite = FavoritesManager.get(getActivity()).isFavorite(ShowtonGetters.getFavoriteId(showton));

        final ImageButton bookmark = (ImageButton)getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null);
        bookmark.setImageDrawable(this.getResources().getDrawable((isFavorite) ? R.drawable.btn_star_filled : R.drawable.btn_star_empty));
        if (isFavorite) {
            bookmark.setColorFilter(null);
        }
        else {
            bookmark.setColorFilter(tintColor);
        }
        // The click handler reads the favorite state again at click time instead of using
        // isFavorite, because the state may have changed since the bar was built.
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton starButton      = (ImageButton)v;
                String favoriteId           = ShowtonGetters.getFavoriteId(showton);
                boolean favorited           = FavoritesManager.get(getActivity()).isFavorite(favoriteId);
                boolean isTeam              = ShowtonGetters.isTeam(showton);

                // Team showtons hand favoriting to the sports helper. Only non-team showtons are
                // added or removed through FavoritesManager here.
                if (isTeam) {
                    TelemundoSportsUtils.handleTeamFavorited(showton, getActivity());
                }
                else if (favorited) {
                    FavoritesManager.get(getActivity()).removeFavorite(favoriteId);
                } else {
                    FavoritesManager.get(getActivity()).addFavorite(favoriteId);
                }

                // Now change the star button
                if (favorited) {
                    starButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    starButton.setColorFilter(null);
                }
                starButton.setImageDrawable(getResources().getDrawable((favorited == false) ? R.drawable.btn_star_filled : R.drawable.btn_star_empty));
            }
        });

        // Feature Buttons
        List<Map<String, ?>> customBarFeatures = TelemundoFeatureUtils.selectSupportedFeatures(JPath.getArrayAt(showton, "rightBarButtons", new ArrayList<Map<String, ?>>()));
        // The branch depends on whether the "rightBarButtons" key exists, not on how many
        // supported entries remain. A present list whose entries are all unsupported therefore
        // yields an empty list, with no bookmark either.
        if (JPath.getArrayAt(showton, "rightBarButtons") != null) {
            for (final Map<String, ?> barFeature : customBarFeatures) {
                final ImageButton barButton = (ImageButton)getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null);
                barButton.setColorFilter(tintColor);
                String imageIcon = JPath.getStringAt(barFeature, "icon", "");
                barButton.setImageDrawable(DrawableUtils.createDrawableFromBundle(getActivity(), imageIcon));
                barButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // getActivity is null once the fragment is detached, so a late click does
                        // nothing.
                        if (getActivity() != null && getActivity() instanceof FragmentActivity) {
                            // Bar buttons pass null as the final controller argument and use the
                            // showton's ad id without any league substitution.
                            Fragment controller = TelemundoFeatureUtils.createControllerForFeature(
                                    getActivity(),
                                    barFeature,
                                    ShowtonGetters.getBannerText(showton),
                                    ShowtonGetters.getAnalysisId(showton),
                                    ShowtonGetters.getAdId(showton),
                                    null);

                            TelemundoUtils.addCustomAnalyticsParameters(controller, ShowtonGetters.getCustomTrackingParameters(showton));

                            TelemundoUtils.pushFullContentFragment(getActivity(), controller, null, null, null, null, null, null);
                        }
                    }
                });
                retval.add(barButton);
            }
        }
        else if (ShowtonGetters.getShowtonType(showton).equals("team")) {
            // Team showtons without custom buttons get an alerts button, added to the list before
            // the bookmark.
            final ImageButton alertsButton = (ImageButton)getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null);
            alertsButton.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_alerts));
            alertsButton.setColorFilter(tintColor);
            alertsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof FragmentActivity) {
                        Fragment editAlertsController = TelemundoEditAlertsViewController.create(getActivity(), ShowtonGetters.getShowtonKey(showton));

                        TelemundoUtils.pushFullContentFragment(getActivity(), editAlertsController, null, null, null, null, null, null);
                    }
                }
            });
            retval.add(alertsButton);
            retval.add(bookmark);
        }
        else {
            // Any other showton type gets only the bookmark.
            retval.add(bookmark);
        }

        return retval;
    }

    @Override
    public int getBarColor() {
        String headerColorString = JPath.getStringAt(ConfigGetters.getShowtonForKey(this.getArguments().getString(SHOWTON_KEY)), "headerColor", null);
        // Returns 0, a fully transparent color int, when "headerColor" is absent, rather than
        // parsing a default.
        return (headerColorString == null) ? 0 : Color.parseColor(headerColorString);
    }

    @Override
    public String getBarBackgroundImageURL() {
        // May return null when "navBarBackground" is not configured.
        String retval = JPath.getStringAt(ConfigGetters.getShowtonForKey(this.getArguments().getString(SHOWTON_KEY)), "navBarBackground", null);
        return retval;
    }

    @Override
    public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater) { }

    @Override
    public int getBarTintColor() {
        // Falls back to white when no "headerTintColor" is configured, the same default the bar
        // buttons use for their tint.
        return Color.parseColor(JPath.getStringAt(ConfigGetters.getShowtonForKey(this.getArguments().getString(SHOWTON_KEY)), "headerTintColor", "#FFFFFF"));
    }
}
