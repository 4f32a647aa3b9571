/*
 * Drives the article screen reached through the "Noticias" then "Artículo destacado" menu rows and
 * checks what it shows and what its actions start. Each test starts the app, opens those rows,
 * waits for the article fragment and then for the "Te puede interesar" heading, so the loaded
 * content is on screen before anything is asserted. The waits come from ContentTest and AppTest,
 * which pump the main looper until background HTTP work against the content server has finished.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotor.telemundo.article.TelemundoArticleViewController;
import com.mirotor.telemundo.web.TelemundoWebViewController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** The article screen. */
public class ArticleTest extends ContentTest {

    @Test
    public void articleShowsItsStyledBodyCommentsRecommendationsAndShares() {
        startApp();
        openMenuRow("Noticias", "Artículo destacado");
        waitForScreen(TelemundoArticleViewController.class);
        waitForText(content(), "Te puede interesar");
        // The expected share text and page URLs are built from the server address that AppTest
        // stored in this property, so they match whatever port the server was given.
        String base = System.getProperty("telemundo.server");

        View screen = content();
        assertEquals("Águilas vence a Tigres en el clásico", ((TextView) screen.findViewById(R.id.telemundo_article_title)).getText().toString());
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so the test
        // checks the HTML handed to the WebView rather than anything rendered. The asset base URL
        // lets the relative article.css link resolve against the app's assets.
        ShadowWebView.LoadDataWithBaseURL body = shadowOf((WebView) screen.findViewById(R.id.telemundo_article_description)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", body.baseUrl);
        assertTrue(body.data.startsWith("<link rel='stylesheet' type='text/css' href='article.css' />"));
        assertTrue(body.data.contains("<body><p>Un gol en el último minuto definió el partido.</p></body>"));
        List<String> shown = texts(screen);
        assertTrue(shown.containsAll(Arrays.asList("lupita", "¡Qué partidazo! Águilas mereció ganar.", "el_tigre_77")));
        // Recommendations are every shown text after the heading in view-tree order, so this
        // assertion checks both the two titles and that nothing else follows them.
        List<String> recommendations = shown.subList(shown.indexOf("Te puede interesar") + 1, shown.size());
        assertEquals(Arrays.asList("Tigres presenta a su nuevo director técnico", "Amor Eterno llega a su gran final"), recommendations);

        ViewGroup bar = (ViewGroup) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right);
        // The first child of the action bar's right area is the share button. The app wraps
        // ACTION_SEND in a chooser, so the test unwraps EXTRA_INTENT; its text is the title, a
        // newline, then the article's web page URL.
        bar.getChildAt(0).performClick();
        Intent share = waitForStartedActivity(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Águilas vence a Tigres en el clásico\n" + base + "/web/noticias/n1.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping a recommendation opens a web view screen whose "url" argument is that article's
        // page on the content server.
        viewWithText(screen, "Amor Eterno llega a su gran final").performClick();
        TelemundoWebViewController page = waitForScreen(TelemundoWebViewController.class);
        assertEquals(base + "/web/noticias/n3.html", page.getArguments().getString("url"));
    }

    @Test
    public void articleShowsItsRatingAndTheRateDialogSendsOneThatComesBackAsTheNewAverage() {
        startApp();
        openMenuRow("Noticias", "Artículo destacado");
        waitForScreen(TelemundoArticleViewController.class);
        waitForText(content(), "Te puede interesar");
        ImageView stars = (ImageView) content().findViewById(R.id.telemundo_article_rating);
        // The rating appears as one drawable per average; getCreatedFromResId tells which resource
        // the ImageView was given, here four stars.
        assertEquals(R.drawable.four_stars, shadowOf(stars.getDrawable()).getCreatedFromResId());

        stars.performClick();
        Dialog rater = ShadowDialog.getLatestDialog();
        rater.findViewById(R.id.one_star).performClick();
        // One star is sent, yet the shown rating becomes two stars, so the screen redraws from the
        // average the server answers rather than from the chosen value; the dialog is also closed
        // by then.
        waitUntil(() -> shadowOf(stars.getDrawable()).getCreatedFromResId() == R.drawable.two_stars);
        assertTrue(!rater.isShowing());

        // Opened again, the article reads the new average back.
        Fragment rated = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        openMenuRow("Noticias", "Artículo destacado");
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != rated && texts(content()).contains("Te puede interesar"));
        ImageView reopened = (ImageView) content().findViewById(R.id.telemundo_article_rating);
        assertEquals(R.drawable.two_stars, shadowOf(reopened.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void windowOpenedByTheBodysScriptWithoutALinkOpensNothing() {
        startApp();
        openMenuRow("Noticias", "Artículo destacado");
        waitForScreen(TelemundoArticleViewController.class);
        waitForText(content(), "Te puede interesar");
        WebView body = (WebView) content().findViewById(R.id.telemundo_article_description);
        // A hit test result of UNKNOWN_TYPE with no extra describes a window request that no link
        // started; onCreateWindow must then return false and start no activity.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(body.getWebChromeClient().onCreateWindow(body, false, false, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
