/*
 * Runs the emoji keyboard service the way the system starts an input method for another app's
 * editor, then checks the tab bar, pages and dots, emoji taps, sharing, and analytics.
 * startKeyboard builds and binds the service, starts input on the editor's connection, shows the
 * window and waits for the pages; each test then reads the keyboard view and its pager.
 * Main-looper time is advanced by hand for the sponsor delay and the timed analytics events. An
 * emoji either reaches the editor as received content when the editor takes images, or goes out as
 * an ACTION_SEND share to the editor's app.
 */
package com.mirotor.telemundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.ContentInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvavio.keyboard.Analitycs.GoogleAnalyticsKeyboard;
import com.selvavio.keyboard.AppContext.AppContext;
import com.selvavio.keyboard.R;
import com.selvavio.keyboard.services.ServiceEmojiKeyboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The emoji keyboard, started as the system starts an input method for an editor of another app, on the tab list
 * and images of the stand-in server (stubs/content/keyboard: nine tabs of four emojis).
 */
@Config(shadows = KeyboardTest.PickerShadow.class)
public class KeyboardTest extends AppTest {

    /**
     * Used both as the editor's package in EditorInfo and as the app that receives the share
     * intent.
     */
    static final String CHAT_APP = "com.ejemplo.chat";

    /**
     * Content payloads the image editor received, in the order they arrived.
     */
    private final List<ContentInfo> received = new ArrayList<ContentInfo>();
    private ServiceEmojiKeyboard ime;
    private View keyboard;
    private ViewPager pager;

    /** Counts the input method pickers shown (the framework's picker needs the system). */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static and never reset, so callers compare it before and after an action.
         */
        static int pickers;

