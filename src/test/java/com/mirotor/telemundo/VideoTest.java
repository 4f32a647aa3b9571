/*
 * Tests the video feature end to end under Robolectric. The root activity opens the Video del día
 * screen, which starts a player activity for a result, and tests build that player from the
 * captured intent. A shadow of the Adobe Analytics class records each trackAction call in a shared
 * list, cleared before each test and searched by actionsWith. The FreeWheel player is torn down
 * after each test. Timed behaviour such as the preroll, the captions and the next-video countdown
 * moves on by idling the main looper, in 100 ms steps through playUntil or in one jump.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdenor.analytics.mobile.tel.BaseTracker;
import com.ixdenor.analytics.mobile.tel.TrackerRegistry;
import com.mirotor.telemundo.video.TelemundoFreewheelVideoDetailActivity;
import com.mirotor.telemundo.video.TelemundoMediaController;
import com.mirotor.telemundo.video.TelemundoVideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The "video" feature and its players: the frame with its Info, Related and Comments tabs and the move to the next
 * video, the FreeWheel player (preroll, content, captions, analytics) and the plain player.
 */
@Config(shadows = VideoTest.AdobeAnalytics.class, instrumentedPackages = "com.adobe.mobile")
public class VideoTest extends AppTest {

    /**
     * Base URL from the telemundo.server system property; every expected media, captions and share
     * URL here is built on it.
     */
    private static final String BASE = System.getProperty("telemundo.server");
    /**
     * Set only by tests that build a FreeWheel player, so closePlayer can tear it down; null in
     * the tests that build none.
     */
    private ActivityController<TelemundoFreewheelVideoDetailActivity> player;

    /** Keeps the actions the app sends to Adobe Analytics, with their data. */
    @Implements(className = "com.adobe.mobile.Analytics", isInAndroidSdk = false)
    public static class AdobeAnalytics {
        /**
         * Static, so it outlives a test, hence the clear in forgetActions; calls from the app and
         * reads by the test both lock it.
         */
        static final List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>();

        @Implementation
        protected static void trackAction(String action, Map<String, Object> data) {
            synchronized (actions) {
                actions.add(data);
            }
        }
    }

    @Before
    public void forgetActions() {
        synchronized (AdobeAnalytics.actions) {
            AdobeAnalytics.actions.clear();
        }
    }

    /** Closes the player as the system would once it has finished; its timers stop. */
    @After
    public void closePlayer() {
        if (player != null) {
            // Runs pause, stop and destroy in that order, the lifecycle's own order for shutting
            // an activity down.
            player.pause().stop().destroy();
        }
    }

    @Test
    public void videoScreenShowsTheFrameAndMovesToTheNextVideoWithItsTabs() {
        // Opening the screen starts the player at once; its intent is kept to deliver the player's
        // result later.
        IntentForResult play = openVideoScreen();
        List<String> shown = texts(activity.findViewById(R.id.content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Información", "Relacionados", "Comentarios",
                "Resumen: Águilas 2-1 Tigres", "Los goles del clásico.")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.telemundo_video_play_button).getVisibility());

