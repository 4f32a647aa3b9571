/*
 * Drives the Conversación feature through the root activity. It covers the login through a sign-in
 * screen started for a result, the tweet list that login fills, the post screen started from the
 * stream, and favouriting from a row. Started screens are answered with answerFromStartedScreen.
 * Results go back to the stream through receiveResult between pause and resume, and waits poll
 * until the list is visible and has rows. Toasts carry each server answer, including the refusal
 * of a duplicate post and of a second favourite.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotor.telemundo.twitter.TelemundoTwitterPostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The "twitter" feature: the stream for the feature's tags, posting and favouriting. */
public class TwitterTest extends AppTest {

    @Test
    public void streamShowsTheTweetsOfTheFeatureTagsAndOpensTheirLinks() {
        ListView list = openStreamLoggedIn();
        // Two tweets are listed, in the order the assertions below expect.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The first four texts are the author's name, handle, date and text, in that order.
        assertEquals(Arrays.asList("Canal de Novelas", "CanalNovelas", "02 Mar",
                "Esta noche, el gran final de #AmorEterno https://novelas.example/final"), texts(row).subList(0, 4));
        // The description is a Spanned whose link is a URLSpan, so the URL in the tweet text is
        // tappable.
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.twitter_item_description)).getText();
        assertEquals("https://novelas.example/final", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        assertEquals("¡Qué partido! #ElClasico", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.twitter_item_description)).getText().toString());

        // Clicking a row opens a dialog of choices; its root view is reached through the cancel
        // button.
        list.performItemClick(row, 0, 0);
        View choices = ShadowDialog.getLatestDialog().findViewById(R.id.cancel).getRootView();
        assertTrue(texts(choices).toString(), texts(choices).contains("Abrir https://novelas.example/final"));
        tap(choices, "Abrir @CanalNovelas en Twitter");
        // The profile choice starts a view intent on the author's twitter.com page.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://twitter.com/CanalNovelas", opened.getDataString());
    }

    @Test
    public void postingLogsInFirstThenPostsAndRefusesADuplicate() {
        startApp();
        openMenuRow("Conversación");
        activity.findViewById(R.id.twitter_post_button).performClick();
        // The post button starts the post screen for a result; this intent builds the post
        // activity here and later delivers its result.
        IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();

        // Logged out: the post waits for the login, which the post screen hands back to the client.
        TelemundoTwitterPostActivity screen = Robolectric.buildActivity(TelemundoTwitterPostActivity.class, post.intent).setup().get();
        ((TextView) screen.findViewById(R.id.post_text)).setText("¡No me pierdo el final! #AmorEterno");
        tap(screen.getWindow().getDecorView(), "Publicar");
        // The post screen started the sign-in itself, so the answer goes to it, not to the root
        // activity.
        answerFromStartedScreen(screen);
        idle();
        assertEquals("Tuit publicado.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // A successful post finishes the screen with RESULT_OK, which is then handed back to the
        // stream.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Back on the stream, the new tweet is there.
        controller.pause();
        // The result is delivered between pause and resume, the order in which an activity
        // receives results.
        shadowOf(activity).receiveResult(post.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0;
            }
        });
        // The new tweet is the first in the adapter, at position 0.
        assertEquals("¡No me pierdo el final! #AmorEterno", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.twitter_item_description)).getText().toString());

        // A second post screen on the same intent posts the same text; no sign-in is answered this
        // time, yet the server's refusal arrives.
        TelemundoTwitterPostActivity again = Robolectric.buildActivity(TelemundoTwitterPostActivity.class, post.intent).setup().get();
        ((TextView) again.findViewById(R.id.post_text)).setText("¡No me pierdo el final! #AmorEterno");
        tap(again.getWindow().getDecorView(), "Publicar");
        idle();
        assertEquals("Ya publicaste este tuit.", ShadowToast.getTextOfLatestToast());
        // A refused post ends with the screen's own RESULT_ERROR code.
        assertEquals(TelemundoTwitterPostActivity.RESULT_ERROR, shadowOf(again).getResultCode());
    }

    @Test
    public void favouritingATweetFromTheStream() {
        ListView list = openStreamLoggedIn();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.twitter_favorite).performClick();
        idle();
        assertEquals("Tweet favorited!", ShadowToast.getTextOfLatestToast());
        // Twitter refuses a second favourite of the same tweet.
        row.findViewById(R.id.twitter_favorite).performClick();
        idle();
        assertEquals("Favorite failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheAppBeforeTheTweetsArriveDoesNotCrash() {
        startApp();
        openMenuRow("Conversación");
        // Signs in, then destroys the activity before idle runs the queued work, so the tweet load
        // finishes after the screen is gone.
        activity.findViewById(R.id.twitter_list_call_to_authenticate_button).performClick();
        answerFromStartedScreen(activity);
        controller.pause().stop().destroy();
        idle();
    }

    /**
     * Opens "Conversación", which asks to log in; logs in through Twitter's sign-in screen, whose result comes back to
     * the root activity, and waits for the tweets the stand-in Twitter API fetched from the content server at start.
     */
    private ListView openStreamLoggedIn() {
        startApp();
        openMenuRow("Conversación");
        // Logged out, the stream first shows its call to authenticate.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.twitter_list_call_to_authenticate).getVisibility());
        activity.findViewById(R.id.twitter_list_call_to_authenticate_button).performClick();
        answerFromStartedScreen(activity);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The list is ready only when it is shown and its adapter holds at least one tweet.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /** Clicks the view under root that shows this text. */
    private static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            // The error lists every text under root, so a failure shows what was on screen.
            throw new AssertionError("nothing shows " + text + " in " + texts(root));
        }
        found.performClick();
    }
}