        @Implementation
        protected void showInputMethodPicker() {
            pickers++;
        }
    }

    /**
     * Starts the keyboard as the system does when the editor gets focus: creates the service, starts input on the
     * editor's connection and shows its window, then waits until the tab list has built the pages.
     */
    static ServiceEmojiKeyboard startKeyboard(EditText editor) {
        // FileProvider keeps the files folder it first saw for the process; each test here has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Only create() is run; input start and the window token are supplied below by hand.
        ServiceEmojiKeyboard ime = Robolectric.buildService(ServiceEmojiKeyboard.class).create().get();
        // On a device the service is the outer context of its own base context, so android:onClick in its layout
        // reaches it; Robolectric attaches services to the application's context.
        ReflectionHelpers.setField(ime, "mInflater", LayoutInflater.from(ime).cloneInContext(ime));
        // The system hands the window its token when it binds the input method.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        // The keyboard reads this package name later, for example as the target of a share.
        info.packageName = CHAT_APP;
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, info);
        ime.showWindow(true);
        final ViewPager pager = (ViewPager) keyboardView(ime).findViewById(R.id.pager);
        // The pager only gets children once the tab list has loaded and the pages are built.
        waitUntil(() -> pager.getChildCount() > 0);
        return ime;
    }

    static View keyboardView(ServiceEmojiKeyboard ime) {
        // The service's dialog, then its window, then the decor view, where the keyboard's root
        // layout is found by id.
        return ime.getWindow().getWindow().getDecorView().findViewById(R.id.relative_layout);
    }

    private void start(EditText editor) {
        ime = startKeyboard(editor);
        keyboard = keyboardView(ime);
        pager = (ViewPager) keyboard.findViewById(R.id.pager);
    }

    /** An editor that takes PNG and GIF images, as a chat app's message field does. */
    private EditText imageEditor() {
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        // Accepts only PNG and GIF, so the keyboard can commit images to this editor directly.
        editor.setOnReceiveContentListener(new String[]{"image/png", "image/gif"}, (view, payload) -> {
            received.add(payload);
            // Returning null tells the framework the whole payload was consumed.
            return null;
        });
        return editor;
    }

    /** The tab bar's buttons (globe, tabs, more), without the separators. */
    private List<View> tabButtons() {
        ViewGroup bar = (ViewGroup) keyboard.findViewById(R.id.buttons_tabs_layout);
        List<View> buttons = new ArrayList<View>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Only RelativeLayout children count as buttons; the separators are skipped.
            if (bar.getChildAt(i) instanceof RelativeLayout) {
                buttons.add(bar.getChildAt(i));
            }
        }
        return buttons;
    }

    private static int resId(View view) {
        // Takes the resource the background drawable was created from, through Robolectric's
        // drawable shadow.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int imageResId(View button) {
        // The icon sits two levels inside the button.
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) button).getChildAt(0)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Asserts the page shown and that its dot (only) and tab button (or "more") are the selected ones. */
    private void assertPage(int page, View selectedButton) {
        assertEquals(page, pager.getCurrentItem());
        ViewGroup dots = (ViewGroup) keyboard.findViewById(R.id.linear_dots);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Only the dot at the page index may use circle_on; every other dot must be
            // circle_off.
            assertEquals(i == page ? R.drawable.circle_on : R.drawable.circle_off, resId(dots.getChildAt(i)));
        }
        for (View button : tabButtons()) {
            // A button without a background counts as unselected; exactly the given button must
            // carry tab_selected.
            assertEquals(button == selectedButton, button.getBackground() != null && resId(button) == R.color.tab_selected);
        }
    }

    /** The emoji images of the page on screen (rows of images, and a sponsor banner), once their thumbnails have loaded. */
    private List<ImageView> emojisOnScreen() {
        final List<ImageView> emojis = new ArrayList<ImageView>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // the pager also keeps neighbouring pages as children.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ViewGroup rows = (ViewGroup) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
                for (int r = 0; r < rows.getChildCount(); r++) {
                    if (!(rows.getChildAt(r) instanceof ViewGroup)) {
                        continue; // the sponsor's banner row
                    }
                    ViewGroup row = (ViewGroup) rows.getChildAt(r);
                    for (int e = 0; e < row.getChildCount(); e++) {
                        emojis.add((ImageView) row.getChildAt(e));
                    }
                }
            }
        }
        // Thumbnails load asynchronously, so this waits until every collected image has a
        // drawable.
        waitUntil(() -> {
            for (ImageView emoji : emojis) {
                if (emoji.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return emojis;
    }

    private static void passSeconds(int seconds) {
        // Advances the main looper's clock, running every delayed task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void tabsPagesAndDots() {
        start(imageEditor());
        List<View> buttons = tabButtons();
        // Nine tabs: the globe, the first six tabs and "more"; one page and one dot per tab.
        assertEquals(8, buttons.size());
        assertEquals(R.drawable.globe, imageResId(buttons.get(0)));
        assertEquals(R.drawable.moreaction, imageResId(buttons.get(7)));
        // Nine pages, one per tab, although only six tabs have their own bar button.
        assertEquals(9, pager.getAdapter().getCount());
        // Page 0 belongs to button 1, since button 0 is the globe.
        assertPage(0, buttons.get(1));
        assertEquals(4, emojisOnScreen().size());

        int pickers = PickerShadow.pickers;
        buttons.get(0).performClick();
        // The globe opens the input method picker rather than a page.
        assertEquals(pickers + 1, PickerShadow.pickers);

        buttons.get(4).performClick();
        // Button n opens page n-1, so button 4 shows page 3.
        assertPage(3, buttons.get(4));

        pager.beginFakeDrag();
        // Dragging left by 70% of the width passes the half-way point, so the pager settles on the
        // next page, 4.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle();
        assertPage(4, buttons.get(5));

        buttons.get(7).performClick();
        ListView more = (ListView) keyboard.findViewById(R.id.more_tabs);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            names.add(texts(more.getAdapter().getView(i, null, more)).get(0));
        }
        // The list holds the three tabs left over after the six on the bar.
        assertEquals("[Musica, Comida, Deportes]", names.toString());
        // Position 1 of the list is page 7, the second of pages 6 to 8.
        more.performItemClick(null, 1, 1);
        // Choosing an item closes the list and removes it from the view tree.
        assertNull(keyboard.findViewById(R.id.more_tabs));
        assertPage(7, buttons.get(7));
    }

    @Test
    public void emojiTapShowsSponsorThenCommitsTheImage() throws Exception {
        start(imageEditor());
        File sponsorImage = new File(new File(ime.getFilesDir(), "Sponsor"), "FutbolSponsorPortrait.image");
        // The sponsor image is downloaded in the background; the tap waits until its file exists.
        waitUntil(sponsorImage::exists);
        emojisOnScreen().get(0).performClick();
        waitUntil(() -> keyboard.findViewById(R.id.imageSponsor) != null);
        ImageView sponsor = (ImageView) keyboard.findViewById(R.id.imageSponsor);
        // The tab's sponsor image, not the built-in copy_paste drawable.
        assertNotNull(sponsor.getDrawable());
        assertNull(sponsor.getBackground());
        // While the sponsor is showing, nothing is committed yet.
        assertTrue(received.isEmpty());

        // After three seconds the sponsor view goes away and the emoji's share image is committed.
        passSeconds(3);
        assertNull(keyboard.findViewById(R.id.imageSponsor));
        assertEquals(1, received.size());
        Uri uri = received.get(0).getClip().getItemAt(0).getUri();
        // The committed content is a FileProvider URI to the emoji's share image.
        assertEquals("content://com.selvavio.uno.fileprovider/emojis/GolFutbolshare.png", uri.toString());
        assertEquals("image/png", received.get(0).getClip().getDescription().getMimeType(0));
    }

    @Test
    public void editorWithoutImagesGetsTheThumbnailSharedWhenTheFullImageFails() throws Exception {
        ComponentName chat = new ComponentName(CHAT_APP, CHAT_APP + ".Compartir");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);

        // A plain EditText declares no image types, so the keyboard has to share rather than
        // commit.
        start(new EditText(RuntimeEnvironment.getApplication()));
        // "Wow Futbol": its full image is missing on the server.
        emojisOnScreen().get(3).performClick();
        waitUntil(() -> keyboard.findViewById(R.id.imageSponsor) != null);
        passSeconds(3);

        // The service starts the share through the application, so the intent is read from the
        // application's shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(CHAT_APP, share.getPackage());
        // The receiving app is granted read access to the URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.selvavio.uno.fileprovider/emojis/WowFutbolshare.png", uri.toString());
        File sent = new File(new File(ime.getFilesDir(), "Emojis"), "WowFutbolshare.png");
        // The shared file holds the thumbnail's bytes, as the emoji's full image is missing.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/content/keyboard/emoji.png").toPath()),
                Files.readAllBytes(sent.toPath())));
    }

    @Test
    public void shareKeyboardAndOpenAppButtons() {
        EditText editor = imageEditor();
        start(editor);
        ArrayList<View> found = new ArrayList<View>();
        keyboard.findViewsWithText(found, "Compartir", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // "Compartir" writes the app's share text into the editor.
        assertEquals(AppContext.getInstance().getTextToShare(), editor.getText().toString());

        found.clear();
        keyboard.findViewsWithText(found, "Abrir app", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TelemundoRootActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void analyticsEventsReachGoogleAnalytics() {
        start(imageEditor());
        // Five seconds on the launch view fire its "5 second view" event.
        passSeconds(5);
        // Button 3 opens page 2, the "Amor" tab.
        tabButtons().get(3).performClick();
        passSeconds(5);
        emojisOnScreen().get(1).performClick();
        waitUntil(() -> keyboard.findViewById(R.id.imageSponsor) != null);
        passSeconds(3);
        List<String> hits = GoogleAnalyticsKeyboard.getInstance(ime).getLastHits();
        // Starting from the last launch view drops hits left over from earlier keyboard starts.
        hits = hits.subList(hits.lastIndexOf("view/keyboard-launch"), hits.size());
        assertEquals("view/keyboard-launch", hits.get(0));
        assertEquals("event/keyboard/keyboard-launch - 5 second view", hits.get(1));
        assertEquals("view/keyboard-Amor", hits.get(2));
        // The pattern allows spaces before the dash after the tab name.
        assertTrue(hits.get(3), hits.get(3).matches("event/keyboard/keyboard-Amor *- 5 second view"));
        // The last hit is the view of the tapped emoji within its tab.
        assertEquals("view/keyboard-Amor-Hola Amor", hits.get(hits.size() - 1));
    }
}