        // The player reports that the video played to its end; back on the screen the countdown names the next one.
        controller.pause();
        // The result goes in between pause and resume, as the system delivers results; the
        // didFinishVideo extra is what starts the countdown.
        shadowOf(activity).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("didFinishVideo", true));
        controller.resume();
        shown = texts(activity.findViewById(R.id.content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Siguiente video en 5 segundos", "Amor Eterno: capítulo 120")));

        // Idling six seconds runs past the 5 second countdown, so the screen starts the next
        // video's player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        play = awaitPlayerStarted();
        // The next video is v2, and the Info tab now describes it in place of v1.
        assertEquals(BASE + "/videos/v2.mp4", play.intent.getDataString());
        shown = texts(activity.findViewById(R.id.content));
        assertTrue(shown.toString(), shown.contains("Elena descubre la verdad."));
        assertFalse(shown.toString(), shown.contains("Los goles del clásico."));

        ((ViewGroup) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right)).getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Amor Eterno: capítulo 120"));
    }

    @Test
    public void playerPlaysThePrerollThenTheVideoAndReportsItsEnd() {
        Intent intent = openVideoScreen().intent;
        // The SMIL's first <ref> with a guid is the video; its captions file comes along.
        assertEquals(BASE + "/videos/v1.mp4", intent.getDataString());
        // The duration extra must be exactly 60.0, as the delta of 0 allows no difference.
        assertEquals(60.0, intent.getDoubleExtra("duration", 0), 0);
        assertEquals(BASE + "/captions/v1.xml", intent.getStringExtra("captionsUrl"));

        player = Robolectric.buildActivity(TelemundoFreewheelVideoDetailActivity.class, intent).setup();
        final VideoView video = (VideoView) player.get().findViewById(R.id.video_detail_activity_image);
        final View group = player.get().findViewById(R.id.video_detail_activity_player_group);
        // During the preroll the player group shows an Ad label and the content video is not yet
        // in its START state.
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(group).contains("Ad");
            }
        });
        assertNotEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.video_detail_activity_button).getVisibility());

        awaitContentPlaying(video);
        assertFalse(texts(group).contains("Ad"));
        assertEquals(BASE + "/videos/v1.mp4", shadowOf(video).getVideoURIString());
        // VideoView has no getter for its media controller, so the private mMediaController field
        // is read to prove the app's own controller is attached.
        assertTrue(ReflectionHelpers.getField(video, "mMediaController") instanceof TelemundoMediaController);

        // Calling the completion listener by hand plays the role of the video's end; the player
        // must then finish with RESULT_OK and didFinishVideo true.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player.get()).getResultCode());
        Intent result = shadowOf(player.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("didFinishVideo", false));

        controller.pause();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        controller.resume();
        // Back on the screen, the finished result makes the countdown container visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.telemundo_video_countdown_container).getVisibility());
    }

    @Test
    public void captionsShowTheLinesForThePlayingPosition() {
        Intent intent = openVideoScreen().intent;
        // The player shows captions itself on devices before Lollipop, with the system's captions turned on.
        CaptioningManager captioning = (CaptioningManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAPTIONING_SERVICE);
        // The system's captions being on is one of the two conditions for the player to draw
        // captions itself.
        shadowOf(captioning).setEnabled(true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT reads as KITKAT only while the player is built; finally restores it even if
        // setup throws, so no other test sees the faked level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            player = Robolectric.buildActivity(TelemundoFreewheelVideoDetailActivity.class, intent).setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        VideoView video = (VideoView) player.get().findViewById(R.id.video_detail_activity_image);
        final TextView captions = (TextView) player.get().findViewById(R.id.video_detail_activity_captions);
        awaitContentPlaying(video);

        // At 12000 ms a captions line is showing; at 30000 ms no line covers the position, so the
        // view is hidden.
        video.seekTo(12000);
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return captions.getVisibility() == View.VISIBLE && "¡Gol de Águilas!\nMinuto 90".equals(captions.getText().toString());
            }
        });
        video.seekTo(30000);
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return captions.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void analyticsHearTheVideoAndTheAdTrackerTheAd() {
        player = Robolectric.buildActivity(TelemundoFreewheelVideoDetailActivity.class, openVideoScreen().intent).setup();
        VideoView video = (VideoView) player.get().findViewById(R.id.video_detail_activity_image);
        awaitContentPlaying(video);
        // Cycling the player through the background once more feeds the check below that every
        // event is still sent exactly once.
        player.pause().stop().start().resume();
        // The duration is 60.0 and 25% of 60 s is 15 s, so seeking to 15200 ms passes the quarter
        // mark and the 25% event is sent.
        video.seekTo(15200);
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !actionsWith("tve_videovodclip25").isEmpty();
            }
        });
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        // Each of the five events, ad start and end, content start, 25% and end, is sent once and
        // carries the video's title, id and program.
        for (String event : Arrays.asList("tve_videovodclipadstart", "tve_videovodclipadend", "tve_videovodclipstart",
                "tve_videovodclip25", "tve_videovodclipend")) {
            List<Map<String, Object>> sent = actionsWith(event);
            assertEquals(event, 1, sent.size());
            assertEquals("Resumen: Águilas 2-1 Tigres", sent.get(0).get("tve_videotitle"));
            assertEquals("guid-v1", sent.get(0).get("tve_videoid"));
            assertEquals("Liga MX", sent.get(0).get("tve_videoprogram"));
        }
        // The ad tracker is taken as the last registered tracker, so this lookup relies on it
        // being registered last.
        List<BaseTracker> trackers = TrackerRegistry.getInstance().getTrackers();
        List<String> adEvents = trackers.get(trackers.size() - 1).getEvents();
        assertTrue(adEvents.toString(), adEvents.containsAll(Arrays.asList("started", "AD_EVT_START", "AD_EVT_COMPLETE", "stopped")));
    }

    @Test
    public void plainPlayerPlaysTheVideoItIsGivenAndFinishes() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(BASE + "/videos/v1.mp4"), "video/mp4");
        // Resolving a plain view intent for an mp4 URL checks that the manifest routes such
        // intents to the plain player first.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(TelemundoVideoDetailActivity.class.getName(), handlers.get(0).activityInfo.name);
        // setClassName makes the intent explicit for the activity that resolved it.
        view.setClassName(handlers.get(0).activityInfo.packageName, handlers.get(0).activityInfo.name);

        ActivityController<TelemundoVideoDetailActivity> plain = Robolectric.buildActivity(TelemundoVideoDetailActivity.class, view).setup();
        VideoView video = (VideoView) plain.get().findViewById(R.id.video_detail_activity_image);
        assertEquals(BASE + "/videos/v1.mp4", shadowOf(video).getVideoURIString());
        // START right after setup means the plain player starts the video at once, with no
        // preroll.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // Turned mid-way, it goes on from where it was.
        video.seekTo(20000);
        // recreate runs the save and restore path, as a rotation would; the VideoView is looked up
        // again because the old one belongs to the destroyed instance.
        plain.recreate();
        video = (VideoView) plain.get().findViewById(R.id.video_detail_activity_image);
        assertEquals(20000, video.getCurrentPosition());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The plain player finishes as soon as its video completes.
        assertTrue(plain.get().isFinishing());
    }

    /** Starts the app on the "Video del día" row; the screen plays its video at once. */
    private IntentForResult openVideoScreen() {
        startApp();
        openMenuRow("Videos", "Video del día");
        // Returns the player's intent, taken off the started queue so later waits see only new
        // starts.
        return awaitPlayerStarted();
    }

    private IntentForResult awaitPlayerStarted() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent on the queue, so the wait does not consume what the get
                // below returns.
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The preroll plays out, then the content starts. */
    private void awaitContentPlaying(final VideoView video) {
        playUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The content reaches START only after the preroll has played out, so waiting for
                // it carries the test past the ad.
                return shadowOf(video).getCurrentVideoState() == ShadowVideoView.START;
            }
        });
    }

    /** Like waitUntil, but the main looper's clock moves on too, so timed posts (ads, captions) run. */
    private static void playUntil(final Callable<Boolean> condition) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll moves the looper clock 100 ms before testing, so timed posts due in
                // that span run first.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    private static List<Map<String, Object>> actionsWith(String event) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        synchronized (AdobeAnalytics.actions) {
            for (Map<String, Object> data : AdobeAnalytics.actions) {
                // Matches by key, since the kept data map holds the event name as a key and the
                // action name is not recorded.
                if (data.containsKey(event)) {
                    found.add(data);
                }
            }
        }
        return found;
    }
}
