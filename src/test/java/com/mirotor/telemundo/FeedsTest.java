/*
 * Opens the article, video and gallery lists from the menu, compares their rows with the expected
 * (title, category) pairs, and follows one row of each to its frame. An article opens in place in
 * the content area, a video opens a video screen whose arguments carry the frame id, and a gallery
 * starts the photo pager activity with the frame id as an extra.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.mirotor.telemundo.article.TelemundoArticleViewController;
import com.mirotor.telemundo.photo.pager.TelemundoPhotoPagerActivity;
import com.mirotor.telemundo.video.TelemundoVideoViewController;

import org.junit.Test;

import java.util.Arrays;

/** The feed lists of articles, videos and photo galleries, and the frames their rows open. */
public class FeedsTest extends ContentTest {

    @Test
    public void feedListsShowTheirFramesAndARowOpensItsFrame() {
        startApp();
        ListView articles = openList("Noticias", "Noticias");
        // Each row reads as its title and its category; containsAll lets the list hold further
        // rows.
        assertTrue(rows(articles).containsAll(Arrays.asList(Arrays.asList("Águilas vence a Tigres en el clásico", "Liga MX"),
                Arrays.asList("Amor Eterno llega a su gran final", "Amor Eterno"))));
        clickRow(articles, "Amor Eterno llega a su gran final");
        waitForScreen(TelemundoArticleViewController.class);
        // The article screen's body is waited for, because the frame loads after the screen
        // appears.
        waitForText(content(), "¡No me quiero perder el final!");

        ListView videos = openList("Videos", "Videos");
        assertTrue(rows(videos).contains(Arrays.asList("Entrevista con el técnico de Tigres", "Liga MX")));
        clickRow(videos, "Entrevista con el técnico de Tigres");
        // The video screen is given the frame id as an argument; the row opens frame "v3".
        assertEquals("v3", waitForScreen(TelemundoVideoViewController.class).getArguments().getString("frameId"));

        ListView galleries = openList("Noticias", "Galerías");
        // Galleries are compared exactly, so the list has these two rows in this order and nothing
        // else.
        assertEquals(Arrays.asList(Arrays.asList("Las mejores fotos del clásico", "Liga MX"),
                Arrays.asList("Detrás de cámaras de Amor Eterno", "Amor Eterno")), rows(galleries));
        clickRow(galleries, "Detrás de cámaras de Amor Eterno");
        Intent gallery = waitForStartedActivity(activity, TelemundoPhotoPagerActivity.class.getName());
        // The pager starts on the tapped gallery, frame "g2".
        assertEquals("g2", gallery.getStringExtra(TelemundoPhotoPagerActivity.EXTRA_INITIAL_FRAME_ID));
    }
}
