package com.mirotor.telemundo;

import android.app.Application;
import android.net.Uri;

import com.ixdenor.analytics.mobile.tel.MoatAnalytics;
import com.mirotor.android.cb.UgcUtils;
import com.mirotor.android.facebook.FacebookUtils;
import com.mirotor.android.facebook.impl.FacebookSDKFacebookClient;
import com.mirotor.android.twitter.TwitterUtils;
import com.mirotor.android.twitter.impl.FabricTwitterClient;
import com.mirotor.android.utils.MagickUtils;
import com.mirotor.android.views.TypefaceLib;
import com.mirotor.telemundo.analytics.OmnitureAnalyticsManager;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigFile;
import com.mirotor.telemundo.favorites.FavoritesManager;
import com.mirotor.telemundo.favorites.FavoritesMessagingObserver;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.olympics.TelemundoAthletesUtils;
import com.mirotor.telemundo.taboola.TelemundoTaboolaUtils;
import com.mirotor.telemundo.urbanairship.TelemundoFeatureDeepLinkAction;
import com.mirotor.telemundo.video.TelemundoVideoAnalyticsManager;
import com.urbanairship.UAirship;

/**
 * Process-wide start-up: the content server base URLs, the social clients, analytics, push and the
 * ad tracker. The instance is set first, so TelemundoApplication.get() works for everything below.
 */
public class TelemundoApplication extends Application {

    private static TelemundoApplication instance = null;

    public static TelemundoApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The system property "telemundo.server" wins over the server_base_url resource.
        String base = System.getProperty("telemundo.server");
        if (base == null || base.length() == 0) {
            base = getString(R.string.server_base_url);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }

        ConfigFile.CONFIG_URL = base + "/config.json";

        // Norm fallbacks, used when the config's appSettings lack normBaseUrl and its siblings.
        NormUtils.NORM_BASE_URL = base + "/norm";
        NormUtils.NORM_IMAGES_BASE_URL = base + "/norm/images";
        NormUtils.NORM_SECURE_BASE_URL = base + "/norm";
        TelemundoAthletesUtils.BASE_URL = base + "/olympics/athletes";
        TelemundoTaboolaUtils.BASE_URL = base + "/taboola";

        // The hosts are prefixed as they are: endpoints take "?method=...", the others end in "/".
        UgcUtils.API_HOST = base + "/ugc/api";
        UgcUtils.SECURE_API_HOST = base + "/ugc/api";
        UgcUtils.SEARCH_HOST = base + "/ugc/search/";
        UgcUtils.GALLERY_HOST = base + "/ugc/";
        UgcUtils.SHIMS_HOST = base + "/ugc/shims/";
        // The key is a host name: getFrameInfoUrl sends it after an encoded "http://".
        UgcUtils.API_KEY = Uri.parse(base).getAuthority();
        UgcUtils.REALM = getString(R.string.ugc_realm);
        MagickUtils.MAGICK_HOST = base + "/magick";

        OmnitureAnalyticsManager.APP_NAME = getString(R.string.app_name);
        TelemundoVideoAnalyticsManager.APP_NAME = getString(R.string.app_name);

        // GTextView users name these keys; the weights mark the selected option.
        TypefaceLib.register(this, "MuseoSans-500", "fonts/MuseoSans-500.ttf");
        TypefaceLib.register(this, "MuseoSans-700", "fonts/MuseoSans-700.ttf");

        FacebookUtils.registerFacebookClient(new FacebookSDKFacebookClient().initialize(this, getString(R.string.facebook_app_id)));
        TwitterUtils.registerTwitterClient(new FabricTwitterClient().initialize(this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)));

        TelemundoAnalytics.configureAnalytics(this);

        // Push: a "deportes://feature/..." deep link opens the feature it carries.
        UAirship.takeOff(this);
        UAirship.shared().getActionRegistry().registerAction(new TelemundoFeatureDeepLinkAction(), "deep_link_action", "^d");

        MoatAnalytics.getInstance().start(this);

        // Each favorite added or removed is mirrored as a push tag; the push tags, alert tags among
        // them, are kept across restarts, so the start leaves them as they are.
        FavoritesManager.get(this).addObserver(new FavoritesMessagingObserver(this));
    }
}
