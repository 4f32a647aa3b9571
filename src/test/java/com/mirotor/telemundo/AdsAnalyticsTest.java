package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adobe.mobile.Config;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.tel.BaseTracker;
import com.mirotor.telemundo.utils.TelemundoAdUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

public class AdsAnalyticsTest extends ScreenTest {

    @Test
    public void bannerPerScreenHiddenOnInhibitingScreensAndTrackersFlushed() throws Exception {
        startApp();
        ViewGroup adFrame = (ViewGroup) activity.findViewById(R.id.adframe);
        // "teams" (adKey teams): the unit is adPlatformProps' prefix + the adTags entry; the ad shows in the frame.
        tapMenu("Deportes");
        tapMenu("Equipos");
        PublisherAdView ad = (PublisherAdView) activity.findViewById(R.id.ad_view);
        assertEquals("/5555/app_android/teams_", ad.getAdUnitId());
        assertEquals(View.VISIBLE, adFrame.getVisibility());
        assertTrue(texts(adFrame).contains("Ad 320x50"));
        assertTrue(((BaseTracker) activity.tracker).isActive());

        // A screen with inhibitsAdUpdate (feature_list) empties the frame.
        tapMenu("Más");
        assertEquals(0, adFrame.getChildCount());

        // An inline ad row's tracker is stopped by the flush timer once its row is gone.
        push("{\"type\":\"search\",\"adKey\":\"noticias\",\"url\":\"" + System.getProperty("telemundo.server") + "/norm/frames?max=40\"}");
        activity.getSupportFragmentManager().executePendingTransactions();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !views(content(), ListView.class).isEmpty();
            }
        });
        // Scrolls to the ad row, which follows the fourth item.
        views(content(), ListView.class).get(0).setSelection(4);
        idle();
        final PublisherAdView inline = views(content(), PublisherAdView.class).get(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TelemundoAdUtils.getTrackerForAdView(inline) != null;
            }
        });
        final BaseTracker tracker = (BaseTracker) TelemundoAdUtils.getTrackerForAdView(inline);
        assertTrue(tracker.isActive());
        actionBar(R.id.action_bar_left).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !tracker.isActive();
            }
        });
    }

    @Test
    public void screenOpenAndTabChangeReachAdobeAnalytics() {
        // Adobe Mobile's debug log shows each hit it queues, with the state or action and its context data.
        Config.setDebugLogging(true);
        try {
            startApp();
            // A tab change of the home fires an action with the new tab's label.
            tab("Videos").performClick();
            waitForHit("pe=lnk_o", "tlmd_label=videos");
            // A screen that opens is tracked as a state: the show's first tab, with its section,
            // subsection, label and the show's custom tracking fields.
            tapMenu("Amor Eterno");
            waitForHit("pageName=Telemundo : videos : amor_eterno&", "tlmd_section=videos&", "tlmd_subSection=amor_eterno&",
                    "tlmd_label=videos&", "tlmd_show=amor_eterno&");
        } finally {
            Config.setDebugLogging(false);
        }
    }

    private static void waitForHit(final String... parts) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
                    String hit = URLDecoder.decode(item.msg, "UTF-8");
                    boolean all = hit.contains("Analytics - Request Queued (");
                    for (String part : parts) {
                        all &= hit.contains(part);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
