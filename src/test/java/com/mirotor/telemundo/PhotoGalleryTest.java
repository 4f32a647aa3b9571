/*
 * Each test opens a gallery row from a list in the app and takes the `Intent` the main activity
 * started for the photo pager. It then builds the pager activity from that `Intent` with
 * Robolectric, so the pager gets the same extras. It checks the photo `ViewPager`'s page count,
 * the counter text above it, the ad page and the share `Intent`. The first gallery comes with an
 * ad key and the second path, from a search tag page, without one. The difference shows in the
 * page count and the counter.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mirotor.telemundo.photo.pager.TelemundoPhotoPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/** The photo gallery pager, opened from the "photoGallery" feature. */
public class PhotoGalleryTest extends ContentTest {

    @Test
    public void galleryPagesPhotosWithCaptionsCounterAdsAndShareAndAnEmptyGalleryDoesNotCrash() {
        startApp();
        clickRow(openList("Más"), "Galería del clásico");
        Intent intent = waitForStartedActivity(activity, TelemundoPhotoPagerActivity.class.getName());
        // Both galleries of the feed are pages; the second one, next to the first, has no photos.
        TelemundoPhotoPagerActivity pager = Robolectric.buildActivity(TelemundoPhotoPagerActivity.class, intent).setup().get();
        final View window = pager.getWindow().getDecorView();
        waitForText(window, "El saludo de los capitanes");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for three pagers in the window: index 1 is the first gallery's
                // photos and index 2 the second, empty gallery.
                return views(window, ViewPager.class).size() == 3;
            }
        });
        List<ViewPager> galleries = views(window, ViewPager.class);
        ViewPager photos = galleries.get(1);
        // A zero count here shows the empty gallery is built as a page without failing.
        assertEquals(0, galleries.get(2).getAdapter().getCount());

        View bar = (View) photos.getParent();
        TextView counter = (TextView) bar.findViewById(R.id.photo_pager_current_photo);
        // The counter counts photos only: the ad page and the recommendations page are not part of
        // "de 7".
        assertEquals("1 de 7", counter.getText().toString());
        // Seven photos, an ad page after the fifth, and the recommendations page at the end.
        assertEquals(9, photos.getAdapter().getCount());
        // Pages 0 to 4 hold photos 1 to 5 and page 5 is the ad, so page 6 holds the sixth photo
        // and shows "6 de 7".
        photos.setCurrentItem(5);
        idle();
        assertEquals("Publicidad", counter.getText().toString());
        assertNotNull(photos.findViewById(R.id.telemundo_photo_inner_ad_frame));
        photos.setCurrentItem(6);
        idle();
        assertEquals("6 de 7", counter.getText().toString());
        waitForText(photos, "El gol del triunfo en el último minuto");

        bar.findViewById(R.id.photo_gallery_share_button).performClick();
        // The share button starts an `ACTION_CHOOSER` whose wrapped `Intent` carries the gallery
        // title and its web URL, joined by a newline.
        Intent share = waitForStartedActivity(pager, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Las mejores fotos del clásico\n" + System.getProperty("telemundo.server") + "/web/galerias/g1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryFromASearchTagPageWithoutAnAdKeyHasNoAdPagesAndCountsPhotos() {
        startApp();
        clickRow(openList("Noticias", "Por sección"), "Las mejores fotos del clásico");
        Intent intent = waitForStartedActivity(activity, TelemundoPhotoPagerActivity.class.getName());
        final View window = Robolectric.buildActivity(TelemundoPhotoPagerActivity.class, intent).setup().get().getWindow().getDecorView();
        waitForText(window, "El saludo de los capitanes");
        ViewPager photos = views(window, ViewPager.class).get(1);
        TextView counter = (TextView) ((View) photos.getParent()).findViewById(R.id.photo_pager_current_photo);
        // Seven photos and the recommendations page.
        assertEquals(8, photos.getAdapter().getCount());
        // With no ad page, page 5 is already the sixth photo, where the first test showed
        // "Publicidad".
        photos.setCurrentItem(5);
        idle();
        assertEquals("6 de 7", counter.getText().toString());
        waitForText(photos, "El gol del triunfo en el último minuto");
    }
}
