/*
 * Drives the app through its menu under Robolectric and checks, through ShadowWebView's record of
 * loads, what each web-backed screen puts in its WebView and how its WebViewClient answers links
 * and errors. Each step opens a menu row, waits for the expected controller and then looks up the
 * WebView in its view. Expected URLs are built from the telemundo.server property, so they follow
 * whatever server the run points at.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirotor.telemundo.playbuzz.TelemundoPlaybuzzViewController;
import com.mirotor.telemundo.web.TelemundoLinkFrameViewController;
import com.mirotor.telemundo.web.TelemundoWebViewController;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Web pages, link frames and quizzes in the web view. The page loads that fail or navigate are the engine's calls. */
public class WebTest extends ContentTest {

    /**
     * An unset property leaves this null, and every expected URL then starts with "null".
     */
    private final String base = System.getProperty("telemundo.server");

    @Test
    public void webPagesLoadInsideOrOutsideAndShowTheErrorPage() {
        startApp();
        openMenuRow("Ayuda");
        waitForScreen(TelemundoWebViewController.class);
        WebView page = waitForView(content(), WebView.class);
        assertEquals(base + "/web/ayuda.html", shadowOf(page).getLastLoadedUrl());
        // False means the Ayuda page keeps a link to another server page inside the same WebView.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, base + "/web/terminos.html"));

        openMenuRow("Términos de uso");
        page = waitForView(waitForScreen(TelemundoWebViewController.class).getView(), WebView.class);
        assertEquals(base + "/web/terminos.html", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        // The Términos page answers the same kind of link with true and hands it to an outside
        // ACTION_VIEW activity, whose data URL the next line checks.
        assertTrue(client.shouldOverrideUrlLoading(page, base + "/web/ayuda.html"));
        assertEquals(base + "/web/ayuda.html", waitForStartedActivity(activity, Intent.ACTION_VIEW).getDataString());

        // A host-lookup failure makes the client replace the page, through loadData, with the
        // connection message that the shadow records.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", base + "/web/terminos.html");
        assertEquals("Por favor, revisa tu conexión a internet.", shadowOf(page).getLastLoadData().data);
    }

    @Test
    public void linkFrameAndQuizShowInTheWebViewAndTheQuizResultIsTracked() {
        startApp();
        openMenuRow("Videos", "Transmisión especial");
        waitForScreen(TelemundoLinkFrameViewController.class);
        WebView link = waitForView(content(), WebView.class);
        assertEquals(base + "/web/videos/especial.html", shadowOf(link).getLastLoadedUrl());

        openMenuRow("Noticias", "Trivia");
        waitForScreen(TelemundoPlaybuzzViewController.class);
        WebView quiz = waitForView(content(), WebView.class);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(quiz).getLastLoadDataWithBaseURL();
        // The quiz HTML is loaded against the quiz host, so its callback navigations arrive under
        // that host rather than the app server.
        assertEquals("http://cdn.playbuzz.com", page.baseUrl);
        assertTrue(page.data.contains("<body><div class=\"pb_feed\" data-item=\"trivia-amor-eterno\"></div><script src=\""
                + base + "/playbuzz/feed.js\"></script></body>"));
        // The page turns the quiz script's item events into the callback navigations tracked below.
        assertTrue(page.data.contains("addEventListener(\"pbItemResult\", function (e) { location.href = "
                + "\"deportes_telemundo_mirotor_callback?event=item_result&item=\" + e.detail.item; })"));

        PrintStream err = System.err;
        ByteArrayOutputStream tracked = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer at once; the finally restores the
        // real stream even if the call throws.
        System.setErr(new PrintStream(tracked, true));
        try {
            assertTrue(quiz.getWebViewClient().shouldOverrideUrlLoading(quiz,
                    "http://cdn.playbuzz.com/deportes_telemundo_mirotor_callback?event=item_result&item=3"));
        } finally {
            System.setErr(err);
        }
        // The tracked label is the trivia's page URL, not the item number carried in the callback.
        assertTrue(tracked.toString().contains("eventId playbuzz_item_result, label " + base + "/web/trivias/amor-eterno.html"));
        // A callback whose event has no value still returns true, so it is never loaded in the
        // WebView.
        assertTrue(quiz.getWebViewClient().shouldOverrideUrlLoading(quiz,
                "http://cdn.playbuzz.com/deportes_telemundo_mirotor_callback?event&item=3"));
    }
}
